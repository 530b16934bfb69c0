/*
 * Shows a news article in an embedded WebView. The headline and page address arrive as the
 * "news_title" and "news_url" intent extras. A progress bar is shown while each page loads and is
 * hidden when it finishes, and a banner ad is requested alongside the page. Back steps through the
 * WebView's own history before it leaves the screen, and ad clicks, closes and loads are reported
 * through AppUtils.logAnalyticsEvent.
 */
package com.evlerex.cal.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarApp;

public class NewsDetailActivity extends BaseActivity {
    public WebView webView;
    public AdView adView;
    public ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back returns to earlier pages inside the WebView first. The activity closes only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(getBaseContext());
        setContentView(R.layout.activity_news_detail);

        Intent resultIntent = getIntent();
        String title = resultIntent.getStringExtra("news_title");
        String url = resultIntent.getStringExtra("news_url");

        // When the intent carries no headline, the generic news title is used instead.
        AppUtils.setupActionBar(title != null ? title : getString(R.string.news), null, getSupportActionBar(), true);
        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.adView);
        // The progress bar must be assigned before loadPage runs, because the WebView client's
        // page callbacks use it.
        progressBar = findViewById(R.id.progressBar);

        loadPage(url);
        // The ad is requested after the page starts loading, and the two proceed independently.
        loadAd();
    }

    private void loadAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Ads", "Click", "Ad Clicked");
                }

                @Override
                public void onAdClosed() {
                    AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Ads", "Close", "Ad Closed");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only once an ad has arrived.
                    adView.setVisibility(View.VISIBLE);
                    AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Ads", "Loaded", "Ad Loaded");
                }
            });
        } catch (Exception e) {
            // Ad errors are printed and not rethrown, so the article still shows.
            e.printStackTrace();
        }
    }

    private void loadPage(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs for every navigation, including links followed inside the page, so the
                // bar appears again on each new page.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden when loading finishes, whether the page loaded or failed.
                progressBar.setVisibility(View.GONE);
            }
        });

        // A missing or empty address leaves the WebView blank and the progress bar untouched.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
