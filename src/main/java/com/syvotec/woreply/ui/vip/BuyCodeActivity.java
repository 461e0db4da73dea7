/*
 * Shows a fixed shop page in a WebView with JavaScript enabled, under the buy-code title. The
 * WebView is hidden while each page loads and shown when the page finishes, so partly drawn pages
 * are not visible.
 */
package com.syvotec.woreply.ui.vip;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.R;

public class BuyCodeActivity extends BaseSubActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views, including the R.id.toolbar
        // returned by getToolbarId, already exist when the base onCreate runs.
        setContentView(R.layout.activity_buy_code);
        super.onCreate(savedInstanceState);
        initWebView();

        setTitle(getString(R.string.string_buy_code));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private WebView webView;

    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.shop.example/en/reply");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // INVISIBLE rather than GONE, so the view keeps its layout space while a page
                // loads.
                webView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
