/*
 * Robolectric tests for the saved-work gallery DEV_ST_MyWork and its preview DEV_ST_WorkPreview.
 * Saved JPEGs in the Object Remove folder are listed in a grid; a tap opens the preview for result
 * under code 10 and hands it the file through the static field DEV_ST_MyWork.resFile, and a delete
 * there removes the file, so that returning the result makes the grid reload.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_MyWork;
import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_WorkPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /**
     * Writes a small solid-colour 40x30 JPEG, enough for the grid to decode a thumbnail.
     */
    private static File jpeg(File dir, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    private static GridView grid(DEV_ST_MyWork a) {
        // Idles the main looper first so posted work that fills the grid has run.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.WorkImageGrid);
    }

    @Test
    public void newestFirstTapPreviewDeleteReloads() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Object Remove");
        dir.mkdirs();
        File a = jpeg(dir, "cameff_1.jpg"), b = jpeg(dir, "cameff_2.jpg");
        DEV_ST_MyWork work = Robolectric.buildActivity(DEV_ST_MyWork.class).setup().get();
        GridView g = grid(work);
        assertEquals(2, g.getChildCount());
        assertNotNull(((ImageView) g.getChildAt(1)).getDrawable());

        g.performItemClick(g.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(work).getNextStartedActivityForResult();
        assertEquals(DEV_ST_WorkPreview.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        // Position 0 holds the file written second and position 1 the first, so the tap on
        // position 1 selects a.
        assertEquals(b.getAbsolutePath(), g.getItemAtPosition(0));
        assertEquals(a, DEV_ST_MyWork.resFile);

        DEV_ST_WorkPreview preview = Robolectric.buildActivity(DEV_ST_WorkPreview.class, started.intent).setup().get();
        preview.findViewById(R.id.deleteBtn).performClick();
        assertFalse(a.exists());
        // Delete removes the file, sets result code 10 and finishes.
        assertEquals(10, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // Passing code 10 back makes the gallery rebuild its grid with the one remaining file.
        shadowOf(work).receiveResult(started.intent, 10, null);
        g = grid(work);
        assertEquals(1, g.getChildCount());
        assertEquals(b.getAbsolutePath(), g.getItemAtPosition(0));
    }

    @Test
    public void noFolderEmptyAndBack() {
        DEV_ST_MyWork work = Robolectric.buildActivity(DEV_ST_MyWork.class).setup().get();
        // Without the folder the grid is empty, and back finishes the activity.
        assertEquals(0, grid(work).getCount());
        work.findViewById(R.id.backBtn).performClick();
        assertTrue(work.isFinishing());
    }
}
