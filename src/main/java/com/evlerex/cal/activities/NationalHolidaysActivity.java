/*
 * Lists the national holidays returned by NationalHoliday.getAll in a ListView through a
 * HolidayAdapter, and requests a banner ad for the same screen. When an ad loads, the list gains a
 * bottom margin of 52 dp so that its last rows stay above the banner. Ad clicks, closes and loads
 * are logged through AppUtils.logAnalyticsEvent.
 */
package com.evlerex.cal.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarApp;
import com.evlerex.cal.models.NationalHoliday;

import app.adapter.HolidayAdapter;

import java.util.List;

public class NationalHolidaysActivity extends BaseActivity {

    public ProgressBar progressBar;
    public ListView holidayList;
    public RelativeLayout errorLayout;
    public AppCompatButton retryButton;
    public HolidayAdapter holidayAdapter;
    /**
     * This holds the list returned by getAll, and the adapter is built on the same list object.
     */
    public List holidays;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(getBaseContext());
        setContentView(R.layout.activity_national_holidays);

        holidayList = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar);
        errorLayout = findViewById(R.id.errorLayout);
        retryButton = findViewById(R.id.tryAgain);

        loadHolidays();
        loadAd();
    }

    private void loadAd() {
        try {
            AdView adView = findViewById(R.id.adView);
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
                    // The list's current size is copied into a RelativeLayout parameter object, so
                    // only the bottom margin changes. dpToPx scales the 52 dp to pixels for the
                    // screen density.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holidayList.getLayoutParams());
                    // The margin is applied only after an ad has loaded, so no empty gap is left
                    // when no ad arrives.
                    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(52, getBaseContext()));
                    holidayList.setLayoutParams(layoutParams);
                    adView.setVisibility(View.VISIBLE);
                    AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Ads", "Loaded", "Ad Loaded");
                }
            });
        } catch (Exception e) {
            // Ad errors are printed and not rethrown, so the list still shows.
            e.printStackTrace();
        }
    }

    public void loadHolidays() {
        // The title is set inside loadHolidays, so calling this method again also resets the
        // action bar.
        AppUtils.setupActionBar(getString(R.string.holidays), null, getSupportActionBar(), true);
        holidays = NationalHoliday.getAll(this);
        holidayAdapter = new HolidayAdapter(this, holidays);
        holidayList.setAdapter(holidayAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
