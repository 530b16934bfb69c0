/*
 * Immutable record of one holiday occurrence. The name and description are already resolved to one
 * language, and the date is held in both calendars. Getters expose every field except movable and
 * description. isReligious answers from the kind list.
 */
package app.calendar;

import java.util.List;

/**
 * One occurrence of a holiday: its key, kinds, name and description in the asked language, and
 * its date in both calendars.
 */
public class Holiday {
    private final String key;
    private final List<HolidayKind> kinds;
    private final boolean movable;
    private final String name;
    private final String description;
    private final EthiopianDate ethiopianDate;
    private final GregorianDate gregorianDate;

    public Holiday(String key, List<HolidayKind> kinds, boolean movable, String name, String description,
                   EthiopianDate ethiopianDate, GregorianDate gregorianDate) {
        this.key = key;
        this.kinds = kinds;
        this.movable = movable;
        this.name = name;
        this.description = description;
        this.ethiopianDate = ethiopianDate;
        this.gregorianDate = gregorianDate;
    }

    public String getKey() { return key; }
    public List<HolidayKind> getKinds() { return kinds; }
    public String getName() { return name; }
    public EthiopianDate getEthiopianDate() { return ethiopianDate; }
    public GregorianDate getGregorianDate() { return gregorianDate; }

    /**
     * True when RELIGIOUS is among the kinds, whatever other tags sit beside it; kinds must not be
     * null or this throws.
     */
    public boolean isReligious() {
        return kinds.contains(HolidayKind.RELIGIOUS);
    }
}
