/*
 * Contract for a writable, flushable channel that can also resolve its Source.
 */
package app.link;

import channel.ChannelFlusher;
import channel.ChannelWriter;

public interface SourceLink extends ChannelWriter, ChannelFlusher {

    Source resolveSource();

}
