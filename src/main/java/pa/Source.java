/*
 * Byte source that reads into a Buffer, with close and a timeout.
 */
package pa;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    @Override
    void close() throws IOException;

    long read(Buffer buffer, long byteCount);

    Timeout timeout();
}
