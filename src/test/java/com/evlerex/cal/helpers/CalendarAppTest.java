/*
 * Checks under Robolectric that the started application has created the tables of its stored
 * models and sets AppCompat's default night mode from theme_pref. The mode is follow-system before
 * the preference is written, then MODE_NIGHT_YES for dark and MODE_NIGHT_NO for light, each after
 * onCreate runs again on the same instance.
 */
package com.evlerex.cal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalendarAppTest {

    @Test
    public void startsWithTablesReadyAndTheNightModeOfThemePref() {
        // The cast throws ClassCastException unless Robolectric's application is a CalendarApp;
        // its onCreate has already run here, which the first assertion relies on.
        CalendarApp app = (CalendarApp) RuntimeEnvironment.getApplication();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // A first query through Sugar ORM opens its database, so the file read directly below
        // exists with its schema before sqlite_master is listed.
        SugarRecord.count(CalendarEvent.class);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("calendar.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        db.close();
        // Sugar upper-cases class names with underscores between words, so CalendarEvent is
        // expected as CALENDAR_EVENT.
        for (String table : new String[]{"CALENDAR_EVENT", "TASK", "NOTE", "CATEGORY", "LEAGUES_CACHE", "LEAGUE_FIXTURES_CACHE"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }

        // commit() writes at once, unlike apply(), so the onCreate call that follows reads the new
        // theme.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_pref", "dark").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_pref", "light").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
