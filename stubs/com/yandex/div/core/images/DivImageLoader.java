package com.yandex.div.core.images;

/**
 * Stand-in for the layout library's image loader: starts loading a URL and reports to the
 * callback. The caller hands in a real one.
 */
public interface DivImageLoader {
    LoadReference loadImage(String imageUrl, DivImageDownloadCallback callback);

    LoadReference loadImageBytes(String imageUrl, DivImageDownloadCallback callback);
}
