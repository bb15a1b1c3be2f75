package com.google.firebase.analytics;

import android.content.Context;

/**
 * Plain stand-in for the analytics service, which can't run here: it logs nothing and sends
 * nothing.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
