package subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import q2.SubtitleDecoder;
import q2.SubtitleDecoders;
import q2.SubtitleEvent;
import q2.SubtitleOutput;

import u0.Cue;

import v0.OutputConsumer;
import v0.ParsableByteArray;
import v0.Util;

/**
 * Decodes one payload of segments into cues. Segments add to shared state, and each type-128
 * segment turns that state into at most one cue.
 */
public final class DvbSubtitleDecoder implements SubtitleDecoder {
    private final DvbState displayState = new DvbState();
    private Inflater inflater;
    private final ParsableByteArray rawBuffer = new ParsableByteArray();
    private final ParsableByteArray inflatedBuffer = new ParsableByteArray();

    /**
     * State gathered from the segments before a type-128 segment. It is cleared after each cue and
     * at the start of each payload.
     */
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

        private void parseDisplayDefinition(ParsableByteArray parsableByteArray, int i) {
            // Segments shorter than 19 bytes are ignored, and the previous page and window values
            // are kept.
            if (i < 19) {
                return;
            }
            this.pageWidth = parsableByteArray.M();
            this.pageHeight = parsableByteArray.M();
            parsableByteArray.U(11);
            this.windowX = parsableByteArray.M();
            this.windowY = parsableByteArray.M();
        }

        private void parseObjectData(ParsableByteArray parsableByteArray, int i) {
            int dataLength;
            // Segments under 4 bytes are ignored. The first 4 bytes are 3 skipped bytes and the
            // flag byte.
            if (i >= 4) {
                parsableByteArray.U(3);
                int remaining = i - 4;
                // With flag bit 128 set, this segment starts a new object and sizes the buffer.
                // Without it, the bytes are appended after earlier object data.
                if ((parsableByteArray.G() & 128) != 0) {
                    // dataLength below 4 would make the buffer size below negative.
                    if (remaining < 7 || (dataLength = parsableByteArray.J()) < 4) {
                        return;
                    }
                    this.objectWidth = parsableByteArray.M();
                    this.objectHeight = parsableByteArray.M();
                    this.objectData.P(dataLength - 4);
                    // 11 = the 4 bytes consumed above plus the 7 bytes of the new-object header.
                    remaining = i - 11;
                }
                int position = this.objectData.f();
                int limit = this.objectData.g();
                if (position >= limit || remaining <= 0) {
                    return;
                }
                // Copies no more than fits between position and limit. For example, 100 segment
                // bytes and 40 bytes of room copy 40, and the rest is dropped.
                int min = Math.min(remaining, limit - position);
                parsableByteArray.l(this.objectData.e(), position, min);
                this.objectData.T(position + min);
            }
        }

        private void parsePalette(ParsableByteArray parsableByteArray, int i) {
            // Two skipped bytes plus whole 5-byte entries. For example, i = 12 gives 12 / 5 = 2
            // entries.
            if (i % 5 != 2) {
                return;
            }
            parsableByteArray.U(2);
            // Indexes not listed in this segment become 0, which is fully transparent in ARGB.
            Arrays.fill(this.palette, 0);
            int entryCount = i / 5;
            for (int j = 0; j < entryCount; j++) {
                int index = parsableByteArray.G();
                int luma = parsableByteArray.G();
                int crByte = parsableByteArray.G();
                int cbByte = parsableByteArray.G();
                int alpha = parsableByteArray.G();
                double y = luma;
                double cr = crByte - 128;
                double cb = cbByte - 128;
                // YCrCb to ARGB
                this.palette[index] = (Util.o((int) ((y - (0.34414d * cb)) - (cr * 0.71414d)), 0, 255) << 8) | (alpha << 24) | (Util.o((int) ((1.402d * cr) + y), 0, 255) << 16) | Util.o((int) (y + (cb * 1.772d)), 0, 255);
            }
            this.paletteReady = true;
        }

