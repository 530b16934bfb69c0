/*
 * Pairs two LocalizedText values and resolves them for one language on request; a language missing
 * from either text yields null from the matching getter, with no fallback.
 */
package app.calendar;

/**
 * A holiday's name and description in each language.
 */
public class HolidayDetails {
    private final LocalizedText name;
    private final LocalizedText description;

    public HolidayDetails(LocalizedText name, LocalizedText description) {
        this.name = name;
        this.description = description;
    }

    public String getName(String language) {
        return name.get(language);
    }

    public String getDescription(String language) {
        return description.get(language);
    }
}
