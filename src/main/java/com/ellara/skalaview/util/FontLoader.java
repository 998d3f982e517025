/*
 * Only the first caller's context is used; synchronized load makes concurrent first calls create a
 * single Typeface, and getLatoFont is the same call.
 */
package com.ellara.skalaview.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Lato typeface from the app's assets, loaded once.
 */
public final class FontLoader {
    private static Typeface lato;

    private FontLoader() {
    }

    public static synchronized Typeface load(Context context) {
        if (lato == null) {
            lato = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        return lato;
    }

    public static Typeface getLatoFont(Context context) {
        return load(context);
    }
}
