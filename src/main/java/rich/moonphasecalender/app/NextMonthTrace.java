package rich.moonphasecalender.app;

/**
 * Empty class referenced only by nextMonth's debug logging.
 */
public class NextMonthTrace {
}
