package v0;

/**
 * Stand-in for the media library's byte reader: an array, a read position and a limit; values
 * are big-endian.
 */
public final class ParsableByteArray {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    /** bytes left */
    public int a() {
        return limit - position;
    }

    /** data */
    public byte[] e() {
        return data;
    }

    /** position */
    public int f() {
        return position;
    }

    /** limit */
    public int g() {
        return limit;
    }

    /** peek unsigned byte */
    public int j() {
        return data[position] & 0xFF;
    }

    /** read bytes into buffer at offset */
    public void l(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    /** read unsigned byte */
    public int G() {
        return data[position++] & 0xFF;
    }

    /** read unsigned 24-bit int */
    public int J() {
        return (G() << 16) | (G() << 8) | G();
    }

    /** read unsigned short */
    public int M() {
        return (G() << 8) | G();
    }

    /** reset to a fresh array of limit bytes */
    public void P(int limit) {
        R(data.length < limit ? new byte[limit] : data, limit);
    }

    /** reset to data, read up to limit */
    public void R(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** set position */
    public void T(int position) {
        this.position = position;
    }

    /** skip bytes */
    public void U(int count) {
        position += count;
    }
}
