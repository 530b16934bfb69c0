/*
 * Immutable holder for a fasting season's localized name, its description and its list of
 * HolidayKind tags; the constructor keeps the references it is given.
 */
package app.calendar;

import java.util.List;

/**
 * A fasting season's name, description and kinds.
 */
public class FastDetails {
    private final LocalizedText name;
    private final LocalizedText description;
    private final List<HolidayKind> kinds;

    public FastDetails(LocalizedText name, LocalizedText description, List<HolidayKind> kinds) {
        this.name = name;
        this.description = description;
        this.kinds = kinds;
    }
}
