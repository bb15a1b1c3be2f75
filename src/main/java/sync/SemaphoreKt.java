package sync;

import kotlinx.coroutines.internal.Symbol;

public abstract class SemaphoreKt {
    private static final int segmentSize = 16;
    /**
     * Marks a slot whose waiter has gone, so no permit is handed to it.
     */
    private static final Symbol taken = new Symbol("TAKEN");

    public static final int segmentSize() {
        return segmentSize;
    }

    public static final Symbol getTaken() {
        return taken;
    }
}
