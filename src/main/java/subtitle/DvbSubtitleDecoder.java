/*
 * Decodes one DVB-style subtitle sample into bitmap cues. parse first inflates the sample if it is
 * compressed, then walks it as a chain of segments, each a type byte and a two-byte length.
 * Palette, object-data and display segments fill a shared DvbState, and a type-128 segment turns
 * that state into a Cue and clears it. Order matters: a cue is built only once display size,
 * object size, every object byte and a palette have arrived since the last reset. All cues from
 * one call reach the consumer together, with unset timing.
 */
package subtitle;

import android.graphics.Bitmap;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

public final class DvbSubtitleDecoder implements SubtitleParser {
    /**
     * Reused across parse calls but reset at the start of each, so no segment data carries from
     * one sample to the next.
     */
    private final DvbState displayState = new DvbState();
    /**
     * Created on the first compressed payload and kept for later ones.
     */
    private Inflater inflater;
    private final ParsableByteArray rawBuffer = new ParsableByteArray();
    private final ParsableByteArray inflatedBuffer = new ParsableByteArray();

    private static final class DvbState {
        private boolean paletteReady;
        private int pageWidth;
        private int windowX;
        private int windowY;
        private int objectWidth;
        private int objectHeight;
        private int pageHeight;
        private final ParsableByteArray objectData = new ParsableByteArray();
        private final int[] palette = new int[256];

        /**
         * Reads exactly 19 bytes (two shorts, 11 skipped bytes, two more shorts), which is why
         * shorter segments are ignored.
         */
        private void parseDisplayDefinition(ParsableByteArray buffer, int length) {
            if (length < 19) {
                return;
            }
            this.pageWidth = buffer.readUnsignedShort();
            this.pageHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            this.windowX = buffer.readUnsignedShort();
            this.windowY = buffer.readUnsignedShort();
        }

        private void parseObjectData(ParsableByteArray buffer, int length) {
            int dataLength;
            // The header is present when the flag byte has bit 128 set: 3 skipped bytes, the flag,
            // a 24-bit length and two shorts, 11 bytes in all, so remaining becomes length - 11.
            // The 24-bit length includes the two shorts, so objectData is sized to dataLength - 4
            // pixel bytes. A segment without the flag appends to the object already started.
            if (length >= 4) {
                buffer.skipBytes(3);
                int remaining = length - 4;
                if ((buffer.readUnsignedByte() & 128) != 0) {
                    if (remaining < 7 || (dataLength = buffer.readUnsignedInt24()) < 4) {
                        return;
                    }
                    this.objectWidth = buffer.readUnsignedShort();
                    this.objectHeight = buffer.readUnsignedShort();
                    this.objectData.reset(dataLength - 4);
                    remaining = length - 11;
                }
                int position = this.objectData.getPosition();
                int limit = this.objectData.limit();
                if (position >= limit || remaining <= 0) {
                    return;
                }
                // Copies only what fits. For example, length 100 with a header and dataLength 89
                // gives 89 remaining bytes and room for 85, so 85 bytes are copied and objectData
                // is full.
                int min = Math.min(remaining, limit - position);
                buffer.readBytes(this.objectData.getData(), position, min);
                this.objectData.setPosition(position + min);
            }
        }

        private void parsePalette(ParsableByteArray buffer, int length) {
            // Two skipped bytes plus whole 5-byte entries. For example, length 12 gives 12 / 5 = 2
            // entries.
            if (length % 5 != 2) {
                return;
            }
            buffer.skipBytes(2);
            // Cleared first, so any index that no entry names maps to 0.
            Arrays.fill(this.palette, 0);
            int entryCount = length / 5;
            for (int entry = 0; entry < entryCount; entry++) {
                int index = buffer.readUnsignedByte();
                int luma = buffer.readUnsignedByte();
                int crByte = buffer.readUnsignedByte();
                int cbByte = buffer.readUnsignedByte();
                int alpha = buffer.readUnsignedByte();
                // Example: luma 128 with Cr and Cb both 128 makes cr and cb 0, so red, green and
                // blue all come out 128. Each channel is clamped to 0..255 and packed with alpha
                // in bits 24 to 31, red in 16 to 23, green in 8 to 15 and blue in 0 to 7.
                double y = luma;
                double cr = crByte - 128;
                double cb = cbByte - 128;
                // YCrCb to ARGB
                this.palette[index] = (Util.constrainValue((int) ((y - (0.34414d * cb)) - (cr * 0.71414d)), 0, 255) << 8) | (alpha << 24) | (Util.constrainValue((int) ((1.402d * cr) + y), 0, 255) << 16) | Util.constrainValue((int) (y + (cb * 1.772d)), 0, 255);
            }
            // A later palette segment replaces the whole table rather than merging into it.
            this.paletteReady = true;
        }

