package channel;

/**
 * Stand-in for the channel library's ChannelFlusher; nothing calls its members, so it declares none.
 */
public interface ChannelFlusher {
}
