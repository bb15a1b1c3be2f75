package com.yandex.div.core.images;

/**
 * Stand-in for the layout library's handle of one running image load.
 */
public interface LoadReference {
}
