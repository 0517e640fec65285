/*
 * Decides on each launch whether to show a dialog about the current version's changes, using the
 * "rateus" preferences. app_launched compares the stored last_version with the hard-coded current
 * version. It shows the dialog only for an app that has been launched before and has a different
 * stored version; otherwise it just records the current version. Each dialog button records the
 * version, and the positive button also opens the bundled about page in WebActivity. resetVersion
 * stores an older version string so the dialog appears again on a later launch.
 */
package net.mirilio.bgtvguide.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirilio.bgtvguide.Activities.WebActivity;
import net.mirilio.bgtvguide.R;

public class WhatIsNew {
    public static void app_launched(Context mContext) {
        
        String app_version = "2.1.1";
        
        final SharedPreferences pref = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // launch_count is only read here, never written.
        long launch_count = pref.getLong("launch_count", 0);
        String last_version = pref.getString("last_version", "");
        
        // For example, launch_count 3 with last_version "2.0" shows the dialog. A first run with
        // count 0 only stores the version, so new installs never see it.
        if(launch_count > 0 && !last_version.equals(app_version)){
            // The version is not stored on this path. The dialog keeps coming back on later
            // launches until a button is pressed.
            showWhatIsNewDialog(mContext, edit);
        }else{
            edit.putString("last_version", app_version);
        }

        // In the dialog branch this commit has nothing pending. The same editor is committed again
        // from the button handlers.
        edit.commit();
    }

    public static void showWhatIsNewDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final AlertDialog dialog;
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        // A non-cancelable dialog cannot be closed with back, so the only ways out are the two
        // buttons, and each one stores the version.
        b.setCancelable(false);
        b.setNegativeButton("Продължи", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // app_launched always passes an editor, but other callers of this public method
                // may pass null, and then no version is saved.
                if(editor != null){
                    editor.putString("last_version", "2.1.1");
                    editor.commit();
                }
                dialog.cancel();
            }
        });
        
        b.setPositiveButton("Покажи", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(editor != null){
                    editor.putString("last_version", "2.1.1");
                    editor.commit();
                }
                
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/about.html");
                intent.putExtra("enableControls", false);
                mContext.startActivity(intent);
            }
        });
        
        LinearLayout mainLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams llm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(llm);
        mainLayout.setGravity(Gravity.CLIP_VERTICAL);
        mainLayout.setPadding(2, 2, 2, 2);

        TextView tv = new TextView(mContext);
        tv.setText("Вижте какво ново във версия 2.1.1");
        tv.setPadding(40, 20, 40, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(20);
        mainLayout.addView(tv);

        b.setView(mainLayout);
        dialog = b.create();
        // show() can throw when the context cannot host a window, and the catch keeps that from
        // crashing the caller.
        try{
            dialog.show();
            
            // getButton returns the buttons only after show(), which is why the colours are set
            // here.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.series));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(R.color.sport));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static void resetVersion(Context mContext){
        final SharedPreferences pref = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        
        // Any value other than the current version works here. With launch_count above zero, the
        // next app_launched shows the dialog.
        edit.putString("last_version", "1.1");
        edit.commit();
    }
}
