/*
 * Exercises the settings screen act_cfg. Switches and the font slider write to the default
 * SharedPreferences and are read back when the screen is opened again. The font scale is then
 * checked on act_paperlist's text. Clearing statistics goes through a confirmation dialog, and
 * turning on night mode restarts the app at act_pdd with CLEAR_TOP.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pdd.app.y2016.free.R;
import ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void switchesAreStoredAndReadBack() {
        // ids and keys are parallel: switch ids[i] stores key keys[i].
        int[] ids = {R.id.sw_mix, R.id.sw_hint, R.id.sw_next, R.id.sw_check, R.id.sw_answ, R.id.sw_exit};
        String[] keys = {"mix_answ", "hint_answ", "next_answ", "check_answ", "dbl_answ", "dbl_exit"};
        act_cfg settings = Screens.start(act_cfg.class, new Intent());
        for (int i = 0; i < ids.length; i++) {
            ((SwitchCompat) settings.findViewById(ids[i])).toggle();
            // After one toggle, the first five keys read true and dbl_exit reads false, so the
            // first five start off and dbl_exit starts on.
            assertEquals(keys[i], i != ids.length - 1, prefs.getBoolean(keys[i], true));
        }
        act_cfg again = Screens.start(act_cfg.class, new Intent());
        for (int i = 0; i < ids.length; i++) {
            // A new settings screen shows the stored states on its switches.
            assertEquals(keys[i], i != ids.length - 1, ((SwitchCompat) again.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void fontSliderScalesTheScreensText() {
        act_cfg settings = Screens.start(act_cfg.class, new Intent());
        ((SeekBar) settings.findViewById(R.id.zoomBar)).setProgress(20);
        assertEquals(1.5f, prefs.getFloat("font_size", 0), 0f);
        assertEquals("Размер шрифта: 150%", ((TextView) settings.findViewById(R.id.zoomTxt)).getText().toString());
        act_paperlist list = Screens.start(act_paperlist.class, new Intent());
        float base = list.getResources().getDimension(R.dimen.txt_14sp);
        // The list title's size is the 14sp dimension times the stored 1.5, within 0.01.
        assertEquals(base * 1.5f, ((TextView) list.findViewById(R.id.txt_title)).getTextSize(), 0.01f);
        // A newly opened settings screen turns the stored scale back into progress 20.
        assertEquals(20, ((SeekBar) Screens.start(act_cfg.class, new Intent()).findViewById(R.id.zoomBar)).getProgress());
    }

    @Test
    public void clearingStatisticsAsksFirst() {
        QuestionStore store = QuestionStore.getInstance(RuntimeEnvironment.getApplication());
        // Records one answer for ticket 1 with third argument 0, which shows up as one wrong
        // answer in column 1 of row 0.
        store.saveAnswer(1, 0, 0);
        act_cfg settings = Screens.start(act_cfg.class, new Intent());
        settings.findViewById(R.id.clear_history).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the statistics; idle lets any work the button posts finish
        // before the store is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(1, store.getPaperStats()[0][1]);
        settings.findViewById(R.id.clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(0, store.getPaperStats()[0][1]);
        assertEquals(0, store.getMistakes().size());
    }

    @Test
    public void nightModeRelaunchesTheApp() {
        act_cfg settings = Screens.start(act_cfg.class, new Intent());
        ((SwitchCompat) settings.findViewById(R.id.sw_night)).setChecked(true);
        assertTrue(prefs.getBoolean("night_mode", false));
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(act_pdd.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
