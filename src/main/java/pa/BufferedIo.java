/*
 * Puts a Buffer between callers and a plain Source or Sink. The reading side pulls up to SEGMENT
 * bytes per source read until enough is buffered, then serves typed reads from the buffer. The
 * writing side collects bytes and passes them on once SEGMENT bytes pile up, or on flush or close.
 * Multi-byte numbers go through ByteBuffer, so both sides use big-endian order.
 */
package pa;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a plain Source or Sink with a Buffer, so small reads and writes need not reach the
 * stream one at a time.
 */
public abstract class BufferedIo {
    /**
     * Both the size asked of each source read and the amount at which the sink side passes its
     * buffered bytes on.
     */
    private static final long SEGMENT = 8192;

    public static BufferedSink buffer(Sink sink) {
        return new RealBufferedSink(sink);
    }

    public static BufferedSource buffer(Source source) {
        return new RealBufferedSource(source);
    }

    private static final class RealBufferedSource implements BufferedSource {
        private final Buffer buffer = new Buffer();
        private final Source source;
        private boolean closed;

        RealBufferedSource(Source source) {
            this.source = source;
        }

        /**
         * Reads from the source until the buffer holds byteCount bytes, or the source ends.
         */
        private boolean request(long byteCount) {
            // Loops because one source read may deliver fewer bytes than asked; with
            // Long.MAX_VALUE it only stops at the end of the source. Bytes already read stay
            // buffered when it returns false.
            while (buffer.size() < byteCount) {
                if (source.read(buffer, SEGMENT) == -1) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void require(long byteCount) throws EOFException {
            if (!request(byteCount)) {
                throw new EOFException();
            }
        }

        @Override
        public byte[] readByteArray(long byteCount) throws EOFException {
            require(byteCount);
            return buffer.readByteArray(byteCount);
        }

        @Override
        public byte[] readByteArray() {
            // Pulls the source to its end, so this returns everything left, possibly an empty
            // array.
            request(Long.MAX_VALUE);
            return buffer.readByteArray(buffer.size());
        }

        @Override
        public long readLong() throws EOFException {
            // Big-endian: bytes 00 00 00 00 00 00 01 00 give 256; fewer than 8 bytes left throws
            // EOFException from require.
            return ByteBuffer.wrap(readByteArray(8)).getLong();
        }

        @Override
        public int readInt() throws EOFException {
            return ByteBuffer.wrap(readByteArray(4)).getInt();
        }

        @Override
        public short readShort() throws EOFException {
            return ByteBuffer.wrap(readByteArray(2)).getShort();
        }

        @Override
        public byte readByte() throws EOFException {
            require(1);
            return buffer.readByte();
        }

        @Override
        public ByteString readByteString(long byteCount) throws EOFException {
            return new ByteString(readByteArray(byteCount));
        }

        @Override
        public String readUtf8(long byteCount) throws EOFException {
            return new String(readByteArray(byteCount), StandardCharsets.UTF_8);
        }

        /**
         * The line without its "\n" or "\r\n". The last line may lack a terminator; once nothing
         * is left, EOFException.
         */
        @Override
        public String readUtf8Line() throws EOFException {
            long newline;
            while ((newline = buffer.indexOf((byte) '\n')) == -1) {
                if (source.read(buffer, SEGMENT) == -1) {
                    if (buffer.size() == 0) {
                        throw new EOFException();
                    }
                    return readUtf8(buffer.size());
                }
            }
            // Example: buffered "ab\r\ncd" gives "ab" here, with the '\n' dropped by readByte and
            // the '\r' by the check below; the next call returns "cd" once the source ends.
            String line = readUtf8(newline);
            buffer.readByte();
            return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        }

        /**
         * Skips byteCount bytes, or all that is left when the source ends first.
         */
        @Override
        public void skip(long byteCount) {
            request(byteCount);
            // Takes only what is buffered, so skipping past the end stops there without an error.
            buffer.readByteArray(Math.min(byteCount, buffer.size()));
        }

        @Override
        public boolean exhausted() {
            // True only when nothing is buffered and the source reports its end.
            return !request(1);
        }

        @Override
        public Buffer buffer() {
            return buffer;
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            // Fills the buffer first, so Buffer.read returns -1 only at the end of the source; one
            // request may leave fewer than byteCount bytes.
            request(1);
            return buffer.read(sink, byteCount);
        }

        @Override
        public int read(ByteBuffer destination) {
            if (!request(1)) {
                return -1;
            }
            // Copies at most what is buffered after one request, so the result can be smaller than
            // the space in destination; with no space left it returns 0.
            byte[] bytes = buffer.readByteArray(Math.min(destination.remaining(), buffer.size()));
            destination.put(bytes);
            return bytes.length;
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public boolean isOpen() {
            return !closed;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            source.close();
        }
    }

    private static final class RealBufferedSink implements BufferedSink {
        private final Buffer buffer = new Buffer();
        private final Sink sink;
        private boolean closed;

        RealBufferedSink(Sink sink) {
            this.sink = sink;
        }

        /**
         * Hands whole segments to the sink and keeps the rest buffered until flush.
         */
        private BufferedSink emit() {
            // Example: after writes totalling 10000 bytes all 10000 go to the sink at once, not
            // just 8192; under 8192 nothing moves.
            if (buffer.size() >= SEGMENT) {
                sink.write(buffer, buffer.size());
            }
            return this;
        }

        @Override
        public BufferedSink write(byte[] source, int offset, int byteCount) {
            buffer.write(source, offset, byteCount);
            return emit();
        }

        @Override
        public BufferedSink write(byte[] source) {
            return write(source, 0, source.length);
        }

        @Override
        public BufferedSink write(ByteString byteString) {
            return write(byteString.toByteArray());
        }

        @Override
        public BufferedSink writeUtf8(String str) {
            return write(str.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public BufferedSink writeDecimalLong(long v) {
            // Writes the digits as text, so -42 becomes the three bytes "-42", not a binary
            // number.
            return writeUtf8(Long.toString(v));
        }

        @Override
        public BufferedSink writeByte(int i) {
            // Keeps only the low 8 bits: writeByte(0x1FF) writes 0xFF.
            return write(new byte[] {(byte) i});
        }

        @Override
        public BufferedSink writeShort(int i) {
            return write(ByteBuffer.allocate(2).putShort((short) i).array());
        }

        @Override
        public BufferedSink writeInt(int i) {
            return write(ByteBuffer.allocate(4).putInt(i).array());
        }

        @Override
        public void write(Buffer source, long byteCount) {
            // Moves up to byteCount bytes out of source; an empty source moves nothing.
            source.read(buffer, byteCount);
            emit();
        }

        @Override
        public int write(ByteBuffer source) {
            byte[] bytes = new byte[source.remaining()];
            source.get(bytes);
            write(bytes);
            return bytes.length;
        }

        @Override
        public Buffer buffer() {
            return buffer;
        }

        @Override
        public void flush() {
            // Everything still held goes out before the sink's own flush, so nothing stays
            // buffered.
            if (buffer.size() > 0) {
                sink.write(buffer, buffer.size());
            }
            sink.flush();
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public boolean isOpen() {
            return !closed;
        }

        @Override
        public void close() {
            // closed is set before flush, so a second close does nothing even when the first one's
            // flush or sink close threw.
            if (!closed) {
                closed = true;
                flush();
                sink.close();
            }
        }
    }
}
