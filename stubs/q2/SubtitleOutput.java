package q2;

import java.util.List;

/**
 * Stand-in for the media library's decoded subtitle: the events of one decode call.
 */
public final class SubtitleOutput {
    public final List<SubtitleEvent> events;

    public SubtitleOutput(List<SubtitleEvent> events) {
        this.events = events;
    }
}
