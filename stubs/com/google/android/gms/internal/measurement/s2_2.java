package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import f4.MeasurementApi;

/**
 * Plain stand-in for the measurement service's client, which can't run here: it keeps the
 * options it was made with and sends nothing anywhere.
 */
public class s2_2 {
    private final Bundle options;

    private s2_2(Bundle options) {
        this.options = options;
    }

    public static s2_2 p(Context context, String origin, String appId, String appIdOrigin, Bundle options) {
        return new s2_2(options);
    }

    public MeasurementApi m() {
        return new MeasurementApi(options);
    }
}
