package app.calendar;

import java.util.HashMap;
import java.util.Map;

/**
 * One text in several languages, keyed by language name ("amharic", "english").
 */
public class LocalizedText {
    private final Map<String, String> texts = new HashMap<>();

    public static LocalizedText of(String language1, String text1, String language2, String text2) {
        LocalizedText text = new LocalizedText();
        text.texts.put(language1, text1);
        text.texts.put(language2, text2);
        return text;
    }

    /** Null for a language the text does not have. */
    public String get(String language) {
        return texts.get(language);
    }
}
