package s3;

/**
 * Stand-in for the services library's argument checks.
 */
public final class Preconditions {
    /**
     * Null check: returns the reference, or throws NullPointerException.
     */
    public static <T> T k(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
