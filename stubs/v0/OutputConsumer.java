package v0;

/**
 * Stand-in for the media library's consumer of decoded output.
 */
public interface OutputConsumer {
    void accept(Object output);
}
