/*
 * Shows one web page, taken from the "link" extra, in a configured WebView with a progress bar, a
 * floating button that reloads or retries, and zoom menu items. The PAGE_LOADED preference is
 * reset to false on each creation and set to true when any page starts loading; the button uses it
 * to choose between reloading and loading the original link again. Zoom is kept in zoomPercent,
 * between 100 and 200 in steps of 10, and the menu icons dim at each bound.
 */
package com.lanvara.bd.result;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Web extends AppCompatActivity {

    private WebView webView;
    ProgressBar progressBar;
    /**
     * Starts at 120 and serves both as the initial scale and as the base for zoom steps; the menu
     * keeps it between 100 and 200.
     */
    private int zoomPercent = 120;//number%

    FloatingActionButton floatingButton;
    String link;
    ConnectivityChecker connectivityChecker;
    AppPreferences preferences;

    private void showOfflineMessage() {
        Toast.makeText(getApplicationContext(), "Please connect to internet.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        floatingButton = findViewById(R.id.fab);
        setSupportActionBar(toolbar);

        connectivityChecker = new ConnectivityChecker();
        preferences = new AppPreferences(Web.this);
        // Reset here so the button reloads only after a page has started loading in this screen.
        preferences.setPageLoaded(false);

        Intent linkIntent = getIntent();
        link = linkIntent.getStringExtra("link");

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // Being offline only brings a warning; setup and loading still go ahead.
        if (!connectivityChecker.isConnected(this))
            Toast.makeText(Web.this, "Please connect to internet", Toast.LENGTH_LONG).show();

        // Any exception during setup or the first load shows a single toast, and the activity
        // stays open.
        try {
            progressBar = findViewById(R.id.prbar);
            progressBar.setMax(100);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            CookieManager.getInstance().setAcceptCookie(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setDomStorageEnabled(true);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // enable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAppCacheEnabled(false);
            // Pages are fetched from the network rather than from the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);

            webView.setWebViewClient(new PageClient());
            webView.setWebChromeClient(new ProgressChromeClient());

            // Applied before loadUrl so the first page opens at 120 percent.
            webView.setInitialScale(zoomPercent);
            webView.loadUrl(link);
            progressBar.setProgress(0);
        } catch (Exception e) {
            Toast.makeText(this, "Error : Please check your connection", Toast.LENGTH_LONG).show();
        }

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online taps reload the current page once one has started, or load the link again
                // if none has; offline taps only show a toast.
                if (connectivityChecker.isConnected(Web.this)) {
                    if (preferences.isPageLoaded()) webView.reload();
                    else webView.loadUrl(link);
                } else showOfflineMessage();
            }
        });

        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_zoom, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first. With no history, or for any other key, history and
        // cache are cleared before the default handling runs, which closes the screen on back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        webView.clearHistory();
        webView.clearCache(true);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_zoom_out) {
            if (zoomPercent > 100) {
                // From 120, zoom out gives 110 and zoomBy(110/120), about 0.917, so the shown page
                // shrinks by the same ratio.
                zoomPercent = zoomPercent - 10;
                webView.setInitialScale(zoomPercent);
                // The shown page takes the same step; zoomBy exists from Android 5.0 on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.zoomBy(zoomPercent / (zoomPercent + 10f));
            }
        }

        if (id == R.id.action_zoom_in) {
            // From 120, zoom in gives 130 and zoomBy(130/120), about 1.083; eight steps reach the
            // 200 cap.
            if (zoomPercent < 200) {
                zoomPercent = zoomPercent + 10;
                webView.setInitialScale(zoomPercent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.zoomBy(zoomPercent / (zoomPercent - 10f));
            }
        }
        // Triggers onPrepareOptionsMenu so the icons match the new zoom value.
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // At 100 only zoom out is dimmed, and at 200 only zoom in; strictly between the two, both
        // normal icons come back.
        if (zoomPercent <= 100)
            menu.findItem(R.id.action_zoom_out).setIcon(getResources().getDrawable(R.drawable.ic_zoom_out_dim));
        if (zoomPercent >= 200)
            menu.findItem(R.id.action_zoom_in).setIcon(getResources().getDrawable(R.drawable.ic_zoom_in_dim));
        if (zoomPercent < 200 && zoomPercent > 100) {
            menu.findItem(R.id.action_zoom_in).setIcon(getResources().getDrawable(R.drawable.ic_zoom_in));
            menu.findItem(R.id.action_zoom_out).setIcon(getResources().getDrawable(R.drawable.ic_zoom_out));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Marks that a page began loading, which switches the floating button from loadUrl to
            // reload.
            preferences.setPageLoaded(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shown for each link the page navigates to, before deciding whether to allow it.
            progressBar.setVisibility(View.VISIBLE);
            // A URL containing this host string is refused: the user gets a toast and the screen
            // closes. Returning false lets the WebView load the URL itself.
            if (url.contains("google.com")) {
                Toast.makeText(Web.this, "Can't load this link", Toast.LENGTH_LONG).show();
                Web.this.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Makes the bar visible again when a later load starts after onPageFinished has hidden
            // it.
            if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }
}
