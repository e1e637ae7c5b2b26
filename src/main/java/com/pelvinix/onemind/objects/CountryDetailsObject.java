package com.pelvinix.onemind.objects;

import java.util.Locale;

/**
 * Country names in the default locale, one per ISO country code, in the order of
 * Locale.getISOCountries(). Geocoded and typed country names are matched against these.
 */
public class CountryDetailsObject {

    public static final String[] country = createCountries();

    private static String[] createCountries() {
        String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        return names;
    }
}
