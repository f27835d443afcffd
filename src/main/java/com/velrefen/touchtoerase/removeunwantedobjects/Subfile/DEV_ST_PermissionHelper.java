/*
 * Requests Android runtime permissions and reports the outcome to a PermissionListener.
 * goWithPermission stores the activity and permission list in static fields. start() at once
 * requests only the ones not yet granted, or reports success straight away when none are missing
 * or the device is below API 23. The activity must forward its permission result to the static
 * onRequestPermissionsResult. Any denial there shows a dialog naming the denied permission groups:
 * Yes asks again and No reports the denial and finishes the activity. All state is static, so a
 * second request made before the first is answered replaces the listener, activity and
 * permissions.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.velrefen.touchtoerase.removeunwantedobjects.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class DEV_ST_PermissionHelper {

    /**
     * Results with any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1337;

    /**
     * Replaced by every new helper; only the latest request's listener is ever called back.
     */
    private static PermissionListener last_listener = null;
    @StringRes private static int last_messsage_fail;


    public static class Builder {

        /**
         * Static so that the result handler and the dialog's Yes button can reach the latest
         * request's activity and permissions without a helper instance.
         */
        public static Activity activity = null;
        public static String[] permission = null;
        private static String[] topermission = null;

        private PermissionListener listener = null;
        @StringRes
        private int messsage_fail;

        private Builder() {
        }

        /**
         * The listener may be null; then success is reported to no one, and the dialog's No button
         * only closes the dialog.
         */
        public static Builder goWithPermission(@NonNull Activity activity,
                                               @NonNull String[] permission, @Nullable PermissionListener listener) {
            Builder.activity = activity;
            Builder.permission = permission;

            Builder builder = new Builder();
            builder.listener = listener;
            return builder;
        }

        /**
         * The permission check and the request run immediately inside the constructor.
         */
        public DEV_ST_PermissionHelper start() {
            return new DEV_ST_PermissionHelper(this);
        }
    }


    @SuppressLint("NewApi")
    private DEV_ST_PermissionHelper(Builder builder) {
        last_listener = builder.listener;
        last_messsage_fail = builder.messsage_fail;

        // Below API 23 permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // check the denied permission
            Builder.topermission = checkDeniedPermission(Builder.permission, Builder.activity);

            // have to request permissions?
            if (Builder.topermission.length > 0) {
                // The request is asynchronous; its answer comes back through the activity's
                // onRequestPermissionsResult.
                Builder.activity.requestPermissions(Builder.topermission, REQUEST_CODE);
            } else {
                if (last_listener != null) {
                    last_listener.onPermissionGranted();
                }
            }
        } else {
            if (last_listener != null) {
                last_listener.onPermissionGranted();
            }
        }
    }

    /**
     * Keeps the input order and returns an empty array when every permission is already granted.
     */
    private static String[] checkDeniedPermission(String[] permission, Activity activity) {
        List<String> permissionListToRequest = new ArrayList<>();
        for (String aPermission : permission) {
            if (activity.checkSelfPermission(aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionListToRequest.add(aPermission);
            }
        }
        return permissionListToRequest
                .toArray(new String[permissionListToRequest.size()]);
    }


    /**
     * Only grant codes are passed in, not permission names; the denied set is recomputed from the
     * live state in showFailLastMessage.
     */
    public static void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                                  @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE)
            return;

        List<Integer> results = new ArrayList<>();
        // onPermissionGranted fires once, when every entry is granted. Any single denial shows the
        // dialog instead. An empty result is an interrupted request, and neither happens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                results.add(result);
            }
        }

        // For example, grantResults {0, -1} (GRANTED, DENIED) leaves one entry in results, so the
        // dialog is shown.
        if (results.size() > 0) {
            showFailLastMessage(activity);
        } else if (grantResults.length > 0 && last_listener != null) {
            last_listener.onPermissionGranted();
        }
    }

    private static void showFailLastMessage(@NonNull Activity activity) {
        // build confirm dialog

        Builder.topermission = checkDeniedPermission(Builder.permission, Builder.activity);

        String message = checkFailedMessage(Builder.topermission);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Asks again with the same request code, so each further denial comes back through
                // onRequestPermissionsResult and can show this dialog again.
                Builder.activity.requestPermissions(Builder.topermission, REQUEST_CODE);
            }
        });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, No leaves the activity open.
                if (last_listener != null) {
                    last_listener.onPermissionDenied();
                    activity.finish();
                }
            }
        });
        alertBuilder.show();
    }

    /**
     * Maps each denied permission to every group label whose DEV_ST_AppConst array contains it. A
     * permission in no group adds nothing, and duplicates are kept. For example, two denied
     * permissions that are both in the Storage group give "Storage,Storage" followed by a space
     * and the areFailed text, because the count is 2.
     */
    private static String checkFailedMessage(String[] permissionsForRequest) {
        Map<String, List<String>> permissionsMap = new LinkedHashMap<>();
        permissionsMap.put("Calendar", Arrays.asList(DEV_ST_AppConst.CALENDAR));
        permissionsMap.put("Camera", Arrays.asList(DEV_ST_AppConst.CAMERA));
        permissionsMap.put("Contacts", Arrays.asList(DEV_ST_AppConst.CONTACTS));
        permissionsMap.put("Location", Arrays.asList(DEV_ST_AppConst.LOCATION));
        permissionsMap.put("Microphone", Arrays.asList(DEV_ST_AppConst.MICROPHONE));
        permissionsMap.put("Phone", Arrays.asList(DEV_ST_AppConst.PHONE));
        permissionsMap.put("Sensors", Arrays.asList(DEV_ST_AppConst.SENSORS));
        permissionsMap.put("SMS", Arrays.asList(DEV_ST_AppConst.SMS));
        permissionsMap.put("Storage", Arrays.asList(DEV_ST_AppConst.STORAGE));

        List<String> messageList = new ArrayList<>();

        for (String permission : permissionsForRequest) {
            for (int i = 0; i < permissionsMap.size(); i++) {

                // LinkedHashMap keeps insertion order, so index i points to the same group in
                // values() and in keySet().
                List<String>[] allList = permissionsMap.values().toArray(
                        new List[permissionsMap.values().size()]);

                for (int j = 0; j < allList[i].size(); j++) {
                    if (permission.equals(allList[i].get(j))) {
                        messageList.add((String) permissionsMap.keySet().toArray()[i]);
                    }
                }
            }
        }

        // With no matching groups the message is empty, and the count 0 selects areFailed, so the
        // result is a space followed by that text.
        String message = "";
        if (messageList.size() > 0) {
            message = TextUtils.join(",", messageList);
        }

        String str_cells;
        if (messageList.size() == 1) {
            str_cells = Builder.activity.getString(R.string.isFailed);
        } else {
            str_cells = Builder.activity.getString(R.string.areFailed);
        }
        return message + " " + str_cells;
    }

    /**
     * onPermissionGranted may run synchronously inside start() or later from
     * onRequestPermissionsResult; onPermissionDenied runs only from the dialog's No button.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

}
