package q8;

/**
 * Stand-in for the coroutine library's continuation: the part of a suspended call that runs when
 * its result arrives.
 */
public interface Continuation {
    void resumeWith(Object result);
}
