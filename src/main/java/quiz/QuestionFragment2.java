package quiz;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pdd.app.y2016.activity.act_paper;

import pdd.app.y2016.elements.Question;

import pdd.app.y2016.free.R;

/**
 * The practice page of act_paper. An answer is shown right or wrong at once and saved; in review
 * (exam mode) the page shows the chosen and the correct answer and takes none.
 */
public class QuestionFragment2 extends QuestionFragment {
    private boolean exam, checkAnswer, nextAnswer, hintAnswer, doubleAnswer;
    private int selectedAnswer = -1;
    /**
     * Runs 500 ms after an answer, so the host from getActivity() is checked for null before use.
     */
    private final Runnable advanceRunnable = new Runnable() {
        public void run() {
            act_paper paperActivity = (act_paper) getActivity();
            if (paperActivity != null) {
                paperActivity.goToNextQuestion();
            }
        }
    };

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static QuestionFragment2 newInstance(Question question, int position, boolean exam, boolean check, boolean next, boolean hint, boolean dbl) {
        QuestionFragment2 fragment = new QuestionFragment2();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("question", question);
        args.putBoolean("exam", exam);
        args.putBoolean("check_answ", check);
        args.putBoolean("next_answ", next);
        args.putBoolean("hint_answ", hint);
        args.putBoolean("dbl_answ", dbl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            exam = args.getBoolean("exam");
            checkAnswer = args.getBoolean("check_answ");
            nextAnswer = args.getBoolean("next_answ");
            hintAnswer = args.getBoolean("hint_answ");
            doubleAnswer = args.getBoolean("dbl_answ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildContent(inflater, container);
        helpButton.setOnClickListener(this);
        if (exam || question.getState() != Question.AnswerState.DEFAULT) {
            showAnswer();
        }
        return rootView;
    }

    private View row(int answerNumber) {
        return rootView.findViewWithTag(String.valueOf(answerNumber));
    }

    private void resetRows() {
        for (int i = 1; i <= question.getOptions().size(); i++) {
            row(i).setBackgroundColor(whiteColor);
        }
    }

    /**
     * The chosen row right or wrong; the correct row too in review or with "check_answ".
     */
    private void showAnswer() {
        resetRows();
        int chosen = question.getSelectedAnswer();
        if (chosen != 11) {
            row(chosen).setBackgroundColor(chosen == question.getCorrectIndex() ? rightColor : wrongColor);
        }
        if (exam || checkAnswer) {
            row(question.getCorrectIndex()).setBackgroundColor(rightColor);
        }
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        if (tag.equals("btn")) {
            if (view.getId() == R.id.txt_next) {
                ((act_paper) getActivity()).goToNextQuestion();
            } else {
                helpButton.setText(question.getHint());
            }
            return;
        }

        int answerNumber = Integer.parseInt(tag);
        if (exam || question.getState() != Question.AnswerState.DEFAULT) {
            return;
        }
        // In double-answer mode the first tap only selects the row; a second tap on it confirms.
        if (doubleAnswer && selectedAnswer != answerNumber) {
            selectedAnswer = answerNumber;
            resetRows();
            row(answerNumber).setBackgroundColor(greyColor);
            return;
        }
        question.setAnswer((byte) answerNumber, false);
        act_paper paperActivity = (act_paper) getActivity();
        paperActivity.saveResult(position, answerNumber, question.getScore());
        paperActivity.updateTab(position);
        showAnswer();
        if (hintAnswer && question.getState() == Question.AnswerState.WRONG) {
            helpButton.setText(question.getHint());
        }
        if (nextAnswer) {
            new Handler().postDelayed(advanceRunnable, 500L);
        }
    }
}
