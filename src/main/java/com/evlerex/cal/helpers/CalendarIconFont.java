/*
 * Tells Iconify to load fonts/calendar.ttf and to register every CalendarIcon constant against
 * that font.
 */
package com.evlerex.cal.helpers;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class CalendarIconFont implements IconFontDescriptor {
	@Override public String ttfFileName() {
		return "fonts/calendar.ttf";
	}

	@Override public Icon[] characters() {
		return CalendarIcon.values();
	}
}
