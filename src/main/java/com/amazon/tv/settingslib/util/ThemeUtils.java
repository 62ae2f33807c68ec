/*
 * Both lookups go through resolve, which fills a fresh TypedValue from the context's theme and
 * reads one field from it.
 */
package com.amazon.tv.settingslib.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads attributes of the context's theme, references followed.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The resource id the attribute names, such as a layout; 0 when it names none.
     */
    public static int getResourceFromAttr(Context context, int attr) {
        return resolve(context, attr).resourceId;
    }

    /**
     * The value of the attribute, such as a colour.
     */
    public static int getDataFromAttr(Context context, int attr) {
        return resolve(context, attr).data;
    }

    private static TypedValue resolve(Context context, int attr) {
        final TypedValue value = new TypedValue();
        // Passing true makes the theme follow references, so an attribute that points to a
        // resource gives that resource's final value rather than the reference.
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }
}
