/*
 * Buffered read side of a Source that is also a ReadableByteChannel, exposing its Buffer and typed
 * reads; reads of a given size or type declare EOFException, while skip and exhausted declare
 * none.
 */
package pa;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;

public interface BufferedSource extends Source, ReadableByteChannel {
    byte[] readByteArray(long byteCount) throws EOFException;

    void require(long byteCount) throws EOFException;

    long readLong() throws EOFException;

    Buffer buffer();

    ByteString readByteString(long byteCount) throws EOFException;

    byte[] readByteArray();

    boolean exhausted();

    String readUtf8(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    int readInt() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);

    String readUtf8Line() throws EOFException;
}
