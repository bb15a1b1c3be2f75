package ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the handbook's links in the view; in night mode each loaded page is restyled dark, on
 * the activity's #333333.
 */
public class ThemedWebClient extends WebViewClient {
    static final String DARK_STYLE = "var s=document.createElement('style');"
            + "s.textContent='body{background:#333333;color:#eeeeee}a{color:#90caf9}';"
            + "document.head.appendChild(s);";
    private final boolean dark;

    public ThemedWebClient(Context context, boolean dark) {
        this.dark = dark;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (dark) {
            view.evaluateJavascript(DARK_STYLE, null);
        }
    }
}
