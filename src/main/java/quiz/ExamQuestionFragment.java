/*
 * Exam variant of the question screen. The help button is hidden and the next button shown. A tap
 * on an answer records it, tells the act_exam host, marks it, and moves to the next question 200
 * ms later. In double-answer mode a first tap only greys a row, and a second tap on the same row
 * confirms it. Taps on answers are acted on only while the question's state is DEFAULT.
 */
package quiz;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pdd.app.y2016.activity.act_exam;

import pdd.app.y2016.elements.Question;

import pdd.app.y2016.free.R;

public class ExamQuestionFragment extends QuestionFragment {
    /**
     * Read from the "dbl_answ" argument; stays false when the fragment has no arguments.
     */
    private boolean doubleAnswer;
    /**
     * Last answer number tapped in double-answer mode; -1 means none yet.
     */
    private int selectedAnswer = -1;
    /**
     * Runs 200 ms after an answer, so the host from getActivity() is checked for null before use.
     */
    private final Runnable advanceRunnable = new Runnable() {
        public void run() {
            act_exam examActivity = (act_exam) getActivity();
            if (examActivity != null) {
                examActivity.showNextQuestion();
            }
        }
    };

    /**
     * These argument keys must match the ones read back in onCreate.
     */
    public static ExamQuestionFragment newInstance(Question question, int position, boolean doubleAnswer) {
        ExamQuestionFragment fragment = new ExamQuestionFragment();
        Bundle args = new Bundle();
        // "position" and "question" are read back by QuestionFragment.onCreate, "dbl_answ" by this
        // class's onCreate.
        args.putInt("position", position);
        args.putParcelable("question", question);
        args.putBoolean("dbl_answ", doubleAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only for a second consecutive tap on the same number: taps 2, 3, 3 give false,
     * false, true. Any other tap stores the number, whitens all rows and greys the newly tapped
     * one.
     */
    private boolean selectAnswer(int answerNumber) {
        if (selectedAnswer != answerNumber) {
            selectedAnswer = answerNumber;
            resetAnswerColors();
            rootView.findViewWithTag(String.valueOf(selectedAnswer)).setBackgroundColor(greyColor);
            return false;
        }
        return true;
    }

    private void highlightCorrectAnswer() {
        // Applies only once the state is neither DEFAULT nor TIMEOVER. The host hides the tab at
        // this position, all rows go white, and the row of the stored selected answer is painted
        // with hiddenColor.
        if (question.getState() != Question.AnswerState.DEFAULT && question.getState() != Question.AnswerState.TIMEOVER) {
            act_exam examActivity = (act_exam) getActivity();
            if (examActivity != null) {
                examActivity.hideTab(position);
            }

            resetAnswerColors();
            rootView.findViewWithTag(String.valueOf(question.getSelectedAnswer())).setBackgroundColor(hiddenColor);
        }
    }

    private void resetAnswerColors() {
        int answerCount = question.getOptions().size();
        // Tags run from 1 to the option count, as buildContent numbers them; a row that is not
        // found is skipped.
        for (int i = 1; i <= answerCount; i++) {
            View answerView = rootView.findViewWithTag(String.valueOf(i));
            if (answerView != null) {
                answerView.setBackgroundColor(whiteColor);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            doubleAnswer = args.getBoolean("dbl_answ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildContent(inflater, container);
        helpButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.frg_exam_next);
        // Called here as well, so a question already answered is marked again whenever its view is
        // rebuilt.
        highlightCorrectAnswer();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String tag = view.getTag().toString();
        // Both buttons carry the "btn" tag; the view id tells them apart, and only the next button
        // acts.
        if (tag.equals("btn")) {
            if (view.getId() == R.id.txt_next) {
                act_exam examActivity = (act_exam) getActivity();
                if (examActivity != null) {
                    examActivity.showNextQuestion();
                }
            }
            return;
        }

        // Any other tag belongs to an answer row and holds its 1-based number.
        int answerNumber = Integer.parseInt(tag);
        // Without double-answer mode selectAnswer is not called, so the first tap counts.
        if (question.getState() == Question.AnswerState.DEFAULT && (!doubleAnswer || selectAnswer(answerNumber))) {
            // The answer number is narrowed to a byte for the question.
            question.setAnswer((byte) answerNumber, true);
            act_exam examActivity = (act_exam) getActivity();
            if (examActivity != null) {
                examActivity.onAnswerChecked(question);
            }
            highlightCorrectAnswer();
            // The new Handler is bound to the looper of the thread delivering the click.
            new Handler().postDelayed(advanceRunnable, 200L);
        }
    }
}
