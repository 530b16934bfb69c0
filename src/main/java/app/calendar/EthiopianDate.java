package app.calendar;

/**
 * A day of the Ethiopian calendar as plain numbers: month 1..13, day 1..30 (1..5 or 6 in Pagume).
 * Equal by value, so holiday lists can drop a date they already hold.
 */
public class EthiopianDate {
    private final int year;
    private final int month;
    private final int day;

    public EthiopianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EthiopianDate)) return false;
        EthiopianDate other = (EthiopianDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 31 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
