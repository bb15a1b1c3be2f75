/*
 * Checks that DivImageLoadHelper's two static load methods pass the URL and callback unchanged to
 * the matching DivImageLoader method and return that method's LoadReference as is. The trailing 7
 * argument leaves nothing visible in the recorded calls.
 */
package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.yandex.div.core.images.DivImageDownloadCallback;
import com.yandex.div.core.images.DivImageLoader;
import com.yandex.div.core.images.LoadReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DivImageLoadHelperTest {
    @Test
    public void handsUrlAndCallbackToTheLoader() {
        // Each loader call appends a label holding the URL and then the callback, so the final
        // assertion checks both call order and callback identity.
        List<Object> calls = new ArrayList<>();
        LoadReference image = new LoadReference() { };
        LoadReference bytes = new LoadReference() { };
        DivImageDownloadCallback callback = new DivImageDownloadCallback() { };
        DivImageLoader loader = new DivImageLoader() {
            public LoadReference loadImage(String url, DivImageDownloadCallback cb) {
                calls.add("image " + url);
                calls.add(cb);
                return image;
            }

            public LoadReference loadImageBytes(String url, DivImageDownloadCallback cb) {
                calls.add("bytes " + url);
                calls.add(cb);
                return bytes;
            }
        };
        assertSame(image, DivImageLoadHelper.loadImageReference(loader, "http://a/1.png", callback, 7));
        assertSame(bytes, DivImageLoadHelper.loadImageBytesReference(loader, "http://a/2.png", callback, 7));
        assertEquals(List.of("image http://a/1.png", callback, "bytes http://a/2.png", callback), calls);
        // An anonymous loader that overrides only the two load methods is reported as not enabled.
        assertFalse(DivImageLoadHelper.isEnabled(loader));
    }
}
