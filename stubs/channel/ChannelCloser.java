package channel;

/**
 * Stand-in for the channel library's ChannelCloser; nothing calls its members, so it declares none.
 */
public interface ChannelCloser {
}
