package listener;

/**
 * Stand-in for the in-app update library's listener of install state changes.
 */
public interface StateUpdateListener {
    void onStateUpdate(Object state);
}
