package q2;

import v0.OutputConsumer;

/**
 * Stand-in for the media library's subtitle parser: turns one payload into subtitle events.
 */
public interface SubtitleDecoder {
    SubtitleOutput decode(byte[] data, int offset, int length);

    void decodeInto(byte[] data, int offset, int length, b_2 options, OutputConsumer output);

    int getPriority();

    void reset();

    /**
     * Output options; the default asks for every event.
     */
    final class b_2 {
        public static final b_2 ALL = new b_2();
    }
}