        public Cue buildCue() {
            // All sizes must be non-zero and objectData must be filled exactly to its limit, so a
            // partly received object yields no cue.
            if (this.pageWidth != 0 && this.pageHeight != 0 && this.objectWidth != 0 && this.objectHeight != 0 && this.objectData.limit() != 0 && this.objectData.getPosition() == this.objectData.limit() && this.paletteReady) {
                this.objectData.setPosition(0);
                int pixelCount = this.objectWidth * this.objectHeight;
                int[] pixels = new int[pixelCount];
                int pixelIndex = 0;
                // A nonzero byte is one pixel of that palette entry. A zero byte escapes to the
                // next byte, which describes a run; a zero escape adds no pixels.
                while (pixelIndex < pixelCount && this.objectData.bytesLeft() > 0) {
                    int colorIndex = this.objectData.readUnsignedByte();
                    if (colorIndex != 0) {
                        pixels[pixelIndex++] = this.palette[colorIndex];
                    } else {
                        if (this.objectData.bytesLeft() == 0) {
                            break;
                        }
                        int runFlags = this.objectData.readUnsignedByte();
                        if (runFlags != 0) {
                            // Bit 64 adds a second length byte and bit 128 an explicit color byte.
                            // Flags 197 (bits 128 and 64, low bits 5) need two more bytes and give
                            // length (5 << 8) | next byte. Flags 5 give a run of 5 pixels of
                            // palette[0].
                            int extraBytes = ((runFlags & 64) != 0 ? 1 : 0) + ((runFlags & 128) != 0 ? 1 : 0);
                            if (this.objectData.bytesLeft() < extraBytes) {
                                break;
                            }
                            // run of pixels sharing one color
                            int runLength = (runFlags & 64) == 0 ? runFlags & 63 : ((runFlags & 63) << 8) | this.objectData.readUnsignedByte();
                            int color = (runFlags & 128) == 0 ? this.palette[0] : this.palette[this.objectData.readUnsignedByte()];
                            // Runs are clipped at pixelCount, and pixels left unfilled when the
                            // data ends stay 0.
                            int runEnd = Math.min(runLength + pixelIndex, pixelCount);
                            Arrays.fill(pixels, pixelIndex, runEnd, color);
                            pixelIndex = runEnd;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(pixels, this.objectWidth, this.objectHeight, Bitmap.Config.ARGB_8888);
                // Positions and sizes are fractions of the page: windowX 360 on a pageWidth of 720
                // gives position 0.5, with the cue anchored at its start edge.
                return new Cue.Builder().setBitmap(bitmap).setPosition((float) this.windowX / this.pageWidth).setPositionAnchor(Cue.ANCHOR_TYPE_START).setLine((float) this.windowY / this.pageHeight, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_START).setSize((float) this.objectWidth / this.pageWidth).setBitmapHeight((float) this.objectHeight / this.pageHeight).build();
            }
            return null;
        }

        /**
         * The palette array is kept, but paletteReady goes false, so a new palette segment must
         * arrive before the next cue.
         */
        public void reset() {
            this.pageWidth = 0;
            this.pageHeight = 0;
            this.windowX = 0;
            this.windowY = 0;
            this.objectWidth = 0;
            this.objectHeight = 0;
            this.objectData.reset(0);
            this.paletteReady = false;
        }

        public DvbState() {
        }
    }

    private void inflatePayload(ParsableByteArray buffer) {
        // Only payloads whose first byte is 120, the zlib header, are inflated. The Inflater is
        // created once and reused for later payloads.
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            if (this.inflater == null) {
                this.inflater = new Inflater();
            }
            // When Util.inflate returns false, the original bytes are parsed unchanged.
            if (Util.inflate(buffer, this.inflatedBuffer, this.inflater)) {
                // Parsing then continues over the inflated bytes from their start.
                buffer.reset(this.inflatedBuffer.getData(), this.inflatedBuffer.limit());
            }
        }
    }

    /**
     * Reads one segment and always leaves the buffer at the segment's end, whether its handler
     * read all, part or none of it; unknown types are skipped this way. A length running past the
     * limit moves the position to the limit, which ends the parse loop.
     */
    private static Cue parseSegment(ParsableByteArray buffer, DvbState dvbState) {
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentLength = buffer.readUnsignedShort();
        int segmentEnd = buffer.getPosition() + segmentLength;
        Cue cue = null;
        if (segmentEnd > limit) {
            buffer.setPosition(limit);
            return null;
        } else if (segmentType != 128) {
            switch (segmentType) {
                case 20:
                    dvbState.parsePalette(buffer, segmentLength);
                    break;
                case 21:
                    dvbState.parseObjectData(buffer, segmentLength);
                    break;
                case 22:
                    dvbState.parseDisplayDefinition(buffer, segmentLength);
                    break;
            }
        } else {
            // Builds from whatever has been collected, then resets, so each cue uses only segments
            // received after the previous type-128 segment.
            cue = dvbState.buildCue();
            dvbState.reset();
        }
        buffer.setPosition(segmentEnd);
        return cue;
    }

    @Override
    public void parse(byte[] data, int offset, int length, SubtitleParser.OutputOptions options, Consumer<CuesWithTiming> output) {
        // For example, offset 10 and length 50 cover bytes 10..59.
        this.rawBuffer.reset(data, length + offset);
        this.rawBuffer.setPosition(offset);
        inflatePayload(this.rawBuffer);
        this.displayState.reset();
        ArrayList<Cue> cues = new ArrayList<>();
        // A segment header is 3 bytes, so fewer remaining bytes cannot start another segment.
        while (this.rawBuffer.bytesLeft() >= 3) {
            Cue cue = parseSegment(this.rawBuffer, this.displayState);
            if (cue != null) {
                cues.add(cue);
            }
        }
        // The list is empty when no type-128 segment produced a cue.
        output.accept(new CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET));
    }

    @Override
    public int getCueReplacementBehavior() {
        // Each new set of cues replaces the ones shown before.
        return Format.CUE_REPLACEMENT_BEHAVIOR_REPLACE;
    }
}
