package f4;

import android.os.Bundle;

/**
 * Stand-in for the measurement SDK's API object, over the options its client was made with.
 */
public class MeasurementApi {
    private final Bundle options;

    public MeasurementApi(Bundle options) {
        this.options = options;
    }

    public Bundle getOptions() {
        return options;
    }
}
