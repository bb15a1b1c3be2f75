package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import p9.Segment;

import q8.CoroutineContext;

final class SemaphoreSegment extends Segment {
    private final AtomicReferenceArray slots;

    public SemaphoreSegment(long j, SemaphoreSegment semaphoreSegment, int i) {
        super(j, semaphoreSegment, i);
        // Sized by the same SemaphoreKt.segmentSize() that getMaxSlots reports, so slot indexes
        // match.
        this.slots = new AtomicReferenceArray(SemaphoreKt.segmentSize());
    }

    @Override // p9.Segment
    public int getMaxSlots() {
        return SemaphoreKt.segmentSize();
    }

    @Override // p9.Segment
    public void onCancellation(int i, Throwable th, CoroutineContext coroutineContext) {
        // The cancelled slot is overwritten with the taken marker before t() runs.
        getSlots().set(i, SemaphoreKt.getTaken());
        t();
    }

    public String toString() {
        return "SemaphoreSegment[id=" + this.c + ", hashCode=" + hashCode() + ']';
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }
}
