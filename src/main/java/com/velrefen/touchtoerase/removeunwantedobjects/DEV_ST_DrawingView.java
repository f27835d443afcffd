package com.velrefen.touchtoerase.removeunwantedobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * The erase screen's picture. With touch clear on, mode 1 erases a circle of the radius under the
 * finger moved up by the offset, mode 4 paints the original pixels back there, and mode 2 erases,
 * on a tap, the connected pixels whose colour is within the threshold of the tapped one. With
 * touch clear off, mode 0 zooms: a pinch scales and a drag moves the parent that holds the
 * layers. Mode 5 is a plain layer that takes no touch.
 */
public class DEV_ST_DrawingView extends View {

    private Bitmap current;
    private Canvas currentCanvas;
    private final ArrayDeque<Bitmap> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private final Paint erasePaint = brushPaint(), restorePaint = brushPaint(), cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchClear;
    private int mode, offset, radius = 28, threshold = 30;
    private float lastX, lastY, lastSpan;
    private boolean touching;

    public DEV_ST_DrawingView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
    }

    private static Paint brushPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public void setImageBitmap(Bitmap bitmap) {
        current = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // a decoded JPEG is marked opaque; erased pixels must let the backdrop through
        current.setHasAlpha(true);
        currentCanvas = new Canvas(current);
        // the restore brush paints from the picture as it was set
        restorePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        undo.clear();
        redo.clear();
        requestLayout();
    }

    public void enableTouchClear(boolean enable) {
        touchClear = enable;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void undoChange() {
        swap(undo, redo);
    }

    public void redoChange() {
        swap(redo, undo);
    }

    // takes the picture back from one history, keeping the present one in the other
    private void swap(ArrayDeque<Bitmap> from, ArrayDeque<Bitmap> to) {
        if (from.isEmpty()) return;
        to.push(current);
        current = from.pop();
        currentCanvas = new Canvas(current);
        invalidate();
    }

    private void saveChange() {
        undo.push(current.copy(Bitmap.Config.ARGB_8888, true));
        redo.clear();
    }

    /**
     * The mask to inpaint: white where pixels are erased, black elsewhere, at the picture's size.
     */
    public Bitmap getFinalBitmap() {
        int w = current.getWidth(), h = current.getHeight();
        int[] pixels = new int[w * h];
        current.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = Color.alpha(pixels[i]) < 128 ? Color.WHITE : Color.BLACK;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(current == null ? 0 : current.getWidth(), current == null ? 0 : current.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null) return;
        canvas.drawBitmap(current, 0, 0, null);
        if (touching && (mode == 1 || mode == 4)) canvas.drawCircle(lastX, lastY - offset, radius, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (current == null) return false;
        if (!touchClear) return mode == 0 && zoom(event);
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (mode == 2) {
            if (action == MotionEvent.ACTION_UP) fillErase((int) x, (int) y);
            return true;
        }
        if (mode != 1 && mode != 4) return false;
        Paint paint = mode == 1 ? erasePaint : restorePaint;
        paint.setStrokeWidth(2 * radius);
        if (action == MotionEvent.ACTION_DOWN) {
            saveChange();
            lastX = x;
            lastY = y;
        }
        currentCanvas.drawLine(lastX, lastY - offset, x, y - offset, paint);
        lastX = x;
        lastY = y;
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }

    // one finger moves the parent, two fingers scale it
    private boolean zoom(MotionEvent event) {
        View layers = (View) getParent();
        int action = event.getActionMasked();
        if (event.getPointerCount() == 2) {
            // the span in this view's units, times the parent's scale, is the span on screen
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * layers.getScaleX();
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                layers.setScaleX(layers.getScaleX() * span / lastSpan);
                layers.setScaleY(layers.getScaleX());
            }
            lastSpan = action == MotionEvent.ACTION_POINTER_UP ? 0 : span;
        } else if (action == MotionEvent.ACTION_MOVE) {
            layers.setTranslationX(layers.getTranslationX() + event.getRawX() - lastX);
            layers.setTranslationY(layers.getTranslationY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    // erases the 4-connected pixels whose channels all lie within the threshold of the tapped one
    private void fillErase(int x, int y) {
        int w = current.getWidth(), h = current.getHeight();
        if (x < 0 || y < 0 || x >= w || y >= h) return;
        saveChange();
        int[] pixels = new int[w * h];
        current.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        boolean[] seen = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y * w + x;
        seen[y * w + x] = true;
        while (top > 0) {
            int p = stack[--top];
            if (!similar(pixels[p], seed)) continue;
            pixels[p] = Color.TRANSPARENT;
            int px = p % w;
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, p - w, p + w};
            for (int n : next)
                if (n >= 0 && n < pixels.length && !seen[n]) {
                    seen[n] = true;
                    stack[top++] = n;
                }
        }
        current.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    private boolean similar(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8)
            if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > threshold) return false;
        return true;
    }
}
