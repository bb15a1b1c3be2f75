/*
 * Displays a help page bundled in the app's assets inside a WebView, with banner ads. On first
 * creation the page path comes either from a "url" extra or from the "url" and "hash" query
 * parameters of the intent's data URI. The path is only loaded when isInsideAssetFolder accepts
 * it. Font size, background colour and the web client's dark flag follow the app's font scale and
 * night_mode setting. The back key walks the page history before closing, and the WebView state is
 * saved and restored so a recreated screen does not reload from the intent.
 */
package pdd.app.y2016.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import pdd.app.y2016.free.R;

import ui.AdManager;
import ui.FontScale;
import ui.ThemedWebClient;

public class act_webview extends androidx.appcompat.app.AppCompatActivity {

  public WebView webView;
  private AdManager adManager;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_webview);

    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.webview_inner), (v, windowInsets) -> {
      Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
      int bottom = Math.max(systemBars.bottom, cutout.bottom);
      int left = Math.max(systemBars.left, cutout.left);
      int top = Math.max(systemBars.top, cutout.top);
      int right = Math.max(systemBars.right, cutout.right);
      ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
      mlp.setMargins(left, top, right, bottom);
      v.setLayoutParams(mlp);
      return windowInsets;
    });

    webView = findViewById(R.id.webView);
    WebSettings webSettings = webView.getSettings();
    // JavaScript is switched on for the bundled pages.
    webSettings.setJavaScriptEnabled(true);

    int defaultFontSize = webSettings.getDefaultFontSize();
    // The WebView default is multiplied by the app's font scale and truncated, for example 16
    // times 1.3 gives 20.8, stored as 20.
    int enlargedFontSize = (int) (defaultFontSize * FontScale.getFontScale(this));
    webSettings.setDefaultFontSize(enlargedFontSize);

    // A fixed initial scale of 100 percent keeps the enlarged font from being offset by automatic
    // zoom.
    webView.setInitialScale(100);

    // The stored night_mode flag selects the dark or light web client and the matching background
    // colour for both the WebView and its layout.
    boolean darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false);
    if (darkTheme) {
      webView.setWebViewClient(new ThemedWebClient(this, true));
      webView.setBackgroundColor(Color.parseColor("#333333"));
      RelativeLayout layout = findViewById(R.id.webview_lay);
      layout.setBackgroundColor(Color.parseColor("#333333"));
    } else {
      webView.setWebViewClient(new ThemedWebClient(this, false));
      webView.setBackgroundColor(Color.parseColor("#ffffff"));
      RelativeLayout layout = findViewById(R.id.webview_lay);
      layout.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    // On recreation the WebView history comes from onRestoreInstanceState instead, so the intent
    // is not read again.
    if (savedInstanceState == null) {
      Bundle data = getIntent().getExtras();
      String hash = "";

      // Extras without a "url" key fall through to the data URI branch below.
      if (data != null || getIntent().getData() != null) {
        String url = data != null ? data.getString("url") : null;
        if (url == null) {
          Intent intent = getIntent();
          Uri data_url = intent.getData();
          // Both values come from the data URI's query string; the fragment is rebuilt by
          // prefixing "#" to the hash parameter.
          url = data_url.getQueryParameter("url");
          hash = "#" + data_url.getQueryParameter("hash");
        }
        // Pages outside the asset folder are skipped, which leaves the WebView blank.
        if (isInsideAssetFolder(url)) webView.loadUrl("file:///android_asset/http/" + url + hash);
      }
    }

    adManager = new AdManager();
    adManager.initBanner(this, R.id.adView);
    adManager.loadBanner();
  }

  private static boolean isInsideAssetFolder(String url) {
    // The relative path is resolved under the same asset prefix used for loading, and the URI's
    // decoded path is checked.
    String path = Uri.parse("file:///android_asset/http/" + url).getPath();
    if (path == null) return false;
    // Splits on both forward and back slashes; any ".." segment, as in "a/../b", rejects the path.
    for (String segment : path.split("[/\\\\]")) {
      if (segment.equals("..")) return false;
    }
    return true;
  }

  @Override
  public void onDestroy() {
    if (adManager != null) adManager.destroyBanner();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
      // Back first steps through the WebView's own history and only closes the screen at its first
      // page.
      if (webView.canGoBack()) webView.goBack();
      else finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    if (adManager != null) adManager.onPause();
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the history saved in onSaveInstanceState, replacing the load from the intent that
    // onCreate skips when state exists.
    webView.restoreState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adManager != null) adManager.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The WebView history is written into the same bundle before the superclass saves the view
    // state.
    webView.saveState(outState);
    super.onSaveInstanceState(outState);
  }
}
