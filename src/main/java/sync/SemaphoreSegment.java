package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.Segment;

final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    private final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        // Sized by the same SemaphoreKt.segmentSize() that getNumberOfSlots reports, so slot
        // indexes match.
        this.slots = new AtomicReferenceArray(SemaphoreKt.segmentSize());
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreKt.segmentSize();
    }

    @Override
    public void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // The cancelled slot is overwritten with the taken marker before onSlotCleaned() runs.
        getSlots().set(index, SemaphoreKt.getTaken());
        onSlotCleaned();
    }

    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }

    public final AtomicReferenceArray getSlots() {
        return this.slots;
    }
}
