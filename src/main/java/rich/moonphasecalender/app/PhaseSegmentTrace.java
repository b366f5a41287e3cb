package rich.moonphasecalender.app;

/**
 * Empty class referenced only by selectPhaseSegment's debug logging.
 */
public class PhaseSegmentTrace {
}
