/*
 * Runs a timed exam over a list of questions, one per page in a ViewPager with a matching tab
 * strip, keeping the list and the mistake marker in static fields that the pager adapter also
 * reads. A new exam takes its questions from QuestionStore and 20 minutes; a recreated one reads
 * the questions, remaining time and mistake marker back from the saved bundle. The CountDownTimer
 * writes the remainder into timeLeft on every tick, so saving state and adding time both start
 * from the current value. A wrong answer in a block not yet penalised adds five minutes and extra
 * questions, at most twice. Once no unanswered question is left, or time runs out with too many
 * mistakes, the questions go to act_result and the screen closes.
 */
package pdd.app.y2016.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pdd.app.y2016.elements.PagerSlidingTabStrip;
import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;
import quiz.ExamQuestionFragment;
import ui.AdManager;
import ui.FontScale;
import ui.QuestionStore;

public class act_exam extends AppCompatActivity {

    /**
     * Replaced on every onCreate, either by the store's exam list or by the saved copy; the
     * adapter, tab strip and favorite button all index into this same list.
     */
    private static ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * Zero means no mistake yet, otherwise the block of the first mistake; 5 marks that a second
     * block has already added time, and any value of 5 or more stops further extensions.
     */
    private static int mistakes;

    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private CountDownTimer countDownTimer;
    /**
     * Remaining milliseconds; kept current by onTick and used as the duration whenever startTimer
     * builds a new timer.
     */
    private long timeLeft;

    /**
     * Read from the "dbl_answ" preference and passed unchanged to every page fragment the adapter
     * creates.
     */
    private boolean doubleAnswer;
    private QuestionStore questionStore;
    private TextView timeView;
    private ImageView favoriteButton;

    private AdManager adManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        // get question store instance
        questionStore = QuestionStore.getInstance(this);

        if (savedInstanceState != null) {
            // Get data from bundle
            questions = savedInstanceState
                    .getParcelableArrayList("questions");
            timeLeft = savedInstanceState.getLong("time");
            mistakes = savedInstanceState.getInt("mistakes");
        } else {
            // New exam: load its questions and start with 20 minutes
            questions = questionStore.getExamQuestions();
            // 20 minutes in milliseconds: 20 × 60 × 1000 = 1200000.
            timeLeft = 1200000L;
            mistakes = 0;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_exam);

