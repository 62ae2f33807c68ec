package com.amazon.tv.settingslib;

import android.content.Context;
import android.util.TypedValue;

public final class DeviceCapability {
    /**
     * Determines whether the jarvis theme is supported, either as the default theme or as the current theme.
     *
     * @return true if supported, false otherwise.
     */
    public static boolean isJarvisThemeSupported(final Context activityContext) {
        final boolean currentThemeMatches = getString(activityContext, R.string.theme_settings_jarvis);

        return "jarvis".equals("jarvis")
                || currentThemeMatches;
    }

    /**
     * Determines whether the caltrain theme is supported, either as the default theme or as the current theme.
     *
     * @return true if supported, false otherwise.
     */
    public static boolean isCaltrainThemeSupported(final Context activityContext) {
        final boolean currentThemeMatches = getString(activityContext, R.string.theme_settings_caltrain);

        return "caltrain".equals("jarvis")
                || currentThemeMatches;
    }

    /**
     * Determines whether the mm theme is supported, either as the default theme or as the current theme.
     *
     * @return true if supported, false otherwise.
     */
    public static boolean isMMThemeSupported(final Context activityContext) {
        final boolean currentThemeMatches = getString(activityContext, R.string.theme_settings_mm);

        return "mm".equals("jarvis")
                || currentThemeMatches;
    }

    /**
     * Returns true only when the theme's resolved theme_name string equals the given string
     * resource. It is false if the attribute is missing or is not a string.
     */
    private static boolean getString(final Context activityContext, int resourceId) {
        final String currentTheme = activityContext.getString(resourceId);
        final TypedValue value = new TypedValue();

        // Passing true follows attribute references, so an indirect theme_name still yields its
        // final string.
        activityContext.getTheme().resolveAttribute(R.attr.theme_name, value, true);
        return (value.string != null && currentTheme.contentEquals(value.string));
    }
}
