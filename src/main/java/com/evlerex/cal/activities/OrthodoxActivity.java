/*
 * Lists the Orthodox holidays read from the orthodox_holidays.json asset: setupList titles the
 * action bar, turns the values of the map returned by OrthodoxHoliday.getAllHolidays into an
 * array, and binds that array to the inherited listView through an OrthodoxAdapter. Item clicks
 * are received but do nothing.
 */
package com.evlerex.cal.activities;

import android.view.View;
import android.widget.AdapterView;

import base.BaseListActivity;

import com.evlerex.cal.R;
import com.evlerex.cal.models.OrthodoxHoliday;

import adapters.OrthodoxAdapter;

import com.evlerex.cal.helpers.AppUtils;

public class OrthodoxActivity extends BaseListActivity {
    public OrthodoxHoliday holidays[];
    public OrthodoxAdapter holidayAdapter;

    @Override
    public void setupList() {
        AppUtils.setupActionBar(getString(R.string.orthodox_holidays), null, getSupportActionBar(), true);
        holidays = OrthodoxHoliday.getAllHolidays(this, "orthodox_holidays.json").values().toArray(new OrthodoxHoliday[0]);
        holidayAdapter = new OrthodoxAdapter(this, holidays);
        listView.setAdapter(holidayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
}
