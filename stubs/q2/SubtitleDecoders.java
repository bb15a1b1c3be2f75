package q2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media library's shared parser steps.
 */
public final class SubtitleDecoders {
    /**
     * decode: every event decodeInto gives, collected into one output.
     */
    public static SubtitleOutput a(SubtitleDecoder decoder, byte[] data, int offset, int length) {
        List<SubtitleEvent> events = new ArrayList<>();
        decoder.decodeInto(data, offset, length, SubtitleDecoder.b_2.ALL, event -> events.add((SubtitleEvent) event));
        return new SubtitleOutput(events);
    }

    /**
     * reset: a parser keeps no state between payloads unless it says so.
     */
    public static void b(SubtitleDecoder decoder) {
    }
}
