/*
 * Reads screen measures from the platform's own resources, looked up by name, and opens links.
 * Each bar size goes through systemDimension, which gives 0 when the platform lacks the named
 * dimen, so callers get 0 instead of an exception.
 */
package com.ellara.skalaview.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

/**
 * Screen measures of this device, read from the system's own dimensions, and opening links.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static void openUrl(String url, Context context) {
        // startActivity throws ActivityNotFoundException when no installed app handles the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static int statusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int navigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    public static int navigationBarWidth(Context context) {
        return systemDimension(context, "navigation_bar_width");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource id of 0 yields false, so a device without this system flag counts as
        // having no navigation bar.
        return id > 0 && resources.getBoolean(id);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getDensity(Context context) {
        return density(context);
    }

    /**
     * Returns the density, pixels per dp: at a density of 2.0, 16 dp becomes 32 pixels once the
     * caller multiplies.
     */
    public static float dpToPixels(Context context) {
        return density(context);
    }

    private static int systemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
