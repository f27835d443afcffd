/*
 * Robolectric tests for the home screen DEV_ST_MainActivity, the permission helper
 * DEV_ST_PermissionHelper and the DEV_ST_Glob utilities. The home screen asks for storage and
 * camera under request code 1337 when they are not granted; a denial for that code shows a dialog
 * naming the denied groups, whose positive button asks again and whose negative button reports the
 * denial and finishes. The listener counts onPermissionGranted and onPermissionDenied calls in
 * granted and denied; JUnit makes a new instance for each test, so both start at 0. The last test
 * checks the network check and the preference getters and setters with their defaults.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_MainActivity;
import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_MyWork;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_Glob;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_PermissionHelper;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_SystemOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The order matters: request arrays are compared with assertArrayEquals, and the denial
     * message lists groups in this order.
     */
    private static final String[] ASKED = {READ_EXTERNAL_STORAGE, CAMERA};
    private int granted, denied;

    private final DEV_ST_PermissionHelper.PermissionListener listener = new DEV_ST_PermissionHelper.PermissionListener() {
        public void onPermissionGranted() {
            granted++;
        }

        public void onPermissionDenied() {
            denied++;
        }
    };

    /**
     * Reads the text of the platform message view of a shown dialog; it throws
     * NullPointerException if the dialog has no such view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeShowsItsButtonsAsksPermissionsAndEmptiesTheTempCache() throws Exception {
        // createNewFile returns false if the file already exists, so the assertion also checks it
        // starts fresh; destroy must later delete it.
        File cached = new File(DEV_ST_SystemOperations.GetTempFolderPath(), "share_t.jpg");
        assertTrue(cached.createNewFile());
        ActivityController<DEV_ST_MainActivity> controller = Robolectric.buildActivity(DEV_ST_MainActivity.class).setup();
        DEV_ST_MainActivity activity = controller.get();
        for (int id : new int[]{R.id.obj_remove, R.id.quick_remove, R.id.creation})
            assertTrue(activity.findViewById(id).isShown());

        // With nothing granted, setup requests both permissions under code 1337.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1337, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);

        activity.findViewById(R.id.creation).performClick();
        assertEquals(DEV_ST_MyWork.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back starts the launcher home intent instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // The temp cache must be empty once the activity has been paused, stopped and destroyed.
        controller.pause().stop().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void grantedPermissionsAreReportedWithoutARequest() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions granted, setup makes no request, and the helper's start calls
        // onPermissionGranted synchronously, once.
        shadowOf(app).grantPermissions(ASKED);
        DEV_ST_MainActivity activity = Robolectric.buildActivity(DEV_ST_MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        DEV_ST_PermissionHelper.Builder.goWithPermission(activity, ASKED, listener).start();
        assertEquals(1, granted);
    }

    @Test
    public void deniedGroupsAreNamedAndYesAsksAgain() {
        DEV_ST_MainActivity activity = Robolectric.buildActivity(DEV_ST_MainActivity.class).setup().get();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // A result under any other request code, here 7, is ignored and shows no dialog.
        activity.onRequestPermissionsResult(7, ASKED, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        // Both denied: the message names the groups joined by a comma without a space, followed by
        // the plural text; the positive button then issues a new request for the same permissions
        // and leaves the activity open.
        activity.onRequestPermissionsResult(1337, ASKED, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage,Camera " + activity.getString(R.string.areFailed), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertArrayEquals(ASKED, again.requestedPermissions);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneDeniedGroupAndNoReportDenialAndFinish() {
        // Camera is already granted, so the helper requests only storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        DEV_ST_MainActivity activity = Robolectric.buildActivity(DEV_ST_MainActivity.class).setup().get();
        DEV_ST_PermissionHelper.Builder.goWithPermission(activity, ASKED, listener).start();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The helper's static result handler takes only the grant array; with a denial in it the
        // grant callback does not run, and the dialog names only Storage with the singular text.
        DEV_ST_PermissionHelper.onRequestPermissionsResult(activity, 1337, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, granted);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage " + activity.getString(R.string.isFailed), message(dialog));
        // The negative button reports the denial once through the listener and finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, denied);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void globChecksTheNetworkAndKeepsPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes CheckNet true; with no active network it returns false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DEV_ST_Glob.CheckNet(context));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(DEV_ST_Glob.CheckNet(context));

        // Unset keys read as false and 1; values written through the setters are read back.
        assertFalse(DEV_ST_Glob.getBoolPref(context, "GET_STARTED"));
        assertEquals(1, DEV_ST_Glob.getPref(context, "count"));
        DEV_ST_Glob.setBoolPref(context, "GET_STARTED", true);
        DEV_ST_Glob.setPref(context, "count", 5);
        assertTrue(DEV_ST_Glob.getBoolPref(context, "GET_STARTED"));
        assertEquals(5, DEV_ST_Glob.getPref(context, "count"));
    }
}
