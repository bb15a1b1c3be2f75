package pa;

import java.util.Arrays;

/**
 * A growable queue of bytes: writes append at the end, reads take from the front. Reads expect
 * the caller to have checked size() first.
 */
public final class Buffer {
    private byte[] data = new byte[64];
    private int head;
    private int tail;

    public long size() {
        return tail - head;
    }

    public void write(byte[] source, int offset, int byteCount) {
        if (tail + byteCount > data.length) {
            int size = tail - head;
            byte[] grown = size + byteCount > data.length ? new byte[Math.max(data.length * 2, size + byteCount)] : data;
            System.arraycopy(data, head, grown, 0, size);
            data = grown;
            head = 0;
            tail = size;
        }
        System.arraycopy(source, offset, data, tail, byteCount);
        tail += byteCount;
    }

    public byte readByte() {
        return data[head++];
    }

    public byte[] readByteArray(long byteCount) {
        byte[] result = Arrays.copyOfRange(data, head, head + (int) byteCount);
        head += (int) byteCount;
        return result;
    }

    /**
     * Moves up to byteCount bytes into sink. Returns how many moved, or -1 when this is empty.
     */
    public long read(Buffer sink, long byteCount) {
        if (size() == 0) {
            return -1;
        }
        int count = (int) Math.min(byteCount, size());
        sink.write(data, head, count);
        head += count;
        return count;
    }

    /**
     * Index of the first b from the front, or -1.
     */
    public long indexOf(byte b) {
        for (int i = head; i < tail; i++) {
            if (data[i] == b) {
                return i - head;
            }
        }
        return -1;
    }
}
