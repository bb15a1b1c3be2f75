package s5;

/**
 * Stand-in for the app configuration the analytics connector is built from.
 */
public class AnalyticsConfig {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public AnalyticsConfig(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /**
     * Whether this is the default app, the one whose data-collection setting applies.
     */
    public boolean t() {
        return defaultApp;
    }

    /**
     * Whether data collection is on by default.
     */
    public boolean s() {
        return dataCollectionDefaultEnabled;
    }
}
