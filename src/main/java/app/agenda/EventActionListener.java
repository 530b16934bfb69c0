/*
 * Handles event detail dialog actions for AgendaFragment: a deletion reloads the agenda, and an
 * edit request opens the event editor on the same event and reloads after a save.
 */
package app.agenda;

import com.evlerex.cal.models.CalendarEvent;

import app.dialogs.EventDetailDialog;
import app.dialogs.EventEditorDialog;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * Bridges EventDetailDialog callbacks to AgendaFragment refresh + opens EventEditorDialog.
 */
class EventActionListener implements EventDetailDialog.EventDetailListener {
    /**
     * Held to reach reloadAgenda, calendarType and the child fragment manager.
     */
    private final AgendaFragment fragment;

    EventActionListener(AgendaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEventDeleted(CalendarEvent event) {
        fragment.reloadAgenda();
    }

    @Override
    public void onEventEdited(CalendarEvent event) {
        // The start date follows the same rule as AgendaFragment.openEventEditor: the event's
        // Gregorian date, converted to Ethiopic when calendarType is "et", or today when the
        // stored year is 0.
        java.time.chrono.ChronoLocalDate initialDate;
        if (event.getGrYear() != 0) {
            initialDate = java.time.LocalDate.of(
                event.getGrYear(), event.getGrMonth(), event.getGrDay());
            if (fragment.calendarType.equals("et")) {
                initialDate = EthiopicDate.from((java.time.LocalDate) initialDate);
            }
        } else {
            if (fragment.calendarType.equals("et")) {
                initialDate = EthiopicDate.now();
            } else {
                initialDate = java.time.LocalDate.now();
            }
        }
        EventEditorDialog editorDialog = EventEditorDialog.newInstance(event, initialDate, saved -> {
            fragment.reloadAgenda();
        });
        editorDialog.show(fragment.getChildFragmentManager(), "edit_event");
    }
}
