/*
 * Buffered write side of a Sink that is also a WritableByteChannel, exposing its Buffer and
 * chainable writes of bytes, strings, numbers and ByteStrings.
 */
package pa;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    @Override
    void flush();

    BufferedSink write(ByteString byteString);

    BufferedSink writeUtf8(String str);

    BufferedSink writeDecimalLong(long v);

    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    BufferedSink writeByte(int i);

    BufferedSink writeInt(int i);

    BufferedSink writeShort(int i);
}
