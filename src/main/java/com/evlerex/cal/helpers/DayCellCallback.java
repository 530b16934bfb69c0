/*
 * Callbacks for a day grid covering long presses, binding of each day's view, refresh requests and
 * month-page changes. Every method except onDayBound must be implemented.
 */
package com.evlerex.cal.helpers;

import android.view.View;

import java.time.chrono.ChronoLocalDate;

public abstract class DayCellCallback {

	public abstract void onDayLongPressed(ChronoLocalDate date, View card);

	public void onDayBound(ChronoLocalDate date, View card) {
		// Optional hook; does nothing by default
	}
	public abstract void onRefresh();
	public abstract void onPageChanged(int month, int year);

}
