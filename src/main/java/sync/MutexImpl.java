package sync;

import java.util.ArrayDeque;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A fair mutex: waiters take the lock in the order they asked. lock returns Unit when the lock
 * was taken at once, or the suspended marker when the continuation is resumed later, on unlock.
 */
final class MutexImpl implements Mutex {
    private final ArrayDeque<Object[]> waiters = new ArrayDeque<>();
    /**
     * The holder, NO_OWNER for a holder that gave no owner, or null when free.
     */
    private Object holder;

    MutexImpl(boolean locked) {
        this.holder = locked ? MutexKt.getNoOwner() : null;
    }

    @Override
    public Object lock(Object owner, Continuation continuation) {
        Object self = owner == null ? MutexKt.getNoOwner() : owner;
        synchronized (this) {
            if (holder == null) {
                holder = self;
                return Unit.INSTANCE;
            }
            if (owner != null && holder == owner) {
                throw new IllegalStateException("This mutex is already locked by the specified owner: " + owner);
            }
            waiters.add(new Object[] {self, continuation});
        }
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    /**
     * A null owner unlocks whoever holds the lock; any other owner must be the holder.
     */
    @Override
    public void unlock(Object owner) {
        Object[] next;
        synchronized (this) {
            if (holder == null) {
                throw new IllegalStateException("This mutex is not locked");
            }
            if (owner != null && holder != owner) {
                throw new IllegalStateException("This mutex is locked by " + holder + ", but " + owner + " is expected");
            }
            next = waiters.poll();
            holder = next == null ? null : next[0];
        }
        if (next != null) {
            ((Continuation) next[1]).resumeWith(Unit.INSTANCE);
        }
    }
}
