package com.yandex.mobile.ads.common;

/**
 * Plain stand-in for the ad SDK, which is not rebuilt here: no ad is ever served.
 */
public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
