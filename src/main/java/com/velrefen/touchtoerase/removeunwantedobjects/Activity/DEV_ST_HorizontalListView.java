/*
 * Lays out every adapter item side by side in one row and scrolls the row by a single offset. A
 * drag goes from the GestureDetector to scrollList, which clamps mScrollX to 0..mMaxX, pulls an
 * edge on overshoot and asks for layout. onLayout then builds the children if there are none,
 * measures them, places each one shifted left by mScrollX and recomputes mMaxX. A data change
 * drops the children, so the next layout rebuilds them all from the adapter. dispatchTouchEvent
 * hands every touch to the detector, so the children never receive touches themselves.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in a row: a drag scrolls it, a tap reports the item under the finger through
 * performItemClick. Each item keeps its view, so it suits the short lists of stickers, effects,
 * fonts and colours.
 */
public class DEV_ST_HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * mScrollX is how far the row is shifted left, kept within 0..mMaxX. mMaxX is how much wider
     * the row is than the view: five 100 px items in a 320 px view give 180, and a row narrower
     * than the view gives 0.
     */
    private int mScrollX, mMaxX;
    private final DEV_ST_EdgeEffectCompat mEdgeLeft, mEdgeRight;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Dropping every child is what makes onLayout create them again, since it builds
            // children only when the count is 0.
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public DEV_ST_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdgeLeft = new DEV_ST_EdgeEffectCompat(context);
        mEdgeRight = new DEV_ST_EdgeEffectCompat(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes the touch dispatch return true, so this view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new one, so dragging left gives a positive
                // value and brings later items into view.
                scrollList((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are already laid out shifted by mScrollX, so their edges and the
                    // tap share view coordinates. Child i is adapter position i because every item
                    // is added in order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
                        return performItemClick(child, i, mAdapter.getItemId(i));
                }
                return false;
            }
        });
    }

    private void scrollList(int dx) {
        int x = mScrollX + dx;
        if (x < 0 || x > mMaxX) {
            (x < 0 ? mEdgeLeft : mEdgeRight).onPull((float) Math.abs(x < 0 ? x : x - mMaxX) / getWidth());
            x = Math.max(0, Math.min(x, mMaxX));
        }
        mScrollX = x;
        // Children move only in onLayout, so a layout pass is needed to show the new offset.
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataObserver);
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        mScrollX = 0;
        mDataObserver.onChanged();
    }

    // a row has no selection
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) return;
        if (getChildCount() == 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is unconstrained so that a WRAP_CONTENT child takes its own width. The
            // height is exactly the view's, so a MATCH_PARENT child fills the row.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY), 0, child.getLayoutParams().height));
            child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mMaxX = Math.max(0, x - (right - left));
        // Height is passed first because dispatchDraw turns the edges a quarter turn, so they run
        // along the view's height.
        mEdgeLeft.setSize(bottom - top, right - left);
        mEdgeRight.setSize(bottom - top, right - left);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mEdgeLeft.onRelease();
            mEdgeRight.onRelease();
        }
        return mGesture.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // the left edge is drawn turned to stand along the left side, the right one along the right
        int count = canvas.save();
        canvas.rotate(270);
        canvas.translate(-getHeight(), 0);
        boolean more = mEdgeLeft.draw(canvas);
        canvas.restoreToCount(count);
        count = canvas.save();
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        more |= mEdgeRight.draw(canvas);
        canvas.restoreToCount(count);
        // Keeps redrawing while either edge reports that it has more to draw.
        if (more) invalidate();
    }
}
