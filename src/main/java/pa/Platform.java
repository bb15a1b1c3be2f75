/*
 * Adapts java.io streams and sockets to this package's Source and Sink so BufferedIo can wrap
 * them; each adapter returns its own Timeout object.
 */
package pa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * Sources and sinks over java.io streams and sockets. Source.read and Sink.write declare no
 * IOException, so a failing stream surfaces as UncheckedIOException.
 */
public abstract class Platform {
    public static Source source(InputStream stream) {
        return new Source() {
            private final Timeout timeout = new Timeout();

            @Override
            public long read(Buffer buffer, long byteCount) {
                // One read copies at most 8192 bytes, however large byteCount is.
                byte[] chunk = new byte[(int) Math.min(byteCount, 8192)];
                try {
                    int read = stream.read(chunk);
                    // At end of stream read is -1 and is passed on unchanged, the end signal
                    // RealBufferedSource waits for; nothing is written then.
                    if (read > 0) {
                        buffer.write(chunk, 0, read);
                    }
                    return read;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public void close() throws IOException {
                stream.close();
            }
        };
    }

    public static Source source(Socket socket) throws IOException {
        // Closing this source closes the socket's input stream, and with it the socket, as
        // java.net.Socket does.
        return source(socket.getInputStream());
    }

    public static Sink sink(Socket socket) throws IOException {
        OutputStream stream = socket.getOutputStream();
        return new Sink() {
            private final Timeout timeout = new Timeout();

            @Override
            public void write(Buffer buffer, long byteCount) {
                // Drains exactly byteCount bytes from buffer and writes them in one call.
                unchecked(() -> stream.write(buffer.readByteArray(byteCount)));
            }

            @Override
            public void flush() {
                unchecked(stream::flush);
            }

            @Override
            public Timeout timeout() {
                return timeout;
            }

            @Override
            public void close() {
                // Closes the socket itself, which ends both directions.
                unchecked(socket::close);
            }
        };
    }

    private interface IoCall {
        void run() throws IOException;
    }

    private static void unchecked(IoCall call) {
        try {
            call.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Android's socket code wraps a failed getsockname call in an AssertionError with a cause;
     * any other AssertionError is a real one.
     */
    public static boolean isAndroidGetsocketnameError(AssertionError error) {
        // Needs both a cause and the message text; an AssertionError with no message gives false.
        return error.getCause() != null && error.getMessage() != null && error.getMessage().contains("getsockname failed");
    }
}
