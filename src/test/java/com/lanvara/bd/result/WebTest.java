/*
 * Drives the Web activity under Robolectric and checks how it handles its WebView: loading the
 * intent's link, offline warnings, the progress bar, the reload button, zoom limits, back
 * navigation and refused links. Each test calls open() first, which builds the activity and stores
 * it in the web field that the other helpers read. setOffline() changes the shared connectivity
 * state, so calling it before open() or before a click decides which step sees no network. Page
 * callbacks are fired by hand through the clients the shadow recorded.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow here makes every WebView in these tests a ZoomedWebView, which the cast
 * in the zoom test relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.ZoomedWebView.class)
public class WebTest {
    private static final String LINK = "http://www.educationboardresults.gov.bd/";

    /**
     * Keeps the scale of the shown page, which Robolectric's WebView does not track.
     */
    @Implements(WebView.class)
    public static class ZoomedWebView extends ShadowWebView {
        /**
         * Starts at 1, meaning no zoom yet, because each test gets a fresh shadow.
         */
        float scale = 1;

        @Implementation
        protected void zoomBy(float factor) {
            // Factors multiply, so calls of 1.5 then 2 leave scale at 3, and the test can compare
            // the product with final over starting zoom.
            scale *= factor;
        }
    }

    private Web web;

    private static void setOffline() {
        // With no active network info, the activity's connectivity checks see no network, while
        // the default Robolectric state counts as online.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * setup() takes the activity through creation to resume, so the page has loaded and menus
     * exist before the test inspects them.
     */
    private ShadowWebView open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("link", LINK);
        web = Robolectric.buildActivity(Web.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView));
    }

    private int zoomIcon(int item) {
        // Runs pending main-looper tasks so the toolbar menu reflects the latest clicks before an
        // icon is read; the returned value is the drawable resource id.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    private void pressBack() {
        // A full down and up pair is sent, as a real key press would produce.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheLink() {
        ShadowWebView page = open();
        assertEquals(LINK, page.getLastLoadedUrl());
        assertTrue(((WebView) web.findViewById(R.id.webView)).getSettings().getJavaScriptEnabled());
        // No toast appears when online, unlike the offline test.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void offlineWarnsAndStillLoads() {
        setOffline();
        ShadowWebView page = open();
        // The text must match exactly; the reload warning differs by a trailing period.
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertEquals(LINK, page.getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsTheLoad() {
        ShadowWebView page = open();
        WebView view = web.findViewById(R.id.webView);
        ProgressBar bar = web.findViewById(R.id.prbar);
        page.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, bar.getProgress());
        page.getWebViewClient().onPageFinished(view, LINK);
        assertEquals(View.GONE, bar.getVisibility());
        // A later progress update shows the bar again after onPageFinished hid it.
        page.getWebChromeClient().onProgressChanged(view, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void reloadButtonLoadsUntilAPageStartsThenReloads() {
        ShadowWebView page = open();
        WebView view = web.findViewById(R.id.webView);
        // Changing the last loaded URL lets the next assertion prove the button loaded the link
        // again instead of reloading.
        view.loadUrl("about:blank");
        web.findViewById(R.id.fab).performClick();
        assertEquals(LINK, page.getLastLoadedUrl());
        assertEquals(0, page.getReloadInvocations());

        // Once a page has started, the same button calls reload instead of loading.
        page.getWebViewClient().onPageStarted(view, LINK, null);
        web.findViewById(R.id.fab).performClick();
        assertEquals(1, page.getReloadInvocations());

        setOffline();
        web.findViewById(R.id.fab).performClick();
        assertEquals("Please connect to internet.", ShadowToast.getTextOfLatestToast());
        // Offline, the click only warns, so the reload count stays at 1.
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void zoomStepsBetweenLimits() {
        ZoomedWebView page = (ZoomedWebView) open();
        assertEquals(R.drawable.ic_zoom_in, zoomIcon(R.id.action_zoom_in));
        // Nine clicks exceed the eight 10-percent steps from 120 to 200, so the scale check also
        // proves the extra click stops at the limit.
        for (int step = 0; step < 9; step++) shadowOf(web).clickMenuItem(R.id.action_zoom_in);
        assertEquals(R.drawable.ic_zoom_in_dim, zoomIcon(R.id.action_zoom_in));
        // The shown page follows from 120 to 200 percent.
        assertEquals(200 / 120f, page.scale, 0.001f);
        shadowOf(web).clickMenuItem(R.id.action_zoom_out);
        assertEquals(R.drawable.ic_zoom_in, zoomIcon(R.id.action_zoom_in));
        assertEquals(R.drawable.ic_zoom_out, zoomIcon(R.id.action_zoom_out));
        // 190 down to 100 takes nine steps.
        for (int step = 0; step < 8; step++) shadowOf(web).clickMenuItem(R.id.action_zoom_out);
        assertEquals(R.drawable.ic_zoom_out, zoomIcon(R.id.action_zoom_out));
        shadowOf(web).clickMenuItem(R.id.action_zoom_out);
        assertEquals(R.drawable.ic_zoom_out_dim, zoomIcon(R.id.action_zoom_out));
        assertEquals(100 / 120f, page.scale, 0.001f);
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        ShadowWebView page = open();
        // While history exists, back goes back in the page and leaves the activity running.
        page.setCanGoBack(true);
        pressBack();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        pressBack();
        assertTrue(web.isFinishing());
    }

    @Test
    public void googleLinkIsRefused() {
        ShadowWebView page = open();
        WebView view = web.findViewById(R.id.webView);
        // False lets the WebView load the result page itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.educationboardresults.gov.bd/result.php"));
        assertFalse(web.isFinishing());
        // True means the load is blocked; this link also shows a toast and closes the activity.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.google.com/search?q=result"));
        assertEquals("Can't load this link", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
