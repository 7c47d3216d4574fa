/*
 * Loads a Typeface from the app's assets at the given path, such as FONT_AWESOME_REGULAR, creating
 * a new Typeface on each call.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesome {
    public static final String FONT_AWESOME_REGULAR = "font/awesome_font_regular.ttf";
    public static final String ROOT = "font/";

    public static Typeface getTypeface(Context c, String name) {
        return Typeface.createFromAsset(c.getAssets(), name);
    }
}
