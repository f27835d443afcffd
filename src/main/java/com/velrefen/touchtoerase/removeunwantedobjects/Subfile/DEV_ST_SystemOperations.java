package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import static com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_TouchRetouchActivity.TOUCHRETOUCH_FOLDER;

public class DEV_ST_SystemOperations {

    public static void ShowLog(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * External storage/TOUCHRETOUCH_FOLDER/.temp/.cache, made when missing. It is the folder that
     * DEV_ST_MainActivity.GetTempDirectory reads and empties.
     */
    public static String GetTempFolderPath() {
        File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + TOUCHRETOUCH_FOLDER + File.separator + ".temp" + File.separator + ".cache");
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    /**
     * The file path of a file Uri, or the MediaStore DATA column of a content Uri; null when
     * neither gives one.
     */
    public static String getPathFromUri(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * The MediaStore orientation in degrees, "0" when the Uri is null or has none.
     */
    public static String GetOrientationFromUri(Uri uri, Activity activity) {
        String orientation = "0";
        if (uri == null) return orientation;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.ORIENTATION}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) orientation = String.valueOf(cursor.getInt(0));
            cursor.close();
        }
        return orientation;
    }

    public static String getImageOrientation(Uri uri, Activity activity) {
        return GetOrientationFromUri(uri, activity);
    }

    /**
     * Degrees for an EXIF orientation value; any other value gives the gallery's orientation.
     */
    public static String GetOrientFromExifAttr(String exifValue, String galleryOrient) {
        if ("6".equals(exifValue)) return "90";
        if ("3".equals(exifValue)) return "180";
        if ("8".equals(exifValue)) return "270";
        if ("1".equals(exifValue)) return "0";
        return galleryOrient;
    }

    public static boolean IsHtc() {
        return Build.MANUFACTURER.toLowerCase().contains("htc");
    }
}
