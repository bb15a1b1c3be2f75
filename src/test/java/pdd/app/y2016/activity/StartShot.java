/*
 * Starts act_pdd with native graphics and drains the main looper. It then measures and lays out
 * the decor view at a fixed 480x800, draws it into a bitmap of the same size and writes it out as
 * a PNG. The only assertion is that compression succeeded.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the launcher screen and saves what it shows to target/act_pdd.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShot {
    @Test
    public void startsTheMainMenu() throws Exception {
        act_pdd activity = Robolectric.buildActivity(act_pdd.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out explicitly fixes the size the drawing uses, so the whole
        // 480x800 bitmap is covered.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/act_pdd.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
