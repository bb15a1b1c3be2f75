/*
 * Builds AlertDialogs that ask the user to rate the app in the store or to send an error report by
 * email. maybeShowRateDialog counts calls in the default shared preferences. After three counted
 * calls, and once more than a day has passed since the first, it shows the support dialog a single
 * time. Boolean flags in the same preferences ("rate_showed", "rate_exam_showed", "rate_ok")
 * record that a prompt was shown or answered. The static prefs and editor fields are shared by all
 * instances and reassigned by each method that writes.
 */
package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import pdd.app.y2016.free.R;

public class RateDialog {

    /**
     * Static, so every RateDialog instance shares these. They hold whatever the last writing
     * method or setter assigned, and are null before that.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * These package-level accessors let other classes in the package reuse or replace the last
     * preferences and editor that were used.
     */
    static SharedPreferences.Editor getEditor() {
        return editor;
    }

    static SharedPreferences getPrefs(){
        return prefs;
    }

    static void setEditor(SharedPreferences.Editor edit){
        editor = edit;
    }

    static void setPrefs(SharedPreferences pref){
        prefs = pref;
    }

    /**
     * Every positive button in this class opens the store through this method.
     */
    static void openStorePage(final Activity activity){
        openPlayStore(activity);
    }

    /**
     * Tries the market: scheme first and falls back to the web store page if no app handles it.
     * The fallback startActivity has no catch of its own, so an ActivityNotFoundException from it
     * reaches the caller.
     */
    private static void openPlayStore(Activity activity){
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen out of the back stack once the user
        // leaves it.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // сначала приложение Play Store, при его отсутствии - веб-версия
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Called only from maybeShowRateDialog. The positive button opens the store, and the negative
     * button only closes the dialog.
     */
    private void showSupportDialog( final Activity activity ){
        AlertDialog dlg =
                new AlertDialog.Builder( activity )
                        .setTitle("Поддержать разработчика")
                        .setPositiveButton("Оставить отзыв", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int id){
                                openStorePage(activity);
                            }
                        })
                        .setNegativeButton("Отмена", null)
                        .setMessage("Ваш отзыв много значит для нас. Поддержите разработку, оставьте положительный отзыв 5★ на странице приложения.")
                        .create();
        dlg.show();
    }

    /**
     * The flag is stored before the dialog is shown. The dialog therefore appears at most once
     * while the preference stays set, even if it is dismissed or the activity ends before the user
     * chooses.
     */
    public void showExamRateDialog(final Activity activity ) {
        prefs = PreferenceManager.getDefaultSharedPreferences( activity );
        if ( !prefs.getBoolean("rate_exam_showed", false) ) {
            editor = prefs.edit();
            editor.putBoolean("rate_exam_showed", true);
            editor.apply();

            AlertDialog dlg =
                    new AlertDialog.Builder( activity )
                            .setTitle( R.string.rate_exam_pass_title )
                            .setPositiveButton( R.string.rate_exam_pass_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dial, int id){
                                    openStorePage(activity);
                                }
                            })
                            .setNegativeButton( R.string.rate_exam_pass_cancel, null)
                            .setMessage( R.string.rate_exam_pass_text )
                            .create();
            dlg.show();
        }
    }

    /**
     * Shown on every call with no stored check. Both buttons set "rate_ok" to true, and only the
     * positive one also opens the store, so the flag records an answer rather than a rating.
     */
    public void showHardTopDialog( final Activity activity ) {
        AlertDialog dlg =
                new AlertDialog.Builder( activity )
                        .setTitle("Топ самых сложных")
                        .setPositiveButton("Хорошо", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int id){
                                openStorePage(activity);

                                prefs = PreferenceManager.getDefaultSharedPreferences( activity );
                                editor = prefs.edit();

                                editor.putBoolean("rate_ok", true);
                                editor.apply();
                            }
                        })
                        .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int id){
                                prefs = PreferenceManager.getDefaultSharedPreferences( activity );
                                editor = prefs.edit();

                                editor.putBoolean("rate_ok", true);
                                editor.apply();
                            }
                        })
                        .setMessage("Мы подобрали для Вас самые сложные вопросы, оцените наши старания на 5★ в Google Play")
                        .create();
        dlg.show();
    }

    /**
     * error_str is placed in the email subject in parentheses, followed by the package name. The
     * body only prompts the user to describe the problem.
     */
    public void showErrorReportDialog( final Activity activity, final String error_str ) {
        AlertDialog dlg =
                new AlertDialog.Builder( activity )
                        .setTitle( R.string.rate_app_title_03 )
                        .setPositiveButton( R.string.rate_app_ok_03, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dial, int id){
                                sendEmail(activity, "Отчет об ошибке в ПДД ("+error_str+") APP: " + activity.getPackageName(),
                                        "Кратко опишите проблему.\n");
                            }
                        })
                        .setNegativeButton( R.string.rate_app_cancel_03, null)
                        .setMessage( R.string.rate_app_text_03 )
                        .create();
        dlg.show();
    }

    /**
     * Only Context methods are used, so any Context works despite the parameter name. The
     * message/rfc822 type limits the chooser to apps that accept email. If starting the chooser
     * throws ActivityNotFoundException, a toast with the address is shown instead.
     */
    public void sendEmail( final Context activity, final String subject, final String text ) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, "Выберите почтовый клиент..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "У вас отсутствуют клиенты для отправки почты ;(. Если не сложно, отправьте с компьютера на support@feedback.example.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Does nothing once "rate_showed" is true. Otherwise it either counts this call or checks
     * whether a day has passed since the first counted call.
     */
    public void maybeShowRateDialog( final Activity activity ) {
        prefs = PreferenceManager.getDefaultSharedPreferences( activity );
        if ( !prefs.getBoolean("rate_showed", false) ) {
            // текущее время в секундах
            int current_time = (int)(System.currentTimeMillis() / 1000);
            int flt_iter = prefs.getInt("rate_iter", 0);
            // The default current_time applies only before "rate_time" is stored. That happens
            // only while flt_iter is 0, where the value is not compared.
            int flt_time = prefs.getInt("rate_time", current_time);

            // Calls 1 to 3 only count: call 1 stores rate_time and sets rate_iter to 1, and calls
            // 2 and 3 raise it to 2 and 3. From call 4 onward, the else branch compares times.
            if (flt_iter < 3 ) {
                editor = prefs.edit();

                if (flt_iter == 0){
                    editor.putInt("rate_time", current_time);
                }

                editor.putInt("rate_iter", ++flt_iter);
                editor.apply();

            } else {

                // The gap must exceed 86400 seconds. If the first call ran at t=1000, a call at
                // t=87400 gives exactly 86400 and shows nothing, while one at t=87401 shows the
                // dialog. When too little time has passed, nothing is written, so the next call
                // checks again.
                if ((current_time - flt_time) > 3600*24 ) {

                    editor = prefs.edit();
                    // "rate_showed" is stored before the dialog appears, so the support dialog
                    // shows at most once and later calls return at the first check.
                    editor.putBoolean("rate_showed", true);
                    editor.apply();

                    showSupportDialog( activity );

                }
            }
        }
    }

}
