package s5;

/**
 * Stand-in for the event type sent when the data-collection default changes.
 */
public class AnalyticsEventType {
}
