/*
 * Byte destination that takes writes from a Buffer and can be flushed, closed and timed.
 */
package pa;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    @Override
    void close();

    Timeout timeout();

    @Override
    void flush();

    void write(Buffer buffer, long byteCount);
}
