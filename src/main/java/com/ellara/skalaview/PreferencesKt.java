/*
 * Static helpers that read and write a few values in the app's default SharedPreferences, plus a
 * cached lookup of the installed package's version name. Each accessor fetches the preferences
 * afresh from the given context. Each setter writes one key and commits it before returning. The
 * last-computer getters return null until a value is stored, while the bar-status getters fall
 * back to fixed defaults.
 */
package com.ellara.skalaview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKt {
    /**
     * Set by the first successful getVersionName lookup and shared by all later calls in the
     * process.
     */
    private static String cachedVersionName;

    public static final int getNavigationBarStatus(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns 0 when the key has never been written.
        return getPreferences(context).getInt("NAVIGATION_BAR_STATUS", 0);
    }

    private static final SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkNotNullExpressionValue(preferences, "getDefaultSharedPreferences(context)");
        return preferences;
    }

    public static final int getStatusBarStatus(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The default here is 2, unlike the navigation bar's 0.
        return getPreferences(context).getInt("STATUS_BAR_STATUS", 2);
    }

    public static final void setNavigationBarStatus(int i, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putInt("NAVIGATION_BAR_STATUS", i);
        // commit writes synchronously, so the value is stored by the time this returns.
        edit.commit();
    }

    public static final void setStatusBarStatus(int i, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putInt("STATUS_BAR_STATUS", i);
        edit.commit();
    }

    public static final String getLastComputerName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns null when no computer name has been saved.
        return getPreferences(context).getString("SKALA_LAST_COMPUTER_NAME", null);
    }

    public static final String getLastComputerUuid(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return getPreferences(context).getString("SKALA_LAST_COMPUTER_UUID", null);
    }

    public static final String getVersionName(Context context) {
        String str;
        Intrinsics.checkNotNullParameter(context, "context");
        str = cachedVersionName;
        // Only a found package fills the cache; on NameNotFoundException the caller gets "-" and
        // the next call looks the package up again.
        if (str == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.ellara.skalaview", PackageManager.GET_META_DATA);
                Intrinsics.checkNotNullExpressionValue(packageInfo, "context.packageManager.getPackageInfo(\n            \"com.ellara.skalaview\",\n            PackageManager.GET_META_DATA\n        )");
                str = packageInfo.versionName;
                cachedVersionName = str;
            } catch (PackageManager.NameNotFoundException unused) {
                str = "-";
            }
        }
        return str;
    }

    public static final void setLastComputerName(String str, Context context) {
        Intrinsics.checkNotNullParameter(str, "name");
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("SKALA_LAST_COMPUTER_NAME", str);
        edit.commit();
    }

    /**
     * Unlike setLastComputerName, the value is not null-checked, so a null reaches putString
     * unchanged.
     */
    public static final void setLastComputerUuid(String str, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("SKALA_LAST_COMPUTER_UUID", str);
        edit.commit();
    }
}
