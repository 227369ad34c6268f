package com.netease.mpay.oversea.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

public class Utils {
    /**
     * The locale of a language tag such as "en" or "zh-TW"; null or empty gives the device's
     * default locale.
     */
    public static Locale changeLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        // forLanguageTag expects hyphenated tags such as "zh-TW".
        return Locale.forLanguageTag(language);
    }

    /**
     * Puts the locale of that language into the context's resources configuration.
     */
    public static void changeLanguage(Context context, String language) {
        Resources resources = context.getResources();
        // Works on a copy; the resources see the change only through updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(changeLocale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
