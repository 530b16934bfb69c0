/*
 * Callback that receives a picked date in any calendar system.
 */
package com.evlerex.cal.helpers;

import java.time.chrono.ChronoLocalDate;

public abstract class DateSelectListener {

	public abstract void onDateSelected(ChronoLocalDate date);
}
