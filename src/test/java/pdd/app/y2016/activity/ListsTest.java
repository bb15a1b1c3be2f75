/*
 * Records one mistake and one favourite from ticket 9, then checks that the mistakes, favourites
 * and top-100 entries of act_choose each open act_paper with their own title and contents.
 */
package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;
import ui.QuestionStore;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private static String title(act_paper paper) {
        return ((TextView) paper.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void mistakesFavouritesAndTop100OpenAsTheirLists() {
        act_paper ticket = Screens.start(act_paper.class,
                Screens.ticketIntent(QuestionStore.getInstance(RuntimeEnvironment.getApplication()).getPaperQuestions((byte) 9)));
        Question first = PracticeTest.question(0);
        // A wrong answer on the first question stores it as a mistake, and the star button adds it
        // to favourites.
        PracticeTest.row(ticket, 0, PracticeTest.wrongAnswer(first)).performClick();
        ticket.findViewById(R.id.btn_favorite).performClick();
        // rate_ok set to true lets top-100 open at once, without the rating dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("rate_ok", true).commit();

        act_choose menu = Screens.start(act_choose.class, new Intent());
        menu.findViewById(R.id.txt_mistakes).performClick();
        act_paper mistakes = Screens.next(menu, act_paper.class);
        assertEquals(menu.getString(R.string.act_paper_102), title(mistakes));
        assertEquals(first.getId(), PracticeTest.question(0).getId());
        // The mistakes list holds only that question; getQuestions reads the paper's static list.
        assertEquals(1, act_paper.getQuestions().size());

        menu.findViewById(R.id.txt_favorite).performClick();
        act_paper favorites = Screens.next(menu, act_paper.class);
        assertEquals(menu.getString(R.string.act_paper_101), title(favorites));
        assertEquals(first.getId(), PracticeTest.question(0).getId());

        menu.findViewById(R.id.txt_top100).performClick();
        act_paper top = Screens.next(menu, act_paper.class);
        assertEquals(menu.getString(R.string.act_paper_100), title(top));
        assertEquals(100, act_paper.getQuestions().size());
    }
}
