/*
 * Shows the outcome of a finished set of questions and lets the user share it or move on. onCreate
 * reads the answered questions and mode flags from the intent extras, then counts correct, wrong
 * and unanswered answers. From those counts it derives an error count, which picks the pass or
 * fail text, the background colour and up to three filled stars. Tapping the result text shares a
 * message built from the same mode fields. The three bottom buttons are driven by onTouch, which
 * recolours them, may show an interstitial ad and then navigates using the questions, theme and
 * scroll position saved in onCreate.
 */
package pdd.app.y2016.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import pdd.app.y2016.elements.Question;
import pdd.app.y2016.free.R;

import ui.AdManager;
import ui.FontScale;
import ui.RateDialog;

public class act_result extends androidx.appcompat.app.AppCompatActivity implements View.OnTouchListener, View.OnClickListener{

	/**
	 * An empty value means the results are not for a theme; otherwise it is split on "-" and its
	 * first two parts fill the theme format strings.
	 */
	private String themeName = "";
	private ArrayList<Question> questions = new ArrayList<>();
	/**
	 * Values below 100 are an ordinary paper number, and 100, 101 and 102 select the top-100,
	 * favourites and mistakes texts; no other value sets any text.
	 */
	private byte paperNumber = 0;
	/**
	 * Handed back unchanged to the list screen so it can restore its scroll offset; only values
	 * above zero are forwarded.
	 */
	private int scrollPosition = 0;
	/**
	 * Compared against 3 to decide pass or fail, and against 2 and 1 to decide how many stars are
	 * filled.
	 */
	private int errorCount;
	/**
	 * Static and filled only in onCreate, so every instance shares the last loaded values, and
	 * onTouch relies on onCreate having run first.
	 */
	private static int rightColor;
	private static int wrongColor;
	private static int blueColor;
	private static int orangeColor;
	private boolean examMode;
	private AdManager adManager = null;

