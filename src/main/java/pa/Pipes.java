/*
 * Static entry points that wrap plain sinks and sources in buffered ones, open sources and sinks
 * on sockets and input streams, and test one socket error, forwarding every call unchanged to
 * BufferedIo or Platform. Being abstract, the class cannot be instantiated directly.
 */
package pa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public abstract class Pipes {
    public static final BufferedSink buffer(Sink sink) {
        return BufferedIo.buffer(sink);
    }

    public static final BufferedSource buffer(Source source) {
        return BufferedIo.buffer(source);
    }

    public static final boolean isAndroidGetsocketnameError(AssertionError error) {
        return Platform.isAndroidGetsocketnameError(error);
    }

    public static final Sink sink(Socket socket) throws IOException {
        return Platform.sink(socket);
    }

    public static final Source source(InputStream stream) {
        return Platform.source(stream);
    }

    public static final Source source(Socket socket) throws IOException {
        return Platform.source(socket);
    }
}
