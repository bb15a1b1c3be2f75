/*
 * Holds one quiz question with its answer options, the user's selected answer, a flag and an
 * AnswerState, and can be passed between components as a Parcelable. setAnswer and markTimeOver
 * set the state. resolveState can later turn a hidden result into CORRECT or WRONG by comparing
 * selectedAnswer with correctIndex. shuffleOptions reorders the options at random while keeping
 * correctIndex, which counts from 1, pointing at the same option. StateEntry pairs a state with a
 * number for the tab strip's status bars.
 */
package pdd.app.y2016.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class Question implements Parcelable {
    /**
     * Shared by every question for shuffling.
     */
    public static final Random RANDOM = new Random();
    private int id;
    private String text;
    private String hint;
    private int level;
    private int score;
    private int correctIndex;
    private byte type;
    private AnswerState state;
    private byte mode;
    private boolean enabled;
    /**
     * Raw list of option strings. The public constructor does not set it, so setOptions must be
     * called before shuffleOptions.
     */
    private ArrayList options;
    private byte selectedAnswer = 11;
    private boolean flagged = false;

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The state comes back from
     * its ordinal, so the AnswerState order must match on both sides.
     */
    protected Question(Parcel in) {
        id = in.readInt();
        text = in.readString();
        hint = in.readString();
        level = in.readInt();
        score = in.readInt();
        correctIndex = in.readInt();
        enabled = in.readByte() != 0x00;
        type = in.readByte();
        mode = in.readByte();
        options = in.createStringArrayList();
        selectedAnswer = in.readByte();
        flagged = in.readByte() != 0;
        state = AnswerState.values()[in.readInt()];
    }

    /**
     * Starts in the DEFAULT state with no options.
     */
    public Question(int id, String text, String hint, int level, int score, int correctIndex, byte type, byte mode, boolean enabled) {
        this.id = id;
        this.text = text;
        this.hint = hint;
        this.level = level;
        this.score = score;
        this.correctIndex = correctIndex;
        this.type = type;
        this.state = AnswerState.DEFAULT;
        this.mode = mode;
        this.enabled = enabled;
    }

    public ArrayList getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHint() {
        return hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return this.id;
    }

    public byte getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public byte getMode() {
        return this.mode;
    }

    public int getCorrectIndex() {
        return this.correctIndex;
    }

    public int getScore() {
        return this.score;
    }

    public AnswerState getState() {
        return resolveState(false);
    }

    /**
     * With forReviewer true, a HIDDEN state is resolved and stored, so the change is permanent and
     * later getState calls return CORRECT or WRONG. Other states, or forReviewer false, are
     * returned unchanged.
     */
    public AnswerState resolveState(boolean forReviewer) {
        if (forReviewer && state == AnswerState.HIDDEN) {
            // Here we replace the "HIDDEN" STATE with Correct/Wrong State
            if (selectedAnswer == correctIndex) {
                state = AnswerState.CORRECT;
            } else {
                state = AnswerState.WRONG;
            }
        }

        return state;
    }

    public byte getSelectedAnswer() {
        return selectedAnswer;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * On each pass, picks a random remaining entry and appends it, giving a random order.
     * correctIndex counts from 1 and must lie between 1 and the option count. The pinned entry's
     * new 1-based position becomes correctIndex. Example: options A, B, C with correctIndex 2
     * marks B; if the result is B, C, A, correctIndex becomes 1.
     */
    public void shuffleOptions() {
        ArrayList list = new ArrayList();
        ArrayList shuffleList = new ArrayList();

        for (Object i : this.options) {
            list.add(new ShuffleEntry((String) i, false));
        }

        // mark the correct option so its new position can be found after shuffling
        ((ShuffleEntry) list.get(correctIndex - 1)).pinned = true;

        int len = list.size();

        while (len > 0) {
            int index = RANDOM.nextInt(len);
            ShuffleEntry entry = (ShuffleEntry) list.get(index);
            list.remove(index);
            shuffleList.add(entry);
            len--;
        }

        // The same list object is refilled, so any holder of it sees the new order.
        this.options.clear();

        for (Object i : shuffleList) {
            ShuffleEntry entry = (ShuffleEntry) i;
            this.options.add(entry.value);

            if (entry.pinned) {
                correctIndex = this.options.size();
            }
        }

        list.clear();
        shuffleList.clear();
    }

    public void setOptions(ArrayList options) {
        this.options = options;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeString(hint);
        dest.writeInt(level);
        dest.writeInt(score);
        dest.writeInt(correctIndex);
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeByte(type);
        dest.writeByte(mode);
        dest.writeStringList(options);
        dest.writeByte(selectedAnswer);
        dest.writeByte((byte) (flagged ? 1 : 0));
        // Stores the enum ordinal, which the Parcel constructor reads back through
        // AnswerState.values().
        dest.writeInt(state.ordinal());
    }

    public void markTimeOver() {
        state = AnswerState.TIMEOVER;
    }

    /**
     * With hideResult set, the answer is recorded but the verdict waits for resolveState.
     * Otherwise the answer is compared with correctIndex at once.
     */
    public void setAnswer(byte answer, boolean hideResult) {
        selectedAnswer = answer;

        if (hideResult) {
            state = AnswerState.HIDDEN;
        } else {
            if (answer == correctIndex) {
                state = AnswerState.CORRECT;
            } else {
                state = AnswerState.WRONG;
            }
        }
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public enum AnswerState {
        DEFAULT, CORRECT, WRONG, HIDDEN, TIMEOVER
    }

    /**
     * The state and count for one tab, as read by PagerSlidingTabStrip.onDraw. For DEFAULT tabs,
     * count picks the section color.
     */
    public static class StateEntry {
        AnswerState state;
        int count;

        StateEntry(AnswerState a, int c) {
            state = a;
            count = c;
        }
    }

    /**
     * Carries one option through shuffleOptions. pinned marks the correct one.
     */
    private class ShuffleEntry {
        public String value;
        public boolean pinned;

        public ShuffleEntry(String value, boolean pinned) {
            this.value = value;
            this.pinned = pinned;
        }
    }
}
