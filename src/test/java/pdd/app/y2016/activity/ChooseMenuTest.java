/*
 * Drives the act_choose menu under Robolectric by clicking its buttons and inspecting the next
 * started intent, the latest toast and the latest dialog. The default shared preferences set up
 * the rating state ("rate_iter", "rate_ok") and the support-dialog timing ("rate_time") before the
 * screen starts.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdd.app.y2016.free.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseMenuTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Returns the class name of the started activity, or the data string when the intent has no
     * component (the market link), or null when the click started nothing.
     */
    private String started(act_choose menu, int button) {
        menu.findViewById(button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void listsOpenAndEmptyListsToast() {
        act_choose menu = Screens.start(act_choose.class, new Intent());
        assertEquals(act_paperlist.class.getName(), started(menu, R.id.txt_list));
        assertEquals(act_paperlist_theme.class.getName(), started(menu, R.id.txt_theme));
        // On fresh data, the mistakes and favourites buttons start nothing and show the no_mis and
        // no_fav toasts instead.
        assertNull(started(menu, R.id.txt_mistakes));
        assertEquals(menu.getString(R.string.no_mis), ShadowToast.getTextOfLatestToast());
        assertNull(started(menu, R.id.txt_favorite));
        assertEquals(menu.getString(R.string.no_fav), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=pdd.app.y2016", started(menu, R.id.txt_full));
    }

    @Test
    public void top100OpensOnlyAfterTheRatingDialog() {
        // With rate_iter at 2 the top-100 button is shown, but the first click only opens the
        // rating dialog. Its negative button stores rate_ok as true, and after that a click opens
        // paper number 100 with 100 questions.
        prefs.edit().putInt("rate_iter", 2).commit();
        act_choose menu = Screens.start(act_choose.class, new Intent());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.txt_top100).getVisibility());
        assertNull(started(menu, R.id.txt_top100));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(prefs.getBoolean("rate_ok", false));

        menu.findViewById(R.id.txt_top100).performClick();
        Intent top = shadowOf(menu).getNextStartedActivity();
        assertEquals(100, top.getByteExtra("paper_number", (byte) 0));
        assertEquals(100, top.getParcelableArrayListExtra("questions").size());
    }

    @Test
    public void supportDialogShowsOnceAfterThreeVisitsAndADay() {
        // Three launches show no support dialog. Setting rate_time to 86401 seconds ago (one
        // second more than a day) makes the fourth launch show it. After the reset, a fifth launch
        // shows nothing, so it appears only once.
        for (int visit = 0; visit < 3; visit++) {
            Screens.start(act_choose.class, new Intent());
        }
        assertNull(ShadowDialog.getLatestDialog());
        prefs.edit().putInt("rate_time", (int) (System.currentTimeMillis() / 1000) - 86401).commit();
        Screens.start(act_choose.class, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.reset();
        Screens.start(act_choose.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
