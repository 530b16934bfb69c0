/*
 * Collects language, two religious-summary toggles and a theme when the app first runs, in a
 * bottom sheet, and stores them in the default shared preferences. onCreateView binds the views,
 * checks the saved language and theme, and wires the language group so each change switches the
 * locale at once, reloads the labels and shows or hides the translation notice. Continue saves
 * every choice plus a first-run flag, reapplies the locale and night mode, notifies the listener
 * and closes the sheet. The listener reaches the sheet only through newInstance, and
 * setCancelable(false) keeps back presses and outside taps from closing it.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.joanzapata.iconify.IconDrawable;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.CalendarIcon;
import com.evlerex.cal.helpers.AppUtils;

public class FirstRunSetupDialog extends BottomSheetDialogFragment {

    /**
     * Called once from the Continue handler, after the settings have been written and before the
     * sheet dismisses itself.
     */
    public interface OnSetupFinishedListener {
        void onSetupFinished();
    }

    public RadioGroup languageGroup;
    public RadioButton englishRadio, amharicRadio, oromoRadio, tigrinyaRadio;
    public SwitchCompat orthodoxSwitch, islamicSwitch;
    public Spinner themeSpinner;
    public MaterialButton continueButton;
    public TextView translationNotice;
    public TextView titleText, subtitleText, selectLanguageText, 
                   religiousFeaturesText, religiousFeaturesSubtitle, 
                   themeLabel;
    public OnSetupFinishedListener listener;

    /**
     * Sets the listener straight on the new instance; no arguments bundle is created, so nothing
     * here survives recreation.
     */
    public static FirstRunSetupDialog newInstance(OnSetupFinishedListener listener) {
        FirstRunSetupDialog dialog = new FirstRunSetupDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost the listener,
        // which lives only in a field, so it is closed; the host's onCreate shows a fresh one.
        if (listener == null) dismiss();
    }

    /**
     * The dialog that the base class creates takes this style, giving it the bottom sheet theme.
     */
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_first_run_setup, container, false);

        languageGroup = view.findViewById(R.id.language_radio_group);
        englishRadio = view.findViewById(R.id.radio_english);
        amharicRadio = view.findViewById(R.id.radio_amharic);
        oromoRadio = view.findViewById(R.id.radio_oromo);
        tigrinyaRadio = view.findViewById(R.id.radio_tigrinya);
        orthodoxSwitch = view.findViewById(R.id.switch_orthodox);
        islamicSwitch = view.findViewById(R.id.switch_islamic);
        themeSpinner = view.findViewById(R.id.theme_spinner);
        continueButton = view.findViewById(R.id.btn_continue);
        translationNotice = view.findViewById(R.id.translation_notice);

        // Initialize TextViews for localization
        titleText = view.findViewById(R.id.title_text);
        subtitleText = view.findViewById(R.id.subtitle_text);
        selectLanguageText = view.findViewById(R.id.select_language_text);
        religiousFeaturesText = view.findViewById(R.id.religious_features_text);
        religiousFeaturesSubtitle = view.findViewById(R.id.religious_features_subtitle);
        themeLabel = view.findViewById(R.id.theme_text);

        // Set icons for switches
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        int iconColor = getResources().getColor(R.color.icon_color, null);
        IconDrawable crossIcon = new IconDrawable(getActivity(), CalendarIcon.icon_cross)
                .color(iconColor)
                .sizePx(iconSize);
        IconDrawable islamIcon = new IconDrawable(getActivity(), CalendarIcon.icon_islam)
                .color(iconColor)
                .sizePx(iconSize);
        
        // The icon goes in the start slot of each switch, with 8 dp between icon and label,
        // converted the same way as the icon size.
        orthodoxSwitch.setCompoundDrawablesWithIntrinsicBounds(crossIcon, null, null, null);
        orthodoxSwitch.setCompoundDrawablePadding((int) (8 * getResources().getDisplayMetrics().density));
        
        islamicSwitch.setCompoundDrawablesWithIntrinsicBounds(islamIcon, null, null, null);
        islamicSwitch.setCompoundDrawablePadding((int) (8 * getResources().getDisplayMetrics().density));

        // Restore existing selections
        restoreLanguageSelection();
        restoreThemeSelection();

        // Update translation notice based on current language
        updateTranslationNotice();

        // Handle language change
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id not matched below, Amharic included, falls back to "am"; saveSettings repeats
            // this mapping and the two must stay in step.
            String newLang = "am";
            if (checkedId == R.id.radio_english) newLang = "en";
            else if (checkedId == R.id.radio_oromo) newLang = "om";
            else if (checkedId == R.id.radio_tigrinya) newLang = "ti";
            
            // The locale is switched before localizeViews, so every label is read under the new
            // language; picking Oromo sets "om", then reloads the texts and shows the notice.
            applyLocale(newLang);
            localizeViews();
            updateTranslationNotice();
        });

        // Settings are saved before the listener runs, so the host reads the new preferences; the
        // null check covers a sheet built without newInstance.
        continueButton.setOnClickListener(v -> {
            saveSettings();
            if (listener != null) listener.onSetupFinished();
            dismiss();
        });

        // With back and outside taps blocked, the sheet closes only through Continue or the
        // dismiss in onCreate.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the container inside a Material bottom sheet dialog that
            // carries the behavior; it is expanded and the collapsed state is skipped, so the
            // sheet opens at full height.
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    /**
     * Called here from the language listener after applyLocale; setText with a resource id
     * resolves against the updated configuration, so each label comes out in the new language. It
     * returns early once the fragment is detached.
     */
    public final void localizeViews() {
        if (getContext() == null) return;
        
        // Update all text views with localized strings
        titleText.setText(R.string.welcome_title);
        subtitleText.setText(R.string.welcome_subtitle);
        selectLanguageText.setText(R.string.select_language);
        religiousFeaturesText.setText(R.string.religious_features);
        religiousFeaturesSubtitle.setText(R.string.religious_features_subtitle);
        themeLabel.setText(R.string.theme);
        
        // Update switch texts
        orthodoxSwitch.setText(R.string.show_orthodox_summary);
        islamicSwitch.setText(R.string.show_islamic_summary);
        
        // Update button text
        continueButton.setText(R.string.continue_button);
        
        // Update translation notice
        translationNotice.setText(R.string.translation_disclaimer_short);
        
        // Setup theme spinner with localized options
        String[] themeOptions = getResources().getStringArray(R.array.theme_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, themeOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // Remember current selection
        int currentPosition = themeSpinner.getSelectedItemPosition();
        themeSpinner.setAdapter(adapter);
        themeSpinner.setSelection(currentPosition);
    }

    /**
     * Uses the checked id rather than a parameter, so it serves both the first setup and the
     * change listener; GONE means the notice takes no space for English or Amharic.
     */
    public final void updateTranslationNotice() {
        boolean showNotice = false;
        int checkedId = languageGroup.getCheckedRadioButtonId();
        
        // Show translation notice for Tigrinya or Oromo
        if (checkedId == R.id.radio_tigrinya || checkedId == R.id.radio_oromo) {
            showNotice = true;
        }
        
        translationNotice.setVisibility(showNotice ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a context Amharic is checked, the same as the default for an unknown code, so this
     * path still leaves a radio checked.
     */
    public final void restoreLanguageSelection() {
        if (getContext() == null) {
            amharicRadio.setChecked(true);
            return;
        }
        
        String currentLang = AppUtils.getLanguage(getContext());
        
        switch (currentLang) {
            case "en":
                englishRadio.setChecked(true);
                break;
            case "am":
                amharicRadio.setChecked(true);
                break;
            case "om":
                oromoRadio.setChecked(true);
                break;
            case "ti":
                tigrinyaRadio.setChecked(true);
                break;
            default:
                amharicRadio.setChecked(true);
                break;
        }
    }

    /**
     * Looks up the saved theme_pref, default "system", in theme_values and selects that index; if
     * nothing matches, the spinner keeps its current selection.
     */
    public final void restoreThemeSelection() {
        if (getContext() == null) return;
        
        android.content.SharedPreferences prefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        String currentTheme = prefs.getString("theme_pref", "system");
        
        String[] themeValues = getResources().getStringArray(R.array.theme_values);
        for (int i = 0; i < themeValues.length; i++) {
            if (themeValues[i].equals(currentTheme)) {
                themeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sets the JVM default locale and pushes the changed configuration into this context's
     * resources, so later string lookups use the new language; langpref is written at once, so the
     * choice is kept even if Continue is never pressed.
     */
    public final void applyLocale(String lang) {
        if (getContext() == null) return;
        
        java.util.Locale locale = new java.util.Locale(lang);
        java.util.Locale.setDefault(locale);
        android.content.res.Resources resources = getContext().getResources();
        android.content.res.Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        
        // Save to preferences immediately
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putString("langpref", lang)
                .apply();
    }

    /**
     * Writes every choice in one editor and applies it, then calls applyLocale, which writes
     * langpref a second time, and asks AppUtils to apply night mode.
     */
    public final void saveSettings() {
        if (getContext() == null) return;
        
        android.content.SharedPreferences prefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        android.content.SharedPreferences.Editor editor = prefs.edit();

        String lang = "am";
        int checkedId = languageGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_english) lang = "en";
        else if (checkedId == R.id.radio_oromo) lang = "om";
        else if (checkedId == R.id.radio_tigrinya) lang = "ti";

        editor.putString("langpref", lang);
        editor.putBoolean("show_orthodox", orthodoxSwitch.isChecked());
        editor.putBoolean("show_islamic", islamicSwitch.isChecked());

        String[] themeValues = getResources().getStringArray(R.array.theme_values);
        // The spinner position indexes theme_values directly, so theme_options and theme_values
        // must have the same order and length; position 2 stores theme_values[2].
        String selectedTheme = themeValues[themeSpinner.getSelectedItemPosition()];
        editor.putString("theme_pref", selectedTheme);

        // Marks setup as done in the same write as the choices it records.
        editor.putBoolean("first_run_complete", true);
        
        editor.apply();
        
        // Ensure locale is applied
        applyLocale(lang);
        
        // Apply night mode immediately
        AppUtils.applyNightMode(getContext());
    }
}
