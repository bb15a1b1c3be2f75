package v0;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for the media library's helpers.
 */
public final class Util {
    /** constrain value to min..max */
    public static int o(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Inflates input's remaining zlib bytes into output, which then holds them from 0 to its
     * limit. False, leaving output alone, when there is nothing to inflate or the data is no
     * whole zlib stream.
     */
    public static boolean s0(ParsableByteArray input, ParsableByteArray output, Inflater inflater) {
        if (input.a() <= 0) {
            return false;
        }
        inflater.setInput(input.e(), input.f(), input.a());
        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(chunk);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return false;
                }
                inflated.write(chunk, 0, count);
            }
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
        byte[] bytes = inflated.toByteArray();
        output.R(bytes, bytes.length);
        return true;
    }
}
