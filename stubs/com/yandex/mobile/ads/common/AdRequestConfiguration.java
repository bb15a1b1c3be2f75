package com.yandex.mobile.ads.common;

/**
 * Plain stand-in for the ad SDK, which is not rebuilt here: no ad is ever served. A request for one ad unit.
 */
public final class AdRequestConfiguration {
    private AdRequestConfiguration() {
    }

    public static final class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
