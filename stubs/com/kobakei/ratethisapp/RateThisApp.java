/*
 * Thresholds are fixed here, while RateThisApp lets them be set through init with a Config.
 */
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for RateThisApp (not served): counts launches from the first one on and, once the app
 * has been used on enough launches over enough days, asks once for a store rating. "Later" starts
 * the count again; "No" or rating ends the asking.
 */
public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "installDate";
    private static final String KEY_LAUNCH_TIMES = "launchTimes";
    private static final String KEY_OPT_OUT = "optOut";

    private static final int LAUNCH_TIMES = 10;
    private static final long INSTALL_DAYS = 7;

    /** Records this launch; the first call also records the start date. */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        if (installDate == 0) return false;
        boolean daysPassed = System.currentTimeMillis() - installDate >= INSTALL_DAYS * 24L * 60 * 60 * 1000;
        // Both conditions must hold here, so 12 launches on day 3 give false; RateThisApp asks
        // once either the launch count or the day count is reached.
        return daysPassed && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES;
    }

    /** Shows the rating dialog in the given theme when due; returns whether it was shown. */
    public static boolean showRateDialogIfNeeded(final Context context, int themeId) {
        if (!shouldShowRateDialog(context)) return false;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Texts are fixed English strings here, where the library takes them from localisable
        // resources.
        new AlertDialog.Builder(context, themeId)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
        return true;
    }
}
