/*
 * Robolectric tests for picking a picture and handing it to the editor. The home buttons open a
 * chooser for images under request code 301; DEV_ST_ImagePicker turns a file Uri, a content Uri or
 * a camera capture into an intent for DEV_ST_TouchRetouchActivity under code 302, with path,
 * orientation and source in extras, and the retouch activity writes temp.jpg turned by that
 * orientation and opens DEV_ST_Erase. The Media provider answers the media store calls the camera
 * path makes, with static fields setting what insert and query return. Reflection reads the
 * private picker and its m_photo file.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_ImagePicker.*;
import static com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_SystemOperations.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_MainActivity;
import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_TouchRetouchActivity;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_Glob;
import com.velrefen.touchtoerase.removeunwantedobjects.Subfile.DEV_ST_ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PickTest {

    /**
     * Registered under the authority media in cameraPickAndExifOrientation; insert returns out,
     * and query returns one row whose single value is data when the first projected column is the
     * media DATA column, else 0.
     */
    public static class Media extends ContentProvider {
        static Uri out;
        public boolean onCreate() { return true; }
        static String data;
        /**
         * The projection must be non-null and have at least one column, since p[0] is read.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{p[0].equals(MediaStore.Images.Media.DATA) ? data : 0});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return out; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File file(String name, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(f);
        // Width 0 writes plain text, which no image decoder can read, for the error cases.
        if (w == 0) out.write("not a picture".getBytes());
        else Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    /**
     * Decodes only the bounds, so the size is read without allocating pixels.
     */
    private static String size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    /**
     * Granting both permissions first keeps setup from starting a permission request.
     */
    private static DEV_ST_MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        return Robolectric.buildActivity(DEV_ST_MainActivity.class).setup().get();
    }

    private static DEV_ST_ImagePicker picker(DEV_ST_MainActivity a) throws Exception {
        Field f = DEV_ST_MainActivity.class.getDeclaredField("m_imgPicker");
        f.setAccessible(true);
        return (DEV_ST_ImagePicker) f.get(a);
    }

    private static Intent editor(Activity a) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(302, r.requestCode);
        assertEquals(DEV_ST_TouchRetouchActivity.class.getName(), r.intent.getComponent().getClassName());
        return r.intent;
    }

    /**
     * getIntExtra defaults to 0, so a missing source extra would match source 0.
     */
    private static void editor(Activity a, String path, String orient, int source) {
        Intent i = editor(a);
        assertEquals(path, i.getStringExtra("picpath"));
        assertEquals(orient, i.getStringExtra("picorient"));
        assertEquals(source, i.getIntExtra("picsource", 0));
    }

    /**
     * Only onCreate runs, so the asserted results must come from work done there.
     */
    private static Activity retouch(Intent i) {
        return Robolectric.buildActivity(DEV_ST_TouchRetouchActivity.class, i).create().get();
    }

    @Test
    public void homeButtonsOpenChooserAndOkOpensEditor() {
        DEV_ST_MainActivity a = home();
        Uri uri = Uri.parse("content://pick/7");
        // obj_remove sets position 1 and is answered with OK and a Uri, which reaches the editor
        // as the intent data; quick_remove sets position 2 and is cancelled, which starts nothing.
        for (int id : new int[]{R.id.obj_remove, R.id.quick_remove}) {
            a.findViewById(id).performClick();
            IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(301, c.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, c.intent.getAction());
            Intent get = c.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
            assertEquals("image/*", get.getType());
            boolean ok = id == R.id.obj_remove;
            assertEquals(ok ? 1 : 2, DEV_ST_Glob.position);
            shadowOf(a).receiveResult(c.intent, ok ? RESULT_OK : RESULT_CANCELED, ok ? new Intent().setData(uri) : null);
            if (ok) assertEquals(uri, editor(a).getData());
            else assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
    }

    @Test
    public void retouchWritesTempJpegTurnedByOrientOrToastsError() throws Exception {
        File src = file("a.jpg", 40, 30), temp = new File(src.getParent(), "temp.jpg");
        Uri uri = Uri.parse("content://pick/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(src));
        // A content Uri with no orientation keeps the 40x30 size, while a path with orientation 90
        // swaps it to 30x40; both write temp.jpg beside the source, start DEV_ST_Erase and finish.
        Intent[] in = {new Intent().setData(uri), new Intent().putExtra("picpath", src.getPath()).putExtra("picorient", "90")};
        String[] out = {"40x30", "30x40"};
        for (int k = 0; k < 2; k++) {
            Activity a = retouch(in[k]);
            assertEquals(DEV_ST_Erase.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertEquals(out[k], size(temp));
        }
        // An unreadable file gives the error toast, starts nothing and still finishes.
        Activity a = retouch(new Intent().putExtra("picpath", file("bad.jpg", 0, 0).getPath()));
        assertEquals(a.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void galleryPickReportsToHome() throws Exception {
        DEV_ST_MainActivity a = home();
        DEV_ST_ImagePicker p = picker(a);
        File img = file("p.jpg", 40, 30);
        // A file Uri passes its own path, orientation 0 and the library source.
        p.PickImageFromGallery(Uri.fromFile(img));
        editor(a, img.getPath(), "0", PICK_SOURCE_LIBRARY);
        // Uri.EMPTY and a file that does not decode both give the error toast and start nothing;
        // reset makes sure each check sees a new toast.
        for (Uri u : new Uri[]{Uri.EMPTY, Uri.fromFile(file("t.jpg", 0, 0))}) {
            ShadowToast.reset();
            p.PickImageFromGallery(u);
            assertEquals(a.getString(R.string.text_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
        // A content Uri is copied into share_t.jpg in the temp folder, and that copy is passed
        // with no orientation and its own source code.
        Uri c = Uri.parse("content://pick/2");
        shadowOf(a.getContentResolver()).registerInputStream(c, new FileInputStream(img));
        p.PickImageFromGallery(c);
        File share = new File(GetTempFolderPath(), "share_t.jpg");
        editor(a, share.getPath(), null, PICK_SOURCE_PICASA);
        assertTrue(share.length() > 0);
    }

    @Test
    public void cameraPickAndExifOrientation() throws Exception {
        DEV_ST_MainActivity a = home();
        // a media store whose insert gives no Uri
        Robolectric.buildContentProvider(Media.class).create("media");
        // With insert returning null the camera button shows an alert titled with the error text
        // and the SD card message, and launches no camera.
        Media.out = null;
        a.findViewById(R.id.camera).performClick();
        var d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.text_error), shadowOf(d).getTitle());
        assertEquals(a.getString(R.string.text_sd_card_error), shadowOf(d).getMessage());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Once insert returns a Uri, the capture intent carries it as EXTRA_OUTPUT under
        // PICK_IMAGE_CAMERA; a result holding a file Uri sends that file's path with orientation
        // 0.
        Media.out = Uri.parse("content://media/external/images/media/5");
        a.findViewById(R.id.camera).performClick();
        IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PICK_IMAGE_CAMERA, cam.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(Media.out, cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File img = file("c.jpg", 40, 30);
        shadowOf(a).receiveResult(cam.intent, RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        editor(a, img.getPath(), "0", PICK_SOURCE_CAMERA);
        // the camera wrote to the inserted row and gave back no Uri, or wrote to m_photo and gave back no intent
        Media.data = img.getPath();
        a.findViewById(R.id.camera).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, new Intent());
        editor(a, img.getPath(), "0", PICK_SOURCE_CAMERA);
        a.findViewById(R.id.camera).performClick();
        // After the click, the private m_photo holds the file picked for this capture; creating it
        // lets the result with no intent resolve to its path.
        Field f = DEV_ST_ImagePicker.class.getDeclaredField("m_photo");
        f.setAccessible(true);
        File photo = (File) f.get(picker(a));
        assertTrue(photo.createNewFile());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, null);
        editor(a, photo.getPath(), "0", PICK_SOURCE_CAMERA);
        // EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 and 1 maps to 0; 0 and null
        // fall back to the second argument.
        for (String[] m : new String[][]{{"6", "90"}, {"3", "180"}, {"8", "270"}, {"1", "0"}, {"0", "45"}, {null, "45"}})
            assertEquals(m[1], GetOrientFromExifAttr(m[0], "45"));
    }
}
