/*
 * Shows a holiday's page in an embedded WebView. The holiday name and the page address arrive as
 * the "holiday_name" and "wikipedia_url" intent extras. The name titles the action bar, and the
 * page loads with JavaScript, DOM storage and pinch zoom enabled while a banner ad is requested
 * alongside it. Back steps through the WebView's own history before it leaves the screen, and ad
 * clicks, closes and loads are reported through AppUtils.logAnalyticsEvent.
 */
package com.evlerex.cal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarApp;

public class HolidayDetailActivity extends BaseActivity {
    public WebView webView;
    public AdView adView;

    @Override
    public void onBackPressed() {
        // Back returns to earlier pages inside the WebView first. The screen itself closes only
        // when there is no earlier page to go back to.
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
        setContentView(R.layout.activity_holiday_detail);

        Intent resultIntent = getIntent();
        String title = resultIntent.getStringExtra("holiday_name");
        String url = resultIntent.getStringExtra("wikipedia_url");

        // When the intent carries no name, the generic holidays title is used instead.
        AppUtils.setupActionBar(title != null ? title : getString(R.string.holidays), null, getSupportActionBar(), true);
        webView = findViewById(R.id.webView);
        adView = findViewById(R.id.adView);
        // Both calls depend on the webView and adView fields assigned just above.
        loadPage(url);
        loadAd();
    }

    public final void loadAd() {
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
                    // The banner is made visible only here, once an ad has actually arrived.
                    adView.setVisibility(View.VISIBLE);
                    AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Ads", "Loaded", "Ad Loaded");
                }
            });
        } catch (Exception e) {
            // Failures from the ad SDK are printed and not rethrown, so the page keeps working
            // without an ad.
            e.printStackTrace();
        }
    }

    public final void loadPage(String url) {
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

        });

        // A missing or empty address leaves the WebView blank and does not throw.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
