package com.evlerex.cal.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlerex.cal.models.CalendarEvent;
import com.joanzapata.iconify.Iconify;
import com.orm.SugarApp;

/**
 * Extends SugarApp so the Sugar ORM is set up with the application. The static analytics handle
 * below is only valid once onCreate has run.
 */
public class CalendarApp extends SugarApp implements Configuration.Provider {

    /**
     * Null until onCreate assigns it, so any code that reads it earlier gets a
     * NullPointerException.
     */
    public static FirebaseAnalytics analytics;

    /**
     * The older day screen's holidays, read from the assets when that screen opens:
     * Easter-related days of given years (easter.json), Islamic holidays by Hijri month and day
     * (islamic_holidays.json) and fixed holidays by Ethiopian month and day (holidays.json).
     */
    public static CalendarEvent[] staticHolidays = new CalendarEvent[0];
    public static CalendarEvent[] islamicHolidays = new CalendarEvent[0];
    public static CalendarEvent[] annualHolidays = new CalendarEvent[0];

    // Device info (retrieved once)
    public static String manufacturer = Build.MANUFACTURER.toLowerCase();
    public static String model = Build.MODEL.toLowerCase();
    public static String brand = Build.BRAND.toLowerCase();
    public static String product = Build.PRODUCT.toLowerCase();

    /**
     * Falls back to "unknown" when the package lookup fails, so the app_version property and
     * parameter are never null from here.
     */
    public final String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * Runs on a background thread started from onCreate. Only calendar_type, language, theme and
     * app_version become default event parameters. number_type, android_version and
     * device_manufacturer stay user properties only.
     */
    public final void sendUserProperties() {
        // Get settings
        String calendarType = AppUtils.getCalendarType(this);
        String language = AppUtils.getLanguage(this);
        String numberType = AppUtils.getNumberType(this);
        String theme = AppUtils.getThemePreference(this);

        // Get app version
        String appVersion = getAppVersion();

        // Set user properties (persistent across all events)
        analytics.setUserProperty("calendar_type", calendarType);
        analytics.setUserProperty("language", language);
        analytics.setUserProperty("number_type", numberType);
        analytics.setUserProperty("theme", theme);
        analytics.setUserProperty("app_version", appVersion);
        analytics.setUserProperty("android_version", String.valueOf(Build.VERSION.SDK_INT));

        // Device manufacturer
        analytics.setUserProperty("device_manufacturer", manufacturer);

        // Set as GLOBAL parameters (included in EVERY event automatically)
        Bundle defaultParams = new Bundle();
        defaultParams.putString("calendar_type", calendarType);
        defaultParams.putString("language", language);
        defaultParams.putString("theme", theme);
        defaultParams.putString("app_version", appVersion);
        analytics.setDefaultEventParameters(defaultParams);
    }

    /** WorkManager starts on first use with its defaults (library manifests are not merged). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.applyNightMode(this);

        Iconify.with(new CalendarIconFont());
        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        // Started only after analytics is assigned, so sendUserProperties never reads a null
        // instance.
        new Thread(this::sendUserProperties).start();
    }

}
