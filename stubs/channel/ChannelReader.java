package channel;

/**
 * Stand-in for the channel library's ChannelReader; nothing calls its members, so it declares none.
 */
public interface ChannelReader {
}
