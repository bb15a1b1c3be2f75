package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

/**
 * Plain stand-in for the ad SDK, which is not rebuilt here: no ad is ever served.
 */
public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
