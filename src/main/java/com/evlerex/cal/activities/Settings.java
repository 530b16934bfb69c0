/*
 * Hosts SettingsFragment under the settings title, applies night mode before the activity is
 * created, and on Up or Back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evlerex.cal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;

import app.agenda.SettingsFragment;

public class Settings extends BaseActivity {
    public SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, ahead of any view creation.
        AppUtils.applyNightMode(this);
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(getBaseContext());
        setContentView(R.layout.settings);
        AppUtils.setupActionBar(getString(R.string.settings), null, getSupportActionBar(), true);
        settingsFragment = new SettingsFragment();

        // The fragment is added only on the first creation. After a recreation, the fragment
        // manager restores the existing one, so adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.content, settingsFragment).commit();
    }

    // go back to the main screen when home button is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            returnToMain();
        return super.onOptionsItemSelected(item);
    }

    // return user to main screen when back navigation button is pressed
    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        if (i == KeyEvent.KEYCODE_BACK) returnToMain();
        // super still handles the Back key after MainActivity is started, and that normally
        // finishes this activity.
        return super.onKeyDown(i, event);
    }

    public final void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it, including this one, are
        // removed and it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
