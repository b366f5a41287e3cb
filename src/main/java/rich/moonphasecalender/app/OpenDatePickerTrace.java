package rich.moonphasecalender.app;

/**
 * Empty class referenced only by openDatePicker's debug logging.
 */
public class OpenDatePickerTrace {
}
