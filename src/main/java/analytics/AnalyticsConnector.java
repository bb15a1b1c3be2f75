package analytics;

/**
 * The analytics entry point that AnalyticsConnectorImpl.getInstance hands out; nothing calls its
 * members yet, so it declares none.
 */
public interface AnalyticsConnector {
}
