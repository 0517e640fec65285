/*
 * Launch-time rating prompt: app_launched raises the stored count by one on each call. Once the
 * count reaches 7 and no opt-out is stored, it shows a dialog. The dialog shares the same editor.
 * Its rate and decline buttons store the opt-out and commit, while the later button stores
 * nothing.
 */
package net.mirilio.bgtvguide.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import net.mirilio.bgtvguide.R;

/**
 * Counts launches under "launch_count" in the "rateus" preferences (WhatIsNew reads it) and, from
 * the seventh launch on, asks for a rating until the user rates or declines ("dontshowagain").
 */
public class RateUs {
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        final SharedPreferences pref = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // The first call reads 0 and stores 1; the seventh stores 7 and can show the dialog.
        long launch_count = pref.getLong("launch_count", 0) + 1;
        edit.putLong("launch_count", launch_count);

        // The check is >=, so the dialog keeps coming on every launch after the seventh until the
        // flag is set.
        if (!pref.getBoolean("dontshowagain", false) && launch_count >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(mContext, edit);
        }

        // Commits the new count at once; the dialog buttons commit later, when tapped.
        edit.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final AlertDialog dialog;
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setMessage("Харесвате ли приложението? Оценете го в магазина.");
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the three buttons
        // must be pressed.
        b.setCancelable(false);
        b.setPositiveButton("Оцени", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
            }
        });
        // "Later" only closes the dialog, so it shows again on the next launch.
        b.setNeutralButton("По-късно", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.setNegativeButton("Не, благодаря", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
                dialog.cancel();
            }
        });

        dialog = b.create();
        try {
            dialog.show();

            // The buttons exist only after show(), so they are tinted here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.series));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.sport));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
