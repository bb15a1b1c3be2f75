package p9;

import java.util.concurrent.atomic.AtomicInteger;

import q8.CoroutineContext;

/**
 * Stand-in for the coroutine library's segment: one fixed-size block of slots in a linked queue,
 * removed once every slot is cleaned.
 */
public abstract class Segment {
    /**
     * This segment's id.
     */
    public final long c;
    private final AtomicInteger cleaned = new AtomicInteger();
    private volatile boolean removed;

    public Segment(long id, Segment prev, int pointers) {
        this.c = id;
    }

    public abstract int getMaxSlots();

    public abstract void onCancellation(int index, Throwable cause, CoroutineContext context);

    /**
     * Called once a slot is cleaned; the last one removes the segment.
     */
    public final void t() {
        if (cleaned.incrementAndGet() == getMaxSlots()) {
            removed = true;
        }
    }
}
