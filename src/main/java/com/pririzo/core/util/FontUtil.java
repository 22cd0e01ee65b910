/*
 * Keeps typefaces loaded from the app's assets by name for the life of the process, e.g. name
 * siyuanA reads fonts/siyuanA.ttf.
 */
package com.pririzo.core.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {
    /**
     * A plain HashMap, so every access goes through the synchronized getter.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Loads assets/fonts/NAME.ttf once and keeps it; a null name or a missing font gives the
     * default typeface.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        if (name == null) return Typeface.DEFAULT;
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                // A failed load is not cached, so every later call with that name tries the asset
                // again.
                return Typeface.DEFAULT;
            }
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
