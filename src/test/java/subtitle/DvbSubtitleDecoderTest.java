/*
 * Feeds one hand-built subtitle page, PAGE, to DvbSubtitleDecoder through the media3
 * SubtitleParser parse call and checks the single bitmap cue it yields: placement and size as
 * fractions of the page, and the decoded pixels. The same page is also given behind an offset,
 * compressed with zlib, and with altered bytes, where an empty cue list is expected. decode()
 * requires exactly one CuesWithTiming event in every case.
 */
package subtitle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DvbSubtitleDecoderTest {
    /**
     * Opaque ARGB white and black, as the decoded palette entries are expected to appear.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Lets the table be written as unsigned values; the cast keeps the low 8 bits, so 255 becomes
     * -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    // 720x576 page, window at 360,288; palette 1 white, 2 black; a 4x2 object of
    // one white pixel, a run of 3 black (colour byte), a run of 4 of palette 0 (long form); end.
    private static final byte[] PAGE = bytes(
            22, 0, 19, 2, 208, 2, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 104, 1, 32,
            20, 0, 12, 0, 0, 1, 255, 128, 128, 255, 2, 0, 128, 128, 255,
            21, 0, 18, 0, 0, 0, 128, 0, 0, 11, 0, 4, 0, 2, 1, 0, 0x83, 2, 0, 0x40, 4,
            128, 0, 0);

    private static List<Cue> decode(byte[] payload, int offset) {
        List<CuesWithTiming> events = new ArrayList<>();
        // Parses payload.length - offset bytes starting at offset and collects every emitted
        // event.
        new DvbSubtitleDecoder().parse(payload, offset, payload.length - offset, SubtitleParser.OutputOptions.allCues(), events::add);
        assertEquals(1, events.size());
        return events.get(0).cues;
    }

    private static void assertPage(List<Cue> cues) {
        assertEquals(1, cues.size());
        Cue cue = cues.get(0);
        // The window at 360,288 on the 720x576 page gives 0.5 on both axes; the 4x2 object gives
        // width 4/720 and height 2/576.
        assertEquals(0.5f, cue.position, 0f);
        assertEquals(0.5f, cue.line, 0f);
        assertEquals(4 / 720f, cue.size, 0f);
        assertEquals(2 / 576f, cue.bitmapHeight, 0f);
        Bitmap bitmap = cue.bitmap;
        int[] pixels = new int[8];
        // Reads both rows with stride 4. The first row is white then three black, and the second
        // row is four pixels of 0, which is fully transparent ARGB.
        bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 2);
        assertEquals(Arrays.toString(new int[] {WHITE, BLACK, BLACK, BLACK, 0, 0, 0, 0}), Arrays.toString(pixels));
    }

    @Test
    public void segmentsBecomeABitmapCuePlacedOnThePage() {
        // Three leading bytes that belong to no segment check that the offset argument is
        // honoured.
        byte[] shifted = new byte[PAGE.length + 3];
        System.arraycopy(PAGE, 0, shifted, 3, PAGE.length);
        assertPage(decode(shifted, 3));
    }

    @Test
    public void zlibPayloadIsInflatedFirst() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            out.write(PAGE);
        }
        // Confirms the compressed input begins with 0x78, the standard zlib header byte, before
        // decoding it.
        assertEquals(0x78, zipped.toByteArray()[0]);
        assertPage(decode(zipped.toByteArray(), 0));
    }

    @Test
    public void truncatedOrShortSegmentsGiveNoCue() {
        byte[] truncated = Arrays.copyOf(PAGE, PAGE.length);
        // Changing the single byte at index 39 to 99 must still produce one event, but with no
        // cues.
        truncated[39] = 99;
        assertEquals(List.of(), decode(truncated, 0));

        // Drops the byte at index 21, shifts the rest down one place and changes index 2 from 19
        // to 18; this input must also yield no cues.
        byte[] shortDisplay = new byte[PAGE.length - 1];
        System.arraycopy(PAGE, 0, shortDisplay, 0, 21);
        System.arraycopy(PAGE, 22, shortDisplay, 21, PAGE.length - 22);
        shortDisplay[2] = 18;
        assertEquals(List.of(), decode(shortDisplay, 0));
    }
}
