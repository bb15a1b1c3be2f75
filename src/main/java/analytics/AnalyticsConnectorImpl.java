package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.s2_2;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import f4.MeasurementApi;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * volatile is needed for the double-checked locking below, so other threads see a fully
     * constructed instance.
     */
    private static volatile AnalyticsConnector instance;
    final MeasurementApi measurementApi;
    final Map listeners;

    AnalyticsConnectorImpl(MeasurementApi measurementApi) {
        Preconditions.checkNotNull(measurementApi);
        this.measurementApi = measurementApi;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Only the first successful call builds the instance. The app and subscriber passed on
     * later calls are ignored, but all arguments are still checked on every call.
     */
    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // The data-collection flag goes into the bundle only for the default app.
                    // Otherwise the bundle is empty.
                    if (app.isDefaultApp()) {
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(s2_2.p(context, null, null, null, bundle).m());
                }
            }
        }
        return instance;
    }
}