	/**
	 * The given text gets a fixed suffix with the store page address for this application's
	 * package name and is sent to any app that accepts plain text.
	 */
	private void shareText(String text) {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, text + " в приложении https://play.google.com/store/apps/details?id=" + this.getApplication().getPackageName());
	    startActivity(shareIntent);
	}

	@Override
	public void onBackPressed() {
		// The interstitial, if it has finished loading, is shown before the default back handling
		// closes this screen.
		if (adManager != null && adManager.isInterstitialLoaded()) adManager.showInterstitial(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_result:
			// This uses the same pass threshold as onCreate, but in exam mode a pass has already
			// replaced errorCount with the plain miss count, which is still below 3.
			if (errorCount < 3) {
				if (examMode) {
					shareText(getString(R.string.act_result_shr_pass_exam));
				} else {
					if (!themeName.equals("")) {
						String[] theme = themeName.split("-");
						shareText(getString(R.string.act_result_shr_pass_theme, theme[0], theme[1]));
					} else {
						if (paperNumber < 100) shareText(getString(R.string.act_result_shr_pass_paper, paperNumber));
						else if (paperNumber == 100) shareText(getString(R.string.act_result_shr_pass_top100));
						else if (paperNumber == 101) shareText(getString(R.string.act_result_shr_pass_favorite));
						else if (paperNumber == 102) shareText(getString(R.string.act_result_shr_pass_mistake));
					}
				}
			} else {
				if (examMode) {
					shareText(getString(R.string.act_result_shr_fail_exam));
				} else {
					if (!themeName.equals("")) {
						String[] theme = themeName.split("-");
						shareText(getString(R.string.act_result_shr_fail_theme, theme[0], theme[1]));
					} else {
						if (paperNumber < 100)	shareText(getString(R.string.act_result_shr_fail_paper, paperNumber));
						else if (paperNumber == 100) shareText(getString(R.string.act_result_shr_fail_top100));
						else if (paperNumber == 101) shareText(getString(R.string.act_result_shr_fail_favorite));
						else if (paperNumber == 102) shareText(getString(R.string.act_result_shr_fail_mistake));
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EdgeToEdge.enable(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_result);

		// Each margin is the larger of the system bar and display cutout inset on that side, so
		// content clears both; returning the insets lets other listeners see them too.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.act_result_inner), (v, windowInsets) -> {
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
			int bottom = Math.max(systemBars.bottom, cutout.bottom);
			int left = Math.max(systemBars.left, cutout.left);
			int top = Math.max(systemBars.top, cutout.top);
			int right = Math.max(systemBars.right, cutout.right);
			// The cast means this view's parent must be a RelativeLayout, or a ClassCastException
			// is thrown.
			ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			mlp.setMargins(left, top, right, bottom);
			v.setLayoutParams(mlp);
			return windowInsets;
		});

		rightColor = androidx.core.content.ContextCompat.getColor(this,R.color.RIGHT);
		wrongColor = androidx.core.content.ContextCompat.getColor(this,R.color.WRONG);
		blueColor = androidx.core.content.ContextCompat.getColor(this,R.color.BLUE);
		orangeColor = androidx.core.content.ContextCompat.getColor(this,R.color.ORANGE);
		errorCount = 0;

		Bundle data = getIntent().getExtras();
		int right = 0;
		int no_answer = 0;
		int wrong = 0;

		if (data != null) {
			// Without extras the list stays empty and all counts stay zero, which shows as a pass
			// with three stars.
			questions = data.getParcelableArrayList("questions");
			if (data.containsKey("paper_number")) {
				paperNumber = data.getByte("paper_number");
			} else {
				// Falls back to the first question's type, so the list must not be empty when
				// paper_number is absent.
				paperNumber = questions.get(0).getType();
			}
			if (data.containsKey("exam")) examMode = data.getBoolean("exam");
			if (data.containsKey("theme")) themeName = data.getString("theme");
			if (data.containsKey("scroll")) scrollPosition = data.getInt("scroll");

			// Holds the group (score) of the most recent wrong answer; correct answers do not
			// reset it.
			int error_group = -1;
			for (Question question : questions) {
				if (question.getCorrectIndex() == question.getSelectedAnswer()) {
					right++;
				} else if (question.getSelectedAnswer() == 11) {
					// 11 marks an unanswered question
					no_answer++;
				}
				// in exam mode, a further error in the same group counts twice
				if (examMode && question.getCorrectIndex() != question.getSelectedAnswer()) {
					// Example: wrong answers in groups 1, 1, 2 give 1, then 1+2=3, then 4, because
					// the second group-1 error directly follows another group-1 error.
					if (error_group == question.getScore()) errorCount++;
					errorCount++;
					error_group = question.getScore();
				}
			}
			// Everything neither correct nor marked 11 counts as wrong.
			wrong = questions.size() - (right + no_answer);
		}

		// Outside exam mode every missed question counts once, so errorCount equals
		// questions.size() minus right.
		if (!examMode) errorCount = wrong + no_answer;

		TextView txt_right = findViewById(R.id.txt_acorrect);
		txt_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_35sp));
		txt_right.setText(String.valueOf(right));
		TextView txt_wrong = findViewById(R.id.txt_awrong);
		txt_wrong.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_35sp));
		txt_wrong.setText(String.valueOf(wrong));

		if (examMode) {
			LinearLayout row_no_answer = findViewById(R.id.row_no_answer);
			row_no_answer.setVisibility(View.VISIBLE);
			TextView txt_no_answer = findViewById (R.id.txt_no_answer);
			txt_no_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_35sp));
			txt_no_answer.setText(String.valueOf(no_answer));
		}

		TextView txt_result = findViewById(R.id.txt_result);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_16sp));
		txt_result.setOnClickListener(this);

		// Fewer than three errors is a pass.
		if (errorCount < 3) {

			if (examMode) {
				txt_result.setText(R.string.act_result_exam);
				new RateDialog().showExamRateDialog(this);
				// After an exam pass, stars and sharing use the plain miss count: two wrong
				// answers in different groups give 2 here and one star.
				errorCount = wrong + no_answer;
			} else {
				if (!themeName.equals("")) {
					String[] theme = themeName.split("-");
					String result_string = getString(R.string.act_result_theme,theme[0], theme[1]);
					txt_result.setText(result_string);
				} else {
					if (paperNumber < 100) txt_result.setText(R.string.act_result_paper);
					else if (paperNumber == 100) txt_result.setText(R.string.act_result_top100);
					else if (paperNumber == 101) txt_result.setText(R.string.act_result_fav);
					else if (paperNumber == 102) txt_result.setText(R.string.act_result_mistake);
				}
				Toast.makeText(this, R.string.act_result_notify,Toast.LENGTH_LONG).show();
			}
			txt_result.setBackgroundColor(rightColor);

			ImageView star1 = findViewById(R.id.star_1);
			ImageView star2 = findViewById(R.id.star_2);
			ImageView star3 = findViewById(R.id.star_3);
			star1.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.full));
			// Stars by errorCount: 0 gives three, 1 gives two, 2 gives one; the first star is
			// always filled on a pass.
			if (errorCount < 2) star2.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.full));
			if (errorCount < 1) star3.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.full));

		} else {
			if (examMode) txt_result.setText(R.string.act_result_exam_err);
			else {
				if (!themeName.equals("")) txt_result.setText(R.string.act_result_theme_err);
				else {
					if (paperNumber < 100) txt_result.setText(R.string.act_result_paper_err);
					else if (paperNumber == 100) txt_result.setText(R.string.act_result_top100);
					else if (paperNumber == 101) txt_result.setText(R.string.act_result_fav);
					else if (paperNumber == 102) txt_result.setText(R.string.act_result_mistake);
				}
			}
			txt_result.setBackgroundColor(wrongColor);
		}

		TextView txt_menu = findViewById(R.id.txt_menu);
		txt_menu.setOnTouchListener(this);
		TextView txt_answer = findViewById(R.id.txt_answer);
		txt_answer.setOnTouchListener(this);
		TextView txt_paperlist = findViewById(R.id.txt_paperlist);
		// The list button's label follows the same theme-or-paper choice used for the result
		// texts.
		if (!themeName.equals("")) txt_paperlist.setText("Список тем");
		else txt_paperlist.setText("Список билетов");
		txt_paperlist.setOnTouchListener(this);

		TextView ttl_result = findViewById(R.id.ttl_result);
		ttl_result.setTextSize(TypedValue.COMPLEX_UNIT_PX,  FontScale.getScaledDimension(this, R.dimen.txt_14sp));
		TextView ttl_no_answer = findViewById(R.id.ttl_no_answer);
		ttl_no_answer.setTextSize(TypedValue.COMPLEX_UNIT_PX,  FontScale.getScaledDimension(this, R.dimen.txt_20sp));
		TextView ttl_right = findViewById(R.id.ttl_right);
		ttl_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,  FontScale.getScaledDimension(this, R.dimen.txt_20sp));
		TextView ttl_wrong = findViewById(R.id.ttl_wrong);
		ttl_wrong.setTextSize(TypedValue.COMPLEX_UNIT_PX,  FontScale.getScaledDimension(this, R.dimen.txt_20sp));

		// The ad starts loading here so that it may be ready by the time onTouch or onBackPressed
		// checks it.
		adManager = new AdManager();
		adManager.loadInterstitial(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();

		// Returning true for every event keeps the following move, up and cancel events coming to
		// this view, so the pressed colour is always restored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(orangeColor);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(blueColor);

			// Shown before navigation on each button release if loaded, so the ad appears over
			// whichever screen comes next.
			if (adManager != null && adManager.isInterstitialLoaded()) adManager.showInterstitial(this);

			switch(id) {
			case R.id.txt_answer:
				if (examMode) {
					Intent intent = new Intent(this, act_paper.class);
					// In exam mode the question list, with its selected answers, goes to act_paper
					// for review; otherwise finishing returns to the screen underneath.
					intent.putExtra("questions",questions);
					intent.putExtra("exam", true);
					startActivity(intent);
				} else finish();
				break;
			case R.id.txt_menu:
				Intent intent = new Intent(this, act_pdd.class);
				// CLEAR_TOP removes the activities above an existing act_pdd so the main menu is
				// not stacked again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.txt_paperlist:
				Intent intent1;
				if (!themeName.equals("")) intent1 = new Intent(act_result.this, act_paperlist_theme.class);
				else intent1 = new Intent(act_result.this, act_paperlist.class);
				// The target list depends on themeName, matching the label chosen in onCreate.
				if (scrollPosition > 0) intent1.putExtra("scroll", scrollPosition);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
				// This screen is closed after the list opens, so back from the list does not
				// return here.
				finish();
				break;
			}
			// Reports the click for accessibility, since touches are handled here rather than by a
			// click listener.
			v.performClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(blueColor);
			break;
		}
		return true;
	}
}
