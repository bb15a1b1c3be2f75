package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import pdd.app.y2016.elements.Question;

/**
 * The question bank of assets/questions.txt, one question a line: ticket, index in the ticket,
 * theme (1-based, as in theme.json), text, options split by "|", correct option (1-based), hint
 * and level. The last answer to each question (right or wrong) and the favourites are kept in
 * preferences of their own, so they survive a restart. Every call hands out new Question objects.
 */
public class QuestionStore {
    private static final int TICKETS = 40;
    private static final int PART_SIZE = 20;
    private static final int BLOCK_SIZE = 5;
    private static QuestionStore instance;

    private final Context context;
    private final SharedPreferences answers;
    private final SharedPreferences favorites;
    private final List<Row> bank = new ArrayList<>();
    private int themeCount;

    private static final class Row {
        int type, mode, theme, correct, level;
        String text, options, hint;
    }

    private QuestionStore(Context context) {
        this.context = context;
        answers = context.getSharedPreferences("answers", Context.MODE_PRIVATE);
        favorites = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("questions.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                Row row = new Row();
                row.type = Integer.parseInt(f[0]);
                row.mode = Integer.parseInt(f[1]);
                row.theme = Integer.parseInt(f[2]);
                row.text = f[3];
                row.options = f[4];
                row.correct = Integer.parseInt(f[5]);
                row.hint = f[6];
                row.level = Integer.parseInt(f[7]);
                bank.add(row);
                themeCount = Math.max(themeCount, row.theme);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One store for the application the context belongs to.
     */
    public static synchronized QuestionStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new QuestionStore(app);
        }
        return instance;
    }

    private static String key(int type, int mode) {
        return type + "." + mode;
    }

    /**
     * score is the question's block, 1 to 4, five questions a block; with "mix_answ" on, the
     * options come shuffled.
     */
    private Question question(Row row, boolean mix) {
        Question question = new Question((row.type - 1) * PART_SIZE + row.mode, row.text, row.hint, row.level,
                row.mode / BLOCK_SIZE + 1, row.correct, (byte) row.type, (byte) row.mode,
                favorites.getBoolean(key(row.type, row.mode), false));
        question.setOptions(new ArrayList<>(Arrays.asList(row.options.split("\\|"))));
        if (mix) {
            question.shuffleOptions();
        }
        return question;
    }

    private ArrayList<Question> questions(List<Row> rows) {
        ArrayList<Question> result = new ArrayList<>();
        boolean mix = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mix_answ", false);
        for (Row row : rows) {
            result.add(question(row, mix));
        }
        return result;
    }

    private List<Row> rows(Predicate<Row> filter) {
        List<Row> result = new ArrayList<>();
        for (Row row : bank) {
            if (filter.test(row)) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The last answer: 1 right, 0 wrong, -1 none.
     */
    private int answer(Row row) {
        return answers.getInt(key(row.type, row.mode), -1);
    }

    public ArrayList<Question> getPaperQuestions(byte ticket) {
        return questions(rows(row -> row.type == ticket));
    }

    /**
     * Right and wrong answers per ticket, ticket 1 first.
     */
    public int[][] getPaperStats() {
        int[][] stats = new int[TICKETS][2];
        for (Row row : bank) {
            int answer = answer(row);
            if (answer != -1) {
                stats[row.type - 1][answer == 1 ? 0 : 1]++;
            }
        }
        return stats;
    }

    /**
     * A theme's questions in bank order, in parts of 20; both numbers 1-based.
     */
    public ArrayList<Question> getQuestions(String theme, String part) {
        int number = Integer.parseInt(theme);
        List<Row> rows = rows(row -> row.theme == number);
        int from = (Integer.parseInt(part) - 1) * PART_SIZE;
        return questions(rows.subList(from, Math.min(from + PART_SIZE, rows.size())));
    }

    /**
     * Right and wrong answers per theme and part, as [theme - 1][part - 1][right, wrong].
     */
    public int[][][] getCounts() {
        int[][][] counts = new int[themeCount][][];
        for (int theme = 1; theme <= themeCount; theme++) {
            final int t = theme;
            List<Row> rows = rows(row -> row.theme == t);
            counts[theme - 1] = new int[(rows.size() + PART_SIZE - 1) / PART_SIZE][2];
            for (int i = 0; i < rows.size(); i++) {
                int answer = answer(rows.get(i));
                if (answer != -1) {
                    counts[theme - 1][i / PART_SIZE][answer == 1 ? 0 : 1]++;
                }
            }
        }
        return counts;
    }

    /**
     * A random ticket's 20 questions: four blocks of five.
     */
    public ArrayList<Question> getExamQuestions() {
        return getPaperQuestions((byte) (Question.RANDOM.nextInt(TICKETS) + 1));
    }

    /**
     * Adds the five questions of block (0-based) from a random ticket that the list does not
     * hold yet.
     */
    public void addExtraQuestions(ArrayList<Question> questions, int block) {
        Set<Integer> held = new HashSet<>();
        for (Question question : questions) {
            held.add(question.getType() * 100 + question.getMode());
        }
        List<Integer> tickets = new ArrayList<>();
        for (int ticket = 1; ticket <= TICKETS; ticket++) {
            if (!held.contains(ticket * 100 + block * BLOCK_SIZE)) {
                tickets.add(ticket);
            }
        }
        int ticket = tickets.get(Question.RANDOM.nextInt(tickets.size()));
        questions.addAll(questions(rows(row -> row.type == ticket && row.mode / BLOCK_SIZE == block)));
    }

    /**
     * The questions whose last answer was wrong.
     */
    public ArrayList<Question> getMistakes() {
        return questions(rows(row -> answer(row) == 0));
    }

    public ArrayList<Question> getFavorites() {
        return questions(rows(row -> favorites.getBoolean(key(row.type, row.mode), false)));
    }

    /**
     * The 100 questions of the highest level, hardest first.
     */
    public ArrayList<Question> getTop100(Context context) {
        List<Row> rows = new ArrayList<>(bank);
        rows.sort((a, b) -> b.level - a.level);
        return questions(rows.subList(0, Math.min(100, rows.size())));
    }

    public void setFavorite(int type, int mode, boolean enabled) {
        favorites.edit().putBoolean(key(type, mode), enabled).apply();
    }

    /**
     * Keeps the last answer to a question: correct 1 for right, 0 for wrong.
     */
    public void saveAnswer(int type, int mode, int correct) {
        answers.edit().putInt(key(type, mode), correct).apply();
    }

    /**
     * Forgets every answer; favourites stay.
     */
    public void clearStatistics() {
        answers.edit().clear().apply();
    }
}
