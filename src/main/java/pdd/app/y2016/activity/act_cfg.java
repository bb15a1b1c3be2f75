/*
 * Settings screen that restores seven switches and a font-scale slider from the default shared
 * preferences and writes each change straight back under the same keys. onCreate must run first,
 * since it assigns prefs and cache and attaches every listener the other methods rely on.
 * updateFontSize turns a slider step into a percentage, shows it and stores it as a fraction. The
 * night switch also relaunches the app's launch activity, and the clear-history view asks for
 * confirmation before wiping answer statistics through QuestionStore.
 */
package pdd.app.y2016.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import pdd.app.y2016.free.R;

import ui.QuestionStore;

public class act_cfg extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    SharedPreferences prefs;
    /**
     * Boxed copies of the stored switch states, read once in onCreate only to set the initial
     * switch positions; later toggles go to prefs, not to these fields.
     */
    Boolean nightMode, mixAnswers, hintAnswers, nextAnswers, checkAnswers, dblAnswers, dblExit;
    /**
     * Stored scale factor, 1.0 when absent, converted once into a slider position.
     */
    Float fontScale;

    private QuestionStore cache;

    SeekBar zoomBar;
    TextView zoomLabel;
    /**
     * Slider geometry in percent: progress p stands for zoomBase + p * zoomStep, so positions run
     * from 50% up to zoomMax.
     */
    int zoomBase = 50;
    int zoomMax = 200;
    int zoomStep = 5;

    /**
     * Shows the current step as a percentage and stores it as a fraction under font_size; e.g.
     * progress 10 gives 50 + 10 * 5 = 100%, stored as 1.0. It runs on every progress change,
     * including ones made from code, so each call writes prefs.
     */
    private void updateFontSize() {
        float percent = zoomBase + zoomBar.getProgress() * zoomStep;
        zoomLabel.setText(getString(R.string.act_cfg_font_size, (int) percent));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("font_size", percent / 100f);
        editor.apply();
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

                // The cast requires the root's parent to hand out FrameLayout params, and
                // returning the insets unconsumed lets child views still see them. For example a
                // 24 px status bar under an 80 px cutout gives an 80 px top margin.
                ViewGroup.MarginLayoutParams mlp = (FrameLayout.LayoutParams) v.getLayoutParams();
                mlp.setMargins(pad_left, pad_top, pad_right, pad_bottom);
                v.setLayoutParams(mlp);
                return windowInsets;
            }
        });



        TextView txtTitle = findViewById(R.id.txt_title);
        String cat = "ABM A1 B1";
        // Two-line title: the fixed heading, then the hard-coded category string.
        final String title = String.format("ПДД\n%s", cat);
        txtTitle.setText(title);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        cache = QuestionStore.getInstance(this);

        LinearLayout buttonsLayout = findViewById(R.id.buttons_layout);
        // Inflating with a root attaches btns_cfg to buttonsLayout and returns buttonsLayout
        // itself, which is why the result casts to LinearLayout and the switches are found through
        // it.
        LinearLayout content = (LinearLayout)LayoutInflater.from(this)
                .inflate(R.layout.btns_cfg, buttonsLayout);

        nightMode = prefs.getBoolean("night_mode", false);
        mixAnswers = prefs.getBoolean("mix_answ", false);
        hintAnswers = prefs.getBoolean("hint_answ", false);
        nextAnswers = prefs.getBoolean("next_answ", false);
        checkAnswers = prefs.getBoolean("check_answ", false);
        dblAnswers = prefs.getBoolean("dbl_answ", false);
        // Double exit defaults to on; every other switch defaults to off.
        dblExit = prefs.getBoolean("dbl_exit", true);
        fontScale = prefs.getFloat("font_size", 1.0f);


        // Each switch is set before its listener is attached, so restoring the saved state fires
        // no onCheckedChanged and rewrites nothing.
        SwitchCompat sw = content.findViewById(R.id.sw_night);
        sw.setChecked(nightMode);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_mix);
        sw.setChecked(mixAnswers);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_hint);
        sw.setChecked(hintAnswers);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_next);
        sw.setChecked(nextAnswers);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_check);
        sw.setChecked(checkAnswers);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_answ);
        sw.setChecked(dblAnswers);
        sw.setOnCheckedChangeListener(this);

        sw = content.findViewById(R.id.sw_exit);
        sw.setChecked(dblExit);
        sw.setOnCheckedChangeListener(this);

        TextView txtDel = content.findViewById(R.id.clear_history);
        txtDel.setOnClickListener(this);

        // The slider and its label are looked up on the whole activity layout rather than on
        // content.
        zoomLabel = findViewById(R.id.zoomTxt);
        zoomBar = findViewById(R.id.zoomBar);
        // (200 - 50) / 5 = 30 positions, so the top step is 50 + 30 * 5 = 200%.
        zoomBar.setMax((zoomMax - zoomBase) / zoomStep);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateFontSize();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Map the stored scale factor back to a slider position
        int progress = (int) (fontScale * 100.0f - zoomBase) / zoomStep;
        // The cast truncates before the integer division, so a scale between steps rounds down:
        // 1.23 gives (123 - 50) / 5 = 14, which shows as 120%. The listener is already attached,
        // so a change here saves the rounded value.
        zoomBar.setProgress(progress);
        // Called explicitly so the label is filled and the value saved even when setProgress
        // leaves the position where it was and fires no callback, as for a stored 0.5, which maps
        // to 0.
        updateFontSize();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = prefs.edit();

        switch (buttonView.getId()) {
            case R.id.sw_night:
                // Saved before the relaunch so the restarted launch activity reads the new
                // night_mode value; a null launch intent skips the restart but the value is still
                // saved.
                editor.putBoolean("night_mode", isChecked);
                editor.apply();
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                WindowManager.LayoutParams layout = getWindow().getAttributes();
                layout.screenBrightness = 0F;
                getWindow().setAttributes(layout);
                break;

            case R.id.sw_mix:
                editor.putBoolean("mix_answ", isChecked);
                editor.apply();
                break;

            case R.id.sw_hint:
                editor.putBoolean("hint_answ", isChecked);
                editor.apply();
                break;

            case R.id.sw_next:
                editor.putBoolean("next_answ", isChecked);
                editor.apply();
                break;

            case R.id.sw_check:
                editor.putBoolean("check_answ", isChecked);
                editor.apply();
                break;

            case R.id.sw_answ:
                editor.putBoolean("dbl_answ", isChecked);
                editor.apply();
                break;

            case R.id.sw_exit:
                editor.putBoolean("dbl_exit", isChecked);
                editor.apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Вы уверены?")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears through the QuestionStore instance fetched in onCreate, then
                        // confirms with a short toast.
                        cache.clearStatistics();
                        Toast.makeText(getApplicationContext(),"Статистика ответов очищена!", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
