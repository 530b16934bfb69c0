package com.evlerex.cal.activities;

import com.evlerex.cal.models.CalendarEvent;

import app.dialogs.EventDetailDialog;
import app.dialogs.EventEditorDialog;

import java.time.chrono.ChronoLocalDate;

/**
 * Reacts to edits and deletions made from the event detail dialog. date anchors the editor. It
 * relies on MainActivity's package-private getAgendaFragment, so it must stay in this package.
 */
public class EventActionListener implements EventDetailDialog.EventDetailListener {
    private final MainActivity activity;
    private final ChronoLocalDate date;

    public EventActionListener(MainActivity activity, ChronoLocalDate date) {
        this.activity = activity;
        this.date = date;
    }

    @Override
    public void onEventEdited(CalendarEvent event) {
        // After a save, the calendar's markers and header and the agenda are refreshed.
        EventEditorDialog dialog = EventEditorDialog.newInstance(event, date, (savedEvent) -> {
            activity.reloadEvents();
            if (MainActivity.getAgendaFragment(activity) != null)
                MainActivity.getAgendaFragment(activity).refresh();
        });
        dialog.show(activity.getSupportFragmentManager(), "edit_event");
    }

    @Override
    public void onEventDeleted(CalendarEvent event) {
        // A deletion refreshes the same views as an edit does.
        activity.reloadEvents();
        if (MainActivity.getAgendaFragment(activity) != null)
            MainActivity.getAgendaFragment(activity).refresh();
    }
}
