package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.s2_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import f4.MeasurementApi;

import s3.Preconditions;

import s5.AnalyticsConfig;
import s5.AnalyticsEventType;

import w5.EventSubscriber;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * volatile is needed for the double-checked locking below, so other threads see a fully
     * constructed instance.
     */
    private static volatile AnalyticsConnector instance;
    final MeasurementApi measurementApi;
    final Map listeners;

    AnalyticsConnectorImpl(MeasurementApi measurementApi) {
        Preconditions.k(measurementApi);
        this.measurementApi = measurementApi;
        this.listeners = new ConcurrentHashMap();
    }

    /**
     * Only the first successful call builds the instance. The config and subscriber passed on
     * later calls are ignored, but all arguments are still checked on every call.
     */
    public static AnalyticsConnector getInstance(AnalyticsConfig analyticsConfig, Context context, EventSubscriber subscriber) {
        Preconditions.k(analyticsConfig);
        Preconditions.k(context);
        Preconditions.k(subscriber);
        Preconditions.k(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // The data-collection flag goes into the bundle only when t() is true.
                    // Otherwise the bundle is empty.
                    if (analyticsConfig.t()) {
                        subscriber.a(AnalyticsEventType.class, Runnable::run, analyticsEvent -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", analyticsConfig.s());
                    }
                    instance = new AnalyticsConnectorImpl(s2_2.p(context, null, null, null, bundle).m());
                }
            }
        }
        return instance;
    }
}
