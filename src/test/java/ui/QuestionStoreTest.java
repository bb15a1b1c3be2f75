/*
 * Tests QuestionStore against the app's bundled question data: saved answers and favourites after
 * a simulated restart, theme part sizes against theme.json, exam makeup and extra questions, the
 * hardest-first top 100, and option shuffling. restarted() clears the private static instance
 * field by reflection so getInstance builds a new store from what was saved. level() reads
 * Question's private level field the same way.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pdd.app.y2016.elements.Question;

@RunWith(RobolectricTestRunner.class)
public class QuestionStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static QuestionStore restarted(Context context) throws Exception {
        // Clearing the static field makes the next getInstance build a new store from what was
        // saved, as a fresh process would.
        Field instance = QuestionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return QuestionStore.getInstance(context);
    }

    @Test
    public void answersAndFavouritesSurviveARestartAndClearingKeepsFavourites() throws Exception {
        QuestionStore store = QuestionStore.getInstance(context);
        // Third argument 0 counts as wrong. Question 4 is wrong, question 5 is right and then
        // wrong (the last call wins), and question 6 is right. Ticket 3's row 2 therefore gets 1
        // right, 2 wrong and two mistakes.
        store.saveAnswer(3, 4, 0);
        store.saveAnswer(3, 5, 1);
        store.saveAnswer(3, 5, 0);
        store.saveAnswer(3, 6, 1);
        store.setFavorite(40, 19, true);

        QuestionStore again = restarted(context);
        assertNotSame(store, again);
        assertEquals(1, again.getPaperStats()[2][0]);
        assertEquals(2, again.getPaperStats()[2][1]);
        assertEquals(2, again.getMistakes().size());
        Question favorite = again.getFavorites().get(0);
        assertEquals(40, favorite.getType());
        // The favourite comes back as a ticket-40 question, and that ticket's question 19 reports
        // isEnabled.
        assertTrue(again.getPaperQuestions((byte) 40).get(19).isEnabled());

        // Clearing statistics empties the mistakes but keeps the favourite.
        again.clearStatistics();
        assertEquals(0, again.getMistakes().size());
        assertEquals(1, again.getFavorites().size());
    }

    @Test
    public void themeCountsMatchThemeJsonInPartsOfTwenty() throws Exception {
        // theme.json is an array of arrays whose element 1 is the theme's question count.
        JSONArray themes = new JSONArray(new String(context.getAssets().open("theme.json").readAllBytes(), StandardCharsets.UTF_8));
        QuestionStore store = QuestionStore.getInstance(context);
        int[][][] counts = store.getCounts();
        assertEquals(themes.length(), counts.length);
        int total = 0;
        for (int t = 0; t < themes.length(); t++) {
            int size = themes.getJSONArray(t).getInt(1);
            total += size;
            // Themes are split into parts of 20, rounding up: a size of 45 gives (45+19)/20 = 3
            // parts, and the last part holds 45 - 2*20 = 5. Themes and parts are addressed by
            // 1-based numbers as strings.
            assertEquals((size + 19) / 20, counts[t].length);
            int parts = counts[t].length;
            assertEquals(size - (parts - 1) * 20, store.getQuestions(String.valueOf(t + 1), String.valueOf(parts)).size());
        }
        // The theme sizes add up to 800, the same as the 40 tickets of 20 questions in the store.
        assertEquals(800, total);
    }

    @Test
    public void examHasFourBlocksAndExtraQuestionsComeFromTheSameBlockOfAnotherTicket() {
        QuestionStore store = QuestionStore.getInstance(context);
        ArrayList<Question> exam = store.getExamQuestions();
        assertEquals(20, exam.size());
        for (int i = 0; i < 20; i++) {
            // Scores rise in blocks of five, i/5+1: questions 0–4 score 1 and 15–19 score 4. All
            // 20 come from one ticket.
            assertEquals(i / 5 + 1, exam.get(i).getScore());
            assertEquals(exam.get(0).getType(), exam.get(i).getType());
        }
        // Two calls for block 2 bring the exam to 30. Each extra scores 3, block 2 counted from 0,
        // comes from another ticket, and repeats no id.
        store.addExtraQuestions(exam, 2);
        store.addExtraQuestions(exam, 2);
        assertEquals(30, exam.size());
        Set<Integer> ids = new HashSet<>();
        for (int i = 20; i < 30; i++) {
            assertEquals(3, exam.get(i).getScore());
            assertNotEquals(exam.get(0).getType(), exam.get(i).getType());
        }
        for (Question question : exam) {
            ids.add(question.getId());
        }
        assertEquals(30, ids.size());
    }

    @Test
    public void top100IsTheHardestFirst() {
        QuestionStore store = QuestionStore.getInstance(context);
        // The list is sorted by level, highest first.
        ArrayList<Question> top = store.getTop100(context);
        assertEquals(100, top.size());
        for (int i = 1; i < top.size(); i++) {
            assertTrue(level(top.get(i - 1)) >= level(top.get(i)));
        }
        int harder = 0;
        // Fewer than 100 questions across all 40 tickets are harder than the list's last entry, so
        // none harder than it is left out.
        for (byte ticket = 1; ticket <= 40; ticket++) {
            for (Question question : store.getPaperQuestions(ticket)) {
                harder += level(question) > level(top.get(99)) ? 1 : 0;
            }
        }
        assertTrue(harder < 100);
    }

    private static int level(Question question) {
        try {
            Field level = Question.class.getDeclaredField("level");
            level.setAccessible(true);
            return level.getInt(question);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mixedAnswersAreShuffledWithTheCorrectOneFollowed() {
        // A fixed seed on the shared Random makes the shuffle repeatable.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("mix_answ", true).commit();
        Question.RANDOM.setSeed(7);
        boolean moved = false;
        for (Question question : QuestionStore.getInstance(context).getPaperQuestions((byte) 1)) {
            // The hint holds the original option number after its prefix, and option texts are
            // "Ответ" plus that number. correctIndex is 1-based and must still point at the
            // original correct option.
            String correct = "Ответ " + question.getHint().substring("Верно: ".length());
            assertEquals(correct, question.getOptions().get(question.getCorrectIndex() - 1));
            // At least one question must have a first option that is not the original first, which
            // shows the order really changed.
            moved |= !question.getOptions().get(0).equals("Ответ 1");
        }
        assertTrue(moved);
    }
}
