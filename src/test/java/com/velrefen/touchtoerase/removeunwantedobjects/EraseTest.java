/*
 * Robolectric tests for the erase screen DEV_ST_Erase. Each test calls open to write a 720x920
 * temp.jpg of known colours to external storage, start the activity and return the drawing view,
 * the second child of main_rel; the rest of the test feeds that view touch events and checks
 * pixels by rendering views into bitmaps with shot. The tests cover brush erase and restore with
 * undo and redo, the connected-colour target tool, zoom and fit with the backdrop buttons, and
 * saving with the erased area filled in. Field a holds the activity from the latest open, so click
 * needs open to have run first.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_ViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    private DEV_ST_Erase a;
    private static final int BG = Color.rgb(60, 140, 200);

    // temp.jpg is 720x920: grey bands 100 | 120 | 150 when blob is 0, else BG with a 60 px square of blob at the centre
    private View open(int blob) throws Exception {
        // Each index maps to x = i % 720 and y = i / 720; e.g. i = 1000 gives x 280, y 1, in the
        // 120 band, and i = 720 * 460 + 360 is the centre of the blob.
        int[] px = new int[720 * 920];
        for (int i = 0; i < px.length; i++) {
            int x = i % 720, y = i / 720, g = x < 240 ? 100 : x < 480 ? 120 : 150;
            px[i] = blob == 0 ? Color.rgb(g, g, g) : Math.abs(x - 360) < 30 && Math.abs(y - 460) < 30 ? blob : BG;
        }
        // JPEG loses detail even at quality 100, so the pixel checks use near with a tolerance
        // instead of exact colours.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temp.jpg")) {
            Bitmap.createBitmap(px, 720, 920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        a = Robolectric.buildActivity(DEV_ST_Erase.class).setup().get();
        idle();
        return ((ViewGroup) a.findViewById(R.id.main_rel)).getChildAt(1);
    }

    /**
     * Advances the main looper clock by a second, so delayed posts run as well as queued ones.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * The view must be laid out first: a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * xy holds x, y pairs, one per pointer, with pointer ids 0 to n - 1; an odd trailing value is
     * dropped by n = xy.length / 2.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A single move from x0 to x1, so the brush sees one straight segment at height y.
     */
    private static void drag(View v, float x0, float x1, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y);
        touch(v, MotionEvent.ACTION_MOVE, x1, y);
        touch(v, MotionEvent.ACTION_UP, x1, y);
    }

    /**
     * Compares all four ARGB bytes; >>> keeps the alpha byte from sign-extending, and the failure
     * message is the actual colour in hex.
     */
    private static void near(int expected, int actual, int tol) {
        for (int s = 0; s < 32; s += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >>> s & 0xff) - (actual >>> s & 0xff)) <= tol);
    }

    // undo and redo apply through a background thread and runOnUiThread
    private static void awaitAlpha(View dv, int alpha) throws InterruptedException {
        // Polls up to 100 times, each a real 20 ms sleep for the background thread plus one looper
        // second for the posted UI update, then asserts so a timeout still fails with the values.
        for (int i = 0; i < 100 && Color.alpha(shot(dv).getPixel(128, 150)) != alpha; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(alpha, Color.alpha(shot(dv).getPixel(128, 150)));
    }

    @Test
    public void showsFittedPictureAndErasesRestoresUndoesRedoes() throws Exception {
        View dv = open(0);
        View rel = a.findViewById(R.id.main_rel);
        // The view is fitted inside main_rel keeping the 720:920 ratio, e.g. a 480x800 area gives
        // s = min(0.667, 0.870) = 0.667 and a 480x613 view.
        float s = Math.min(rel.getWidth() / 720f, rel.getHeight() / 920f);
        assertEquals(Math.round(720 * s), dv.getWidth());
        assertEquals(Math.round(920 * s), dv.getHeight());
        Bitmap b = shot(dv);
        // x = 20 lies in the darkest band and the right edge in the lightest.
        near(Color.rgb(100, 100, 100), b.getPixel(20, 160), 3);
        near(Color.rgb(150, 150, 150), b.getPixel(dv.getWidth() - 20, 160), 3);

        // the brush centre is the finger moved up 100 px, its radius 28
        click(R.id.eraseBtn);
        // With the brush centre 100 px above the finger, the stroke runs at y = 150 from x 110 to
        // 146; (128, 150) is on it and (146, 170) is 20 px from its end, inside the radius, while
        // (128, 190) at 40 px and the finger's own row at 250 stay untouched.
        drag(dv, 110, 146, 250);
        b = shot(dv);
        assertEquals(0, Color.alpha(b.getPixel(128, 150)));
        assertEquals(0, Color.alpha(b.getPixel(146, 170)));
        near(Color.rgb(120, 120, 120), b.getPixel(128, 190), 3);
        near(Color.rgb(120, 120, 120), b.getPixel(128, 250), 3);

        // Restoring along the same stroke brings back the original grey; undo then takes the
        // restore back to transparent, and redo brings alpha 255 again.
        click(R.id.restoreBtn);
        drag(dv, 110, 146, 250);
        near(Color.rgb(120, 120, 120), shot(dv).getPixel(128, 150), 3);
        click(R.id.undoBtn);
        awaitAlpha(dv, 0);
        click(R.id.redoBtn);
        awaitAlpha(dv, 255);
    }

    @Test
    public void targetAreaTapErasesConnectedPixelsWithinThreshold() throws Exception {
        View dv = open(0);
        click(R.id.targetAreaBtn);
        // A down and up at one point in target mode erases the connected area: it spreads through
        // the 100 band to (60, 300) and across the step of 20 into the 120 band at (128, 20), but
        // stops at the 150 band at (220, 160).
        touch(dv, MotionEvent.ACTION_DOWN, 20, 160);
        touch(dv, MotionEvent.ACTION_UP, 20, 160);
        Bitmap b = shot(dv);
        assertEquals(0, Color.alpha(b.getPixel(20, 160)));
        assertEquals(0, Color.alpha(b.getPixel(60, 300)));
        assertEquals(0, Color.alpha(b.getPixel(128, 20)));
        near(Color.rgb(150, 150, 150), b.getPixel(220, 160), 3);
    }

    @Test
    public void zoomDragAndPinchMoveAndScaleFitResetsBackgroundButtons() throws Exception {
        View dv = open(0);
        View rel = a.findViewById(R.id.main_rel);
        click(R.id.zoomBtn);
        // The first finger moves by (30, 20), which pans; the second finger goes down 50 px from
        // it and moves out to 100 px, doubling the spread, so the scale becomes 2 while the pan
        // stays (30, 20).
        touch(dv, MotionEvent.ACTION_DOWN, 100, 100);
        touch(dv, MotionEvent.ACTION_MOVE, 130, 120);
        touch(dv, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 120, 180, 120);
        touch(dv, MotionEvent.ACTION_MOVE, 130, 120, 230, 120);
        assertEquals(2, rel.getScaleX(), 0.01);
        assertEquals(2, rel.getScaleY(), 0.01);
        assertEquals(30, rel.getTranslationX(), 0.01);
        assertEquals(20, rel.getTranslationY(), 0.01);
        // Fit must restore scale 1 and translation 0 exactly.
        click(R.id.fitBtn);
        assertEquals(1, rel.getScaleX(), 0);
        assertEquals(1, rel.getScaleY(), 0);
        assertEquals(0, rel.getTranslationX(), 0);
        assertEquals(0, rel.getTranslationY(), 0);

        // the erased pixels show the backdrop behind them
        click(R.id.eraseBtn);
        drag(dv, 110, 146, 250);
        // After erasing, each backdrop button sets the container's background colour, and the
        // erased pixel seen through the container takes that colour, including fully transparent
        // 0.
        click(R.id.bg_button);
        View box = a.findViewById(R.id.imageViewContainer);
        int[][] buttons = {{R.id.white_button, Color.WHITE}, {R.id.black_button, Color.BLACK}, {R.id.trans_button, Color.TRANSPARENT}};
        for (int[] button : buttons) {
            click(button[0]);
            assertEquals(button[1], ((ColorDrawable) box.getBackground()).getColor());
            assertEquals(button[1], shot(box).getPixel(dv.getLeft() + 128, dv.getTop() + 150));
        }
    }

    @Test
    public void saveInpaintsTheErasedBlobAndOpensViewActivity() throws Exception {
        View dv = open(Color.RED);
        click(R.id.eraseBtn);
        // Shifting the finger 100 px down puts the brush centre on the centre of the red square,
        // and the short 4 px drag erases around it.
        float x = dv.getWidth() / 2f, y = dv.getHeight() / 2f + 100;
        drag(dv, x - 2, x + 2, y);
        // Saving fills the erased area from its surroundings, so the centre comes back close to BG
        // rather than red, at the full 720x920 source size; the saved JPEG is checked with a
        // looser tolerance of 16 since it is compressed again.
        click(R.id.saveBtn);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.im)).getDrawable()).getBitmap();
        assertEquals(720, shown.getWidth());
        assertEquals(920, shown.getHeight());
        near(BG, shown.getPixel(360, 460), 12);

        // The next screen, DEV_ST_ViewActivity, gets the saved file's path in the ImagePath extra.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DEV_ST_ViewActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("ImagePath"));
        assertEquals(720, saved.getWidth());
        assertEquals(920, saved.getHeight());
        near(BG, saved.getPixel(360, 460), 16);
    }
}
