package com.google.android.play.core.install;

/**
 * Stand-in for the in-app update library's install state.
 */
public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /**
     * The install status; 11 is downloaded.
     */
    public int installStatus() {
        return installStatus;
    }
}
