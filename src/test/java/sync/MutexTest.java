package sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

public class MutexTest {
    @Test
    public void waiterIsResumedWhenTheHolderUnlocks() {
        Mutex mutex = MutexKt.createMutex(false);
        List<Object> resumed = new ArrayList<>();
        assertEquals(Unit.INSTANCE, mutex.lock("a", r -> resumed.add("a")));
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("b", r -> resumed.add("b")));
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), mutex.lock("c", r -> resumed.add("c")));
        assertEquals(List.of(), resumed);
        mutex.unlock("a");
        assertEquals(List.of("b"), resumed);
        assertThrows(IllegalStateException.class, () -> mutex.unlock("a"));
        mutex.unlock("b");
        mutex.unlock("c");
        assertEquals(List.of("b", "c"), resumed);
        assertThrows(IllegalStateException.class, () -> mutex.unlock(null));
    }

    @Test
    public void holderCannotLockTwiceAndALockedMutexStartsHeld() {
        Mutex mutex = MutexKt.createMutex(false);
        mutex.lock("a", r -> { });
        assertThrows(IllegalStateException.class, () -> mutex.lock("a", r -> { }));

        Mutex held = MutexKt.createMutex$default(true, 0, null);
        assertEquals(IntrinsicsKt.getCOROUTINE_SUSPENDED(), held.lock("a", r -> { }));
        held.unlock(null);
        assertThrows(IllegalStateException.class, () -> held.unlock("b"));
        held.unlock("a");
        assertEquals(Unit.INSTANCE, MutexKt.createMutex$default(true, 1, null).lock(null, r -> { }));
    }
}
