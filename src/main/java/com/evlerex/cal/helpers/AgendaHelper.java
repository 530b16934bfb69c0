/*
 * Wraps events, tasks and notes in AgendaItem objects, sorts them, and then splits the sorted list
 * into dated sections. Each section starts with a header AgendaItem built from a string resource
 * and a date. groupAgendaItems casts every element to AgendaItem, so it expects a list such as
 * buildAgenda returns. Sections always come out in the same order: overdue, today, tomorrow, this
 * week, upcoming, no due date. Any section with no items gets no header.
 */
package com.evlerex.cal.helpers;

import android.content.Context;

import com.evlerex.cal.R;
import com.evlerex.cal.models.AgendaItem;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.Note;
import com.evlerex.cal.models.Task;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AgendaHelper {

	public static List groupAgendaItems(Context ctx, List items) {
		// Null or empty input is returned as is, so a null list comes back as null rather than as
		// an empty list.
		if (items == null || items.isEmpty()) return items;

		List grouped = new ArrayList();

		LocalDate today = LocalDate.now();
		LocalDate tomorrow = today.plusDays(1);
		LocalDate nextWeek = today.plusDays(7);

		List overdue = new ArrayList();
		List todayItems = new ArrayList();
		List tomorrowItems = new ArrayList();
		List thisWeek = new ArrayList();
		List upcoming = new ArrayList();
		List noDueDate = new ArrayList();

		for (Object o : items) {
			AgendaItem item = (AgendaItem) o;
			LocalDate d = item.getSortDate();

			// Tasks without due date get their own group
			if (item.isTask() && !item.getTask().hasDueDate()) {
				noDueDate.add(item);
			} else if (item.isOverdue() && !item.isCompleted()) {
				overdue.add(item);
			} else if (d.isBefore(tomorrow)) {
				// An item dated before tomorrow goes under today unless it is completed and dated
				// before today, in which case it appears in no section; for example, a task
				// completed yesterday vanishes from the grouped list.
				if (!item.isCompleted() || !d.isBefore(today)) {
					todayItems.add(item);
				}
			} else if (d.isBefore(tomorrow.plusDays(1))) {
				tomorrowItems.add(item);
			} else if (d.isBefore(nextWeek)) {
				// nextWeek is today plus 7 and the bound is exclusive, so this section holds days
				// 2 to 6 after today; day 7 onward goes to upcoming.
				thisWeek.add(item);
			} else {
				upcoming.add(item);
			}
		}

		if (!overdue.isEmpty()) {
			grouped.add(new AgendaItem(ctx.getString(R.string.overdue), today));
			grouped.addAll(overdue);
		}

		if (!todayItems.isEmpty()) {
			grouped.add(new AgendaItem(ctx.getString(R.string.today), today));
			grouped.addAll(todayItems);
		}

		if (!tomorrowItems.isEmpty()) {
			grouped.add(new AgendaItem(ctx.getString(R.string.tomorrow), tomorrow));
			grouped.addAll(tomorrowItems);
		}

		if (!thisWeek.isEmpty()) {
			// The header is dated today plus 2, the earliest day that can fall in this section.
			grouped.add(new AgendaItem(ctx.getString(R.string.this_week), today.plusDays(2)));
			grouped.addAll(thisWeek);
		}

		if (!upcoming.isEmpty()) {
			grouped.add(new AgendaItem(ctx.getString(R.string.upcoming), nextWeek));
			grouped.addAll(upcoming);
		}

		if (!noDueDate.isEmpty()) {
			// Dating this header a century ahead puts it after every other header date.
			grouped.add(new AgendaItem(ctx.getString(R.string.no_due_date), today.plusYears(100)));
			grouped.addAll(noDueDate);
		}

		return grouped;
	}

	public static List buildAgenda(List events, List tasks, List notes, boolean showCompleted) {
		List list = new ArrayList();
		if (events != null) for (Object e : events) list.add(new AgendaItem((CalendarEvent) e));
		if (tasks != null) for (Object t : tasks) {
			if (showCompleted || !((Task) t).isCompleted()) list.add(new AgendaItem((Task) t));
		}
		if (notes != null) for (Object n : notes) list.add(new AgendaItem((Note) n));
		// Uses AgendaItem's natural ordering, and grouping keeps that order within each section.
		Collections.sort(list);
		return list;
	}

}
