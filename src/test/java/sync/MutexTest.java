/*
 * Drives the Kotlin Mutex from Java by calling its suspending lock directly with hand-made
 * continuations. lock returns Unit.INSTANCE when it takes the lock at once and COROUTINE_SUSPENDED
 * when the caller must wait; onResume records which waiter was resumed. The tests check hand-off
 * order on unlock, owner checks, and the createMutex$default bridge.
 */
package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

public class MutexTest {
    /**
     * A continuation with an empty context that ignores the resume result and just runs the
     * action.
     */
    private static Continuation<Unit> onResume(Runnable action) {
        return new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                action.run();
            }
        };
    }

    @Test
    public void waiterIsResumedWhenTheHolderUnlocks() {
        Mutex mutex = MutexKt.createMutex(false);
        List<Object> resumed = new ArrayList<>();
        // "a" takes the free lock at once; "b" and "c" suspend and queue behind it without being
        // resumed.
        assertEquals(Unit.INSTANCE, mutex.lock("a", onResume(() -> resumed.add("a"))));
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("b", onResume(() -> resumed.add("b"))));
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("c", onResume(() -> resumed.add("c"))));
        assertEquals(List.of(), resumed);
        // Unlocking "a" resumes only the earliest waiter, "b", which now holds the lock.
        mutex.unlock("a");
        assertEquals(List.of("b"), resumed);
        // "a" no longer owns the lock, so unlocking as "a" throws.
        assertThrows(IllegalStateException.class, () -> mutex.unlock("a"));
        mutex.unlock("b");
        mutex.unlock("c");
        assertEquals(List.of("b", "c"), resumed);
        // Once the lock is free, even an unlock with a null owner throws.
        assertThrows(IllegalStateException.class, () -> mutex.unlock(null));
    }

    @Test
    public void holderCannotLockTwiceAndALockedMutexStartsHeld() {
        Mutex mutex = MutexKt.createMutex(false);
        mutex.lock("a", onResume(() -> { }));
        // The current holder locking again with the same owner throws instead of suspending.
        assertThrows(IllegalStateException.class, () -> mutex.lock("a", onResume(() -> { })));

        // In Kotlin's default-argument bridge, mask 0 means every argument is supplied, so locked
        // is true here.
        Mutex held = MutexKt.createMutex$default(true, 0, null);
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), held.lock("a", onResume(() -> { })));
        // The mutex started held with no owner, so unlock(null) releases it and hands it to "a";
        // "b" is then not the owner and cannot unlock.
        held.unlock(null);
        assertThrows(IllegalStateException.class, () -> held.unlock("b"));
        held.unlock("a");
        // Mask 1 makes locked take its default; lock returns at once, so that default is an
        // unlocked mutex.
        assertEquals(Unit.INSTANCE, MutexKt.createMutex$default(true, 1, null).lock(null, onResume(() -> { })));
    }
}
