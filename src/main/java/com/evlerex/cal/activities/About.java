/*
 * Activity that shows a titled screen with an up arrow in the action bar and the installed version
 * name formatted into the version string.
 */
package com.evlerex.cal.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;

/**
 * The About screen from the drawer: the app's name and version.
 */
public class About extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        AppUtils.setupActionBar(getString(R.string.about), null, getSupportActionBar(), true);
        String version;
        try {
            // Looks up this app's own package; the checked NameNotFoundException is handled by
            // showing an empty version.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home, and finishing returns to the
        // previous screen; all other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
