/*
 * Opens a web page whose URL and title arrive as Intent extras, with JavaScript and DOM storage
 * turned on. The back key first steps back through the page's own history and only then closes the
 * activity. The close button finishes at once.
 */
package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sdk.game.util.DynamicResource;

/**
 * A web page with its title in a top bar and a close button.
 */
public class FloaterActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private WebView mWebView;

    public static void startActivity(Activity activity, String url, String title) {
        start(activity, FloaterActivity.class, url, title);
    }

    /**
     * Package-private, so other activities in this package that extend this one can be started
     * with the same extras. The page argument decides which activity opens.
     */
    static void start(Activity activity, Class<? extends FloaterActivity> page, String url, String title) {
        Intent intent = new Intent(activity, page);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DynamicResource.layout(this, "xmsdk_activity_floater"));
        ((TextView) findViewById(DynamicResource.id(this, "tvTitle"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(DynamicResource.id(this, "btnClose")).setOnClickListener(v -> finish());
        mWebView = findViewById(DynamicResource.id(this, "webView"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this page rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing URL extra loads an empty string rather than null.
        mWebView.loadUrl(url == null ? "" : url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
