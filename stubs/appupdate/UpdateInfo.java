package appupdate;

/**
 * Stand-in for the in-app update library's update info. Availability 1 is none, 2 available;
 * install status 11 is downloaded; flexible (0) is the one update type allowed.
 */
public class UpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    public UpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return updateAvailability == 2 && updateType == 0;
    }
}
