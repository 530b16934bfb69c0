/*
 * Runs the app inside Robolectric as a manual tool rather than as a check: it starts the backend,
 * resolves the launcher activity from the manifest, and lets the main looper settle. It then walks
 * the view tree of the activity window and of every dialog still showing, printing their text, and
 * renders the activity's decor view into a PNG. Native graphics mode is what makes the drawn
 * bitmap hold real pixels.
 */
package com.evlerex.cal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend stand-in on this machine, launches the app
 * through its manifest, as the launcher does,
 * prints the visible text of the screen and of any dialog on it, and writes a screenshot to
 * target/screenshot.png. Not part of the test suite; run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchApp {

    /**
     * Makes no assertions, so it passes whenever launching, walking the views and writing the file
     * do not throw.
     */
    @Test
    public void launch() throws Exception {
        // Called only for its side effect, and its result is discarded; the next line prints
        // whatever api.base.url holds after that call.
        backend.BackendServer.shared();
        System.out.println("Backend stand-in: " + System.getProperty("api.base.url"));
        Context context = RuntimeEnvironment.getApplication();
        // The activity class is read from the launch intent's component rather than named here, so
        // whatever activity the manifest marks as the launcher is the one started.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> activityClass = Class.forName(launcher.getComponent().getClassName());
        android.app.Activity activity = Robolectric.buildActivity(activityClass.asSubclass(android.app.Activity.class), launcher)
                .setup().get();
        // The first idle runs tasks already posted. The second advances the clock two seconds so
        // that delayed posts, such as a dialog shown after a pause, happen before the text is
        // read.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        // Dialogs have their own windows outside the activity's decor view, so each one still
        // showing is walked separately under a "--- dialog ---" separator.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("--- dialog ---\n");
                collectText(dialog.getWindow().getDecorView(), text);
            }
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + text);

        // Sized to the decor view's laid-out size. At xhdpi, with 2 pixels per dp, the 411dp by
        // 891dp screen gives about 822 by 1782 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Appends text depth-first in layout order, one line per TextView, so the printout reads top
     * to bottom as the views are nested.
     */
    private static void collectText(View view, StringBuilder out) {
        // Because && binds tighter than ||, a view is skipped if it is not VISIBLE. It is also
        // skipped if it is not shown, has a parent and its window is not visible. A view that is
        // not shown but sits in a visible window is still walked.
        if (view.getVisibility() != View.VISIBLE || !view.isShown() && view.getParent() != null && view.getWindowVisibility() != View.VISIBLE) return;
        // Empty TextViews add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}
