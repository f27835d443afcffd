/*
 * A view that draws a bitmap through mMatrix and edits that matrix from touches. A touch inside
 * the bounds drags and reports touched; the scale handle enlarges or shrinks about the top left
 * corner. The delete handle calls deleteClicked at once. deleteClicked, touched, tapped and
 * drawContent are hooks that a subclass overrides to send events to its own listener and to draw
 * more.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap laid over the picture. A drag moves it; in edit, the red handle at its top left
 * deletes it and the blue one at its bottom right scales it. A touch on it makes it the edited
 * one. Touches outside it pass to the views below.
 */
public class DEV_ST_StickerText extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(DEV_ST_StickerText stickerView);

        void onTop(DEV_ST_StickerText stickerView);
    }

    /**
     * The gesture in progress, set on ACTION_DOWN and cleared on ACTION_UP.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    protected Bitmap mBitmap;
    /**
     * Maps bitmap coordinates to view coordinates. It only ever gets translations and uniform
     * scales, so the mapped bounds stay an upright rectangle.
     */
    protected final Matrix mMatrix = new Matrix();
    private boolean mInEdit;
    private OperationListener mListener;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of both handles, 16 dp in pixels, used for drawing them and for hit-testing.
     */
    private final float mHandle;
    private int mMode = NONE;
    /**
     * The down point is used to measure the tap slop; the last point gives per-event deltas for
     * drag and scale.
     */
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;

    public DEV_ST_StickerText(Context context) {
        super(context);
        mHandle = 16 * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.RED);
        mScalePaint.setColor(Color.BLUE);
    }

    /**
     * The matrix is left as it is; the bitmap is centred only on the first size change.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    // the listener calls, which the text bubble hands to its own listener
    protected void deleteClicked() {
        if (mListener != null) mListener.onDeleteClick();
    }

    protected void touched() {
        if (mListener != null) {
            mListener.onEdit(this);
            mListener.onTop(this);
        }
    }

    /**
     * Does nothing here; it is called when a drag ends without passing the touch slop.
     */
    protected void tapped() {
    }

    // draws on the bitmap's own coordinates
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // placed in the middle when first laid out
        if (oldw == 0 && mBitmap != null) mMatrix.setTranslate((w - mBitmap.getWidth()) / 2f, (h - mBitmap.getHeight()) / 2f);
    }

    private RectF bounds() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) return;
        // The matrix is undone before the border and handles are drawn, so they stay the same size
        // at any scale.
        int count = canvas.save();
        canvas.concat(mMatrix);
        drawContent(canvas);
        canvas.restoreToCount(count);
        if (mInEdit) {
            RectF rect = bounds();
            canvas.drawRect(rect, mBorderPaint);
            canvas.drawCircle(rect.left, rect.top, mHandle, mDeletePaint);
            canvas.drawCircle(rect.right, rect.bottom, mHandle, mScalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unclaimed, so it reaches the views below.
        if (mBitmap == null) return false;
        float x = event.getX(), y = event.getY();
        RectF rect = bounds();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so it wins where the two hit areas overlap.
                // Handles respond only while in edit.
                if (mInEdit && Math.hypot(x - rect.left, y - rect.top) <= mHandle) {
                    deleteClicked();
                    return true;
                }
                // Tested before the bounds, since half of the handle circle lies outside the
                // rectangle.
                if (mInEdit && Math.hypot(x - rect.right, y - rect.bottom) <= mHandle) {
                    mMode = SCALE;
                } else if (rect.contains(x, y)) {
                    mMode = DRAG;
                    touched();
                } else {
                    return false;
                }
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                } else if (mMode == SCALE) {
                    // the scale handle follows the finger, the top left corner stays
                    float scale = (float) (Math.hypot(x - rect.left, y - rect.top) / Math.hypot(mLastX - rect.left, mLastY - rect.top));
                    mMatrix.postScale(scale, scale, rect.left, rect.top);
                }
                // Once the slop is passed, mMoved stays set for the rest of the gesture.
                mMoved |= Math.hypot(x - mDownX, y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a drag that never passed the slop counts as a tap; a scale never does.
                if (mMode == DRAG && !mMoved) tapped();
                mMode = NONE;
                return true;
        }
        // Any other action is claimed only while a gesture is under way.
        return mMode != NONE;
    }
}
