/*
 * Main menu that opens question lists in act_paper, the paper list screens or the store page,
 * depending on which button is clicked. onCreate builds the buttons into the shared act_pdd
 * layout, reads rating preferences, starts loading an interstitial through AdManager and may show
 * a rating prompt. onClick picks the destination by view id and fetches question lists from
 * QuestionStore, while onBackPressed shows a loaded interstitial before leaving.
 */
package pdd.app.y2016.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

import pdd.app.y2016.free.R;

import ui.AdManager;
import ui.QuestionStore;
import ui.RateDialog;

public class act_choose extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    /**
     * Null until onCreate creates it and starts the interstitial load; onBackPressed checks for
     * that.
     */
    private AdManager adHelper = null;

    @Override
    public void onBackPressed() {
        // The ad is shown only when already loaded, and super.onBackPressed runs either way, so
        // leaving never waits for an ad.
        if (adHelper != null && adHelper.isInterstitialLoaded()) {
            adHelper.showInterstitial(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();

        // Fetched on every click; the store supplies the top-100, mistake and favourite lists
        // handed to act_paper.
        QuestionStore cache = QuestionStore.getInstance(this);

        switch (key) {
            case R.id.txt_list:
                Intent intent = new Intent(this, act_paperlist.class);
                startActivity(intent);
                break;

            case R.id.txt_theme:
                intent = new Intent(this, act_paperlist_theme.class);
                startActivity(intent);
                break;

            case R.id.txt_top100:
                // Top 100 opens only once rate_ok is true; until then the hard rating dialog is
                // shown instead of the list.
                if (prefs.getBoolean("rate_ok", false)) {
                    intent = new Intent(this, act_paper.class);
                    intent.putParcelableArrayListExtra("questions", cache.getTop100(this));
                    // paper_number tags the list for act_paper as a byte: 100 here, 101 for
                    // favourites and 102 for mistakes, with exam false for all three.
                    intent.putExtra("paper_number", (byte) 100);
                    intent.putExtra("exam", false);
                    startActivity(intent);
                } else
                    (new RateDialog()).showHardTopDialog(this);
                break;

            case R.id.txt_mistakes:
                ArrayList books = cache.getMistakes();
                // An empty list shows a toast and opens nothing, so this screen never starts
                // act_paper with zero mistakes or favourites.
                if (books.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_mis), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, act_paper.class);
                    intent.putParcelableArrayListExtra("questions", books);
                    intent.putExtra("paper_number", (byte) 102);
                    intent.putExtra("exam", false);
                    startActivity(intent);
                }
                break;

            case R.id.txt_favorite:
                books = cache.getFavorites();
                if (books.size() == 0) {
                    Toast.makeText(this, getString(R.string.no_fav), Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(this, act_paper.class);
                    intent.putParcelableArrayListExtra("questions", books);
                    intent.putExtra("paper_number", (byte) 101);
                    intent.putExtra("exam", false);
                    startActivity(intent);
                }
                break;

            case R.id.txt_full:
                final String appPackageName = "pdd.app.y2016";
                // The store app's market URI is tried first; FLAG_ACTIVITY_NO_HISTORY keeps the
                // opened store activity off the history stack once the user leaves it.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_pdd);

        // Margin the root layout by the larger of the two inset sets on each side
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.act_pdd_lay), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int pad_top = Math.max(systemBars.top, cutout.top);
                int pad_bottom = Math.max(systemBars.bottom, cutout.bottom);
                int pad_left = Math.max(systemBars.left, cutout.left);
                int pad_right = Math.max(systemBars.right, cutout.right);

                // Same margin rule as in act_cfg: the cast needs a FrameLayout parent, and the
                // insets are returned unconsumed for child views.
                ViewGroup.MarginLayoutParams mlp = (FrameLayout.LayoutParams) v.getLayoutParams();
                mlp.setMargins(pad_left, pad_top, pad_right, pad_bottom);
                v.setLayoutParams(mlp);
                return windowInsets;
            }
        });

        TextView txtTitle = findViewById(R.id.txt_title);
        String cat = "ABM A1 B1";

        final String title = String.format("ПДД\n%s", cat);
        txtTitle.setText(title);

        LinearLayout buttonsLayout = findViewById(R.id.buttons_layout);
        // Inflating with a root attaches btns_choose to buttonsLayout and returns buttonsLayout,
        // so content is that same layout.
        LinearLayout content = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.btns_choose, buttonsLayout);

        TextView btnList = content.findViewById(R.id.txt_list);
        btnList.setOnClickListener(this);

        TextView btnTheme = content.findViewById(R.id.txt_theme);
        btnTheme.setOnClickListener(this);

        TextView btnMistakes = content.findViewById(R.id.txt_mistakes);
        btnMistakes.setOnClickListener(this);

        TextView btnFavorite = content.findViewById(R.id.txt_favorite);
        btnFavorite.setOnClickListener(this);

        TextView btnTop100 = content.findViewById(R.id.txt_top100);
        btnTop100.setOnClickListener(this);

        // Assigned after the listeners are set; clicks are handled only after onCreate returns, so
        // onClick finds prefs set.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int iter = prefs.getInt("rate_iter", 0);
        // The Top 100 button is made visible only when rate_iter exceeds 1, e.g. at 2; at 0 or 1
        // its visibility stays as the layout defines it.
        if (iter > 1) btnTop100.setVisibility(View.VISIBLE);

        adHelper = new AdManager();
        adHelper.loadInterstitial(this);

        TextView btnFull = content.findViewById(R.id.txt_full);
        // The full-version button is shown unconditionally and linked to the store case in
        // onClick.
        btnFull.setVisibility(View.VISIBLE);
        btnFull.setOnClickListener(this);

        (new RateDialog()).maybeShowRateDialog(this);
    }
}
