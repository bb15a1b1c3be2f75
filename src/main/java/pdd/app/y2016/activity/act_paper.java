/*
 * Shows a set of driving-test questions as swipeable pages, one fragment per question, with a tab
 * strip whose tabs mirror each question's state and score. The question list comes from the
 * launching intent's extras on a fresh start, or from saved instance state after recreation. It is
 * held in a static list that the pager adapter, the page listener and the favorite button all read
 * through getQuestions. Answer-behaviour flags are read once from default shared preferences and
 * handed to every page fragment. The public methods saveResult, updateTab and goToNextQuestion
 * report an answer, refresh one tab and move on; once no unanswered question is left, the list
 * goes to the result screen.
 */
package pdd.app.y2016.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import ui.AdManager;
import ui.FontScale;
import ui.QuestionStore;

public class act_paper extends AppCompatActivity
{
    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Static, so the list outlives a single instance and is replaced whenever onCreate reads
     * extras or saved state.
     */
    private static ArrayList<Question> questions = new ArrayList<>();
    /**
     * Read from the "paper_number" extra, or else taken from the first question's type. It picks
     * the title: below 100 gives a numbered ticket title, while 100, 101 and 102 each have their
     * own title.
     */
    private byte paperNumber = 0;
    private PagerSlidingTabStrip tabStrip;
    /**
     * exam comes from the intent; the other four flags come from preferences and are passed
     * unchanged to each page fragment.
     */
    private boolean exam = false, checkAnswer, nextAnswer, hintAnswer, dblAnswer;
    /**
     * An empty theme means a plain ticket. A non-empty theme is split on "-" and its first two
     * parts go into the title, so "3-5" yields parts "3" and "5".
     */
    private String theme = "";
    /**
     * Carried through untouched and forwarded to the result screen as "scroll".
     */
    private static int scrollPosition = 0;
    private String[] themeParts;
    private ImageView favoriteButton;
    private QuestionStore questionStore;
    private AdManager adController = null;
    private TextView titleView;
    /**
     * True when exam results are shown or once the result screen has been started. The back
     * handler then finishes at once instead of asking.
     */
    private boolean isResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Saved fields are read before super.onCreate, which restores fragment state, so the
        // static list and flags are already set by then.
        EdgeToEdge.enable(this);
        if (savedInstanceState != null) {
            questions = savedInstanceState.getParcelableArrayList("questions");
            exam = savedInstanceState.getBoolean("exam");
            theme = savedInstanceState.getString("theme");
            themeParts = theme.split("-");
            paperNumber = savedInstanceState.getByte("paper_number");
            scrollPosition = savedInstanceState.getInt("scroll");
            isResult = savedInstanceState.getBoolean("is_result");
        }
        super.onCreate(savedInstanceState);

