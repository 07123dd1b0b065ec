package com.lorrolio.apps.igub2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language, "ca" or "es". The chosen one is kept in the default preferences under
 * PREF_LANGUAGE; without a choice the device's language is used when the app has it, else "es".
 */
public class LocaleHelper {

    public static final String PREF_LANGUAGE = "id_language";

    public static Context onAttach(Context context) {
        String lang = getLanguage(context);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    public static String getLanguage(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = settings.getString(PREF_LANGUAGE, null);
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
            if (!lang.equals("ca") && !lang.equals("es")) {
                lang = "es";
            }
        }
        return lang;
    }
}
