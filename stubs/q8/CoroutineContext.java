package q8;

/**
 * Stand-in for the coroutine library's context, handed to cancellation callbacks; nothing here
 * reads it.
 */
public interface CoroutineContext {
}