        boolean isTicket = false;
        // Intent extras are only read on a fresh start. isTicket marks that case so tab states are
        // computed with resolveState further down.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isTicket = true;
                questions = extras.getParcelableArrayList("questions");
                if (extras.containsKey("exam")) {
                    exam = extras.getBoolean("exam");
                    if (exam) {
                        // Exam launches count as results, so back leaves without the confirmation
                        // dialog.
                        isResult = true;
                    }
                }
                if (extras.containsKey("theme")) {
                    theme = extras.getString("theme");
                    themeParts = theme.split("-");
                }
                if (extras.containsKey("paper_number")) {
                    paperNumber = extras.getByte("paper_number");
                } else {
                    paperNumber = questions.get(0).getType();
                }
                if (extras.containsKey("scroll"))
                    scrollPosition = extras.getInt("scroll");
            }
        }
        questionStore = QuestionStore.getInstance(this);
        setContentView(R.layout.act_paper);
        // Each side's margin is the larger of the system-bar and cutout insets, e.g. top bar 63
        // and cutout 80 gives a top margin of 80. The insets are returned unconsumed so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.act_paper_lay_inner), new OnApplyWindowInsetsListener()
        {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
            {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int leftPad = Math.max(systemBars.left, cutout.left);
                int topPad = Math.max(systemBars.top, cutout.top);
                int rightPad = Math.max(systemBars.right, cutout.right);
                int bottomPad = Math.max(systemBars.bottom, cutout.bottom);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                lp.setMargins(leftPad, topPad, rightPad, bottomPad);
                v.setLayoutParams(lp);
                return insets;
            }
        });
        viewPager = findViewById(R.id.vpPager);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        checkAnswer = sp.getBoolean("check_answ", false);
        nextAnswer = sp.getBoolean("next_answ", false);
        hintAnswer = sp.getBoolean("hint_answ", false);
        dblAnswer = sp.getBoolean("dbl_answ", false);
        // The page count is fixed here from the list size and does not follow later changes to the
        // list.
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), questions.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Keeps the favorite icon and, for theme sessions, the title in step with the page
                // just selected.
                Question q = getQuestions().get(position);
                if (q == null) return;
                setFavoriteIcon(q.isEnabled());
                if (!getTheme(act_paper.this).equals("")) {
                    byte type = q.getType();
                    // Mode is shown one-based, so mode 0 is displayed as 1.
                    int typeNumber = q.getMode() + 1;
                    getTitleView(act_paper.this).setText(
                            getString(R.string.act_paper_theme,
                                    getThemeParts(act_paper.this)[0],
                                    getThemeParts(act_paper.this)[1],
                                    (int) type,
                                    typeNumber));
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        tabStrip = findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager, questions);

        favoriteButton = findViewById(R.id.btn_favorite);
        // The listener only reacts to page changes, so the icon for the page shown first is set
        // here.
        setFavoriteIcon(questions.get(viewPager.getCurrentItem()).isEnabled());
        favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Question q = getQuestions().get(getViewPager(act_paper.this).getCurrentItem());
                // Toggles the favorite flag on the question object, shows a toast, persists the
                // flag by type and mode, then redraws the icon.
                if (!q.isEnabled()) {
                    q.setEnabled(true);
                    Toast.makeText(act_paper.this, getString(R.string.fav_on), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    q.setEnabled(false);
                    Toast.makeText(act_paper.this, getString(R.string.fav_off), Toast.LENGTH_SHORT)
                            .show();
                }

                saveFavorite(q.getType(), q.getMode(), q.isEnabled());
                setFavoriteIcon(q.isEnabled());
            }
        });

        if (isTicket) {
            // Fresh launches seed every tab from resolveState(true). Restored instances instead
            // use each question's stored state in onRestoreInstanceState.
            for (int i = 0; i < questions.size(); i++) {
                tabStrip.setTabState(i,
                        questions.get(i).resolveState(true),
                        questions.get(i).getScore());
            }
        }

        titleView = findViewById(R.id.txt_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                FontScale.getScaledDimension(this, R.dimen.txt_14sp));
        // Title priority: exam, then theme, then the paper number ranges. A paper number above 102
        // leaves the layout's title text as it is.
        if (exam) {
            titleView.setText(R.string.act_paper_exam);
        } else if (!theme.equals("")) {
            // In a theme session the first question's type and mode fill the title; onPageSelected
            // updates it on later pages.
            byte type = questions.get(0).getType();
            int typeNumber = questions.get(0).getMode() + 1;
            titleView.setText(
                    getString(R.string.act_paper_theme,
                            themeParts[0],
                            themeParts[1],
                            (int) type,
                            typeNumber));
        } else if (paperNumber < 100) {
            titleView.setText(getString(R.string.act_paper_ticket, String.valueOf(paperNumber)));
        } else if (paperNumber == 100) {
            titleView.setText(getString(R.string.act_paper_100));
        } else if (paperNumber == 101) {
            titleView.setText(getString(R.string.act_paper_101));
        } else if (paperNumber == 102) {
            titleView.setText(getString(R.string.act_paper_102));
        }
        // Back behaviour: in results mode it finishes directly. Otherwise the "dbl_exit"
        // preference (default true) asks for confirmation first; with it off, the handler goes
        // straight to finishPaper.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(act_paper.this)
                        .setTitle(R.string.dialog_exit)
                        .setPositiveButton(R.string.dialog_ticket_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finishFromDialog(act_paper.this);
                            }
                        })
                        .setNegativeButton(R.string.dialog_ticket_cancel, null)
                        .setMessage(R.string.dialog_ticket_exit);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (isResult) {
                    finish();
                } else if (sp.getBoolean("dbl_exit", true)) {
                    builder.create().show();
                } else {
                    finishFromDialog(act_paper.this);
                }
            }
        });

        // The interstitial is only loaded here; finishPaper and goToNextQuestion show it if it has
        // finished loading.
        adController = new AdManager();
        adController.loadInterstitial(this);
    }

    /**
     * Returns the first index in [from, to) whose question is still in DEFAULT state, or -1. An
     * empty range returns -1.
     */
    private int findDefaultIndex(int from, int to)
    {
        for (int i = from; i < to; i++) {
            if (questions.get(i).getState() == Question.AnswerState.DEFAULT) {
                return i;
            }
        }
        return -1;
    }

    private void finishPaper()
    {
        // The ad is shown only if it has loaded; finish runs either way.
        if (adController != null && adController.isInterstitialLoaded()) {
            adController.showInterstitial(this);
        }
        finish();
    }

    public void setFavoriteIcon(boolean isOn)
    {
        if (!isOn) {
            favoriteButton.setBackgroundResource(R.drawable.ic_favorite_off);
        } else {
            favoriteButton.setBackgroundResource(R.drawable.ic_favorite_on);
        }
    }

    /**
     * The store keeps the answer under the page's question (its type and mode), as right or wrong.
     */
    public void saveResult(int currentPageIndex, int selectedAnswer, int score)
    {
        Question q = questions.get(currentPageIndex);
        // A selected index equal to the correct index stores 1 and anything else stores 0; e.g.
        // answer 2 with correct index 2 stores 1.
        questionStore.saveAnswer(q.getType(), q.getMode(), selectedAnswer == q.getCorrectIndex() ? 1 : 0);
    }

    public void updateTab(int index)
    {
        Question q = questions.get(index);
        // Reads the question's current state and score, so the question must be updated before
        // this is called.
        tabStrip.setTabState(index, q.getState(), q.getScore());
    }

    public void saveFavorite(int typeNumber, int modeNumber, boolean enabled)
    {
        questionStore.setFavorite(typeNumber, modeNumber, enabled);
    }

    public void goToNextQuestion()
    {
        // The search wraps around: first the pages after the current one, then from 0 through the
        // current page. With 20 questions, the current page at 5 and only page 3 unanswered, the
        // first pass over 6..19 finds nothing and the second pass over 0..5 returns 3.
        int next = findDefaultIndex(viewPager.getCurrentItem() + 1, pagerAdapter.getCount());
        if (next == -1) next = findDefaultIndex(0, viewPager.getCurrentItem() + 1);
        if (next != -1) {
            viewPager.setCurrentItem(next, false);
        } else {
            // Every question has left DEFAULT state, so the whole list goes to the result screen
            // with exam forced to false.
            Intent intent = new Intent(this, act_result.class);
            intent.putExtra("questions", questions);
            intent.putExtra("paper_number", paperNumber);
            intent.putExtra("scroll", scrollPosition);
            intent.putExtra("exam", false);
            intent.putExtra("theme", theme);
            // Set before starting the result screen, so a later back press here finishes without
            // the dialog.
            isResult = true;
            startActivity(intent);
            if (adController != null && adController.isInterstitialLoaded()) {
                // Count answers that are wrong or equal to 11
                int errors = 0;
                for (Question q : questions) {
                    if (q.getSelectedAnswer() == 11 || q.getCorrectIndex() != q.getSelectedAnswer()) {
                        errors++;
                    }
                }
                // Three or more counted errors show the interstitial; two or fewer do not.
                if (errors > 2) {
                    adController.showInterstitial(this);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // After recreation, every tab is redrawn from the state and score each restored question
        // carries.
        for (int i = 0; i < questions.size(); i++) {
            tabStrip.setTabState(i,
                    questions.get(i).getState(),
                    questions.get(i).getScore());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The keys here must match those read at the top of onCreate.
        outState.putParcelableArrayList("questions", questions);
        outState.putBoolean("exam", exam);
        outState.putString("theme", theme);
        outState.putByte("paper_number", paperNumber);
        outState.putInt("scroll", scrollPosition);
        outState.putBoolean("is_result", isResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds each page's fragment on demand from the static list and the activity's flags. Titles
     * are one-based, so position 0 shows "1".
     */
    public class QuestionPagerAdapter extends FragmentStatePagerAdapter
    {
        private int pageCount;

        QuestionPagerAdapter(FragmentManager fm, int pageCount)
        {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            return quiz.QuestionFragment2.newInstance(getQuestions().get(position),
                    position,
                    isExam(act_paper.this),
                    isCheckAnswer(act_paper.this),
                    isNextAnswer(act_paper.this),
                    isHintAnswer(act_paper.this),
                    isDblAnswer(act_paper.this));
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "" + (position + 1);
        }
    }

    /**
     * These static accessors give the anonymous listeners and the adapter access to the activity's
     * fields.
     */
    static boolean isCheckAnswer(act_paper act)
    {
        return act.checkAnswer;
    }

    static boolean isDblAnswer(act_paper act)
    {
        return act.dblAnswer;
    }

    static boolean isExam(act_paper act)
    {
        return act.exam;
    }

    static boolean isHintAnswer(act_paper act)
    {
        return act.hintAnswer;
    }

    static boolean isResult(act_paper act)
    {
        return act.isResult;
    }

    static boolean isNextAnswer(act_paper act)
    {
        return act.nextAnswer;
    }

    static String getTheme(act_paper act)
    {
        return act.theme;
    }

    static String[] getThemeParts(act_paper act)
    {
        return act.themeParts;
    }

    static TextView getTitleView(act_paper act)
    {
        return act.titleView;
    }

    static ViewPager getViewPager(act_paper act)
    {
        return act.viewPager;
    }

    /**
     * Back-dialog exits go through finishPaper, so a loaded interstitial can appear on the way
     * out.
     */
    static void finishFromDialog(act_paper act)
    {
        act.finishPaper();
    }

    static ArrayList<Question> getQuestions()
    {
        return questions;
    }
}
