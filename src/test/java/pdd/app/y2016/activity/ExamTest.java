/*
 * Runs the act_exam screen: reads its private static question list by reflection, answers through
 * the pager's views and advances the main looper so the clock and page changes run. It then
 * follows the result intent into act_result. Mistakes grow the list and the time limit, and the
 * exam ends when all questions are answered or the time runs out.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pdd.app.y2016.elements.PagerSlidingTabStrip;
import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    @SuppressWarnings("unchecked")
    private static ArrayList<Question> questions() throws Exception {
        Field field = act_exam.class.getDeclaredField("questions");
        field.setAccessible(true);
        return (ArrayList<Question>) field.get(null);
    }

    private static String time(act_exam exam) {
        return ((TextView) exam.findViewById(R.id.txt_time)).getText().toString();
    }

    /**
     * Answers the pager's current question, right or wrong, and waits for the next one.
     */
    private static void answer(act_exam exam, boolean right) throws Exception {
        // Chooses the correct index or PracticeTest.wrongAnswer and clicks the row tagged with it.
        // The row then takes the HIDDEN colour, and 300 ms of looper time lets the pager move on.
        int position = ((ViewPager) exam.findViewById(R.id.vpPager)).getCurrentItem();
        Question question = questions().get(position);
        int answer = right ? question.getCorrectIndex() : PracticeTest.wrongAnswer(question);
        Screens.page(exam, position).findViewWithTag(String.valueOf(answer)).performClick();
        assertEquals(ContextCompat.getColor(exam, R.color.HIDDEN), PracticeTest.color(Screens.page(exam, position).findViewWithTag(String.valueOf(answer))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void mistakesAddBlocksAndTimeAndAllAnsweredEndsAtTheResult() throws Exception {
        act_exam exam = Screens.start(act_exam.class, new Intent());
        // A fresh exam has 20 questions, and the last one scores 4.
        assertEquals(20, questions().size());
        assertEquals(4, questions().get(19).getScore());
        PagerSlidingTabStrip tabs = exam.findViewById(R.id.tabs);
        // The first tab of the strip is as tall as the strip itself.
        assertEquals(tabs.getHeight(), ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).getHeight());
        // After 1.1 seconds the clock reads below twenty minutes, "19:5…".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(time(exam).startsWith("19:5"));

        // The first mistake adds a block of five questions (20 to 25) whose last one scores 1, and
        // the clock gains five minutes ("24:"). The next mistake leaves 25; a third, after three
        // right answers, raises the count to 30 with "29:".
        answer(exam, false);
        assertEquals(25, questions().size());
        assertEquals(1, questions().get(24).getScore());
        assertTrue(time(exam).startsWith("24:"));
        answer(exam, true);
        answer(exam, false);
        assertEquals(25, questions().size());
        for (int i = 0; i < 3; i++) {
            answer(exam, true);
        }
        answer(exam, false);
        assertEquals(30, questions().size());
        assertTrue(time(exam).startsWith("29:"));
        // The size stays above 20, so this loop answers right until the activity finishes; the
        // result then counts the three mistakes.
        while (questions().size() > 20 && !exam.isFinishing()) {
            answer(exam, true);
        }
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("exam", false));
        act_result screen = Screens.start(act_result.class, result);
        assertEquals(screen.getString(R.string.act_result_exam_err), ((TextView) screen.findViewById(R.id.txt_result)).getText().toString());
        assertEquals("3", ((TextView) screen.findViewById(R.id.txt_awrong)).getText().toString());
    }

    @Test
    public void timeRunningOutEndsTheExam() {
        act_exam exam = Screens.start(act_exam.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        Intent result = shadowOf(exam).getNextStartedActivity();
        assertEquals(act_result.class.getName(), result.getComponent().getClassName());
        act_result screen = Screens.start(act_result.class, result);
        assertEquals("20", ((TextView) screen.findViewById(R.id.txt_no_answer)).getText().toString());
    }

    @Test
    public void rotationKeepsOneTimer() {
        ActivityController<act_exam> controller = Robolectric.buildActivity(act_exam.class, new Intent()).setup();
        act_exam exam = controller.get();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals(act_result.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(exam).getNextStartedActivity());
    }

    @Test
    public void backAsksFirst() {
        act_exam exam = Screens.start(act_exam.class, new Intent());
        exam.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(exam.isFinishing());
    }
}
