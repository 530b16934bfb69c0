/*
 * Runs the main calendar screen: a six-page tabbed pager with a calendar page and an agenda page,
 * a side drawer, a consent-gated ad banner, and handling for launch intents that carry a date, an
 * event reminder or a push message. Day markers are kept in eventsByDate. loadEvents fills it from
 * HolidayCalculator, stored CalendarEvent rows and the Orthodox saints cache, using keys in
 * whichever chronology the preference selects, and the calendar fragment then receives the map.
 * onCreate must set prefs and analytics before setupPager, and setupPager must run before
 * setupCalendarListener. onResume reloads markers when eventsChanged is set, starts ads once
 * consent allows, and shows any queued push message after a one-second delay.
 */
package com.evlerex.cal.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarApp;
import com.evlerex.cal.helpers.ChronoDateUtils;
import com.evlerex.cal.helpers.DayCellCallback;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.DrawerItem;
import com.evlerex.cal.models.OrthodoxHoliday;
import com.evlerex.cal.models.OrthodoxHolidayCache;
import com.evlerex.cal.notification.AlarmReceiver;
import com.orm.SugarRecord;

import calendar.HolidayCalculator;

import app.calendar.EthiopianDate;
import app.calendar.GregorianDate;
import app.calendar.Holiday;
import app.calendar.HolidayKind;

import app.adapter.DrawerAdapter;
import app.adapter.MainPagerAdapter2;

import app.dialogs.EventDetailDialog;
import app.dialogs.EventEditorDialog;
import app.dialogs.FirstRunSetupDialog;

import app.agenda.CalendarFragment;
import app.agenda.AgendaFragment;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.IsoChronology;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import notifications.NotificationExtras;

import org.threeten.extra.chrono.EthiopicChronology;
import org.threeten.extra.chrono.EthiopicDate;

import s1.a_2;

/**
 * The displayed month and year are static, so every instance of this activity in the process
 * shares them. eventsChanged is public and static so that a save can ask the next onResume to
 * rebuild the markers.
 */
public class MainActivity extends BaseActivity {

    /**
     * Holds the six pages, whose titles and analytics names are assigned by position in
     * setupPager. It also provides the post queue for the delayed deep-link actions and the
     * delayed notification dialog.
     */
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    /**
     * Must be assigned before setupPager, because the page-change callback logs through it and the
     * FAB click handler uses it too.
     */
    private FirebaseAnalytics analytics;

    private ListView drawerList;

    
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    private CalendarFragment calendarFragment;
    private AgendaFragment agendaFragment;
    /**
     * Package-private static accessor used by EventActionListener. It returns null until
     * setupPager has created the fragment.
     */
    static AgendaFragment getAgendaFragment(MainActivity mainActivity) {
        return mainActivity.agendaFragment;
    }
    
    // Whether or not the user has requested to use the Gregorian Calendar.
    private boolean isGregorian = false;
    /**
     * Assigned in setupPager from the calendar-type preference. goToToday,
     * updateTodayMenuVisibility, getEventDate and showAddEventDialog all take "today" from it, so
     * it must be set before any of them runs.
     */
    private Chronology chronology;
    
    /**
     * Month and year of the page on screen, in the active chronology's numbering: 1 to 13 for
     * months in Ethiopian mode and 1 to 12 in Gregorian mode. setupPager sets them to today, and
     * onPageChanged updates them.
     */
    private static int selectedMonth;
    private static int selectedYear;
    
    private SharedPreferences prefs;
    /**
     * The four notification fields queue a push message between handleIntentData, which fills
     * them, and the delayed dialog in onResume, which shows and then clears them.
     */
    private String notificationType;
    private String notificationTitle;
    private String notificationMessage;
    private String notificationUrl;
    
    /**
     * Set to true only after the delayed dialog has been shown. onNewIntent resets it only when
     * the new intent carries notification data, so an unrelated intent cannot replay an old
     * message.
     */
    private boolean notificationHandled = false; // NOTIFICATION FLAG - prevents duplicate handling

    /**
     * Set to true after a save in showAddEventDialog, which makes onResume call reloadEvents. Only
     * onDayLongPressed clears it.
     */
    public static boolean eventsChanged = false;
    private android.view.View fabAddEvent;

    /**
     * Maps a day to its marker codes: 1 for public, Muslim or Easter-related holidays, 3 for other
     * Christian religious days, 4 for personal events and 5 for saints' days. Keys must be of the
     * same date class as the calendar fragment's lookups, because a LocalDate never equals an
     * EthiopicDate for the same day.
     */
    private HashMap<ChronoLocalDate, Set<Integer>> eventsByDate;

    /**
     * Stops a repeat onResume from opening a second detail dialog for the same reminder intent.
     * onNewIntent clears it when a new reminder arrives.
     */
    private boolean eventNotificationHandled = false;
    
    // Consent Management (UMP - User Messaging Platform)
    private ConsentInformation consentInformation;
    private AdView adView;
    /**
     * Becomes true inside the MobileAds initialization callback, not at the moment initialize is
     * called.
     */
    private boolean adsInitialized = false; // Track if Mobile Ads SDK has been initialized
    /**
     * Stays null until onCreateOptionsMenu runs, and updateTodayMenuVisibility does nothing while
     * it is null.
     */
    private MenuItem todayMenuItem;

    /**
     * Delegates to a fresh AlarmReceiver instance, passing this activity as the context.
     */
    public void cancelAlarms(CalendarEvent event) {
        new AlarmReceiver().cancelAlarms(this, event);
    }

    /**
     * The preference is read with a default of false, so a fresh install, which has no such key,
     * shows the setup dialog.
     */
    private void checkFirstRun() {
        boolean firstRunComplete = prefs.getBoolean("first_run_complete", false);
        if (!firstRunComplete) {
            showFirstRunSetup();
        }
    }

    /**
     * Nulling notificationType makes the check in onResume fail until handleIntentData stores a
     * new message.
     */
    private void clearNotificationData() {
        notificationType = null;
        notificationTitle = null;
        notificationMessage = null;
        notificationUrl = null;
    }

