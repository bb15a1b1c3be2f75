/*
 * Static adapters over DivImageLoader: isEnabled always answers FALSE, and the two load methods
 * pass the URL and callback straight to loadImageBytes or loadImage and return the loader's
 * LoadReference.
 */
package image;

import com.yandex.div.core.images.DivImageDownloadCallback;
import com.yandex.div.core.images.DivImageLoader;
import com.yandex.div.core.images.LoadReference;

public abstract class DivImageLoadHelper {
    /**
     * Returns FALSE whatever loader is passed, including null.
     */
    public static Boolean isEnabled(DivImageLoader divImageLoader) {
        return Boolean.FALSE;
    }

    public static LoadReference loadImageBytesReference(DivImageLoader divImageLoader, String imageUrl, DivImageDownloadCallback divImageDownloadCallback, int i) {
        return divImageLoader.loadImageBytes(imageUrl, divImageDownloadCallback);
    }

    public static LoadReference loadImageReference(DivImageLoader divImageLoader, String imageUrl, DivImageDownloadCallback divImageDownloadCallback, int i) {
        return divImageLoader.loadImage(imageUrl, divImageDownloadCallback);
    }
}
