/*
 * Robolectric tests that drive the decorate screen (DEV_ST_ViewActivity) and the adjust screen
 * (DEV_ST_View_Edit) the way a user would, by dispatching touches and clicks and then running the
 * main looper so posted work completes before each assertion. The static helpers build a grey
 * input JPEG, start activities with the clock advanced, read the bitmap an ImageView shows, and
 * check the save step that both tests end in. The two screens share the static bitmap
 * DEV_ST_ViewActivity.viewbit: decorateScreen checks that it is filled at canvas width, and
 * adjustScreen sets it before starting the adjust screen, which gets no intent.
 */
package com.velrefen.touchtoerase.removeunwantedobjects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.*;
import com.velrefen.touchtoerase.removeunwantedobjects.view.DEV_ST_BubbleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DecorateTest {

    /**
     * Runs the tasks already queued on the main looper without moving its clock; every helper that
     * fires input calls it so handlers that post work have finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Actions are the raw MotionEvent codes 0 (down), 1 (up) and 2 (move); y is fixed at 5 so the
     * point falls in the top strip of a horizontal list.
     */
    static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    /**
     * A down and an up at the same x with no move between them, then idle, so the list sees a tap
     * rather than a scroll.
     */
    static void tap(View v, float x) {
        touch(v, 0, x);
        touch(v, 1, x);
        idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Throws ClassCastException unless the view is an ImageView whose drawable is a
     * BitmapDrawable.
     */
    static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /**
     * A 400x200 picture has a 2:1 aspect ratio, which is why decorateScreen expects the canvas
     * height to be half its width.
     */
    static File jpg() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF808080);
        File f = new File(Environment.getExternalStorageDirectory(), "in.jpg");
        FileOutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 100, o);
        o.close();
        return f;
    }

    /**
     * setup() runs create, start and resume; idleFor then advances the clock by 2 seconds so
     * delayed posts, such as closing the loading dialog, also run.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        return a;
    }

    /**
     * Expects the last started intent to open DEV_ST_SaveImage with the path of the only file in
     * the Object Remove folder, named cameff_ plus digits; any earlier file left in that folder
     * breaks the count of 1.
     */
    static void savedAndShown(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DEV_ST_SaveImage.class.getName(), i.getComponent().getClassName());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Object Remove").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("cameff_\\d+\\.jpg"));
        assertEquals(saved[0].getPath(), i.getStringExtra("ImagePath"));
        // Opens the save screen with the same intent and checks the saved bitmap has exactly the
        // size of the R.id.image frame, so the save is made at canvas size, not at the source
        // size.
        Bitmap b = shown(start(DEV_ST_SaveImage.class, i).findViewById(R.id.saved_image));
        View frame = a.findViewById(R.id.image);
        assertEquals(frame.getWidth(), b.getWidth());
        assertEquals(frame.getHeight(), b.getHeight());
    }

    @Test
    public void decorateScreen() throws Exception {
        File in = jpg();
        ActivityController<DEV_ST_ViewActivity> c = Robolectric.buildActivity(DEV_ST_ViewActivity.class,
                new Intent().putExtra("ImagePath", in.getPath())).setup();
        DEV_ST_ViewActivity a = c.get();
        // The loading dialog is shown by setup and must be closed once the clock has moved 2
        // seconds.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FrameLayout canvas = a.findViewById(R.id.image);
        // The canvas takes the parent's full width and keeps the source ratio, e.g. a parent 480
        // px wide gives a canvas and a shown bitmap 240 px high.
        int w = ((View) canvas.getParent()).getWidth();
        assertEquals(w, canvas.getWidth());
        assertEquals(w / 2, canvas.getHeight());
        assertEquals(w / 2, shown(a.findViewById(R.id.iv_main)).getHeight());

        DEV_ST_HorizontalListView stickers = a.findViewById(R.id.HorizontalListView1);
        // One list child per file in the stickers asset folder; the tap 2 px inside the second
        // child adds a sticker as the canvas's second child.
        assertEquals(a.getAssets().list("stickers").length, stickers.getChildCount());
        tap(stickers, stickers.getChildAt(1).getLeft() + 2);
        assertEquals(2, canvas.getChildCount());
        assertTrue(canvas.getChildAt(1) instanceof DEV_ST_StickerText);
        // A down event at the top-left corner of a centred 64 px square removes the sticker again,
        // leaving only the base image child.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, (canvas.getWidth() - 64) / 2f, (canvas.getHeight() - 64) / 2f, 0));
        assertEquals(1, canvas.getChildCount());

        // Confirming the text popup with an empty field shows the warning toast and adds no child.
        click(a.findViewById(R.id.text));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_ok));
        assertEquals("Please Wtite Text!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, canvas.getChildCount());

        click(a.findViewById(R.id.text));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText edit = pop.findViewById(R.id.edit1);
        Typeface plain = edit.getTypeface();
        // A tap at x = 60 in the font list must swap in a different Typeface object.
        tap(pop.findViewById(R.id.HorizontalListView1), 60);
        assertNotSame(plain, edit.getTypeface());
        click(pop.findViewById(R.id.color));
        DEV_ST_HorizontalListView swatches = pop.findViewById(R.id.HorizontalListView2);
        // Swatches are 85 px wide and the list is narrower than 11 of them, so it has to scroll;
        // the tap at 3 * 85 + 40 = 295 hits the middle of swatch index 3.
        assertTrue(swatches.getWidth() < 11 * 85);
        tap(swatches, 3 * 85 + 40);
        assertEquals(0xFFFE0000, edit.getCurrentTextColor());
        // A drag from x = 300 to x = 0 scrolls the list 300 px left, so the following tap at 150
        // lands at content x 450, which is swatch index 450 / 85 = 5.
        touch(swatches, 0, 300);
        touch(swatches, 2, 200);
        touch(swatches, 2, 0);
        touch(swatches, 1, 0);
        idle();
        tap(swatches, 150);
        assertEquals(0xFF00FF00, edit.getCurrentTextColor());
        edit.setText("Hi");
        click(pop.findViewById(R.id.save_ok));
        View bubble = canvas.getChildAt(1);
        assertTrue(bubble instanceof DEV_ST_BubbleTextView);
        // Draws the bubble into an offscreen bitmap and counts pixels exactly equal to the chosen
        // green; blended edge pixels don't match, so more than 50 exact hits shows the text body
        // took the colour.
        Bitmap drawn = Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888);
        bubble.draw(new Canvas(drawn));
        int green = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (drawn.getPixel(x, y) == 0xFF00FF00) green++;
        assertTrue(green > 50);

        // Next must save the canvas and open the save screen; edit then opens DEV_ST_View_Edit
        // after the canvas-sized bitmap has been stored in viewbit.
        click(a.findViewById(R.id.next));
        savedAndShown(a);
        click(a.findViewById(R.id.edit));
        assertEquals(DEV_ST_View_Edit.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(canvas.getWidth(), DEV_ST_ViewActivity.viewbit.getWidth());
        // The input file must survive a recreate, but pressing back and pausing must delete it.
        c.recreate();
        assertTrue(in.exists());
        c.get().onBackPressed();
        c.pause();
        assertFalse(in.exists());
    }

    @Test
    public void adjustScreen() throws Exception {
        // A 300x100 source of grey 100 goes into viewbit before start, since the adjust screen
        // reads that field and is given no intent.
        Bitmap p = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        p.eraseColor(0xFF646464);
        DEV_ST_ViewActivity.viewbit = p;
        DEV_ST_View_Edit a = start(DEV_ST_View_Edit.class, null);
        ImageView img = a.findViewById(R.id.iv_main);
        Bitmap fitted = shown(img);
        // Rotating right swaps the shown bitmap's width and height.
        click(a.findViewById(R.id.right));
        assertEquals(fitted.getWidth(), shown(img).getHeight());
        assertEquals(fitted.getHeight(), shown(img).getWidth());
        // Maps the drawable bounds through the image matrix to get the on-screen rectangle; its
        // ratio must equal the rotated bitmap's, e.g. 100 / 300 = 0.333 if the fitted bitmap keeps
        // the 300x100 shape, so the picture is not stretched.
        RectF r = new RectF(img.getDrawable().getBounds());
        img.getImageMatrix().mapRect(r);
        assertEquals(fitted.getHeight() / (float) fitted.getWidth(), r.width() / r.height(), 0.01);
        ((SeekBar) a.findViewById(R.id.seekbarbright)).setProgress(300);
        Bitmap b = shown(img);
        // With brightness progress 300, each of the blue, green and red bytes of the centre pixel
        // (shifts 0, 8 and 16; alpha skipped) must be 145, within 1.
        int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int s = 0; s < 24; s += 8) assertEquals(100 + 45, px >> s & 255, 1);

        DEV_ST_HorizontalListView effects = a.findViewById(R.id.HorizontalListView1);
        // Tapping the third effect must show, in iv_frm, a bitmap identical to the third file
        // listed in the effect asset folder.
        tap(effects, effects.getChildAt(2).getLeft() + 2);
        assertTrue(shown(a.findViewById(R.id.iv_frm)).sameAs(BitmapFactory.decodeStream(
                a.getAssets().open("effect/" + a.getAssets().list("effect")[2]))));
        // The adjusted picture is then saved at the frame size and shown, through the same check
        // as on the decorate screen.
        click(a.findViewById(R.id.next));
        savedAndShown(a);
    }
}