        // Each margin takes the larger of the system-bar and display-cutout inset on that side, so
        // content clears both.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.act_exam_lay_inner),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        Insets systemBars = insets.getInsets(
                                WindowInsetsCompat.Type.systemBars());
                        Insets cutout = insets.getInsets(
                                WindowInsetsCompat.Type.displayCutout());

                        int l = Math.max(systemBars.left,
                                cutout.left);
                        int t = Math.max(systemBars.top,
                                cutout.top);
                        int r = Math.max(systemBars.right,
                                cutout.right);
                        int b = Math.max(systemBars.bottom,
                                cutout.bottom);
                        // The cast only works while this view sits inside a RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        params.setMargins(l, t, r, b);
                        v.setLayoutParams(params);
                        return insets;
                    }
                });

        viewPager = findViewById(R.id.vpPager);

        // Check shared preference
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        doubleAnswer = sharedPreferences.getBoolean("dbl_answ", false);

        // The adapter holds its own count, so it has to be updated through setCount whenever extra
        // questions are added to the list.
        pagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(), questions.size());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int page) {
                // Update favorite icon
                Question question = questions.get(page);
                if (question != null)
                    updateFavoriteIcon(question.isEnabled());
            }
        });

        tabStrip = findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager, questions);

        // Favorite button
        favoriteButton = findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Question question = questions.get(viewPager.getCurrentItem());

                // Flips the favorite flag on the current question, then saves it to the store by
                // type and mode and redraws the icon.
                if (!question.isEnabled()) {
                    question.setEnabled(true);
                    // We can show toast
                    Toast.makeText(act_exam.this, getString(R.string.fav_on), Toast.LENGTH_SHORT).show();
                } else {
                    question.setEnabled(false);
                    Toast.makeText(act_exam.this, getString(R.string.fav_off), Toast.LENGTH_SHORT).show();
                }

                // Update state in store
                updateFavorite(question.getType(), question.getMode(), question.isEnabled());
                // Change icon
                updateFavoriteIcon(question.isEnabled());
            }
        });

        TextView txtTime = findViewById(R.id.txt_title);
        txtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScale.getScaledDimension(this, R.dimen.txt_14sp));

        timeView = findViewById(R.id.txt_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScale.getScaledDimension(this, R.dimen.txt_14sp));

        // Called only after timeView is found, because the first tick writes into it.
        startTimer();

        // Handle back
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(act_exam.this)
                        .setTitle(R.string.dialog_exit)
                        .setPositiveButton(R.string.dialog_exam_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishFromDialog();
                            }
                        })
                        .setNegativeButton(R.string.dialog_exam_cancel, null)
                        .setMessage(R.string.dialog_exam_exit);

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());

                // The preference defaults to true, so the confirmation dialog is shown unless the
                // user has turned it off.
                boolean dblConfirm = sharedPreferences.getBoolean("dbl_exit", true);

                if (dblConfirm) {
                    builder.create().show();
                } else {
                    finishFromDialog();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(callback);

        // Initialize ad management
        adManager = new AdManager();
        adManager.loadInterstitial(act_exam.this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state of answered tabs
        for (int i = 0; i < questions.size(); i++) {
            // Any question that has left the DEFAULT state, whether answered or timed out, gets
            // its tab hidden again.
            if (questions.get(i).getState() != Question.AnswerState.DEFAULT)
                tabStrip.setTabState(i, Question.AnswerState.HIDDEN, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These three keys are the ones onCreate reads when the screen is recreated.
        outState.putParcelableArrayList("questions", questions);
        outState.putLong("time", timeLeft);
        outState.putInt("mistakes", mistakes);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A recreated screen runs its own timer from the saved time, so this one must not submit.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Notifies activity that favorite state has changed, update icon
     */
    public void updateFavoriteIcon(boolean favoriteOn) {
        if (!favoriteOn)
            favoriteButton.setBackgroundResource(R.drawable.ic_favorite_off);
        else
            favoriteButton.setBackgroundResource(R.drawable.ic_favorite_on);
    }

    /**
     * Hide tab header, when answer has been checked
     */
    public void hideTab(int position) {
        tabStrip.setTabState(position, Question.AnswerState.HIDDEN, 0);
    }

    /**
     * Records a mistake when the selected answer is wrong
     */
    public void onAnswerChecked(Question question) {
        // The score doubles as the question's block number, so a wrong answer is charged to its
        // block.
        if (question.getCorrectIndex() != question.getSelectedAnswer())
            recordMistake(question.getScore(), false);
    }


    /**
     * Updates favorite question in store
     */
    public void updateFavorite(int type, int mode, boolean enabled) {
        questionStore.setFavorite(type, mode, enabled);
    }

    /**
     * Submits the exam. When early is set and there are at most
     * two mistakes, the exam continues; otherwise the result is shown.
     */
    public void submitExam(boolean early) {
        // The list is filled only on the early path, with the blocks of the wrong questions.
        ArrayList<Integer> wrongIdx = new ArrayList<Integer>();
        wrongIdx.clear();
        int lastIndex = -1;
        int incorrectIndexCount = 0;
        // Counts wrong questions, adding one extra when a wrong question follows another wrong one
        // from the same block: blocks 2 then 2 give 1 + 2 = 3, while blocks 1 then 3 give 2.
        for (Question question : questions) {
            if (question.getCorrectIndex() != question.getSelectedAnswer()) {
                if (lastIndex == question.getScore())
                    incorrectIndexCount++;
                incorrectIndexCount++;
                lastIndex = question.getScore();
            }
        }

        // Only a timer expiry passes early as true; with a weighted count of two or less the wrong
        // blocks are recorded, which may add time and questions, and the exam goes on.
        if (incorrectIndexCount <= 2 && early) {
            // continue exam
            collectWrongIds(wrongIdx);

            for (int block : wrongIdx) {
                recordMistake(block, false);
            }

            // Starts from the first page so newly added questions are found; if none is left,
            // moveToNext submits normally.
            moveToNext(true);
        } else {
            // beyond this point:
            // when incorrectIndexCount > 2
            // or
            // normal submission
            collectWrongIds(null);
            // Go to summary activity
            Intent intent = new Intent(this, act_result.class);
            // Get questions
            intent.putExtra("questions", questions);
            // Add info that this was an exam
            intent.putExtra("exam", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Navigate to next non-answered question
     */
    public void showNextQuestion() {
        moveToNext(false);
    }

    public void moveToNext(boolean continueExam) {
        int position = -1;

        if (continueExam) {
            // After a timer expiry the whole list is scanned from the start.
            position = findUnanswered(0, pagerAdapter.getCount());
        } else {
            // 1st search from the current idx to the end of questions
            position = findUnanswered(viewPager.getCurrentItem() + 1, pagerAdapter.getCount());

            // 2nd search from the beginning to your current position
            if (position == -1) {
                // The end bound is current + 1, so the current page is also checked before giving
                // up.
                position = findUnanswered(0, viewPager.getCurrentItem() + 1);
            }
        }

        if (position != -1) {
            viewPager.setCurrentItem(position, false);
        } else {
            // Stopped before submitting so the timer cannot fire onFinish and submit a second
            // time.
            countDownTimer.cancel();

            // All questions answered: submit
            submitExam(false);

            // Show interstitial ad only when there were more than two mistakes

            if (adManager != null && adManager.isInterstitialLoaded()) {
                // This local count shadows the static field and counts plain wrong answers,
                // without the block weighting used in submitExam.
                int mistakes = 0;
                for (Question q : questions) {
                    if (q.getCorrectIndex() != q.getSelectedAnswer())
                        mistakes++;
                }

                if (mistakes > 2) {
                    adManager.showInterstitial(act_exam.this);
                }
            }
        }
    }

    // Handles a mistake in the given block; addTime extends the exam
    private void recordMistake(int block, boolean addTime) {
        // With 8:30 left, a mistake sets timeLeft to 13:30 and restarts the timer from that value.
        if (addTime) {
            // Add five minutes
            timeLeft += 1000 * 60 * 5;
            // A CountDownTimer's duration is fixed when it is built, so the larger value needs a
            // new timer.
            startTimer();

            // Update the question list for this block
            questionStore.addExtraQuestions(questions, block - 1);

            // Update remaining questions
            ((ExamPagerAdapter) pagerAdapter).setCount(questions.size());
            // The count is set first because notifyDataSetChanged reads getCount.
            pagerAdapter.notifyDataSetChanged();

            // Update tabs
            tabStrip.populateTabs();
            // populateTabs rebuilds the tabs, so each one gets its state and block reapplied from
            // its question.
            for (int i = 0; i < questions.size(); i++) {
                tabStrip.setTabState(
                        i,
                        questions.get(i).getState(),
                        questions.get(i).getScore());
            }
        } else {
            // The first mistake stores its block, a mistake in
            // another block extends once more and sets the limit
            if (mistakes < 5) {
                // A second mistake in the same block as the first changes nothing, and after 5 is
                // set no further mistake adds time.
                if (mistakes == 0) {
                    mistakes = block; // 1st mistake
                    recordMistake(block, true);
                } else if (mistakes != block) {
                    mistakes = 5; // Make it 5
                    recordMistake(block, true);
                }
            }
        }
    }

    // Finds first question that is not answered
    // from position till end
    private int findUnanswered(int from, int end) {
        try {
            // Scans the half-open range [from, end) and returns the first index still in the
            // DEFAULT state, or -1 when none is found.
            for (int i = from; i < end; i++) {
                if (questions.get(i).getState()
                        == Question.AnswerState.DEFAULT)
                    return i;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        return -1;
    }

    public class ExamPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Number of pages shown; kept apart from questions.size() and changed only through the
         * constructor and setCount.
         */
        private int count;

        ExamPagerAdapter(FragmentManager supportFragmentManager, int count) {
            super(supportFragmentManager);
            this.count = count;
        }

        void setCount(int count) {
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the shared static list at that position, together with the
            // doubleAnswer setting.
            return ExamQuestionFragment.newInstance(
                    questions.get(position),
                    position,
                    doubleAnswer);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are numbered from 1: page 0 is shown as "1".
            return position + 1 + "";
        }

    }

    /**
     * Cancels the timer and closes the exam
     */
    private void finishFromDialog() {
        // Stopped first so the timer cannot submit the exam after the screen has been left.
        countDownTimer.cancel();

        // Show interstitial ad
        if (adManager != null) {
            if (adManager.isInterstitialLoaded())
                adManager.showInterstitial(act_exam.this);
        }

        finish();
    }

    /**
     * Set timer value and show it
     */
    private void startTimer() {
        // Any running timer is cancelled so only one timer counts down and updates timeLeft.
        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisRemaining) {
                timeLeft = millisRemaining;

                // For 65000 ms: 65 seconds gives 1 minute and 5 seconds, shown as "1:05"; the
                // starting 1200000 ms shows as "20:00".
                int seconds = (int) (millisRemaining / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                timeView.setText(String.format("%d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // Runs the early path, which may extend the exam rather than end it.
                submitExam(true);
            }
        }.start();
    }

    /**
     * For each wrong question, adds its block to the list when one is given; a null list only
     * marks questions.
     */
    private void collectWrongIds(ArrayList<Integer> list) {
        for (Question question : questions) {
            if (question.getCorrectIndex() != question.getSelectedAnswer()) {
                if (list != null)
                    list.add(question.getScore());
                // Mark unanswered questions as timed out
                if (question.getState() == Question.AnswerState.DEFAULT)
                    question.markTimeOver();
            }
        }
    }
}
