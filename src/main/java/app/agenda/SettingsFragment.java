/*
 * Builds the settings screen from R.xml.settings. Each of its four list and two switch preferences
 * gets an icon; the lists also get a localized cancel button and a summary showing the current
 * choice. Each change listener logs an analytics event and returns true so the new value is
 * stored. A language change applies the locale to the running resources, retranslates titles and
 * the action bar and updates the summary, after a confirmation dialog for "ti" and "om". A theme
 * change sets the night mode and recreates the activity, and calendar and number type changes only
 * refresh their summary.
 */
package app.agenda;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.IconDrawable;
import com.evlerex.cal.R;
import com.evlerex.cal.activities.Settings;
import com.evlerex.cal.helpers.CalendarIcon;
import com.evlerex.cal.helpers.AppUtils;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Obtained in onCreatePreferences; every listener and applyNightMode use it, so none of them
     * may run before that.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    // Applies a night mode preference value ("system", "light", "dark") to the
    // AppCompatDelegate and recreates the activity.
    public final void applyNightMode(String preferenceValue) {
        int mode;
        // Any string other than "light" or "dark" falls to following the system setting; the value
        // must not be null, since switching on a null String throws.
        switch (preferenceValue) {
            case "light":
                mode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case "dark":
                mode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            case "system":
            default:
                mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
        AppUtils.setAnalyticsUserProperties(getContext(), mFirebaseAnalytics);
        // Recreating rebuilds this fragment under the new mode, so code placed after this call
        // should not rely on this instance.
        requireActivity().recreate();
    }

    // Updates the titles of ListPreferences/SwitchPreferences and the negative button text.
    public final void updatePreferenceTitles() {
        // Returns when detached, since getString and findPreference need an attached fragment.
        if (getContext() == null) return;

        // Update titles with translated resources
        ListPreference langPref = (ListPreference) findPreference("langpref");
        // Titles are set from resource ids on each call, so after setAppLocale they resolve in the
        // new language. Every key is null-checked, so a preference absent from the screen is
        // skipped.
        if (langPref != null) {
            langPref.setTitle(R.string.language);
            langPref.setNegativeButtonText(getString(R.string.cancel));
        }

        ListPreference themePref = (ListPreference) findPreference("theme_pref");
        if (themePref != null) {
            themePref.setTitle(R.string.theme);
            themePref.setNegativeButtonText(getString(R.string.cancel));
        }

        ListPreference calTypePref = (ListPreference) findPreference("caltype");
        if (calTypePref != null) {
            calTypePref.setTitle(R.string.calendar);
            calTypePref.setNegativeButtonText(getString(R.string.cancel));
        }

        ListPreference numTypePref = (ListPreference) findPreference("numtype");
        if (numTypePref != null) {
            numTypePref.setTitle(R.string.number_type);
            numTypePref.setNegativeButtonText(getString(R.string.cancel));
        }

        SwitchPreference showOrthodoxPref = (SwitchPreference) findPreference("show_orthodox");
        if (showOrthodoxPref != null) {
            showOrthodoxPref.setTitle(R.string.orthodox_holidays);
            showOrthodoxPref.setSummary(R.string.show_orthodox_summary);
        }

        SwitchPreference showIslamicPref = (SwitchPreference) findPreference("show_islamic");
        if (showIslamicPref != null) {
            showIslamicPref.setTitle(R.string.show_islamic);
            showIslamicPref.setSummary(R.string.show_islamic_summary);
        }
    }

    // Shows a translation disclaimer and applies the selected language once it is confirmed.
    public final void showTranslationDisclaimer(final String newValue, final Preference preference) {
        // The caller's onPreferenceChange has already returned true, so the new language is stored
        // at once; the dialog only delays applying it to the running resources and UI.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.translation_disclaimer_title)
                .setMessage(R.string.translation_disclaimer_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Cancelling is turned off below, so OK is the only way out and the locale is
                    // applied whenever this dialog opens.
                    dialog.dismiss();
                    // Apply locale and update UI
                    setAppLocale(newValue);
                    updatePreferenceTitles();
                    updateActionBarTitle();
                    // newValue must be one of the list's entry values, because its index from
                    // findIndexOfValue picks the label shown as summary.
                    ListPreference langPrefInner = (ListPreference) preference;
                    preference.setSummary(
                            langPrefInner.getEntries()[langPrefInner.findIndexOfValue(newValue)]
                    );
                })
                .setCancelable(false)
                .show();
    }

    // Updates the title of the parent activity's ActionBar to the localized resource string.
    public final void updateActionBarTitle() {
        // The cast requires the host activity to be Settings; its action bar is retitled only when
        // it has one.
        if (getActivity() != null && ((Settings) getActivity()).getSupportActionBar() != null) {
            ((Settings) getActivity()).getSupportActionBar().setTitle(R.string.settings);
        }
    }

    // Set application locale and refresh resources
    public final void setAppLocale(String languageCode) {
        if (getContext() == null) return;

        // Locale.setDefault changes the default for the whole process, not just this screen.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        // Get resources from context
        Resources res = getContext().getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);

        // Update context resources
        res.updateConfiguration(config, res.getDisplayMetrics());

        // Also update configuration for activity context
        Resources actResources = getActivity().getResources();
        // The activity's resources are updated as well as the context's, so strings resolved
        // through either afterwards use the new locale.
        Configuration actConfig = actResources.getConfiguration();
        actConfig.setLocale(locale);
        actResources.updateConfiguration(actConfig, actResources.getDisplayMetrics());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Loaded first because every findPreference below needs it. These lookups are used without
        // a null check, so the XML must define all six keys.
        addPreferencesFromResource(R.xml.settings);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Language preference
        final ListPreference langPref = (ListPreference) findPreference("langpref");
        langPref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_language)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        langPref.setNegativeButtonText(getString(R.string.cancel));
        // getEntry is the label of the stored value, so the summary shows the current choice when
        // the screen opens.
        langPref.setSummary(langPref.getEntry());
        langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newLang = newValue.toString();
                Bundle params = new Bundle();
                params.putString("language", newLang);
                mFirebaseAnalytics.logEvent("language_changed", params);

                // If language is Tigrinya or Oromo, show disclaimer before applying
                if ("ti".equals(newLang) || "om".equals(newLang)) {
                    // Choosing "om" logs the event, opens the disclaimer and returns true; any
                    // other code is applied at once in the else branch.
                    showTranslationDisclaimer(newLang, preference);
                } else {
                    setAppLocale(newLang);
                    updatePreferenceTitles();
                    updateActionBarTitle();
                    ListPreference langPrefInner = (ListPreference) preference;
                    preference.setSummary(
                            langPrefInner.getEntries()[langPrefInner.findIndexOfValue(newLang)]
                    );
                }
                // Returning true lets the preference store the new value; false would keep the old
                // one.
                return true;
            }
        });

        // Theme preference (System / Light / Dark)
        ListPreference themePref = (ListPreference) findPreference("theme_pref");
        themePref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_settings)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        themePref.setNegativeButtonText(getString(R.string.cancel));
        themePref.setSummary(themePref.getEntry());
        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newTheme = newValue.toString();
                Bundle params = new Bundle();
                params.putString("theme", newTheme);
                // Logged before applyNightMode, because that call recreates the activity.
                mFirebaseAnalytics.logEvent("theme_changed", params);
                applyNightMode(newTheme);
                return true;
            }
        });

        // Calendar type preference
        final ListPreference calTypePref = (ListPreference) findPreference("caltype");
        calTypePref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_agenda)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        calTypePref.setNegativeButtonText(getString(R.string.cancel));
        calTypePref.setSummary(calTypePref.getEntry());
        calTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Bundle params = new Bundle();
                params.putString("calendar_type", newValue.toString());
                mFirebaseAnalytics.logEvent("calendar_type_changed", params);
                // These lists only record and show the choice here; the summary is set by hand
                // because it was fixed from getEntry when the screen opened.
                ListPreference calPref = (ListPreference) preference;
                preference.setSummary(
                        calPref.getEntries()[calPref.findIndexOfValue(newValue.toString())]
                );
                return true;
            }
        });

        // Number type preference
        final ListPreference numTypePref = (ListPreference) findPreference("numtype");
        numTypePref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_numbers)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        numTypePref.setNegativeButtonText(getString(R.string.cancel));
        numTypePref.setSummary(numTypePref.getEntry());
        numTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Bundle params = new Bundle();
                params.putString("number_type", newValue.toString());
                mFirebaseAnalytics.logEvent("number_type_changed", params);
                ListPreference numPref = (ListPreference) preference;
                preference.setSummary(
                        numPref.getEntries()[numPref.findIndexOfValue(newValue.toString())]
                );
                return true;
            }
        });

        // Orthodox holidays toggle
        SwitchPreference showOrthodoxPref = (SwitchPreference) findPreference("show_orthodox");
        showOrthodoxPref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_cross)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        showOrthodoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Bundle params = new Bundle();
                // A SwitchPreference reports its new state as a Boolean, hence the cast.
                params.putBoolean("enabled", (Boolean) newValue);
                mFirebaseAnalytics.logEvent("orthodox_holidays_toggled", params);
                return true;
            }
        });

        // Islamic Holidays toggle
        SwitchPreference showIslamicPref = (SwitchPreference) findPreference("show_islamic");
        showIslamicPref.setIcon(new IconDrawable(getActivity(), CalendarIcon.icon_islam)
                .colorRes(R.color.icon_color)
                .actionBarSize()
        );
        showIslamicPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Bundle params = new Bundle();
                params.putBoolean("enabled", (Boolean) newValue);
                mFirebaseAnalytics.logEvent("islamic_holidays_toggled", params);
                // Returning true lets the switch store its new state.
                return true;
            }
        });
    }
}