    /**
     * ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps. When no app can
     * handle it, a short toast appears instead of a crash.
     */
    public void sendSupportEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Calendar Support");
        try {
            startActivity(Intent.createChooser(emailIntent, "Pick e-mail client..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initialize Mobile Ads SDK only after consent is obtained.
     * This saves 200-500ms on startup by deferring initialization.
     */
    private void initAdsIfConsented() {
        // Only initialize once
        if (adsInitialized) {
            // Later calls from onResume end here once the SDK callback has run.
            return;
        }

        // onResume calls this method, and so does the end of the consent form, so consent granted
        // there starts the SDK at once.
        if (consentInformation != null && consentInformation.canRequestAds()) {
            Log.d("MainActivity", "Lazy initializing Mobile Ads SDK (saves 200-500ms on startup)");
            // Initialization is asynchronous. The flag is set and the ad is loaded only when the
            // callback fires.
            MobileAds.initialize(this, initializationStatus -> {
                Log.d("MainActivity", "Mobile Ads SDK initialized: " + initializationStatus);
                adsInitialized = true;

                // Reload ad now that SDK is initialized
                if (adView != null) {
                    // The completion callback lets calendarFragment react once the banner has
                    // loaded; it is null-checked because the fragment may not exist.
                    AppUtils.loadAdWithDelay(adView, getBaseContext(), () -> {
                        if (calendarFragment != null) {
                            calendarFragment.onAdLoaded();
                        }
                    });
                }
            });
        } else {
            Log.d("MainActivity", "Cannot request ads yet - consent not obtained");
        }
    }

    /**
     * Checks three kinds of intent in order: a date deep link, an event reminder and a push
     * message; the first two return as soon as they match. onCreate, onNewIntent and onResume all
     * call it with the current intent, so each branch either strips its extras or relies on a flag
     * to avoid acting twice on the same intent.
     */
    private void handleIntentData(Intent intent) {
        if (intent == null) {
            Log.d("FCM", "extractNotificationData: intent is null");
            return;
        }

        // LOG ALL INTENT EXTRAS
        if (intent.getExtras() != null) {
            Log.d("FCM", "Intent extras: " + intent.getExtras().keySet());
        } else {
            Log.d("FCM", "Intent has no extras");
        }
        
        // Handle Deep Link Date Navigation
        if (intent.hasExtra("date")) {
            // A parse failure is logged and swallowed. The branch still returns at the end, so an
            // intent with a bad "date" extra never reaches the reminder or push checks.
            String dateStr = intent.getStringExtra("date");
            if (dateStr != null) {
                try {
                    // Parse date using centralized utility
                    ChronoLocalDate date = ChronoDateUtils.parseDate(dateStr, null, chronology);
                    boolean openAdd = intent.getBooleanExtra("open_add", false);

                    // Switch to calendar tab
                    if (viewPager != null) {
                        // Jumps straight to the calendar page without a scroll animation.
                        viewPager.setCurrentItem(0, false);
                    }

                    if (openAdd) {
                        // The 300 ms post lets the page switch settle before the add dialog opens
                        // or the calendar scrolls to the date and selects it.
                        viewPager.postDelayed(() -> {
                            showAddEventDialog(null, date);
                        }, 300);
                    } else if (calendarFragment != null) {
                        viewPager.postDelayed(() -> {
                            calendarFragment.scrollToDate(date);
                            calendarFragment.selectDate(date);
                        }, 300);
                    }

                    // Clear extras to avoid re-processing
                    intent.removeExtra("date");
                    // Removing both extras means the onResume call that follows finds no "date"
                    // extra and falls through to the other checks.
                    intent.removeExtra("open_add");
                } catch (Exception e) {
                    Log.e("MainActivity", "Error parsing date from intent", e);
                }
            }
            // Returns even when the extra is present but null.
            return;
        }
        
        // Check if this is an event notification
        if (intent.getBooleanExtra("showEventDialog", false)) {
            if (eventNotificationHandled) {
                Log.d("EventNotification", "Event notification already handled, skipping");
                return;
            }
            
            // An eventId of -1 means the extra is missing. In that case the flag is not set and
            // the extras stay, but the branch still returns.
            long eventId = intent.getLongExtra("eventId", -1);
            if (eventId != -1) {
                Log.d("EventNotification", "Showing event dialog for eventId: " + eventId);
                // The flag is set even if showEventNotification finds no such event and returns
                // without showing anything.
                showEventNotification(eventId);
                eventNotificationHandled = true;
                // Clear extras to avoid re-triggering
                intent.removeExtra("showEventDialog");
                intent.removeExtra("eventId");
            }
            return;
        }
        
        // Check if this is a regular FCM notification
        // Only care about intents that actually carry FCM notification data.
        if (NotificationExtras.hasNotificationData(intent)) {

            // SKIP if already handled (on resume)
            if (notificationHandled) {
                Log.d("FCM", "Notification already handled, skipping");
                return;
            }
            
            // The fields are only stored here. onResume shows the dialog after a delay and then
            // clears them. onNewIntent clears notificationHandled when a new notification arrives.
            notificationType = NotificationExtras.getType(intent);
            notificationTitle = NotificationExtras.getTitle(intent);
            notificationMessage = NotificationExtras.getMessage(intent);
            notificationUrl = NotificationExtras.getUrl(intent);
            
            // Unlike the other branches, this one keeps its extras. Repeat calls are blocked only
            // by notificationHandled, which the delayed dialog in onResume sets.
            Log.d("FCM", "Extracted notification data:");
            Log.d("FCM", "  Type: " + notificationType);
            Log.d("FCM", "  Title: " + notificationTitle);
            Log.d("FCM", "  Message: " + notificationMessage);
            Log.d("FCM", "  URL: " + notificationUrl);

        } else {
            Log.d("FCM", "No notification data in intent");
        }
    }

    /**
     * Chooses the date class from the preference. An "et" setting with a non-zero Ethiopian year
     * builds an EthiopicDate; otherwise a non-zero Gregorian year builds a LocalDate. For example,
     * an event with etYear 0 but a Gregorian year set yields a LocalDate even in Ethiopian mode.
     * Field values that form no valid date throw, are logged, and fall through to today in the
     * active chronology.
     */
    private ChronoLocalDate getEventDate(CalendarEvent event) {
        try {
            boolean preferEthiopian = AppUtils.getCalendarType(this).equals("et");
            if (preferEthiopian && event.getEtYear() != 0) {
                return EthiopicDate.of(
                    event.getEtYear(),
                    event.getEtMonth(),
                    event.getEtDay()
                );
            } else if (event.getGrYear() != 0) {
                return LocalDate.of(
                    event.getGrYear(),
                    event.getGrMonth(),
                    event.getGrDay()
                );
            }
        } catch (Exception e) {
            Log.e("EventNotification", "Error parsing event date", e);
        }
        return chronology.dateNow(); // fallback
    }

    /**
     * Does nothing until setupPager has created the calendar fragment. It scrolls first and then
     * selects, so the selected day is on the visible page.
     */
    private void goToToday() {
        if (calendarFragment == null) return;
        ChronoLocalDate today = chronology.dateNow();
        calendarFragment.scrollToDate(today);
        calendarFragment.selectDate(today);

        Bundle params = new Bundle();
        params.putString("source", "action_bar");
        analytics.logEvent("go_to_today", params);
    }

    /**
     * Creates new fragment instances and a new marker map each time it runs, and resets the
     * displayed month to today. Later callers such as onPageChanged and reloadEvents use the
     * fragments and the map created here.
     */
    private void setupPager() {
        // Only "gr" selects ISO. Any other value, including an unexpected one, uses EthiopicChronology.INSTANCE.
        chronology = AppUtils.getCalendarType(MainActivity.this).equals("gr")
                ? IsoChronology.INSTANCE
                : EthiopicChronology.INSTANCE;

        // Only positions 0 and 2 receive fragments held here, which is why calendar and agenda
        // calls in this activity go through these two fields.
        calendarFragment = new CalendarFragment();
        agendaFragment = new AgendaFragment();
        eventsByDate = new HashMap<java.time.chrono.ChronoLocalDate, Set<Integer>>();

        // In Ethiopian mode this gives an Ethiopic month and year, so selectedMonth can be 13 for
        // the short month.
        ChronoLocalDate now = chronology.dateNow();
        selectedMonth = now.get(ChronoField.MONTH_OF_YEAR);
        selectedYear = now.get(ChronoField.YEAR);

        MainPagerAdapter2 adapter = new MainPagerAdapter2(this);
        adapter.setTab0Fragment(calendarFragment);
        adapter.setTab2Fragment(agendaFragment);
        viewPager.setAdapter(adapter);
        // ViewPager2 keeps up to three pages on each side of the current one alive, so leaving a
        // tab does not destroy its state.
        viewPager.setOffscreenPageLimit(3); // Preserve state for more tabs

        // Titles are set by position. Positions 0 to 5 must match the page order of
        // MainPagerAdapter2.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
            case 0:
                tab.setText(R.string.calendar);
                break;
            case 1:
                tab.setText(R.string.converter);
                break;
            case 2:
                tab.setText(R.string.agenda);
                break;
            case 3:
                tab.setText(R.string.holidays);
                break;
            case 4:
                tab.setText(R.string.news);
                break;
            case 5:
                tab.setText(R.string.football_fixtures);
                break;
            }
        }).attach();

        // Tab change listener: analytics, swipe handling and FAB visibility
        viewPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    // The first onPageSelected comes from the pager showing its initial page, not
                    // from a user switch. firstSelection suppresses tab_switch for that call only,
                    // and previousTab starts as "calendar" to match page 0.
                    private boolean firstSelection = true;
                    private String previousTab = "calendar";

                    @Override
                    public void onPageSelected(int pos) {
                        super.onPageSelected(pos);
                        // Swiping between tabs is off on page 0 and on for every other page, so
                        // leaving the calendar page takes a tab tap.
                        viewPager.setUserInputEnabled(pos != 0);

                        // Analytics: Track screen view when tab changes
                        android.os.Bundle screenNameParams = new android.os.Bundle();
                        String screenName = "";
                        switch (pos) {
                            case 0: screenName = "calendar"; break;
                            case 1: screenName = "converter"; break;
                            case 2: screenName = "agenda"; break;
                            case 3: screenName = "holidays"; break;
                            case 4: screenName = "news"; break;
                            case 5: screenName = "football"; break;
                            default: screenName = ""; break;
                        }
                        screenNameParams.putString("to_tab", screenName);
                        screenNameParams.putString("from_tab", previousTab);

                        if (!firstSelection) {
                            analytics.logEvent("tab_switch", screenNameParams);
                        } else {
                            firstSelection = false;
                        }

                        previousTab = screenName;

                        android.os.Bundle viewParams = new android.os.Bundle();
                        viewParams.putString("screen_name", screenName);
                        viewParams.putString("screen_class", "MainActivity");
                        analytics.logEvent("screen_view", viewParams);

                        // The agenda is refreshed every time its page is selected, so it shows
                        // events saved from other pages.
                        if (pos == 2 && agendaFragment != null) {
                            agendaFragment.refresh();
                        }

                        // The add-event FAB is visible only on the calendar page.
                        if (fabAddEvent != null) {
                            fabAddEvent.setVisibility(pos == 0
                                    ? android.view.View.VISIBLE
                                    : android.view.View.GONE);
                        }
                    }
                });

        // Sets the initial FAB state for the current page in the same way the callback does on
        // later changes. The check matters because fabAddEvent may be null here.
        if (fabAddEvent != null) {
            int currentItem = viewPager.getCurrentItem();
            fabAddEvent.setVisibility(currentItem == 0
                    ? android.view.View.VISIBLE
                    : android.view.View.GONE);
        }
        // Applies the same swipe rule as onPageSelected to whichever page is current when setup
        // finishes.
        int currentItem = viewPager.getCurrentItem();
        viewPager.setUserInputEnabled(currentItem != 0);
    }

    /**
     * Request consent using UMP (User Messaging Platform).
     * Ads are only initialized once consent allows requesting them.
     * Once consent info is updated, this will display a consent form if required.
     * 
     * Optimized: Skips redundant network calls if consent was recently obtained.
     */
    private void requestConsent() {
        // The consent information is stored in the field even on the early-return path, so
        // initAdsIfConsented can check canRequestAds from onResume.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Optimization: Skip expensive consent update if already obtained
        long lastCheck = prefs.getLong("consent_last_check_time", 0);
        // A missing timestamp reads as 0, so on a first launch elapsed is the whole epoch time and
        // an update always happens.
        long elapsed = System.currentTimeMillis() - lastCheck;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
        boolean shouldUpdateConsent = elapsed > 24 * 60 * 60 * 1000L; // 24 hours

        // The network update is skipped only when both hold: a check happened within the last day
        // and ads may already be requested. On this path nothing here starts the ads; onResume's
        // call to initAdsIfConsented does.
        if (!shouldUpdateConsent && consentInformation.canRequestAds()) {
            Log.d("MainActivity", "Consent already obtained and recently checked, skipping update (saves 300-800ms)");
            return;
        }

        Log.d("MainActivity", "Requesting consent info update (needed: " + (shouldUpdateConsent ? "time elapsed" : "first launch") + ")");
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // On success, the check time is saved and the form is shown if needed, and
        // initAdsIfConsented then runs even after a form error. On failure, only a log entry is
        // made and no timestamp is saved, so the next launch tries again.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    Log.d("MainActivity", "Consent info updated successfully");
                    // Update the last check time
                    prefs.edit().putLong("consent_last_check_time", System.currentTimeMillis()).apply();
                    // After consent info is updated, load and show the consent form if required
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            formError -> {
                                if (formError != null) {
                                    Log.w("MainActivity",
                                            "Consent form error: " + formError.getMessage());
                                }
                                initAdsIfConsented();
                            });
                },
                formError -> Log.e("MainActivity",
                        "Consent request failed: " + formError.getMessage()));
    }

    /**
     * Adds markers for the displayed month to eventsByDate without clearing it. Callers clear the
     * map first. Keys are LocalDate in Gregorian mode and EthiopicDate dates otherwise, matching the
     * calendar being shown.
     */
    private void loadEvents() {
        // Check if Amharic language is selected
        boolean isAmharic = "am".equals(getResources().getConfiguration().locale.getLanguage());
        // The language string selects which holiday names HolidayCalculator returns. The keyword
        // checks below look for Latin and Ethiopic-script forms so that either language is
        // recognized.
        String language = isAmharic ? "amharic" : "english";

        // Load Orthodox holidays preference
        boolean showOrthodox = prefs != null && prefs.getBoolean("show_orthodox", false);

        // isGregorian and the chronology chosen in setupPager both test the same preference for
        // "gr", so this branch agrees with the key class the calendar fragment uses.
        if (isGregorian) {
            // Gregorian range
            LocalDate gStart = LocalDate.of(selectedYear, selectedMonth, 1);
            // The last day of the displayed Gregorian month, found through lengthOfMonth, so 28 to
            // 31 days are covered.
            LocalDate gEnd = gStart.withDayOfMonth(gStart.lengthOfMonth());

            // Convert to Ethiopian for boundary check
            EthiopicDate eStart = EthiopicDate.from(gStart);
            EthiopicDate eEnd = EthiopicDate.from(gEnd);

            // Collect holidays for every Ethiopian month from the start month to the end month: one
            // Gregorian month spans parts of two months on the other side, September three
            // (Nehase, Pagume, Meskerem).
            List<Holiday> holidays = new ArrayList<>();
            // Starts on day 1 of the Ethiopic month that contains the first Gregorian day and
            // steps one month at a time until past the last Gregorian day. A month spanning two
            // Ethiopic months therefore runs the loop twice, and the results are cut back to the
            // displayed month below.
            for (EthiopicDate month = eStart.with(ChronoField.DAY_OF_MONTH, 1); !month.isAfter(eEnd);
                    month = month.plus(1, ChronoUnit.MONTHS)) {
                holidays.addAll(HolidayCalculator.listHolidaysInMonth(
                        month.get(ChronoField.YEAR), month.get(ChronoField.MONTH_OF_YEAR), language, null));
            }

            // Filter & map to *Gregorian* dates
            for (Holiday h : holidays) {
                // Check if this is a holiday or Orthodox Christian holiday
                boolean isHoliday = h.getKinds().contains(HolidayKind.PUBLIC);

                // CHRISTIAN days that are not PUBLIC are shown only when the Orthodox preference
                // is on; PUBLIC days are always shown.
                boolean isOrthodoxHoliday = h.getKinds().contains(HolidayKind.CHRISTIAN);

                if (!isHoliday && (!showOrthodox || !isOrthodoxHoliday))
                    continue;

                // Gregorian date of the holiday
                GregorianDate gdate = h.getGregorianDate();
                if (gdate == null)
                    continue;
                // Rejects field values outside the basic ranges before LocalDate.of is called.
                if (gdate.getDay() < 1 || gdate.getDay() > 31
                        || gdate.getMonth() < 1 || gdate.getMonth() > 12
                        || gdate.getYear() < 1)
                    continue;

                // The Ethiopic months fetched above reach into neighbouring Gregorian months, so
                // only holidays inside the displayed month and year are kept.
                if (gdate.getMonth() == selectedMonth && gdate.getYear() == selectedYear) {
                    LocalDate g = LocalDate.of(gdate.getYear(), gdate.getMonth(), gdate.getDay());
                    int markerType;
                    // Muslim holidays get 1. Religious Christian days whose lowercased name holds
                    // one of the Easter or Good Friday keywords also get 1, and other religious
                    // Christian days get 3. Anything else, such as a secular public holiday, gets
                    // 1.
                    if (h.getKinds().contains(HolidayKind.MUSLIM)) {
                        markerType = 1; // Muslim public holidays
                    } else if (h.isReligious() && h.getKinds().contains(HolidayKind.CHRISTIAN)) {
                        String name = h.getName().toLowerCase();

                        // Check if it is easter-related
                        if (name.contains("easter") || name.contains("fasika") || name.contains("good friday")
                                || name.contains("siklet") || name.contains("ፋሲካ") || name.contains("ስቅለት")) {
                            markerType = 1;
                        } else {
                            markerType = 3;
                        }
                    } else {
                        markerType = 1;
                    }

                    // Several holidays on one day share a single set, so each code appears at most
                    // once for that day.
                    Set<Integer> markers = eventsByDate.computeIfAbsent(g, k -> new HashSet<>());
                    markers.add(markerType);

                }
            }

            // user events
            String strMonth = String.valueOf(selectedMonth);
            // The query filters on the month column only, so the year is checked in Java. Stored
            // events from the same month of other years are skipped.
            for (CalendarEvent event : SugarRecord.find(CalendarEvent.class, "gr_month = ?", strMonth)) {
                if (event.getGrYear() == selectedYear) {
                    LocalDate g = LocalDate.of(event.getGrYear(), event.getGrMonth(), event.getGrDay());
                    
                    Set<Integer> markers = eventsByDate.computeIfAbsent(g, k -> new HashSet<>());
                    markers.add(4); // 4 = Personal Event
                }
            }

            // Orthodox holidays
            if (showOrthodox) {
                // The cache may return null, in which case no saints' markers are added.
                Map<String, com.evlerex.cal.models.OrthodoxHoliday> saintsHolidays = com.evlerex.cal.models.OrthodoxHolidayCache
                        .getHolidays(this);
                if (saintsHolidays != null) {
                    // Each Gregorian day is converted to its Ethiopic day and month. A saint
                    // matches when its recurring day equals that day and its month list contains
                    // that month.
                    for (int day = 1; day <= gEnd.getDayOfMonth(); day++) {
                        LocalDate g = LocalDate.of(selectedYear, selectedMonth, day);

                        // Convert Gregorian date to Ethiopian for comparison
                        TemporalAccessor eDate = EthiopicDate.from(g);
                        int etDay = eDate.get(ChronoField.DAY_OF_MONTH);
                        int etMonth = eDate.get(ChronoField.MONTH_OF_YEAR);

                        for (com.evlerex.cal.models.OrthodoxHoliday h : saintsHolidays
                                .values()) {
                            if (h != null) {
                                // Check if Ethiopian date matches and it's in the current
                                // displayed Ethiopian month
                                if (h.getRecuringDate() == etDay && h.getNegs() != null &&
                                        !h.getNegs().isEmpty() && h.getNegs().contains(etMonth)) {
                                    Set<Integer> markers = eventsByDate.computeIfAbsent(g, k -> new HashSet<>());
                                    markers.add(5); // 5 = Orthodox Holiday
                                    // One match is enough, because the day's set already holds 5
                                    // and further matches would add nothing.
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Ethiopian mode
            List<Holiday> holidays = HolidayCalculator.listHolidaysInMonth(selectedYear, selectedMonth, language, null);
            // selectedYear and selectedMonth are in the EthiopicDate calendar here, so they go to the
            // calculator directly.
            for (Holiday h : holidays) {
                // Check if this is a holiday or Orthodox Christian holiday
                boolean isHoliday = h.getKinds().contains(HolidayKind.PUBLIC);

                // The same inclusion rule as the Gregorian branch, applied without a month-span
                // loop because the calculator is asked for exactly the displayed month.
                boolean isOrthodoxHoliday = h.getKinds().contains(HolidayKind.CHRISTIAN);

                // Use them if: it's a holiday OR (Orthodox preference is enabled AND it's an
                // Orthodox holiday)
                if (!isHoliday && (!showOrthodox || !isOrthodoxHoliday)) {
                    continue;
                }

                EthiopianDate ed = h.getEthiopianDate();
                if (ed == null)
                    continue;
                // Upper limits of 30 days and 13 months fit the Ethiopic calendar, where month 13
                // is the short one.
                if (ed.getDay() < 1 || ed.getDay() > 30
                        || ed.getMonth() < 1 || ed.getMonth() > 13
                        || ed.getYear() < 1)
                    continue;

                // The key must be an EthiopicDate date, not a LocalDate, or it will not equal the dates
                // used for lookup.
                EthiopicDate e = EthiopicDate.of(ed.getYear(), ed.getMonth(), ed.getDay());

                int markerType;
                if (h.getKinds().contains(HolidayKind.MUSLIM)) {
                    markerType = 1; // Muslim public holidays
                } else if (h.isReligious() && h.getKinds().contains(HolidayKind.CHRISTIAN)) {
                    String name = h.getName().toLowerCase();

                    // Check if it is easter-related
                    if (name.contains("easter") || name.contains("fasika") || name.contains("good friday")
                            || name.contains("siklet") || name.contains("ፋሲካ") || name.contains("ስቅለት")) {
                        markerType = 1;
                    } else {
                        markerType = 3;
                    }
                } else {
                    markerType = 1;
                }

                // A day with several holidays keeps each marker code once in its set.
                Set<Integer> markers = eventsByDate.computeIfAbsent(e, k -> new HashSet<>());
                markers.add(markerType);

            }

            // user events
            String strMonth = String.valueOf(selectedMonth);
            // As in the Gregorian branch, the query matches the month only and the year is checked
            // here against the displayed Ethiopic year.
            for (CalendarEvent event : SugarRecord.find(CalendarEvent.class, "et_month = ?", strMonth)) {
                if (event.getEtYear() == selectedYear) {
                    EthiopicDate e = EthiopicDate.of(
                            event.getEtYear(),
                            event.getEtMonth(),
                            event.getEtDay());
                    
                    Set<Integer> markers = eventsByDate.computeIfAbsent(e, k -> new HashSet<>());
                    markers.add(4); // 4 = Personal Event
                }
            }

            // Orthodox holidays in Ethiopian mode
            if (showOrthodox) {
                Map<String, com.evlerex.cal.models.OrthodoxHoliday> saintsHolidays = com.evlerex.cal.models.OrthodoxHolidayCache
                        .getHolidays(this);
                if (saintsHolidays != null) {
                    // Every saint whose month list contains the displayed month marks its
                    // recurring day in that month. No break is needed, since the sets remove
                    // duplicate codes.
                    for (com.evlerex.cal.models.OrthodoxHoliday h : saintsHolidays.values()) {
                        if (h != null) {
                            // Check if it's in the current Ethiopian month
                            if (h.getNegs() != null && !h.getNegs().isEmpty() &&
                                    h.getNegs().contains(selectedMonth)) {
                                int etDay = h.getRecuringDate();
                                EthiopicDate e = EthiopicDate.of(selectedYear, selectedMonth, etDay);
                                Set<Integer> markers = eventsByDate.computeIfAbsent(e, k -> new HashSet<>());
                                markers.add(5); // 5 = Orthodox Holiday
                            }
                        }
                    }
                }
            }
        }
    }

    // Reads the user's events from the database, and populates [events] with corresponding entries.
    public void reloadEvents() {
        // Clear the map
        eventsByDate.clear();
        
        // loadEvents only adds entries, so clearing first removes markers for deleted or moved
        // events. EventActionListener, the save callback in showAddEventDialog and onResume all
        // rely on this method.
        loadEvents();
        
        // Also update the fragment background if needed
        if (calendarFragment != null) {
             // Besides the new markers, the header is refreshed here, which onPageChanged does not
             // do.
             calendarFragment.setBackgroundColors(eventsByDate);
             calendarFragment.updateHeader();
        }
    }

    /**
     * The title always uses EthiopicChronology.INSTANCE and the subtitle always uses the Gregorian calendar, whatever
     * the calendar preference. Both are day-month-year without zero padding.
     */
    private void updateActionBarTitle() {
        // For example, today's Ethiopic date is formatted as its day, month and year joined by
        // hyphens, and the subtitle does the same with the Gregorian date.
        TemporalAccessor todayET = EthiopicChronology.INSTANCE.dateNow();
        LocalDate todayGC = LocalDate.now();
        String actionBarTitle = String.format(Locale.getDefault(), "%d-%d-%d",
                todayET.get(ChronoField.DAY_OF_MONTH), todayET.get(ChronoField.MONTH_OF_YEAR),
                todayET.get(ChronoField.YEAR));
        String actionBarSubtitle = String.format(Locale.getDefault(), "%d-%d-%d",
                todayGC.getDayOfMonth(), todayGC.getMonthValue(), todayGC.getYear());
        AppUtils.setupActionBar(actionBarTitle, actionBarSubtitle, getSupportActionBar(), false);
    }

    private void setupRatePrompt() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setMessage(getString(R.string.please_rate))
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(R.string.no_thanks, null)
                .setNeutralButton(R.string.maybe_later, null);

        final a_2 ratePrompt = new a_2(this);
        ratePrompt.d(alertDialogBuilder).e(7).f(10).b();
    }

    /**
     * Each drawer item carries a string id, and the click handler switches on that id. A new item
     * therefore needs a matching case; without one, a click only highlights the item and closes
     * the drawer.
     */
    private void setupDrawer() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // populate the items in the side drawer.
        final ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerItem("settings", getString(R.string.settings), "{icon-settings}"));
        drawerItems.add(new DrawerItem("support", getString(R.string.support), "{icon-help}"));
        drawerItems.add(new DrawerItem("share", getString(R.string.share), "{icon-share}"));
        drawerItems.add(new DrawerItem("rate", getString(R.string.rate), "{icon-rate}"));
        drawerItems.add(new DrawerItem("about", getString(R.string.about), "{icon-info}"));
        

        // Each item's text is resolved with getString when the list is built, so it follows the
        // locale applied in onCreate.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerList.setDivider(null);

        // Set the drawer view shadow.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        // set up the drawer's list view items and their click listeners.
        final DrawerAdapter adapter = new DrawerAdapter(this, R.layout.drawer_list_item, drawerItems);
        drawerList.setAdapter(adapter);

        // set up the drawer's toggle functionality.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                0, 0);
        // The toggle both listens to the drawer and draws the home indicator. onPostCreate and
        // onConfigurationChanged must keep forwarding to it.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
                final String clickedId = drawerItems.get(pos).getId();
                switch (clickedId) {
                    case "support":
                        MainActivity.this.sendSupportEmail();
                        AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Engagement", "Tap", "Drawer Support");

                        break;
                    case "rate":
                        // Tries the store app's market: URI first. If starting it throws because
                        // no app can handle it, the web store page is opened instead.
                        try {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(rateIntent);
                        } catch (Exception e) {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getPackageName()));
                            startActivity(rateIntent);
                        }
                        AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Virality", "Tap", "Drawer Rate");
                        break;
                    case "settings":
                        Intent settingsIntent = new Intent(MainActivity.this, Settings.class);
                        startActivity(settingsIntent);
                        AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Engagement", "Tap", "Drawer Settings");
                        break;
                    case "share":
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+ getPackageName());
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                        AppUtils.logAnalyticsEvent(CalendarApp.analytics, "Virality", "Tap", "Drawer Share");
                        break;
                    case "about":
                        Intent aboutIntent = new Intent(MainActivity.this, About.class);
                        startActivity(aboutIntent);
                        break;
                }

                // Every click, whatever its id, checks the item and closes the drawer.
                drawerList.setItemChecked(pos, true);
                drawerLayout.closeDrawer(drawerList);
            }
        });
    }

    @Override
    public boolean isScreenTrackingEnabled() {
        return false; // MainActivity has multiple tabs, not representing a single screen
    }

    /**
     * Depends on calendarFragment and eventsByDate from setupPager, so onCreate calls it right
     * after.
     */
    private void setupCalendarListener() {
        DayCellCallback listener = new DayCellCallback() {
            @Override
            public void onRefresh() {
                
            }

            @Override
            public void onPageChanged(int month, int year) {
                // Stores the new month in the active chronology's numbering, then rebuilds the
                // markers by clearing and reloading, which is reloadEvents without the header
                // refresh.
                selectedMonth = month;
                selectedYear = year;
                eventsByDate.clear();
                loadEvents();
                calendarFragment.setBackgroundColors(eventsByDate);
                // Shows or hides the Today action to match the new month.
                updateTodayMenuVisibility();
            }

            @Override
            public void onDayLongPressed(ChronoLocalDate day, View view) {
                // A long press clears the pending-reload flag even though no reload happens here.
                eventsChanged = false;

                if (calendarFragment != null) {
                    calendarFragment.selectDate(day);
                }

                // Analytics: Track date selection in default calendar
                android.os.Bundle dateParams = new android.os.Bundle();
                // LocalDate.from converts through the epoch day, so the logged value is an ISO
                // Gregorian date even in Ethiopian mode.
                dateParams.putString("selected_date", LocalDate.from(day).toString());
                analytics.logEvent("date_selected", dateParams);
            }
        };

        calendarFragment.setListener(listener);
    }

    /**
     * Called on every onResume, after initAdsIfConsented, whether or not the SDK has finished
     * starting.
     */
    private void resumeAdView() {
        // Always make ad view visible and resume
        adView.setVisibility(View.VISIBLE);
        adView.resume();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call and destroyed in onDestroy in the same
        // order.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Shows the unified Event Editor Dialog
     * @param event Existing event to edit, or null to create new
     * @param anchorDate Date to anchor the event to (default date for new, or fallback)
     */
    public void showAddEventDialog(com.evlerex.cal.models.CalendarEvent event, ChronoLocalDate anchorDate) {
        // A null anchor means "today" in the active chronology. This covers both the FAB fallback
        // and deep links with open_add.
        if (anchorDate == null) {
            anchorDate = chronology.dateNow();
        }
        // A final copy lets the anonymous listener read the anchor date.
        final ChronoLocalDate selectedDate = anchorDate;
        
        EventEditorDialog dialog = EventEditorDialog.newInstance(
            event, 
            anchorDate, 
            new EventEditorDialog.EventSaveListener() {
                @Override
                public void onEventSaved(com.evlerex.cal.models.CalendarEvent savedEvent) {
                    // Refresh calendar view and selected date
                    if (calendarFragment != null) {
                        // The anchor date is selected before reloadEvents rebuilds the markers.
                        // Setting eventsChanged also causes another reload on the next onResume.
                        calendarFragment.selectDate(selectedDate);
                    }
                    reloadEvents();
                    eventsChanged = true;
                }
            }
        );
        
        dialog.show(getSupportFragmentManager(), "add_event");
    }

    /**
     * A reminder for an event that no longer exists is only logged. handleIntentData still marks
     * the reminder as handled.
     */
    private void showEventNotification(Long eventId) {
        // Fetch event from database
        CalendarEvent event = SugarRecord.findById(CalendarEvent.class, eventId);
        if (event == null) {
            Log.e("EventNotification", "Event not found with id: " + eventId);
            return;
        }

        // Get the event date for callback use
        ChronoLocalDate eventDate = getEventDate(event);

        // Show the event dialog with notification-specific callback
        EventDetailDialog.newInstance(event, new EventActionListener(this, eventDate))
                .show(getSupportFragmentManager(), "event_notification");
    }
    /**
     * Restarts the activity with CLEAR_TOP and NEW_TASK and finishes the current one, so a new
     * onCreate reads the preferences the setup changed, such as the calendar type.
     */
    private void showFirstRunSetup() {
        MainActivity activity = this;
        FirstRunSetupDialog dialog = FirstRunSetupDialog.newInstance(() -> {
            // Restart Activity to apply changes
            Intent intent = new Intent(activity, MainActivity.class);
            // flag to clear top to ensure clean restart
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        });
        dialog.show(getSupportFragmentManager(), "first_run_setup");
    }
    /**
     * Returns early without a type. "update_app" and "open_url" get OK and Cancel, while
     * "open_app" and any unknown type get only OK. Every button logs its own analytics event, and
     * a null title or message falls back to the app name or an empty text.
     */
    private void showNotificationDialog(String type, String title, String message, String url) {
        if (type == null) return;

        Log.d("FCM", "Showing notification dialog for type: " + type);

        // Track notification shown
        Bundle params = new Bundle();
        params.putString("notification_type", type);
        params.putString("notification_title", title != null ? title : "");
        analytics.logEvent("notification_shown", params);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title != null ? title : getString(R.string.app_name));
        builder.setMessage(message != null ? message : "");
        builder.setCancelable(true);

        switch (type) {
            case "update_app":
                // Show OK and Cancel buttons - OK opens Play Store, Cancel just dismisses
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // Track action taken
                    Bundle actionParams = new Bundle();
                    actionParams.putString("notification_type", type);
                    actionParams.putString("action", "update_app");
                    analytics.logEvent("notification_action_taken", actionParams);

                    // The market: URI is tried first. Any exception from startActivity falls back
                    // to the web store page.
                    try {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(updateIntent);
                    } catch (Exception e) {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(updateIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    // Track dismissal
                    Bundle dismissParams = new Bundle();
                    dismissParams.putString("notification_type", type);
                    dismissParams.putString("action", "dismissed");
                    analytics.logEvent("notification_dismissed", dismissParams);
                    // Just dismiss - handled automatically by AlertDialog
                });
                break;
            case "open_url":
                // Show OK and Cancel buttons - OK opens URL, Cancel just dismisses
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // Track action taken
                    Bundle actionParams = new Bundle();
                    actionParams.putString("notification_type", type);
                    actionParams.putString("action", "open_url");
                    actionParams.putString("url", url != null ? url : "");
                    analytics.logEvent("notification_action_taken", actionParams);

                    // With a null or empty URL, OK only logs the action and opens nothing.
                    if (url != null && !url.isEmpty()) {
                        String finalUrl = url.startsWith("http://") || url.startsWith("https://")
                                ? url : "https://" + url;
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        startActivity(urlIntent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    // Track dismissal
                    Bundle dismissParams = new Bundle();
                    dismissParams.putString("notification_type", type);
                    dismissParams.putString("action", "dismissed");
                    analytics.logEvent("notification_dismissed", dismissParams);
                    // Just dismiss - handled automatically by AlertDialog
                });
                break;
            case "open_app":
            default:
                // Show only OK button to acknowledge
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // Track action taken
                    Bundle actionParams = new Bundle();
                    actionParams.putString("notification_type", type);
                    actionParams.putString("action", "acknowledged");
                    analytics.logEvent("notification_action_taken", actionParams);
                });
                break;
        }

        builder.show();
    }

    /**
     * Opens or closes the drawer depending on its current state. This is the home button's action
     * in onOptionsItemSelected.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerList))
            drawerLayout.closeDrawer(drawerList);
        else
            drawerLayout.openDrawer(drawerList);
    }
    
    /**
     * Update Today menu item visibility based on whether the displayed month is the current one.
     * Called when the menu is created and when the calendar changes month.
     */
    private void updateTodayMenuVisibility() {
        // Does nothing before the menu exists. onCreateOptionsMenu calls this method again once
        // the item is available.
        if (todayMenuItem == null) return;
        
        // The comparison is valid because selectedMonth and selectedYear use the same chronology
        // as this "today". For example, in Ethiopian mode both sides are Ethiopic months.
        ChronoLocalDate today = chronology.dateNow();
        int currentMonth = today.get(ChronoField.MONTH_OF_YEAR);
        int currentYear = today.get(ChronoField.YEAR);
        
        // Show Today button only if not viewing today's month/year
        boolean isOnCorrectMonth = (selectedMonth == currentMonth && selectedYear == currentYear);
        
        // The Today action is hidden on the current month and shown on any other month.
        todayMenuItem.setVisible(!isOnCorrectMonth);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer indicator in step with orientation and other configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the layout is inflated, so the view text uses the chosen
        // language.
        AppUtils.applyLocale(getBaseContext());

        setContentView(R.layout.activity_main);

        adView = findViewById(R.id.adView);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);


        // When a push message arrives, this only stores its fields. The dialog itself is posted
        // later from onResume.
        handleIntentData(getIntent());


        // Initialize Gregorian flag before setting up fragments
        isGregorian = AppUtils.getCalendarType(this).equals("gr");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        updateActionBarTitle();
        // analytics must already be set, because the pager callback logs as soon as a page is
        // selected.
        setupPager();
        // setupCalendarListener needs the calendarFragment that setupPager has just created.
        setupCalendarListener();
        // Needs prefs, which is assigned above.
        checkFirstRun();
        setupDrawer();
        setupRatePrompt();

        // FAB Logic
        fabAddEvent = findViewById(R.id.fab_add_event);
        // The FAB opens the editor on the calendar's current date. Today is used only if the
        // calendar fragment does not exist.
        if (fabAddEvent != null) {
            fabAddEvent.setOnClickListener(v -> {
                // Add event for currently displayed month/day
                ChronoLocalDate dateToAdd = (calendarFragment != null) 
                    ? calendarFragment.getCurrentDate() 
                    : chronology.dateNow();
                
                // Track dialog opening
                Bundle params = new Bundle();
                params.putString("source", "fab");
                analytics.logEvent("add_event_dialog_opened", params);

                showAddEventDialog(null, dateToAdd);
            });
        }
        // Request consent BEFORE initializing ads
        requestConsent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        // Storing the item lets onPageChanged toggle its visibility later.
        todayMenuItem = menu.findItem(R.id.action_today);
        
        // Set the Today button visibility for the displayed month
        updateTodayMenuVisibility();
        
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes the following onResume call to getIntent see this intent. Each flag is
        // reset only for the kind of data this intent carries.
        super.onNewIntent(intent);
        setIntent(intent);
        
        // Reset event notification flag for new intent
        if (intent.getBooleanExtra("showEventDialog", false)) {
            eventNotificationHandled = false;
        }
        if (NotificationExtras.hasNotificationData(intent)) {
            notificationHandled = false;
        }

        handleIntentData(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            toggleDrawer();
        } else if (id == R.id.action_today) {
            goToToday();
        }
        // Returns true for every item, including ones with no action here.
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the activity state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        // Runs in this order: reload markers if a save is pending, start ads if allowed, show the
        // banner, re-read the intent, then schedule any queued push dialog.
        super.onResume();

        // Reload events if necessary
        if (eventsChanged) {
            reloadEvents();
        }

        // Initialize ads if consent was obtained (lazy initialization)
        initAdsIfConsented();
        resumeAdView();

        // Also runs on resumes that were not caused by an intent. The removed extras and flags
        // keep it from acting twice.
        handleIntentData(getIntent());

        // DELAYED dialog to ensure UI is ready (only if not already handled)
        if (!notificationHandled && notificationType != null) {
            // After a 1000 ms delay, the dialog is shown, the flag is set, the "type" extra is
            // removed and the fields are cleared. A later onResume with the same intent then finds
            // notificationHandled set and skips both storing and showing the message.
            viewPager.postDelayed(() -> {
                showNotificationDialog(notificationType, notificationTitle, notificationMessage, notificationUrl);
                
                // MARK as handled to prevent duplicate on resume
                notificationHandled = true;

                // CLEAR the intent extra so we don't re-trigger
                if (getIntent() != null) {
                    getIntent().removeExtra("type");
                }

                // CLEANUP field variables
                clearNotificationData();

            }, 1000); // 1 second delay
        }
    }

}
