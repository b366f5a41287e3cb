package rich.moonphasecalender.app;

/**
 * Empty class referenced only by selectZodiacSegment's debug logging.
 */
public class ZodiacSegmentTrace {
}
