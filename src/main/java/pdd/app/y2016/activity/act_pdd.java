/*
 * Shows the main menu: it applies the saved night mode, inflates the menu buttons into the layout
 * and sends each click to its screen. Back presses finish the activity only on a second press
 * within two seconds, unless the "dbl_exit" preference is off. An in-app update manager is queried
 * on create to start a flexible update flow. It is queried again on resume and notifies through
 * install-state callbacks, so a restart snackbar can be offered once a download is finished. The
 * listener registered in onCreate is removed in onDestroy and after the update is completed.
 */
package pdd.app.y2016.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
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
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import appupdate.UpdateInfo;
import appupdate.UpdateManager;
import appupdate.UpdateManagerFactory;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.firebase.analytics.FirebaseAnalytics;

import listener.StateUpdateListener;

import pdd.app.y2016.free.R;

public class act_pdd extends AppCompatActivity implements View.OnClickListener, StateUpdateListener {
    /**
     * Static, so the time of the last back press outlives a recreated activity; 0 means no press
     * yet.
     */
    private static long lastBackPressTime = 0;

    private LinearLayout buttonsLayout;
    private SharedPreferences prefs;
    /**
     * Request code for the update flow, matched again in onActivityResult.
     */
    private final int updateRequestCode = 1010;
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Night mode is set before setContentView so the layout is inflated with the chosen theme.
        if (prefs.getBoolean("night_mode", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        setContentView(R.layout.act_pdd);

        // Edge-to-edge: inset the content area by the system insets on all sides.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.act_pdd_lay), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

            int left = Math.max(systemBars.left, cutout.left);
            int top = Math.max(systemBars.top, cutout.top);
            int right = Math.max(systemBars.right, cutout.right);
            int bottom = Math.max(systemBars.bottom, cutout.bottom);

            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);

            return insets;
        });

        TextView textView = findViewById(R.id.txt_title);
        textView.setText("ПДД\nABM A1 B1");
        buttonsLayout = findViewById(R.id.buttons_layout);
        LayoutInflater ll = LayoutInflater.from(this);
        // Inflating with a root attaches btns_main to buttonsLayout and returns buttonsLayout
        // itself.
        View view = ll.inflate(R.layout.btns_main, buttonsLayout);

        TextView txt_exam = view.findViewById(R.id.txt_exam);
        txt_exam.setOnClickListener(this);
        TextView txt_handbook = view.findViewById(R.id.txt_handbook);
        txt_handbook.setOnClickListener(this);
        TextView txt_theme = view.findViewById(R.id.txt_cfg);
        txt_theme.setOnClickListener(this);

        TextView txt_paperlist = view.findViewById(R.id.txt_paperlist);
        txt_paperlist.setOnClickListener(this);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Finishes if the previous press was under 2000 ms ago or double-press exit is
                // off. For example, a press at 10000 ms shows the toast, and a press at 11500 ms
                // finishes because 12000 > 11500. The time is stored on every press, so a later
                // slow press just shows the toast again.
                if(lastBackPressTime + 2000 > System.currentTimeMillis() || !prefs.getBoolean("dbl_exit", true)){
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.navigation_exit), Toast.LENGTH_SHORT).show();
                }
                lastBackPressTime = System.currentTimeMillis();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        FirebaseAnalytics.getInstance(this);
        // In-app update (Play Core).
        updateManager = UpdateManagerFactory.create(this);
        updateManager.registerListener(this);
        // The first check on create decides whether to start a flexible update; the resume check
        // only looks for a finished download.
        updateManager.getUpdateInfo().addOnSuccessListener(info -> onUpdateAvailable((UpdateInfo) info));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check for updates that may have been downloaded while in background.
        updateManager.getUpdateInfo().addOnSuccessListener(info -> onUpdateStateChanged((UpdateInfo) info));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update request is handled here. A cancel by the user is silent; any other
        // non-OK result shows the error toast.
        if (requestCode == updateRequestCode && resultCode != RESULT_OK) {
            if (resultCode != RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.upd_err), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onUpdateAvailable(UpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() != 2) {
            return;
        }
        if (!updateInfo.isUpdateTypeAllowed(0 /* FLEXIBLE */)) {
            return;
        }
        startUpdateFlow(updateInfo);
    }

    private void onUpdateStateChanged(UpdateInfo updateInfo) {
        if (updateInfo.installStatus() == 11 /* DOWNLOADED */) {
            showRestartSnackbar();
        }
    }

    private void showRestartSnackbar() {
        // The snackbar is indefinite so the restart prompt stays until the user acts; it is
        // anchored to the buttons layout.
        Snackbar.make(buttonsLayout, R.string.restart_to_update, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_restart, view -> completeUpdate(view))
                .show();
    }

    private void completeUpdate(View view) {
        // The listener is dropped after completing so later install states no longer raise the
        // snackbar.
        updateManager.completeUpdate();
        updateManager.unregisterListener(this);
    }

    private void startUpdateFlow(UpdateInfo updateInfo) {
        try {
            // The outcome comes back to onActivityResult under updateRequestCode; if the intent
            // cannot be sent, only a short error toast is shown.
            updateManager.startUpdateFlowForResult(updateInfo, 0 /* FLEXIBLE */, this, updateRequestCode);
        } catch (IntentSender.SendIntentException e) {
            Toast.makeText(this, getString(R.string.upd_err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStateUpdate(Object state) {
        // The listener interface passes an Object, so it is cast to the Play Core install state
        // before its status is checked.
        InstallState installState = (InstallState) state;
        onInstallStateChanged(installState);
    }

    public void onInstallStateChanged(InstallState installState) {
        if (installState.installStatus() == 11 /* DOWNLOADED */) {
            showRestartSnackbar();
        }
    }

    @Override
	public void onClick(View v)  {
        // Dispatches by view id; the handbook opens act_webview with the page name menu.html under
        // the "url" extra.
        int id = v.getId();

		if (id == R.id.txt_paperlist) {
            startActivity(new Intent(this, act_choose.class));
		} else if (id == R.id.txt_handbook) {
            Intent intent_sign = new Intent(this, act_webview.class);
            intent_sign.putExtra("url", "menu.html");
            startActivity(intent_sign);
        } else if (id == R.id.txt_exam) {
            startActivity(new Intent(this, act_exam.class));
        } else if (id == R.id.txt_cfg) {
            startActivity(new Intent(this, act_cfg.class));
        } else if (id == R.id.txt_list) {
            startActivity(new Intent(this, act_paperlist.class));
        } else if (id == R.id.txt_theme) {
            startActivity(new Intent(this, act_paperlist_theme.class));
        } else if (id == R.id.txt_full) {
            // Opens the paid app's store page through the store app's market URI. If no activity
            // handles that URI, it falls back to the same page on the web.
            Uri uri = Uri.parse("market://details?id=" + "bilety.pdd.paid");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store activity out of the history once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "bilety.pdd.paid")));
            }
		}
	}
}
