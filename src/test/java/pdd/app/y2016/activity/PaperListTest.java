/*
 * Tests the ticket grid (act_paperlist) and the themed list (act_paperlist_theme). Each entry
 * opens act_paper with its questions passed as the "questions" extra. After the first question is
 * answered wrong and the paper closes, a pause and resume of the list recolours the ticket button,
 * or redraws the theme's progress bar in WRONG. Native graphics mode lets the bar draw real pixels
 * into a bitmap.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;
import widget.ThemeProgressView;
import widget.TicketButton;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaperListTest {
    private static int color(View view) {
        return PracticeTest.color(view);
    }

    private static int color(int res) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), res);
    }

    /**
     * Answers the first question of the opened paper wrong, then leaves it.
     */
    private static act_paper answerFirstWrong(Intent opened) {
        act_paper paper = Screens.start(act_paper.class, opened);
        PracticeTest.row(paper, 0, PracticeTest.wrongAnswer(PracticeTest.question(0))).performClick();
        paper.finish();
        return paper;
    }

    @Test
    public void ticketOpensItsQuestionsAndItsButtonFollowsTheAnswers() {
        ActivityController<act_paperlist> controller = Robolectric.buildActivity(act_paperlist.class).setup();
        act_paperlist list = controller.get();
        TableLayout table = list.findViewById(R.id.tbl_paperlist);
        int buttons = 0;
        for (int r = 0; r < table.getChildCount(); r++) {
            buttons += ((TableRow) table.getChildAt(r)).getChildCount();
        }
        // The grid's rows together hold 40 ticket buttons.
        assertEquals(40, buttons);
        assertTrue(list.findViewById(R.id.paperlist_inner).getHeight() > 0);
        // Ticket 12's button, tagged "pi_12", is BLUE before any answer.
        TicketButton ticket = table.findViewWithTag("pi_12");
        assertEquals(color(R.color.BLUE), color(ticket));

        ticket.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        ArrayList<Question> questions = opened.getParcelableArrayListExtra("questions");
        assertEquals(20, questions.size());
        // getType holds the ticket number and getMode the zero-based question index, so the
        // twentieth question reads 12 and 19.
        assertEquals(12, questions.get(19).getType());
        assertEquals(19, questions.get(19).getMode());
        assertEquals("Билет 12", ((TextView) answerFirstWrong(opened).findViewById(R.id.txt_title)).getText().toString());

        // Pause and resume refresh the grid, turning the button WRONG.
        controller.pause().resume();
        assertEquals(color(R.color.WRONG), color(ticket));
    }

    @Test
    public void themePartOpensItsQuestionsAndItsBarFollowsTheAnswers() {
        ActivityController<act_paperlist_theme> controller = Robolectric.buildActivity(act_paperlist_theme.class).setup();
        act_paperlist_theme list = controller.get();
        TableLayout table = list.findViewById(R.id.tbl_paperlist);
        assertEquals(10 + 46, table.getChildCount());
        // The first row is a theme title, while part rows carry tags such as "1-6".
        assertEquals("1. Общие положения", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
        View lastPart = table.findViewWithTag("1-6");
        assertEquals("Часть 6", ((TextView) ((TableRow) lastPart).getChildAt(0)).getText().toString());

        // The part row reacts to a raw touch down and up pair; performClick is not used here.
        View part = table.findViewWithTag("2-4");
        long now = SystemClock.uptimeMillis();
        part.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        part.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent opened = shadowOf(list).getNextStartedActivity();
        ArrayList<Question> questions = opened.getParcelableArrayListExtra("questions");
        assertEquals(10, questions.size());
        Question first = questions.get(0);
        act_paper paper = answerFirstWrong(opened);
        // The title joins theme 2 and part 4 with the ticket number and 1-based question number of
        // the first question.
        assertEquals("Тема 2, часть 4 (билет " + first.getType() + ", вопрос " + (first.getMode() + 1) + ")",
                ((TextView) paper.findViewById(R.id.txt_title)).getText().toString());

        controller.pause().resume();
        ThemeProgressView bar = table.findViewWithTag("pt_24");
        // The bar tagged "pt_24" is laid out at 100 by 10 pixels and drawn; after one wrong answer
        // its left end shows WRONG and its middle GREY.
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 10);
        Bitmap drawn = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(color(R.color.WRONG), drawn.getPixel(5, 5));
        assertEquals(color(R.color.GREY), drawn.getPixel(50, 5));
    }
}
