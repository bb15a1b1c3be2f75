package com.yandex.div.core.images;

/**
 * Stand-in for the layout library's callback that a loader reports a finished download to.
 */
public interface DivImageDownloadCallback {
}
