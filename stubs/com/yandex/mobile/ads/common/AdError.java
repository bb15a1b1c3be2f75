package com.yandex.mobile.ads.common;

/**
 * Plain stand-in for the ad SDK, which is not rebuilt here: no ad is ever served.
 */
public class AdError {
}
