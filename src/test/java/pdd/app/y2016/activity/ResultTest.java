/*
 * Checks the result screen act_result. Each test fills a ticket's questions with answers through
 * answered(), passes them in the intent, then reads the counts, the caption, the star drawables
 * and the intents the links start. Links are tapped with raw touch events through touch(), and the
 * started intent is read from the activity's shadow. The exam test follows the answers link into
 * act_paper in review mode, reusing PracticeTest's helpers.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;
import ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private final QuestionStore store = QuestionStore.getInstance(RuntimeEnvironment.getApplication());

    /**
     * The ticket's questions, the first wrongs of them answered wrong and the rest right.
     */
    private ArrayList<Question> answered(int ticket, int wrongs, boolean hidden) {
        ArrayList<Question> questions = store.getPaperQuestions((byte) ticket);
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            question.setAnswer((byte) (i < wrongs ? PracticeTest.wrongAnswer(question) : question.getCorrectIndex()), hidden);
        }
        return questions;
    }

    private static String text(act_result result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /**
     * Sends an ACTION_DOWN then an ACTION_UP at the view's origin with one timestamp, then returns
     * the next activity intent the screen started, or null if none.
     */
    private static Intent touch(act_result result, int id) {
        View view = result.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(result).getNextStartedActivity();
    }

    /**
     * Compares the resource id the star's drawable was created from with R.drawable.full.
     */
    private static boolean full(act_result result, int star) {
        return shadowOf(((ImageView) result.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.full;
    }

    @Test
    public void ticketResultCountsStarsSharesAndLeads() {
        // The extras carry the ticket number, a list scroll offset of 40 and an empty theme.
        act_result result = Screens.start(act_result.class, Screens.ticketIntent(answered(5, 1, false))
                .putExtra("paper_number", (byte) 5).putExtra("scroll", 40).putExtra("theme", ""));
        assertEquals("19", text(result, R.id.txt_acorrect));
        assertEquals("1", text(result, R.id.txt_awrong));
        // No unanswered questions, so the no-answer row is hidden.
        assertEquals(View.GONE, result.findViewById(R.id.row_no_answer).getVisibility());
        assertEquals(result.getString(R.string.act_result_paper), text(result, R.id.txt_result));
        // With one wrong answer, the second star is full and the third is not.
        assertTrue(full(result, R.id.star_2));
        assertTrue(!full(result, R.id.star_3));

        // Tapping the caption starts a share intent whose text names ticket 5.
        result.findViewById(R.id.txt_result).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Я решил билет 5 ПДД в приложении "));

        Intent menu = touch(result, R.id.txt_menu);
        assertEquals(act_pdd.class.getName(), menu.getComponent().getClassName());
        Intent list = touch(result, R.id.txt_paperlist);
        assertEquals(act_paperlist.class.getName(), list.getComponent().getClassName());
        // The scroll offset passes through to act_paperlist, which applies it to its scroll view
        // as 40.
        assertEquals(40, list.getIntExtra("scroll", 0));
        act_paperlist tickets = Screens.start(act_paperlist.class, list);
        assertEquals(40, tickets.findViewById(R.id.scroll_paperlist).getScrollY());
    }

    @Test
    public void themeResultFailsAndLeadsToTheThemes() {
        // Theme "2-4" with three wrong answers gives the theme failure caption on a WRONG
        // background, an empty first star, and a list link that opens act_paperlist_theme.
        act_result result = Screens.start(act_result.class, Screens.ticketIntent(answered(6, 3, false)).putExtra("theme", "2-4"));
        assertEquals(result.getString(R.string.act_result_theme_err), text(result, R.id.txt_result));
        assertEquals(ContextCompat.getColor(result, R.color.WRONG), PracticeTest.color(result.findViewById(R.id.txt_result)));
        assertTrue(!full(result, R.id.star_1));
        assertEquals(act_paperlist_theme.class.getName(), touch(result, R.id.txt_paperlist).getComponent().getClassName());
    }

    @Test
    public void examResultShowsTheUnansweredAndLeadsToTheAnswersInReview() {
        ArrayList<Question> questions = answered(7, 1, true);
        // The last question gets answer 11 instead; the screen counts it as unanswered, giving 18
        // right, 1 wrong and 1 without an answer.
        questions.get(19).setAnswer((byte) 11, true);
        act_result result = Screens.start(act_result.class, Screens.ticketIntent(questions).putExtra("exam", true));
        assertEquals("18", text(result, R.id.txt_acorrect));
        assertEquals("1", text(result, R.id.txt_awrong));
        assertEquals("1", text(result, R.id.txt_no_answer));
        assertEquals(result.getString(R.string.act_result_exam), text(result, R.id.txt_result));

        // The answers link opens act_paper with the exam title. There the correct row is RIGHT,
        // the chosen wrong row is WRONG, and a click does not change the recorded WRONG state.
        Intent answers = touch(result, R.id.txt_answer);
        act_paper review = Screens.start(act_paper.class, answers);
        assertEquals(review.getString(R.string.act_paper_exam), ((TextView) review.findViewById(R.id.txt_title)).getText().toString());
        Question first = PracticeTest.question(0);
        int right = ContextCompat.getColor(review, R.color.RIGHT);
        assertEquals(right, PracticeTest.color(PracticeTest.row(review, 0, first.getCorrectIndex())));
        assertEquals(ContextCompat.getColor(review, R.color.WRONG), PracticeTest.color(PracticeTest.row(review, 0, PracticeTest.wrongAnswer(first))));
        PracticeTest.row(review, 0, first.getCorrectIndex()).performClick();
        assertEquals(Question.AnswerState.WRONG, first.getState());
    }
}
