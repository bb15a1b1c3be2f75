package appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;

import java.util.ArrayList;
import java.util.List;

import listener.StateUpdateListener;

/**
 * Plain stand-in for the in-app update service, which can't be reached here: no update is ever
 * available. Only a test's own call (setUpdateInfo, publish) puts one in; the flow and the
 * completion are only recorded.
 */
public class UpdateManager {
    private final List<StateUpdateListener> listeners = new ArrayList<>();
    private UpdateInfo updateInfo = new UpdateInfo(1, 0);
    private int startedFlowType = -1;
    private boolean completed;

    /**
     * The answer arrives at once, to each listener added.
     */
    public UpdateInfoTask getUpdateInfo() {
        return listener -> listener.onSuccess(updateInfo);
    }

    public void registerListener(StateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(StateUpdateListener listener) {
        listeners.remove(listener);
    }

    public void startUpdateFlowForResult(UpdateInfo info, int updateType, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        startedFlowType = updateType;
    }

    public void completeUpdate() {
        completed = true;
    }

    /** For tests: the update info the service answers with, from a fresh start. */
    public void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
        startedFlowType = -1;
        completed = false;
    }

    /** For tests: an install state sent to every registered listener. */
    public void publish(InstallState state) {
        for (StateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    /** The update type of the last flow started, or -1. */
    public int getStartedFlowType() {
        return startedFlowType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public interface UpdateInfoTask {
        void addOnSuccessListener(OnSuccessListener listener);
    }

    public interface OnSuccessListener {
        void onSuccess(Object result);
    }
}
