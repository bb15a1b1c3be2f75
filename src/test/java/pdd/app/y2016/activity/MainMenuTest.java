/*
 * Tests the act_pdd main menu: its navigation buttons, night mode taken from preferences, the
 * double-back exit and the in-app update flow. Update behaviour is driven through the
 * UpdateManager from UpdateManagerFactory, whose set info and published install states change what
 * the started screen does. @Before resets the static back-press time and sets baseline update info
 * so tests don't affect each other.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import appupdate.UpdateInfo;
import appupdate.UpdateManager;
import appupdate.UpdateManagerFactory;

import com.google.android.play.core.install.InstallState;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pdd.app.y2016.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final UpdateManager updates = UpdateManagerFactory.create(RuntimeEnvironment.getApplication());

    @Before
    public void reset() throws Exception {
        // lastBackPressTime is static, so a press left from an earlier test would otherwise count
        // as the first of a double press.
        Field lastBack = act_pdd.class.getDeclaredField("lastBackPressTime");
        lastBack.setAccessible(true);
        lastBack.set(null, 0L);
        // Info (1, 0) is the baseline under which no update flow starts (flow type -1).
        updates.setUpdateInfo(new UpdateInfo(1, 0));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        act_pdd menu = Screens.start(act_pdd.class, new Intent());
        assertEquals("ПДД\nABM A1 B1", ((TextView) menu.findViewById(R.id.txt_title)).getText().toString());
        // Parallel arrays: clicking buttons[i] must start screens[i].
        int[] buttons = {R.id.txt_paperlist, R.id.txt_exam, R.id.txt_handbook, R.id.txt_cfg};
        Class[] screens = {act_choose.class, act_exam.class, act_webview.class, act_cfg.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // With night_mode unset, the menu selects the day theme.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(-1, updates.getStartedFlowType());
    }

    @Test
    public void nightModeFollowsTheSetting() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("night_mode", true).commit();
        Screens.start(act_pdd.class, new Intent());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backTwiceExitsAndOnceShowsAToast() {
        act_pdd menu = Screens.start(act_pdd.class, new Intent());
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals(menu.getString(R.string.navigation_exit), ShadowToast.getTextOfLatestToast());
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backExitsAtOnceWithoutDoubleExit() {
        // With dbl_exit false, one back finishes at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("dbl_exit", false).commit();
        act_pdd menu = Screens.start(act_pdd.class, new Intent());
        menu.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void availableUpdateStartsTheFlexibleFlow() {
        // With info (2, 0) the menu starts flow type 0 on launch.
        updates.setUpdateInfo(new UpdateInfo(2, 0));
        Screens.start(act_pdd.class, new Intent());
        assertEquals(0, updates.getStartedFlowType());
    }

    @Test
    public void downloadedUpdateOffersARestartThatCompletesIt() {
        act_pdd menu = Screens.start(act_pdd.class, new Intent());
        String restart = menu.getString(R.string.restart_to_update);
        // Before any install state arrives, no restart_to_update text is on screen.
        assertEquals(null, Screens.findText(menu.getWindow().getDecorView(), restart));

        // Publishing install state 11 makes the menu show the restart_to_update offer; clicking
        // its action_restart text completes the update.
        updates.publish(new InstallState(11));
        Screens.idle();
        assertNotNull(Screens.findText(menu.getWindow().getDecorView(), restart));
        assertFalse(updates.isCompleted());
        Screens.findText(menu.getWindow().getDecorView(), menu.getString(R.string.action_restart)).performClick();
        assertTrue(updates.isCompleted());
    }

    @Test
    public void updateDownloadedInTheBackgroundIsOfferedOnResume() {
        // Info whose second value is 11 shows the restart offer already when the menu starts.
        updates.setUpdateInfo(new UpdateInfo(1, 11));
        act_pdd menu = Screens.start(act_pdd.class, new Intent());
        assertNotNull(Screens.findText(menu.getWindow().getDecorView(), menu.getString(R.string.restart_to_update)));
    }
}
