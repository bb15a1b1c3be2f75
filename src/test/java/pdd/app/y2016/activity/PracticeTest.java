/*
 * Drives the ticket screen act_paper under Robolectric. Each test opens a ticket from the shared
 * QuestionStore through Screens, clicks answer rows found by tag on the pager's page views, and
 * checks colours, answer states, stored statistics, page moves and exit behaviour. Preferences are
 * written before the screen starts so that it picks them up. Answer state is read through
 * act_paper's static question list, so question() reflects the screen started most recently.
 * ResultTest reuses the static helpers.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;
import ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Default preferences of the test application; tests write the answer and exit switch keys
     * here before starting a screen.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final QuestionStore store = QuestionStore.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Starts act_paper on the questions of the given ticket; the number is narrowed to a byte for
     * getPaperQuestions.
     */
    private act_paper ticket(int number) {
        return Screens.start(act_paper.class, Screens.ticketIntent(store.getPaperQuestions((byte) number)));
    }

    /**
     * Reads act_paper's static list, so it returns the live Question objects whose state clicks on
     * the latest screen change.
     */
    static Question question(int position) {
        return act_paper.getQuestions().get(position);
    }

    /**
     * Picks an option other than the correct one: option 2 when the correct index is 1, otherwise
     * option 1. For example, correct 3 gives 1 and correct 1 gives 2. Options are numbered from 1.
     */
    static int wrongAnswer(Question question) {
        return question.getCorrectIndex() == 1 ? 2 : 1;
    }

    /**
     * Answer rows are tagged with their option number as a string, so option 2 on page 0 is found
     * by the tag "2".
     */
    static View row(act_paper paper, int position, int answer) {
        return Screens.page(paper, position).findViewWithTag(String.valueOf(answer));
    }

    /**
     * Casts the row background to ColorDrawable and returns its ARGB value, to compare with
     * color(int).
     */
    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Resolves a colour resource to ARGB so it can be compared with a view's background colour.
     */
    private int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    @Test
    public void answersAreColouredSavedAndTheStarToggles() {
        act_paper paper = ticket(2);
        // The title carries the ticket number the screen was opened with.
        assertEquals("Билет 2", ((TextView) paper.findViewById(R.id.txt_title)).getText().toString());
        Question first = question(0);
        // With no answer settings written, a single click on a wrong option commits it at once.
        row(paper, 0, wrongAnswer(first)).performClick();
        assertEquals(Question.AnswerState.WRONG, first.getState());
        assertEquals(color(R.color.WRONG), color(row(paper, 0, wrongAnswer(first))));
        // The correct row stays white, so a wrong answer alone does not reveal the right one here.
        assertEquals(color(R.color.WHITE), color(row(paper, 0, first.getCorrectIndex())));
        // A later click on the correct option leaves the state WRONG: the first committed answer
        // sticks.
        row(paper, 0, first.getCorrectIndex()).performClick();
        assertEquals(Question.AnswerState.WRONG, first.getState());
        // Row 1 is ticket 2, because rows are ticket minus one, and column 1 counts wrong answers.
        // QuestionStoreTest and SettingsTest bear out the same layout.
        assertEquals(1, store.getPaperStats()[1][1]);
        assertEquals(first.getId(), store.getMistakes().get(0).getId());

        // The star adds the current question to favourites and shows the fav_on toast; a second
        // click removes it, leaving the list empty.
        paper.findViewById(R.id.btn_favorite).performClick();
        assertEquals(paper.getString(R.string.fav_on), ShadowToast.getTextOfLatestToast());
        assertEquals(first.getId(), store.getFavorites().get(0).getId());
        paper.findViewById(R.id.btn_favorite).performClick();
        assertEquals(0, store.getFavorites().size());
    }

    @Test
    public void settingsShowTheAnswerTheHintAndMoveOn() {
        // All four answer switches are turned on before the ticket opens.
        prefs.edit().putBoolean("check_answ", true).putBoolean("hint_answ", true).putBoolean("next_answ", true).putBoolean("dbl_answ", true).commit();
        act_paper paper = ticket(3);
        Question first = question(0);
        // With these settings a first click only marks the option grey and leaves the state
        // DEFAULT; the same option is clicked again to commit it.
        row(paper, 0, wrongAnswer(first)).performClick();
        assertEquals(Question.AnswerState.DEFAULT, first.getState());
        assertEquals(color(R.color.GREY), color(row(paper, 0, wrongAnswer(first))));
        assertEquals(color(R.color.WHITE), color(row(paper, 0, first.getCorrectIndex())));
        row(paper, 0, wrongAnswer(first)).performClick();
        assertEquals(Question.AnswerState.WRONG, first.getState());
        // Once the wrong answer is committed, the correct row turns RIGHT and the help text shows
        // the question's hint.
        assertEquals(color(R.color.RIGHT), color(row(paper, 0, first.getCorrectIndex())));
        assertEquals(first.getHint(), ((TextView) Screens.page(paper, 0).findViewById(R.id.txt_help)).getText().toString());

        ViewPager pager = paper.findViewById(R.id.vpPager);
        assertEquals(0, pager.getCurrentItem());
        // The move to the next page is delayed. It is still page 0 until a second of main-looper
        // time passes, which is why idleFor is used instead of Screens.idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void helpShowsTheHintAndNextSkipsToTheNextUnansweredQuestion() {
        act_paper paper = ticket(4);
        ViewPager pager = paper.findViewById(R.id.vpPager);
        // Clicking the help text replaces it with the hint.
        Screens.page(paper, 0).findViewById(R.id.txt_help).performClick();
        assertEquals(question(0).getHint(), ((TextView) Screens.page(paper, 0).findViewById(R.id.txt_help)).getText().toString());
        // Page 1 already exists beside page 0, so question 2 can be answered first; "next" on page
        // 0 then skips it and lands on page 2.
        row(paper, 1, 1).performClick();
        Screens.page(paper, 0).findViewById(R.id.txt_next).performClick();
        Screens.idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void lastAnswerOpensTheResult() {
        act_paper paper = ticket(5);
        ViewPager pager = paper.findViewById(R.id.vpPager);
        // Each of the 20 pages is shown without animation and the looper is drained so its view
        // exists before row() looks for it; every answer is correct.
        for (int i = 0; i < 20; i++) {
            pager.setCurrentItem(i, false);
            Screens.idle();
            row(paper, i, question(i).getCorrectIndex()).performClick();
        }
        // "Next" on the last page starts act_result and passes the ticket number as a byte extra.
        Screens.page(paper, 19).findViewById(R.id.txt_next).performClick();
        Intent result = shadowOf(paper).getNextStartedActivity();
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        assertEquals(5, result.getByteExtra("paper_number", (byte) 0));
        // Ticket 5's row (index 4) counts all 20 as right in column 0.
        assertEquals(20, store.getPaperStats()[4][0]);
        // On a finished ticket, Back ends the screen at once, without the dialog seen in the next
        // test.
        paper.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(paper.isFinishing());
    }

    @Test
    public void backAsksFirstUnlessDoubleExitIsOff() {
        act_paper paper = ticket(6);
        // By default Back on an unanswered ticket opens a dialog and keeps the screen.
        paper.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(paper.isFinishing());
        // With dbl_exit off, a freshly opened screen finishes on the first Back.
        prefs.edit().putBoolean("dbl_exit", false).commit();
        act_paper again = ticket(6);
        again.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void recreatedPageShowsItsAnswer() {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<act_paper> controller = Robolectric.buildActivity(act_paper.class,
                Screens.ticketIntent(store.getPaperQuestions((byte) 7))).setup();
        Screens.idle();
        Question first = question(0);
        row(controller.get(), 0, first.getCorrectIndex()).performClick();
        // Recreation rebuilds the activity and its page fragments; the new page still paints the
        // chosen answer RIGHT.
        act_paper again = controller.recreate().get();
        Screens.idle();
        assertEquals(color(R.color.RIGHT), color(row(again, 0, first.getCorrectIndex())));
        // A click on the recreated page does not replace the committed answer, so the state stays
        // CORRECT.
        row(again, 0, wrongAnswer(first)).performClick();
        assertEquals(Question.AnswerState.CORRECT, question(0).getState());
    }
}
