/*
 * Covers the navigation drawer, Settings, push notifications and the rate prompt on the main
 * screen. Drawer taps are read back as the activity started next, and settings changes go through
 * the preferences' change listeners as the UI applies them. A push message is fed to the messaging
 * service, and the posted notification's content intent is then used to start or update
 * MainActivity. The rate prompt is controlled by backdating its own "rate_prompt" preferences file
 * before each launch.
 */
package com.evlerex.cal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.evlerex.cal.R;
import com.evlerex.cal.notification.FirebaseMessagingServices;
import com.evlerex.cal.helpers.CalendarApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.agenda.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsDrawerPushTest {
    /**
     * The application context, used for preferences, resources and system services.
     */
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Skips the first-run sheet and fixes English before each launch.
        prefs.edit().putBoolean("first_run_complete", true).putString("langpref", "en").commit();
    }

    /**
     * Clicks one drawer row and returns the next activity it started, or null if none was started.
     */
    private static Intent drawerTap(MainActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Mirrors what the preference UI does: the value is stored only if the change listener accepts
     * it.
     */
    private static void choose(ListPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    @Test
    public void changedCalendarTypeAndLanguageAreAppliedOnReturn() {
        MainActivity main = MainActivityTest.launch();
        // Row 0 of the drawer opens Settings.
        Intent open = drawerTap(main, 0);
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        SettingsFragment fragment = settings.settingsFragment;
        choose(fragment.findPreference("caltype"), "gr");
        choose(fragment.findPreference("langpref"), "am");
        // The back key is what makes Settings return to the main screen with the changes applied.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings the existing main screen forward instead of stacking a new one on it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        LocalDate today = LocalDate.now();
        assertEquals(app.getResources().getStringArray(R.array.grmonths)[today.getMonthValue() - 1] + " " + today.getYear(),
                MainActivityTest.header(MainActivityTest.calendar(restarted)));
        // "am" must now be the locale of the restarted activity.
        assertEquals("am", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void openUrlPushPostsANotificationWhoseTapAsksAndOpensTheUrl() {
        Intent message = new Intent(app, FirebaseMessagingServices.class)
                .putExtra(FirebaseMessagingService.EXTRA_FROM, "campaign")
                .putExtra("type", "open_url")
                .putExtra("title", "Holiday guide")
                .putExtra("message", "Read the new guide")
                .putExtra("url", "guide.example.org/timket");
        // startCommand with flags 0 and start id 1 hands the intent to the service as one
        // delivered message.
        Robolectric.buildService(FirebaseMessagingServices.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Holiday guide", shadowOf(posted.get(0)).getContentTitle().toString());

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup();
        MainActivity opened = screen.get();
        // Two seconds of clock time let a delayed dialog appear.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Read the new guide", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the link with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://guide.example.org/timket", view.getDataString());

        // A second push tapped while the screen is still alive shows its own dialog.
        Robolectric.buildService(FirebaseMessagingServices.class, new Intent(message).putExtra("message", "Fasting times are out"))
                .create().startCommand(0, 2);
        Notification second = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().filter(n -> "Fasting times are out".equals(shadowOf(n).getContentText().toString())).findFirst().get();
        // Pausing, delivering a new intent and resuming follows the route a tap takes when the
        // screen is already open.
        screen.pause().newIntent(shadowOf(second.contentIntent).getSavedIntent()).resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fasting times are out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aboutOpensFromTheDrawer() {
        // Row 4 of the drawer opens About, whose version line is built from the version string
        // resource with "1.0".
        Intent open = drawerTap(MainActivityTest.launch(), 4);
        About about = Robolectric.buildActivity(About.class, open).setup().get();
        assertEquals(about.getString(R.string.version, "1.0"), ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void bannerLoadsAfterConsentAndTheRatePromptShowsWhenDueAndOkOpensTheStorePage() {
        // Puts the first launch eight days back with nine launches counted, so the launch below
        // meets both thresholds.
        backdateRatePrompt(9);
        // Clears older events so the check below sees only events logged from this launch.
        CalendarApp.analytics.events.clear();
        MainActivity activity = MainActivityTest.launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The banner's load is logged as the app's "Ads" event.
        assertTrue(CalendarApp.analytics.events.stream().anyMatch(e -> e.getKey().equals("Ads")
                && "Loaded".equals(e.getValue().getString("action"))));
        // Only framework AlertDialogs are counted, which leaves out the AndroidX dialogs such as
        // the push message dialog.
        android.app.AlertDialog prompt = ratePrompts().get(0);
        assertEquals(activity.getString(R.string.please_rate), shadowOf(prompt).getMessage().toString());
        // Its labels show in the primary colour, as the app's other dialogs' buttons do.
        assertEquals(activity.getColor(R.color.primary), prompt.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        backdateRatePrompt(9);
        MainActivityTest.launch();
        // Once OK has been pressed, even met thresholds bring no new prompt: the count of shown
        // prompts stays at one.
        assertEquals(1, ratePrompts().size());
    }

    @Test
    public void maybeLaterShowsTheRatePromptAgainOnlyOnceBothThresholdsAreMetAnew() {
        backdateRatePrompt(9);
        MainActivityTest.launch();
        // The neutral button is the "maybe later" choice.
        ratePrompts().get(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The launches are due again, the days not yet.
        app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit().putInt("launches", 9).commit();
        MainActivityTest.launch();
        // Meeting the launches alone is not enough; still only the first prompt has been shown.
        assertEquals(1, ratePrompts().size());
        backdateRatePrompt(9);
        MainActivityTest.launch();
        // With both thresholds met again, a second prompt appears.
        assertEquals(2, ratePrompts().size());
    }

    /**
     * Stores the first launch eight days before now along with the given launch count, and commits
     * so the next launch reads them.
     */
    private void backdateRatePrompt(int launches) {
        app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE).edit()
                .putLong("first_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).putInt("launches", launches).commit();
    }

    /**
     * Shown dialogs accumulate across launches within a test, so the size counts every prompt
     * shown so far.
     */
    private static List<android.app.AlertDialog> ratePrompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog)
                .map(d -> (android.app.AlertDialog) d).collect(java.util.stream.Collectors.toList());
    }
}