        public Cue buildCue() {
            // A cue is built only once the page and object sizes are non-zero, the object buffer
            // is non-empty and completely filled, and a palette has been seen.
            if (this.pageWidth != 0 && this.pageHeight != 0 && this.objectWidth != 0 && this.objectHeight != 0 && this.objectData.g() != 0 && this.objectData.f() == this.objectData.g() && this.paletteReady) {
                this.objectData.T(0);
                int pixelCount = this.objectWidth * this.objectHeight;
                int[] pixels = new int[pixelCount];
                int pixelIndex = 0;
                while (pixelIndex < pixelCount && this.objectData.a() > 0) {
                    int colorIndex = this.objectData.G();
                    // A non-zero value is one pixel of that palette colour. A zero starts an
                    // escape whose next value holds run flags.
                    if (colorIndex != 0) {
                        int next = pixelIndex + 1;
                        pixels[pixelIndex] = this.palette[colorIndex];
                        pixelIndex = next;
                    } else {
                        if (this.objectData.a() == 0) {
                            break;
                        }
                        int runFlags = this.objectData.G();
                        // Flags of 0 add no pixels.
                        if (runFlags != 0) {
                            // Bits 64 and 128 each announce one extra byte. The run stops if those
                            // bytes are not there.
                            int extraBytes = ((runFlags & 64) != 0 ? 1 : 0) + ((runFlags & 128) != 0 ? 1 : 0);
                            if (this.objectData.a() < extraBytes) {
                                break;
                            }
                            // run of pixels sharing one color
                            int runLength = (runFlags & 64) == 0 ? runFlags & 63 : ((runFlags & 63) << 8) | this.objectData.G();
                            // Bit 128 picks the run colour from the extra byte. Otherwise
                            // palette[0] is used.
                            int color = (runFlags & 128) == 0 ? this.palette[0] : this.palette[this.objectData.G()];
                            // Runs are clipped at pixelCount. Pixels never written stay 0, which
                            // is transparent.
                            int runEnd = Math.min(runLength + pixelIndex, pixelCount);
                            Arrays.fill(pixels, pixelIndex, runEnd, color);
                            pixelIndex = runEnd;
                        }
                    }
                }
                Bitmap createBitmap = Bitmap.createBitmap(pixels, this.objectWidth, this.objectHeight, Bitmap.Config.ARGB_8888);
                // Position and size are fractions of the page. For example, a 360-wide object on a
                // 720-wide page has width 0.5.
                return new Cue.CueBuilder().f(createBitmap).k((float) this.windowX / this.pageWidth).l(0).h((float) this.windowY / this.pageHeight, 0).i(0).n((float) this.objectWidth / this.pageWidth).g((float) this.objectHeight / this.pageHeight).a();
            }
            return null;
        }

        public void reset() {
            this.pageWidth = 0;
            this.pageHeight = 0;
            this.windowX = 0;
            this.windowY = 0;
            this.objectWidth = 0;
            this.objectHeight = 0;
            this.objectData.P(0);
            this.paletteReady = false;
        }

        public DvbState() {
        }
    }

    private void inflatePayload(ParsableByteArray parsableByteArray) {
        // Only payloads whose j() value is 120 are inflated. The Inflater is created once and
        // reused for later payloads.
        if (parsableByteArray.a() > 0 && parsableByteArray.j() == 120) {
            if (this.inflater == null) {
                this.inflater = new Inflater();
            }
            // When Util.s0 returns false, the original bytes are parsed unchanged.
            if (Util.s0(parsableByteArray, this.inflatedBuffer, this.inflater)) {
                parsableByteArray.R(this.inflatedBuffer.e(), this.inflatedBuffer.g());
            }
        }
    }

    private static Cue parseSegment(ParsableByteArray parsableByteArray, DvbState dvbState) {
        int limit = parsableByteArray.g();
        int segmentType = parsableByteArray.G();
        int segmentLength = parsableByteArray.M();
        int segmentEnd = parsableByteArray.f() + segmentLength;
        Cue cue = null;
        // A segment that claims to run past the limit drops itself and the rest of the payload.
        if (segmentEnd > limit) {
            parsableByteArray.T(limit);
            return null;
        } else if (segmentType != 128) {
            switch (segmentType) {
                case 20:
                    dvbState.parsePalette(parsableByteArray, segmentLength);
                    break;
                case 21:
                    dvbState.parseObjectData(parsableByteArray, segmentLength);
                    break;
                case 22:
                    dvbState.parseDisplayDefinition(parsableByteArray, segmentLength);
                    break;
            }
        } else {
            cue = dvbState.buildCue();
            dvbState.reset();
        }
        // Always moves to the declared end. Handlers that return early or read less therefore
        // cannot shift the next segment header.
        parsableByteArray.T(segmentEnd);
        return cue;
    }

    @Override // q2.SubtitleDecoder
    public SubtitleOutput decode(byte[] bArr, int i, int i2) {
        return SubtitleDecoders.a(this, bArr, i, i2);
    }

    @Override // q2.SubtitleDecoder
    public void decodeInto(byte[] bArr, int i, int i2, SubtitleDecoder.b_2 options, OutputConsumer outputConsumer) {
        // i is the start offset and i2 the length. For example, offset 10 and length 50 cover
        // bytes 10..59.
        this.rawBuffer.R(bArr, i2 + i);
        this.rawBuffer.T(i);
        inflatePayload(this.rawBuffer);
        // Cleared so state left from an earlier payload cannot join this one.
        this.displayState.reset();
        ArrayList arrayList = new ArrayList();
        // Fewer than 3 trailing bytes are ignored.
        while (this.rawBuffer.a() >= 3) {
            Cue parseSegment = parseSegment(this.rawBuffer, this.displayState);
            if (parseSegment != null) {
                arrayList.add(parseSegment);
            }
        }
        outputConsumer.accept(new SubtitleEvent(arrayList, -9223372036854775807L, -9223372036854775807L));
    }

    @Override // q2.SubtitleDecoder
    public int getPriority() {
        return 2;
    }

    @Override // q2.SubtitleDecoder
    public void reset() {
        SubtitleDecoders.b(this);
    }
}
