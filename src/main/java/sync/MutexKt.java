package sync;

import kotlinx.coroutines.internal.Symbol;

public abstract class MutexKt {
    private static final Symbol noOwner = new Symbol("NO_OWNER");
    private static final Symbol alreadyLockedByOwner = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Mutex createMutex(boolean locked) {
        return new MutexImpl(locked);
    }

    /**
     * Bit 0 of the mask marks locked as omitted, which defaults it to false. The last argument is
     * unused.
     */
    public static Mutex createMutex$default(boolean locked, int mask, Object unused) {
        if ((mask & 1) != 0) {
            locked = false;
        }
        return createMutex(locked);
    }

    public static final Symbol getNoOwner() {
        return noOwner;
    }
}
