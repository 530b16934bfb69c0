/*
 * Stand-in for the rate-prompt library (not served by the registries here), under the name the
 * app calls: new a_2(activity).d(dialogBuilder).e(days).f(launches).b(). b() counts this launch
 * and keeps the date of the first launch in preferences, and shows the given dialog when both
 * thresholds are met. Its buttons: positive opens the app's store page and negative declines,
 * both for good; neutral ("later") starts the counts afresh.
 */
package s1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class a_2 {
    private static final String PREFS = "rate_prompt";
    private final Activity activity;
    private AlertDialog.Builder dialog;
    private int minDays;
    private int minLaunches;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** The dialog to show. */
    public a_2 d(AlertDialog.Builder dialog) {
        this.dialog = dialog;
        return this;
    }

    /** Days since the first launch before the dialog may show. */
    public a_2 e(int days) {
        this.minDays = days;
        return this;
    }

    /** Launches before the dialog may show. */
    public a_2 f(int launches) {
        this.minLaunches = launches;
        return this;
    }

    /** Counts this launch, then shows the dialog if both thresholds are met and it was not answered for good. */
    public void b() {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        long first = prefs.getLong("first_launch", now);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("first_launch", first).putInt("launches", launches).apply();
        boolean due = launches >= minLaunches && TimeUnit.MILLISECONDS.toDays(now - first) >= minDays;
        if (!due || dialog == null || prefs.getBoolean("answered", false)) {
            return;
        }
        final AlertDialog shown = dialog.show();
        onButton(shown, AlertDialog.BUTTON_POSITIVE, () -> {
            openStorePage();
            prefs.edit().putBoolean("answered", true).apply();
        });
        onButton(shown, AlertDialog.BUTTON_NEGATIVE, () -> prefs.edit().putBoolean("answered", true).apply());
        onButton(shown, AlertDialog.BUTTON_NEUTRAL,
                () -> prefs.edit().putLong("first_launch", System.currentTimeMillis()).putInt("launches", 0).apply());
    }

    private static void onButton(final AlertDialog shown, int which, final Runnable action) {
        shown.getButton(which).setOnClickListener(v -> {
            action.run();
            shown.dismiss();
        });
    }

    /** The store app's page first; without a store app, the web page. */
    private void openStorePage() {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
