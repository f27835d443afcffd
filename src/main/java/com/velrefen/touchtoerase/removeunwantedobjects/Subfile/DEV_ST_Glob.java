/*
 * Keeps process-wide mutable state in public static fields (folder names, bitmaps, two indices, a
 * position, image URI strings and a raw list) and offers small helpers: a connectivity check and
 * boolean and int preference accessors. All four preference methods read and write one private
 * SharedPreferences file named after the app's package.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class DEV_ST_Glob {

    public static String Edit_Folder_name="Remove Objects";
    public static String Edit_Folder_name1="Remover Objects";
    public static Bitmap picture= null,finalbitmap= null;

    public static int indexI=0;
    public static int indexJ=0;

    public static int appID = 551;
    public static String privacy_link="http://privacy-policy.example/";

    public static boolean dialog = true;

    public static String final_pic_uri = null;
    public static Bitmap final_picture = null;
    public static String app_name="Object Remove";
    public static int position=0;
    public static String edit_image_uri = null;

    public static ArrayList temp=new ArrayList<>();

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo, meaning no active network, gives false.
     */
    public static Boolean CheckNet(Context context)
    {

        ConnectivityManager conMgr = (ConnectivityManager) context  .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Missing keys read as false. Bool and int values share one file, so reading an int key with
     * this getter throws ClassCastException.
     */
    public static boolean getBoolPref(Context activity, String keyname) {
        return activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).getBoolean(keyname, false);
    }

    public static void setBoolPref(Context activity, String keyname, boolean value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).edit();
        editor.putBoolean(keyname, value);
        // apply() commits to memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        editor.apply();
    }

    public static int getPref(Context activity, String keyname) {
        // A missing key reads as 1, not 0.
        return activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).getInt(keyname, 1);
    }

    public static void setPref(Context activity, String keyname, int value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE).edit();
        editor.putInt(keyname, value);
        editor.apply();
    }

}
