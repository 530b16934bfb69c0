/*
 * Shows one league's fixtures in two tabs, schedule at position 0 and standings at any other
 * position. The pages come from LeagueTabsAdapter for the league key passed in the "league" extra.
 * The screen logs its own screen-view event that carries the key, logs a league_tab_selected event
 * whenever a page is selected, and requests a banner ad. The action-bar title is looked up in
 * LeagueRepository's cached leagues by key.
 */
package com.evlerex.cal.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.LeagueRepository;
import com.evlerex.cal.models.League;

import app.adapter.LeagueTabsAdapter;

import java.util.List;

public class LeagueFixturesActivity extends BaseActivity {

    /**
     * This holds the key as received from the intent. It may be null, and it is passed unchanged
     * to the adapter, the analytics events and the title lookup.
     */
    public String leagueKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(getBaseContext());
        setContentView(R.layout.activity_league_tabs);

        leagueKey = getIntent().getStringExtra("league");
        // This event comes in addition to the one BaseActivity.onResume logs, because this class
        // keeps screen tracking enabled. The screen view is therefore logged twice, and only this
        // event carries the league key.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "League Fixtures");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LeagueFixturesActivity");
        params.putString("league", leagueKey);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        AppUtils.setupActionBar(getLeagueTitle(leagueKey), null, getSupportActionBar(), true);

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        AdView adView = findViewById(R.id.adView);

        viewPager.setAdapter(new LeagueTabsAdapter(this, leagueKey));
        // Swiping between pages is disabled, so the page changes only through the tabs.
        viewPager.setUserInputEnabled(false);

        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    if (position == 0) {
                        tab.setText(getString(R.string.schedule));
                    } else {
                        tab.setText(getString(R.string.standings));
                    }
                }).attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Bundle tabParams = new Bundle();
                tabParams.putString("league", leagueKey);
                // The position is mapped to the same names as the tab labels: 0 is schedule, and
                // anything else is standings.
                tabParams.putString("tab", position == 0 ? "schedule" : "standings");
                mFirebaseAnalytics.logEvent("league_tab_selected", tabParams);
            }
        });

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final String getLeagueTitle(String key) {
        // The key is matched ignoring case, so "EPL" finds a league whose key is "epl". A null,
        // empty or unmatched key, or an empty cache, falls through to the epl title.
        if (key != null && !key.isEmpty()) {
            List<League> leagues = LeagueRepository.getCachedLeagues();
            if (leagues != null) {
                for (League league : leagues) {
                    if (key.equalsIgnoreCase(league.getKey())) {
                        return league.getLocalizedTitle(this);
                    }
                }
            }
        }
        return getString(R.string.epl);
    }
}
