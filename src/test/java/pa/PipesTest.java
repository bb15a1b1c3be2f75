package pa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class PipesTest {
    private static final byte[] DATA = Arrays.copyOf(ByteBuffer.allocate(64).put((byte) -5).putShort((short) -2).putInt(70000)
            .putLong(1L << 40).put("дом\r\nx\n".getBytes(StandardCharsets.UTF_8)).put("abcdef".getBytes(StandardCharsets.UTF_8))
            .array(), 31);

    private static BufferedSource stream(byte[] bytes) {
        return Pipes.buffer(Pipes.source(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void readsEveryTypeFromAStream() throws Exception {
        BufferedSource in = stream(DATA);
        assertEquals(-5, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals(70000, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals("дом", in.readUtf8Line());
        assertEquals("x", in.readUtf8Line());
        in.require(6);
        assertEquals(6, in.buffer().size());
        assertEquals("ab", in.readUtf8(2));
        in.skip(1);
        assertEquals(new ByteString("de".getBytes(StandardCharsets.UTF_8)), in.readByteString(2));
        assertArrayEquals("f".getBytes(StandardCharsets.UTF_8), in.readByteArray());
        assertTrue(in.exhausted());
    }

    @Test
    public void endOfStreamBeforeTheCountThrows() throws Exception {
        BufferedSource in = stream(new byte[] {1, 2, 3});
        assertThrows(EOFException.class, () -> in.readInt());
        assertThrows(EOFException.class, () -> in.require(4));
        assertArrayEquals(new byte[] {1, 2}, in.readByteArray(2));
        assertEquals("\u0003", in.readUtf8Line());
        assertThrows(EOFException.class, () -> in.readUtf8Line());
        assertThrows(EOFException.class, () -> in.readByte());
        in.skip(10);
        assertTrue(in.exhausted());
    }

    @Test
    public void writesThroughASocketAndReadsTheSameBack() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            BufferedSink out = Pipes.buffer(Pipes.sink(client));
            out.writeByte(-5).writeShort(-2).writeInt(70000).write(ByteBuffer.allocate(8).putLong(1L << 40).array());
            out.writeUtf8("дом\r\nx\n").write(new ByteString("abc".getBytes(StandardCharsets.UTF_8)));
            out.write("xdefx".getBytes(StandardCharsets.UTF_8), 1, 3);
            out.write(ByteBuffer.wrap(new byte[8192]));
            out.writeDecimalLong(-42);
            out.close();
            assertFalse(out.isOpen());

            BufferedSource in = Pipes.buffer(Pipes.source(peer));
            assertArrayEquals(DATA, in.readByteArray(31));
            ByteBuffer zeros = ByteBuffer.allocate(8192);
            while (zeros.hasRemaining()) {
                in.read(zeros);
            }
            assertEquals("-42", in.readUtf8Line());
            assertTrue(in.exhausted());
        }
    }

    @Test
    public void tellsAndroidsGetsocknameErrorApart() {
        assertTrue(Pipes.isAndroidGetsocketnameError(new AssertionError("libcore: getsockname failed", new Exception())));
        assertFalse(Pipes.isAndroidGetsocketnameError(new AssertionError("getsockname failed")));
        assertFalse(Pipes.isAndroidGetsocketnameError(new AssertionError("other", new Exception())));
    }
}
