package channel;

/**
 * Stand-in for the channel library's ChannelWriter; nothing calls its members, so it declares none.
 */
public interface ChannelWriter {
}
