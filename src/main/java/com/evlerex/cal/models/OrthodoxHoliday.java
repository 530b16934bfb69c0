package com.evlerex.cal.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A saint's day of the Ethiopian Orthodox Church. It recurs every month on recuringDate, and is
 * the saint's yearly feast in the Ethiopian months listed in negs. Read from an asset holding a
 * JSON object keyed by id.
 */
public class OrthodoxHoliday {
    /** The saint's name in each language the app offers. */
    public static class Name {
        private String amharic;
        private String english;
        private String oromo;
        private String tigrinya;

        public String getAmharic() { return amharic; }
    }

    private int recuringDate;
    private List<Integer> negs;
    private Name name;

    public int getRecuringDate() { return recuringDate; }

    public List<Integer> getNegs() { return negs; }

    public Name getName() { return name; }

    /** The name for a language code (am, en, om, ti); English where that language has none. */
    public String getName(String languageCode) {
        if (name == null) return null;
        String localized;
        switch (languageCode) {
            case "am": localized = name.amharic; break;
            case "om": localized = name.oromo; break;
            case "ti": localized = name.tigrinya; break;
            default: localized = name.english; break;
        }
        return localized != null ? localized : name.english;
    }

    /** Null when the asset cannot be read. */
    public static Map<String, OrthodoxHoliday> getAllHolidays(Context context, String assetName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, OrthodoxHoliday>>() {}.getType());
        } catch (Exception e) {
            android.util.Log.e("OrthodoxHoliday", "Cannot read " + assetName, e);
            return null;
        }
    }
}
