/*
 * Resolves the app language and applies it to a Context. The choice comes first from the local
 * store, then the user's Parse preferences, then the device language, with Hebrew reported as "he"
 * rather than "iw". onAttach makes that choice and passes it to initLocale, which picks the
 * configuration route by API level and also sets the JVM default locale. A static flag records
 * whether the last resolution came from Parse preferences, and the title and description helpers
 * use the resolved code to pick translated text.
 */
package com.pelvinix.onemind.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.pelvinix.onemind.helpers.data.Constants;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LocaleHelper {
    private static final String TAG = LocaleHelper.class.getName();
    /**
     * True after getSavedLocale takes a language from Parse preferences, false after
     * decideDefaultLocale runs; other paths leave it unchanged.
     */
    private static boolean localeFromSettings;

    /**
     * The returned Context carries the chosen locale and must be the one used afterwards, since on
     * API 24 and later a new context is created. A failed or empty lookup falls back to
     * decideDefaultLocale.
     */
    public static Context onAttach(Context context, String language) {
        Log.d(TAG, "onAttach");

        String lang = null;
        try {
            lang = getSavedLocale(context);
        } catch (Exception e) {
            e.printStackTrace();

            lang = decideDefaultLocale(context);
        }

        if(lang == null || lang.length() == 0) {
            lang = decideDefaultLocale(context);
        }

        return initLocale(context, lang);
    }

    /**
     * Returns the position of the saved code in list, compared ignoring case, or -1; e.g. list
     * ["en", "he"] with saved "he" gives 1.
     */
    public static int getLanguageIndex(final Context context, final List<String> list) {
        String lang = getSavedLocale(context);
        Log.v(TAG, "getLanguageIndex - " + lang);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(lang)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The local store is written first, so it keeps the new value even if the Parse update fails;
     * save() runs synchronously, so the calling thread waits on the network. Errors are only
     * logged.
     */
    public static void saveLanguage(String language) {
        try {
            Log.d(TAG, "saveLanguage - " + language);
            Constants.localDatabase.putString("language", language);

            //save for future locales
            ParseUser.getCurrentUser().getParseObject("preferences").put("language", language);
            ParseUser.getCurrentUser().getParseObject("preferences").save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context initLocale(Context context, String lang) {
        Log.d(TAG, "initLocale - " + lang);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, lang);
        }

        return updateResourcesLegacy(context, lang);
    }

    /**
     * Order: a non-null local value is returned as stored; otherwise the user's Parse preferences
     * are read, a missing preferences object or an empty string falls back to decideDefaultLocale,
     * and any exception, such as no current user or a null language, returns the device language.
     */
    public static String getSavedLocale(Context context) {
        try {
            if(Constants.localDatabase != null && Constants.localDatabase.getString("language") != null) {
                return Constants.localDatabase.getString("language");
            } else {
                if(ParseUser.getCurrentUser().getParseObject("preferences") == null) {
                    return decideDefaultLocale(context);
                }

                //can be iw, he or whatever user chooses
                String lang = ParseUser.getCurrentUser().getParseObject("preferences").getString("language");

                // A Parse value of "iw" becomes "he"; others are cut to two letters, so "en_US"
                // gives "en", and a value shorter than two letters throws and falls through to the
                // device language.
                if(lang.equals("")) {
                    return decideDefaultLocale(context);
                } else {
                    localeFromSettings = true;
                    if(lang.equals("iw")) {
                        return "he";
                    } else {
                        return lang.substring(0, 2);
                    }
                }
            }
        } catch (Exception e) {
            //all we can do is check system
            return getDeviceLocale();
        }
    }

    /**
     * Clears localeFromSettings and picks from the device: if the display language matches one of
     * the codes checked here the device code is used, otherwise a Hebrew device gets "he" and any
     * other, e.g. French, gets "en".
     */
    private static String decideDefaultLocale(Context context) {
        //english or hebrew version
        localeFromSettings = false;

        String lang = getDeviceFullLanguage();

        if(lang.equalsIgnoreCase("he") || lang.equalsIgnoreCase("iw") || lang.equalsIgnoreCase("en")) {
            Log.v(TAG, "We have a translation for device locale");
            lang = getDeviceLocale();
        } else {
            //default to English

            //if system is hebrew we use hebrew
            if(getDeviceLocale().equals("iw") || getDeviceLocale().equals("he")) {
                lang = "he";
            } else {
                lang = "en";
            }
        }

        return lang;
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Changing the JVM default also changes what getDeviceLocale and getDeviceFullLanguage
        // report afterwards.
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        // Returns a new context built from the updated configuration.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Route for versions before API 24: updates the existing Resources in place and returns the
     * same context.
     */
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Java reports Hebrew as "iw", so it is mapped to "he" to match the codes used elsewhere here.
     */
    public static String getDeviceLocale() {
        String lang = Locale.getDefault().getLanguage();

        if (lang.equals("iw")) {
            lang = "he";
        }

        return lang;
    }

    public static String getDeviceFullLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static boolean isLocaleFromSettings() {
        return localeFromSettings;
    }

    /**
     * Reads the language actually set on this context's resources, which can differ from the JVM
     * default.
     */
    public static String getSystemUsedLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    //titles and desc we have translations in parse
    public static String getTitleByLocale(Context context, ParseObject parseObject) {
        // Looks up the saved language code in the object's title_translations JSON; a missing map
        // or an empty entry, e.g. only "he" present while the saved code is "en", returns the
        // plain title, as does any exception.
        try {
            String language = LocaleHelper.getSavedLocale(context);
            JSONObject translations = parseObject.getJSONObject("title_translations");
            if(translations != null && translations.optString(language).length() > 0) {
                return translations.optString(language);
            } else {
                return parseObject.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return parseObject.getString("title");
        }
    }

    /**
     * Same lookup as the title version, using description_translations with the plain description
     * as fallback.
     */
    public static String getDescriptionByLocale(Context context, ParseObject parseObject) {
        try {
            String language = LocaleHelper.getSavedLocale(context);
            JSONObject translations = parseObject.getJSONObject("description_translations");
            if(translations != null && translations.optString(language).length() > 0) {
                return translations.optString(language);
            } else {
                return parseObject.getString("description");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return parseObject.getString("description");
        }
    }
}
