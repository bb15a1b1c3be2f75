/*
 * Shared helpers for the activity tests. start() takes an activity through setup and drains the
 * main looper, so queued UI work has run before a test looks at views. page() finds a pager page
 * by its fragment's "position" argument. ticketIntent() builds the questions and exam extras that
 * act_paper and act_result read.
 */
package pdd.app.y2016.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * Test helpers: start a screen, run what is queued, find views and the page fragment.
 */
final class Screens {
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume so its views are attached.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only tasks already due on the main looper without advancing the clock; delayed work
        // needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the screen started, built and run.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the started component's name when a different screen was launched; a null
        // intent, when nothing was started, throws before this check.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return start(type, intent);
    }

    /**
     * Depth-first search returning the first TextView whose text equals the string, or null.
     * contentEquals compares any CharSequence, including styled text.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The view of the pager's page at position.
     */
    static View page(FragmentActivity activity, int position) {
        // Scans every fragment in the manager; each is expected to carry arguments with
        // "position". Fragments whose view is gone are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == position && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Exam defaults to false; callers override it with putExtra("exam", true).
     */
    static Intent ticketIntent(ArrayList questions) {
        return new Intent().putParcelableArrayListExtra("questions", questions).putExtra("exam", false);
    }
}
