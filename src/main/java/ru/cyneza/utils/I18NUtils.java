/*
 * Static helpers for Russian text, here a letter-by-letter transliteration into the Latin
 * alphabet.
 */
package ru.cyneza.utils;

/**
 * Language helpers.
 */
public final class I18NUtils {

    private static final String RUSSIAN = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    /**
     * Must stay aligned with RUSSIAN: the Latin text for the letter at index i of RUSSIAN is
     * LATIN[i], and both hold 33 entries. "ъ" and "ь" map to empty strings.
     */
    private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m",
            "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

    private I18NUtils() {
    }

    /**
     * Russian letters written in Latin ones ("Улица Мира" gives "Ulitsa Mira"); other characters
     * are kept.
     */
    public static String translitRussian(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // The lookup uses the lowercased character, so both cases share one table entry.
            // Characters outside the table, such as Latin letters and digits, are copied
            // unchanged.
            int i = RUSSIAN.indexOf(Character.toLowerCase(c));
            if (i < 0) {
                result.append(c);
            } else if (Character.isUpperCase(c) && LATIN[i].length() > 0) {
                result.append(Character.toUpperCase(LATIN[i].charAt(0))).append(LATIN[i].substring(1));
            } else {
                result.append(LATIN[i]);
            }
        }
        return result.toString();
    }
}
