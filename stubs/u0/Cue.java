package u0;

import android.graphics.Bitmap;

/**
 * Stand-in for the media library's cue: a bitmap placed on the page, its position and size as
 * fractions of the page.
 */
public final class Cue {
    public final Bitmap bitmap;
    public final float position;
    public final int positionAnchor;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float size;
    public final float bitmapHeight;

    private Cue(CueBuilder b) {
        bitmap = b.bitmap;
        position = b.position;
        positionAnchor = b.positionAnchor;
        line = b.line;
        lineType = b.lineType;
        lineAnchor = b.lineAnchor;
        size = b.size;
        bitmapHeight = b.bitmapHeight;
    }

    public static final class CueBuilder {
        private Bitmap bitmap;
        private float position;
        private int positionAnchor;
        private float line;
        private int lineType;
        private int lineAnchor;
        private float size;
        private float bitmapHeight;

        /** bitmap */
        public CueBuilder f(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** horizontal position */
        public CueBuilder k(float position) {
            this.position = position;
            return this;
        }

        /** position anchor */
        public CueBuilder l(int anchor) {
            this.positionAnchor = anchor;
            return this;
        }

        /** vertical line and its type */
        public CueBuilder h(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        /** line anchor */
        public CueBuilder i(int anchor) {
            this.lineAnchor = anchor;
            return this;
        }

        /** width */
        public CueBuilder n(float size) {
            this.size = size;
            return this;
        }

        /** bitmap height */
        public CueBuilder g(float height) {
            this.bitmapHeight = height;
            return this;
        }

        /** build */
        public Cue a() {
            return new Cue(this);
        }
    }
}
