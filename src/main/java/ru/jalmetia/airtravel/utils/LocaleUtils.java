package ru.jalmetia.airtravel.utils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * "ru" on a Russian device, else "en".
     */
    public static String getLanguage() {
        return "ru".equals(Locale.getDefault().getLanguage()) ? "ru" : "en";
    }
}
