/*
 * Contract for a readable, closable channel that also resolves its Source and creates Handles.
 */
package app.link;

import channel.ChannelCloser;
import channel.ChannelReader;

public interface SourceHandle extends ChannelReader, ChannelCloser {

    Source resolveSource();

    Handle createHandle();

}
