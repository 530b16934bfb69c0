/*
 * Holds one league's id, key, title and image URL, plus an optional map of title translations
 * keyed by language string. getLocalizedTitle looks up the current app language in that map, then
 * falls back to the "en" entry, then to the plain title.
 */
package com.evlerex.cal.models;

import android.content.Context;

import com.evlerex.cal.helpers.AppUtils;

import java.util.Map;

public class League {
    private int id;
    private String key;
    private String title;
    private Map<String, String> titleTranslations;
    private String imageUrl;

    public League() {
    }

    public League(int id, String key, String title, String imageUrl) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Get localized title based on current app language
     * @param context Context to get current language
     * @return Localized title string
     */
    public String getLocalizedTitle(Context context) {
        // Without a translation map or a context there is nothing to look up, so the plain title
        // is returned, even if it is null.
        if (titleTranslations == null || context == null) {
            return title;
        }

        // The string AppUtils.getLanguage returns is used unchanged as the map key. For example,
        // with translations {"en": "Premier League"} and a language that has no entry, the first
        // lookup gives null and "Premier League" is returned.
        String currentLanguage = AppUtils.getLanguage(context);
        String localizedTitle = titleTranslations.get(currentLanguage);

        // Fallback to English if translation not found
        if (localizedTitle == null) {
            localizedTitle = titleTranslations.get("en");
        }

        // Fallback to default title if still not found
        return localizedTitle != null ? localizedTitle : title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTranslations(Map<String, String> titleTranslations) {
        this.titleTranslations = titleTranslations;
    }

    public Map<String, String> getTitleTranslations() {
        return titleTranslations;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // The translation map is left out of this text.
        return "League{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
