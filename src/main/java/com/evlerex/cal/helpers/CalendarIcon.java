/*
 * Maps icon names to glyph code points in the app's icon font for Iconify. The second block reuses
 * code points from the first, so several keys draw the same glyph; for example, icon_right and
 * icon_chevron_right both use U+E002.
 */
package com.evlerex.cal.helpers;

import com.joanzapata.iconify.Icon;

public enum CalendarIcon implements Icon {

    icon_square_check_big('\ue000'),
    icon_notebook_pen('\ue001'),
    icon_chevron_right('\ue002'),
    icon_chevron_left('\ue003'),
    icon_calendar_clock('\ue004'),
    icon_religious_christian('\ue005'),
    icon_translate('\ue006'),
    icon_star_check('\ue007'),
    icon_share('\ue008'),
    icon_circle_chevron_down('\ue009'),
    icon_religious_islam('\ue00a'),
    icon_plus_1('\ue00b'),
    icon_pencil('\ue00c'),
    icon_numeric_1_box_multiple_outline('\ue00d'),
    icon_loop('\ue00e'),
    icon_information('\ue00f'),
    icon_chevrons_up_down('\ue010'),
    icon_help_1('\ue011'),
    icon_hammer_wrench('\ue012'),
    icon_file_powerpoint('\ue013'),
    icon_dots_vertical('\ue014'),
    icon_delete('\ue015'),
    icon_chevron_down('\ue016'),
    icon_calendar_clock_2('\ue018'),
    icon_award('\ue019'),
    icon_at('\ue01a'),

    icon_right('\ue002'),
    icon_left('\ue003'),
    icon_agenda('\ue004'),
    icon_cross('\ue005'),
    icon_language('\ue006'),
    icon_rate('\ue007'),

    icon_islam('\ue00a'),
    icon_add('\ue00b'),
    icon_edit('\ue00c'),
    icon_numbers('\ue00d'),
    icon_converter('\ue00e'),
    icon_info('\ue00f'),
    icon_help('\ue011'),
    icon_settings('\ue012'),
    icon_privacy('\ue013'),
    icon_caret_down('\ue016'),
    icon_trophy('\ue019'),
    icon_email('\ue01a');

	/**
	 * The glyph's code point, from the Unicode private use area.
	 */
	char character;

	CalendarIcon(char character) {
		this.character = character;
	}

	@Override
	public char character() {
		return character;
	}

	@Override
	public String key() {
		// Iconify keys are the constant names with underscores turned into hyphens; for example,
		// icon_calendar_clock_2 becomes icon-calendar-clock-2.
		return name().replace('_', '-');
	}
}
