package pdd.app.y2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HandbookTest {
    private static act_webview open(String url) {
        return Screens.start(act_webview.class, new Intent().putExtra("url", url));
    }

    /**
     * Sends a BACK key-down through onKeyDown, the path the screen uses for history navigation.
     */
    private static void back(act_webview handbook) {
        handbook.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuLoadsFromAssetsAndBackWalksTheHistory() throws Exception {
        act_webview handbook = open("menu.html");
        ShadowWebView web = shadowOf(handbook.webView);
        assertEquals("file:///android_asset/http/menu.html", web.getLastLoadedUrl());
        // The asset really exists and is not empty.
        assertTrue(RuntimeEnvironment.getApplication().getAssets().open("http/menu.html").available() > 0);
        web.performSuccessfulPageLoadClientCallbacks();
        handbook.webView.loadUrl("file:///android_asset/http/general.html");
        Screens.idle();
        // Without night mode, a finished page load evaluates no script.
        assertNull(web.getLastEvaluatedJavascript());

        // With two history entries, the first BACK calls goBack once and keeps the screen; the
        // second BACK finishes it.
        web.pushEntryToHistory("file:///android_asset/http/menu.html");
        web.pushEntryToHistory("file:///android_asset/http/signs.html");
        back(handbook);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(handbook.isFinishing());
        back(handbook);
        assertTrue(handbook.isFinishing());
    }

    @Test
    public void dataUriWithoutExtrasNamesThePage() {
        // The query's url and hash become the asset path and its "#top" fragment.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://handbook?url=signs.html&hash=top"));
        WebView web = Screens.start(act_webview.class, intent).webView;
        assertEquals("file:///android_asset/http/signs.html#top", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void nightModeShowsEachPageDark() {
        // With night_mode on, each finished load evaluates a script setting background #333333,
        // and the view itself gets the opaque 0xFF333333 background.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("night_mode", true).commit();
        WebView view = open("signs.html").webView;
        ShadowWebView web = shadowOf(view);
        web.performSuccessfulPageLoadClientCallbacks();
        view.loadUrl("file:///android_asset/http/general.html");
        Screens.idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("background:#333333"));
        assertEquals(0xFF333333, web.getBackgroundColor());
    }

    @Test
    public void urlLeavingTheAssetFolderLoadsNothing() {
        // A ".." path, whether plain or percent-encoded (%2e is '.'), leaves the folder, so no URL
        // is loaded.
        WebView web = open("a/../../../x.html").webView;
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(open("%2e%2e/x.html").webView).getLastLoadedUrl());
    }
}
