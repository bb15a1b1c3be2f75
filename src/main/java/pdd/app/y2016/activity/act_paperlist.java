/*
 * Shows the 40 tickets as a grid of round buttons, each labelled with stats from the question
 * store; tapping one opens that ticket's questions in act_paper. The column count is derived from
 * the screen width so that it divides the ticket count evenly. The number of the last opened
 * ticket is remembered, and onResume reloads stats for that one button. A scroll offset passed in
 * the "scroll" extra is restored after layout, and the banner ad follows the activity lifecycle.
 */
package pdd.app.y2016.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import pdd.app.y2016.free.R;

import ui.AdManager;
import ui.FontScale;
import ui.QuestionStore;
import widget.TicketButton;

public class act_paperlist extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout scrollView;
    private QuestionStore questionStore;
    /**
     * Drives the grid size, and each button's number minus one indexes the stats table.
     */
    private final int questionCount = 40;
    /**
     * 0 means no ticket has been opened yet, so onResume skips the refresh.
     */
    private int selectedNumber = 0;
    private AdManager adController;

    @Override
    public void onClick(View paramView)
    {
        Intent intent = new Intent(this, act_paper.class);
        byte number = ((TicketButton)paramView).getByte();
        ArrayList questions = this.questionStore.getPaperQuestions(number);
        this.selectedNumber = number;
        intent.putParcelableArrayListExtra("questions", questions);
        intent.putExtra("exam", false);
        // The current scroll offset travels with the ticket so it can be handed back to this list
        // later.
        intent.putExtra("scroll", this.scrollView.getScrollY());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paperlist);
        // Only the top margin is adjusted, using the larger of the status-bar and cutout insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.paperlist_inner), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int topPad = Math.max(systemBars.top, cutout.top);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                lp.setMargins(0, topPad, 0, 0);
                v.setLayoutParams(lp);
                return insets;
            }
        });

        TextView titleView = findViewById(R.id.txt_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FontScale.getScaledDimension(this, R.dimen.txt_14sp));
        titleView.setText(getString(R.string.paperlist_title));

        this.scrollView = findViewById(R.id.scroll_paperlist);
        TableLayout tableLayout = findViewById(R.id.tbl_paperlist);
        Display d = getWindowManager().getDefaultDisplay();
        float padding = getResources().getDimension(R.dimen.layout_padding);
        // Usable width is the display width minus the layout padding on both sides.
        int width = d.getWidth() - (int)(padding * 2.0F);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.btn_round_size);
        params.height = (int)getResources().getDimension(R.dimen.btn_round_size);
        // Largest column count that fits the width and divides the ticket count evenly
        int numWidth = width / params.width;
        // Example: width 1000 and button 140 give 7 columns; 40 % 7 and 40 % 6 are nonzero, and 40
        // % 5 is 0, so 5 columns and 8 rows.
        while (this.questionCount % numWidth != 0) {
            numWidth--;
        }
        int rows = this.questionCount / numWidth;
        this.questionStore = QuestionStore.getInstance(this);
        int[][] trackerNumbers = this.questionStore.getPaperStats();
        TicketButton btn;

        for (int r = 0; r < rows; r++) {
            TableRow tableRow = new TableRow(this);
            // 17 is Gravity.CENTER, which centres each row's buttons.
            tableRow.setGravity(17);
            for (int col = 0; col < numWidth; col++) {
                // Numbers are one-based and row-major; with 5 columns, row 1 column 2 is ticket 8,
                // tagged "pi_8".
                int number = r * numWidth + col + 1;
                btn = new TicketButton(this, number);
                btn.setTag("pi_" + number);
                btn.setOnClickListener(this);
                btn.setLayoutParams(params);
                // Row number-1 of the stats table supplies the two values each button displays.
                btn.setStats(trackerNumbers[number - 1][0], trackerNumbers[number - 1][1]);
                tableRow.addView(btn);
            }
            tableLayout.addView(tableRow);
        }

        Bundle extras = getIntent().getExtras();
        if ((extras != null) && (extras.containsKey("scroll"))) {
            int scrollY = extras.getInt("scroll");
            Log.d("TEST123", String.valueOf(scrollY));
            // Posting delays the scroll until the table has been laid out, so the offset can take
            // effect.
            this.scrollView.post(() -> scrollListTo(scrollY));
        }

        adController = new AdManager();
        adController.initBanner(this, R.id.adView);
        adController.loadBanner();
    }

    @Override
    public void onDestroy() {
        if (adController != null) {
            adController.destroyBanner();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adController != null) {
            adController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.onResume();
        }
        if (this.selectedNumber != 0) {
            refreshSelectedButton();
        }
    }

    /**
     * Finds the last opened ticket's button by its tag and reloads its stats from a fresh read of
     * the store. A ClassCastException is only logged.
     */
    private void refreshSelectedButton() {
        try {
            TableLayout tableLayout = findViewById(R.id.tbl_paperlist);
            this.questionStore = QuestionStore.getInstance(this);
            int[][] trackerNumbers = this.questionStore.getPaperStats();
            TicketButton btn = (TicketButton)tableLayout.findViewWithTag("pi_" + this.selectedNumber);
            btn.setStats(trackerNumbers[(this.selectedNumber - 1)][0], trackerNumbers[(this.selectedNumber - 1)][1]);
        } catch (ClassCastException e) {
            Log.d("PDD_APP", "ClassCastException");
        }
    }

    private void scrollListTo(int y)
    {
        this.scrollView.scrollTo(0, y);
    }
}
