package q2;

import java.util.List;

/**
 * Stand-in for the media library's cues-with-timing: the cues of one payload.
 */
public final class SubtitleEvent {
    public final List cues;
    public final long startTimeUs;
    public final long durationUs;

    public SubtitleEvent(List cues, long startTimeUs, long durationUs) {
        this.cues = cues;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }
}
