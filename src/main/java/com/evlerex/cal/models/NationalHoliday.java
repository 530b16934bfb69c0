package com.evlerex.cal.models;

import android.content.Context;

import calendar.ethiopic.EthiopicConverter;

import calendar.HolidayCalculator;

import app.calendar.EthiopianDate;
import app.calendar.GregorianDate;
import app.calendar.Holiday;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * NationalHoliday - Model class for National/Public Holidays and Observances
 *
 * Holidays of the current Ethiopian year are taken from the holiday calculator
 * and kept only if a Wikipedia URL is known for their key.
 */
public class NationalHoliday {

    // Basic information
    private String name;
    private String amharicName;

    // DateTime
    private String gregorianDate;   // e.g., "Sep 11, 2024"

    // Ethiopian calendar date for reference
    private int etMonth;            // Ethiopian month (e.g., 1=Meskerem)
    private int etDay;              // Ethiopian day
    private int grYear;             // Gregorian year

    private int imageResource;
    private String wikipediaUrl;

    // Cache of holiday lists per Ethiopian year and language
    private static final Map<String, List<NationalHoliday>> holidayCache = new HashMap<>();

    // Wikipedia URL mapping for holidays
    private static final Map<String, String> WIKIPEDIA_URLS = new HashMap<>();

    static {
        // Map holiday keys to Wikipedia URLs
        WIKIPEDIA_URLS.put("enkutatash", "https://en.wikipedia.org/wiki/Enkutatash");
        WIKIPEDIA_URLS.put("meskel", "https://en.wikipedia.org/wiki/Meskel");
        WIKIPEDIA_URLS.put("gena", "https://en.wikipedia.org/wiki/Christmas_in_Ethiopia");
        WIKIPEDIA_URLS.put("timket", "https://en.wikipedia.org/wiki/Timkat");
        WIKIPEDIA_URLS.put("adwa", "https://en.wikipedia.org/wiki/Battle_of_Adwa");
        WIKIPEDIA_URLS.put("labour", "https://en.wikipedia.org/wiki/International_Workers%27_Day");
        WIKIPEDIA_URLS.put("patriots", "https://en.wikipedia.org/wiki/Patriots%27_Day_(Ethiopia)");
        WIKIPEDIA_URLS.put("fasika", "https://en.wikipedia.org/wiki/Easter");
        WIKIPEDIA_URLS.put("siklet", "https://en.wikipedia.org/wiki/Good_Friday");
        WIKIPEDIA_URLS.put("eidFitr", "https://en.wikipedia.org/wiki/Eid_al-Fitr");
        WIKIPEDIA_URLS.put("eidAdha", "https://en.wikipedia.org/wiki/Eid_al-Adha");
        WIKIPEDIA_URLS.put("moulid", "https://en.wikipedia.org/wiki/Mawlid");
    }

    /**
     * Fetch all holidays for the current Ethiopian year.
     */
    public static List<NationalHoliday> getAll(Context context) {
        // Get current Ethiopian year
        int etYear = EthiopicConverter.toEthiopicDate(new Date()).getYear();
        
        // Get current app locale
        boolean isAmharic = "am".equals(context.getResources().getConfiguration().locale.getLanguage());
        String lang = isAmharic ? "amharic" : "english";
        String cacheKey = etYear + "_" + lang;

        if (holidayCache.containsKey(cacheKey)) {
            return holidayCache.get(cacheKey);
        }

        List<NationalHoliday> enkotayHolidays = new ArrayList<>();
        
        // Fetch from library in the current app language
        List<Holiday> holidays = HolidayCalculator.listHolidaysInYear(etYear, lang, null);
        
        // We still need one Amharic list to extract Amharic names for the holidays
        List<Holiday> amharicHolidays = isAmharic ? holidays : HolidayCalculator.listHolidaysInYear(etYear, "amharic", null);
        
        // Create a map for Amharic names to make them easier to retrieve
        Map<String, Holiday> amharicMap = new HashMap<>();
        // If two entries share a key, the later one wins.
        for (Holiday ah : amharicHolidays) {
            amharicMap.put(ah.getKey(), ah);
        }

        // Convert library Holidays to our model
        for (Holiday h : holidays) {
            String key = h.getKey();
            if (WIKIPEDIA_URLS.containsKey(key)) {
                Holiday amh = amharicMap.get(key);
                // A holiday with no Amharic entry under the same key is dropped.
                if (amh != null) {
                    enkotayHolidays.add(fromKenatHoliday(h, amh, context, isAmharic));
                }
            }
        }

        // Sort by Ethiopian calendar date (Month then Day)
        Collections.sort(enkotayHolidays, new Comparator<NationalHoliday>() {
            @Override
            public int compare(NationalHoliday h1, NationalHoliday h2) {
                int monthCmp = Integer.compare(h1.getEtMonth(), h2.getEtMonth());
                if (monthCmp != 0) {
                    return monthCmp;
                }
                return Integer.compare(h1.getEtDay(), h2.getEtDay());
            }
        });

        holidayCache.put(cacheKey, enkotayHolidays);
        return enkotayHolidays;
    }

    /**
     * Convert library Holiday to NationalHoliday model
     */
    private static NationalHoliday fromKenatHoliday(Holiday h, Holiday amh, Context context, boolean isAmharic) {
        NationalHoliday holiday = new NationalHoliday();

        // Ethiopian calendar date
        EthiopianDate etDate = h.getEthiopianDate();
        holiday.setEtMonth(etDate.getMonth());
        holiday.setEtDay(etDate.getDay());

        // Gregorian calendar date
        GregorianDate greDate = h.getGregorianDate();
        holiday.setGrYear(greDate.getYear());

        // Format Gregorian date
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, so Gregorian month 9 becomes 8. The time fields keep the
        // current clock, but the pattern shows only the date.
        cal.set(greDate.getYear(), greDate.getMonth() - 1, greDate.getDay());
        // Always English month names, e.g. "Sep 11, 2024", whatever the app language.
        SimpleDateFormat displayFmt = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        holiday.setGregorianDate(displayFmt.format(cal.getTime()));

        // Set names based on current app language
        if (isAmharic) {
            holiday.setName(h.getName());
            holiday.setAmharicName(h.getName());
        } else {
            holiday.setName(h.getName());
            holiday.setAmharicName(amh.getName());
        }

        holiday.setWikipediaUrl(WIKIPEDIA_URLS.get(h.getKey()));

        return holiday;
    }

    // Getters and Setters
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAmharicName() { return amharicName; }
    public void setAmharicName(String amharicName) { this.amharicName = amharicName; }

    public String getGregorianDate() { return gregorianDate; }
    public void setGregorianDate(String gregorianDate) { this.gregorianDate = gregorianDate; }

    public int getEtMonth() { return etMonth; }
    public void setEtMonth(int etMonth) { this.etMonth = etMonth; }

    public int getEtDay() { return etDay; }
    public void setEtDay(int etDay) { this.etDay = etDay; }

    public int getGrYear() { return grYear; }
    public void setGrYear(int grYear) { this.grYear = grYear; }

    public int getImageResource() { return imageResource; }
    public void setImageResource(int imageResource) { this.imageResource = imageResource; }

    public String getWikipediaUrl() { return wikipediaUrl; }
    public void setWikipediaUrl(String wikipediaUrl) { this.wikipediaUrl = wikipediaUrl; }
}
