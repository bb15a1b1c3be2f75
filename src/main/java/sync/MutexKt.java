package sync;

import p9.Symbol;

public abstract class MutexKt {
    private static final Symbol noOwner = new Symbol("NO_OWNER");
    private static final Symbol alreadyLockedByOwner = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex createMutex(boolean z) {
        return new MutexImpl(z);
    }

    /**
     * Bit 0 of the mask i marks z as omitted, which defaults it to false. obj is unused.
     */
    public static Mutex createMutex$default(boolean z, int i, Object obj) {
        if ((i & 1) != 0) {
            z = false;
        }
        return createMutex(z);
    }

    public static final Symbol getNoOwner() {
        return noOwner;
    }
}
