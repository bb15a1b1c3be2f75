package com.yandex.mobile.ads.banner;

import android.content.Context;

/**
 * Plain stand-in for the ad SDK, which is not rebuilt here: no ad is ever served.
 */
public final class BannerAdSize {
    private BannerAdSize() {
    }

    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize();
    }
}
