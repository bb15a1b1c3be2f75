/*
 * Lock acquired and released on behalf of an owner object.
 */
package sync;

import kotlin.coroutines.Continuation;

public interface Mutex {
    Object lock(Object owner, Continuation continuation);

    void unlock(Object owner);
}
