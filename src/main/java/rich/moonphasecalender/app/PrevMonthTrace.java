package rich.moonphasecalender.app;

/**
 * Empty class referenced only by prevMonth2's debug logging.
 */
public class PrevMonthTrace {
}
