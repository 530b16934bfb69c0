/*
 * Static helpers that read the user's settings from the default shared preferences and apply them
 * to the app: night mode, locale, and analytics user properties. Each preference getter returns a
 * fixed default when the context or preferences are missing. applyNightMode, applyLocale and
 * setAnalyticsUserProperties all read through those getters, so changing a default affects all
 * three. The remaining helpers cover connectivity, dp conversion and action bar setup. The last is
 * a delayed banner ad load whose listener logs ad events and re-applies the locale once an ad
 * arrives.
 */
package com.evlerex.cal.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * Holds only static members; being abstract, it is never instantiated directly.
 */
public abstract class AppUtils {
    public static void applyNightMode(Context context) {
        String themePref = getThemePreference(context);
        // Any value other than "light" or "dark" follows the system setting, including the
        // "system" default returned when no preference is stored.
        switch (themePref) {
            case "light":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "dark":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "system":
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
// Checks if there is an active network connection.
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        return netInfo != null && netInfo.isConnected();
    }
    public static int dpToPx(int dp, Context context) {
        // Scales by the screen density and truncates toward zero; for example, 10 dp at a density
        // of 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                context.getResources().getDisplayMetrics());
    }

    public static String getCalendarType(Context context) {
        // This getter and the three below return the same default for a null context, a null
        // preferences object or a missing key.
        if (context == null) return "et";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) return "et";
        return prefs.getString("caltype", "et");
    }

    public static String getLanguage(Context context) {
        if (context == null) return "am";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) return "am";
        return prefs.getString("langpref", "am");
    }

    public static String getNumberType(Context context) {
        if (context == null) return "en";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) return "en";
        return prefs.getString("numtype", "en");
    }

    public static String getThemePreference(Context context) {
        if (context == null) return "system";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) return "system";
        return prefs.getString("theme_pref", "system");
    }

    public static void applyLocale(Context context) {
        if (context == null) return;
        String lang = getLanguage(context);
        // An empty stored language leaves both the default locale and the resources untouched.
        if (lang.isEmpty()) return;
        Locale locale = new Locale(lang);
        // Sets the process-wide default locale as well as the resource configuration below, so
        // formatting done through Locale.getDefault() follows the same language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void logAnalyticsEvent(FirebaseAnalytics analytics, String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        // The category doubles as the event name, so logAnalyticsEvent(a, "Ads", "Click", "Ad
        // Clicked") logs an event named "Ads" whose bundle also carries category, action and
        // label.
        analytics.logEvent(category, bundle);
    }

    public static void setupActionBar(String title, String subtitle, ActionBar actionBar, boolean enableUp) {
        actionBar.setTitle(title);
        // A null subtitle or a false enableUp leaves the action bar's current subtitle or up
        // button as it was, rather than clearing it.
        if (subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
        if (enableUp) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void loadAdWithDelay(AdView adView, Context context,  Runnable onAdLoaded) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread. The request is made 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Re-applies the stored locale once the ad has loaded, then logs the
                            // load.
                            applyLocale(context);
                            logAnalyticsEvent(CalendarApp.analytics, "Ads", "Loaded", "Ad Loaded");
                            // Run the callback after ad loads
                            if (onAdLoaded != null) {
                                // Posting through the ad view runs the callback later on the UI
                                // thread rather than inside the listener call.
                                adView.post(onAdLoaded);
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            logAnalyticsEvent(CalendarApp.analytics, "Ads", "Click", "Ad Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            logAnalyticsEvent(CalendarApp.analytics, "Ads", "Close", "Ad Closed");
                        }
                    });
                } catch (Exception e) {
                    // An exception while building the request or attaching the listener is only
                    // printed, so the callback does not run in that case.
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
    /**
     * Reads the four preferences once and sends them as user properties. All except the number
     * type also become default parameters added to every later event. Call this again after a
     * preference changes to refresh both.
     */
    public static void setAnalyticsUserProperties(Context context, FirebaseAnalytics analytics) {
        // Ensure context and analytics are not null
        if (context == null || analytics == null) return;

        // Get app-specific values from preferences
        String calendarType = getCalendarType(context);
        String language = getLanguage(context);
        String numberType = getNumberType(context);
        String theme = getThemePreference(context);

        // Set user properties for analytics
        analytics.setUserProperty("calendar_type", calendarType);
        analytics.setUserProperty("language", language);
        analytics.setUserProperty("number_type", numberType);
        analytics.setUserProperty("theme", theme);

        // Attach these values to all events
        Bundle defaultEventParams = new Bundle();
        defaultEventParams.putString("calendar_type", calendarType);
        defaultEventParams.putString("language", language);
        defaultEventParams.putString("theme", theme);

        analytics.setDefaultEventParameters(defaultEventParams);
    }
}
