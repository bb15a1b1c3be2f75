/*
 * Builds a table of themed question sets from the theme.json asset. Each theme is split into parts
 * of at most 20 questions, and each part gets a progress view filled from QuestionStore counts.
 * Touching a part row highlights it; releasing it starts act_paper with that part's questions, its
 * "theme-part" tag and the current scroll offset. The released tag is kept in theme so onResume
 * can refresh only that part's progress view, found by its "pt_" tag. An incoming "scroll" extra
 * restores the list position once the layout is done.
 */
package pdd.app.y2016.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

import pdd.app.y2016.free.R;

import ui.AdManager;
import ui.FontScale;
import ui.QuestionStore;

import widget.ThemeProgressView;

public class act_paperlist_theme extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Row colours shared by the touch handling: resolved from resources in onCreate, then read by
     * onTouch for the pressed and released states.
     */
    private static int greyColor;
    private static int darkGreyColor;
    private static int whiteColor;

    private RelativeLayout scrollView;
    private QuestionStore questionStore;
    /**
     * Tag of the last part row released, as 1-based "theme-part" such as "3-2". It stays empty
     * until a row is tapped, so onResume skips the refresh on first display.
     */
    private String theme = "";
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paperlist);

        // Edge-to-edge: scrollable list adds margin only, no bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.paperlist_inner), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            // The larger of the status bar and cutout heights is used so the list clears both.
            int topInset = Math.max(systemBars.top, cutout.top);

            ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, topInset, 0, 0);
            view.setLayoutParams(params);

            return insets;
        });

        greyColor = ContextCompat.getColor(this, R.color.GREY);
        darkGreyColor = ContextCompat.getColor(this, R.color.DARK_GREY);
        whiteColor = ContextCompat.getColor(this, R.color.WHITE);

        TextView textView = findViewById(R.id.txt_title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_14sp));
        textView.setText(getString(R.string.paperlist_theme_title));

        scrollView = findViewById(R.id.scroll_paperlist);
        TableLayout table = findViewById(R.id.tbl_paperlist);
        TableRow.LayoutParams rowParamsHor = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // counts is indexed [theme][part], both 0-based, and each cell holds the two values given
        // to setResults. The store instance is also kept in the field for onTouch to fetch
        // questions.
        int[][][] counts = (questionStore = QuestionStore.getInstance(this)).getCounts();


        BufferedReader reader = null;
        try {
            // The asset is read whole into one string for JSONArray. Each element must be an array
            // whose index 0 is the theme title and index 1 its question count.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("theme.json"), "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }

            try {
                JSONArray JSON = new JSONArray(stringBuilder.toString());

                for(int i = 0; i < JSON.length(); i++) {
                    JSONArray array = JSON.getJSONArray(i);

                    TableRow tr_theme = new TableRow(this);
                    tr_theme.setPadding(8, 32, 2, 2);

                    rowParamsHor.weight = 2;

                    TextView tvTheme = new TextView(this);

                    tvTheme.setLayoutParams(rowParamsHor);
                    tvTheme.setTextColor(darkGreyColor);
                    tvTheme.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_12sp));
                    tvTheme.setText(getString(R.string.act_paperlist_theme_title, i + 1, array.getString(0)));

                    tr_theme.addView(tvTheme);
                    table.addView(tr_theme);

                    // The count is a float so the division by 20 keeps its fraction. 47 questions
                    // give parts = ceil(2.35) = 3 and questionsLeft = 7, so the parts hold 20, 20
                    // and 7. 40 questions give 2 parts and 0 left, so both hold 20.
                    float questionsCount = array.getInt(1);
                    int parts = (int) Math.ceil(questionsCount / 20);
                    int questionsLeft = (int) (questionsCount % 20);

                    for(int i2 = 1; i2 < parts + 1; i2++) {
                        int count;

                        // Only the last part can be short, and only when the theme's count is not
                        // a multiple of 20.
                        if(i2 == parts && questionsLeft != 0) {
                            count = questionsLeft;
                        }
                        else {
                            count = 20;
                        }

                        TableRow tr_part = new TableRow(this);
                        tr_part.setPadding(32, 4, 4, 4);
                        tr_part.setWeightSum(2);
                        // The tag, e.g. "3-2" for theme 3 part 2, is what onTouch reads to pick
                        // the questions and what updateProgress later parses.
                        tr_part.setTag(i + 1 + "-" + i2);

                        rowParamsHor.weight = 1;

                        TextView tvPart = new TextView(this);

                        tvPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_12sp));
                        tvPart.setText(getString(R.string.act_paperlist_theme_part, i2));
                        tvPart.setLayoutParams(rowParamsHor);

                        tr_part.addView(tvPart);

                        final ThemeProgressView pt = new ThemeProgressView(this);
                        // Theme and part are packed as theme * 10 + part, so theme 3 part 2
                        // becomes "pt_32". updateProgress rebuilds the same string to find this
                        // view.
                        pt.setTag("pt_" + ((i + 1) * 10 + i2));
                        pt.setLayoutParams(rowParamsHor);
                        pt.setBackgroundResource(R.drawable.theme_progress);
                        pt.setCount(count);
                        int[] progress = counts[i][i2 - 1];
                        pt.setResults(progress[0], progress[1]);
                        tr_part.addView(pt);
                        // The listener is on the whole row, so touching either the label or the
                        // progress view opens the part.
                        tr_part.setOnTouchListener(this);

                        table.addView(tr_part);
                    }
                }
            }
            catch (JSONException e) {
                // A parse error stops building at the failing theme; rows already added stay in
                // the table.
                Toast.makeText(this, "Ошибка чтения JSON", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        catch (IOException e) {
            Toast.makeText(this, "Ошибка чтения файла" + " 0x1", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        finally {
            // The reader is closed whether reading succeeded or failed; it is still null if the
            // asset could not be opened.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    Toast.makeText(this, "Ошибка чтения файла" + " 0x2", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

        Bundle bundle = getIntent().getExtras();

        if(bundle != null && bundle.containsKey("scroll")) {
            final int scroll = bundle.getInt("scroll");
            Log.d("TEST123", String.valueOf(scroll));

            // Scrolling is posted so it runs after the freshly added rows are laid out and the
            // scroll view has content height to move through.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scroll);
                }
            });
        }

        adManager = new AdManager();
        adManager.initBanner(this, R.id.adView);
        adManager.loadBanner();
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.destroyBanner();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            adManager.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onResume();
        }
        // The refresh runs only after a part row has been released, i.e. when coming back from
        // act_paper, and touches only that part's view.
        if(theme.contains("-")) {
            updateProgress();
        }
    }

    private void updateProgress() {
        try {
            TableLayout table = findViewById(R.id.tbl_paperlist);
            // Counts are fetched again so the view shows the store's current values rather than
            // those read in onCreate.
            int[][][] counts = (questionStore = QuestionStore.getInstance(this)).getCounts();
            String[] theme_arr = theme.split("-");
            // For theme "3-2", col = 3 and row = 2, giving tag "pt_32" and counts[2][1] once the
            // 1-based numbers are turned back into indices.
            int col = Integer.parseInt(theme_arr[0]);
            int row = Integer.parseInt(theme_arr[1]);
            final ThemeProgressView pb = (ThemeProgressView) table.findViewWithTag("pt_" + (col * 10 + row));

            int[] progress = counts[col - 1][row - 1];
            pb.setResults(progress[0], progress[1]);
        }

        catch (ClassCastException ignored) {
            Log.d("PDD_APP", "ClassCastException");
        }
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(greyColor);
                break;
			case MotionEvent.ACTION_UP:
                v.setBackgroundColor(whiteColor);
			    
                // The tag is saved in theme before launching so onResume knows which progress view
                // to refresh. The scroll offset travels with the intent so the list position can
                // be restored when this screen is started again with it.
                String theme_scroll = (String) v.getTag();
                theme = theme_scroll;
                String[] theme_arr = theme_scroll.split("-");

                Intent intent = new Intent(this, act_paper.class);
                intent.putParcelableArrayListExtra("questions", questionStore.getQuestions(theme_arr[0], theme_arr[1]));
                intent.putExtra("theme", theme_scroll);
                intent.putExtra("scroll", scrollView.getScrollY());
                startActivity(intent);
                v.performClick();

				break;
            // A cancelled gesture only clears the highlight and opens nothing.
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(whiteColor);
                break;
        }

		// Consuming every event, including ACTION_DOWN, keeps the row receiving the rest of the
		// gesture, so ACTION_UP and ACTION_CANCEL reach this handler.
		return true;
	}
}
