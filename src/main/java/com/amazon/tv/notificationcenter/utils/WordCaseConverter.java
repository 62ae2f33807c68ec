package com.amazon.tv.notificationcenter.utils;

import org.apache.commons.lang3.text.WordUtils;

public final class WordCaseConverter {
    /**
     * Converts a string to title case
     *
     * @param str The string to convert
     */
    public static String convertToTitleCase(final CharSequence str) {
        // Lowercases everything except each word's first letter: "hELLO wORLD" becomes "Hello
        // World".
        return WordUtils.capitalizeFully(str.toString());
    }
}
