/*
 * Value type for a Gregorian year, month and day with no range checks; equals and hashCode use all
 * three fields, so it can serve as a map or set key.
 */
package app.calendar;

/**
 * A day of the Gregorian calendar as plain numbers, month 1..12. Equal by value.
 */
public class GregorianDate {
    private final int year;
    private final int month;
    private final int day;

    public GregorianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GregorianDate)) return false;
        GregorianDate other = (GregorianDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Folds the fields into one int, e.g. 2024-1-15 gives (2024*12+1)*31+15 = (24288+1)*31+15
        // = 752974.
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
