/*
 * Supplies the setup every screen here inherits. Before any view is inflated, the base context is
 * rebuilt with the language stored under the "langpref" preference, which defaults to "am", and is
 * then wrapped for ViewPump. On each resume, a screen-view analytics event is logged under the
 * runtime class name. The analytics instance is created in onCreate, which the lifecycle always
 * runs before onResume.
 */
package com.evlerex.cal.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    public FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is localized before it is wrapped, so that ViewPump inflates views against
        // resources already resolved for the chosen language.
        Context ctx = createLocalizedContext(newBase);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(ctx));
    }

    public final Context createLocalizedContext(Context base) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = prefs.getString("langpref", "am");

        Locale locale = new Locale(lang);
        // This changes the process-wide default locale, so later String.format and date formatting
        // in any screen follow the stored language too.
        Locale.setDefault(locale);

        Resources res = base.getResources();
        // The configuration is copied so that the base context's own configuration object is not
        // mutated.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        return base.createConfigurationContext(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A subclass that overrides isScreenTrackingEnabled to return false skips this event.
        if (isScreenTrackingEnabled()) {
            // For example, DateConverter logs "DateConverter" as the name and
            // "com.evlerex.cal.activities.DateConverter" as the class.
            String screenName = getClass().getSimpleName();
            String screenClass = getClass().getName();

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    public boolean isScreenTrackingEnabled() {
        return true;
    }
}
