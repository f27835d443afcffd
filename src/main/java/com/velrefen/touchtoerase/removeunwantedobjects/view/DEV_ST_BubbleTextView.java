package com.velrefen.touchtoerase.removeunwantedobjects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.velrefen.touchtoerase.removeunwantedobjects.Activity.DEV_ST_StickerText;

/**
 * A text laid over the picture: the sticker's moving, scaling and deleting, with the text drawn
 * in its typeface and colour in the middle of its transparent backing bitmap.
 */
public class DEV_ST_BubbleTextView extends DEV_ST_StickerText {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(DEV_ST_BubbleTextView bubbleTextView);

        void onTop(DEV_ST_BubbleTextView bubbleTextView);

        void onClick(DEV_ST_BubbleTextView bubbleTextView);
    }

    private OperationListener mListener;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    /**
     * The colour is the text's until setTextColor; the id is not kept, since nothing reads it.
     */
    public DEV_ST_BubbleTextView(Context context, int textColor, long stickerId) {
        super(context);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    protected void deleteClicked() {
        if (mListener != null) mListener.onDeleteClick();
    }

    @Override
    protected void touched() {
        if (mListener != null) {
            mListener.onEdit(this);
            mListener.onTop(this);
        }
    }

    @Override
    protected void tapped() {
        if (mListener != null) mListener.onClick(this);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        // half the backing's height, made smaller where the text would be wider than 9/10 of it
        float size = mBitmap.getHeight() / 2f;
        mTextPaint.setTextSize(size);
        float width = mTextPaint.measureText(mText);
        if (width > mBitmap.getWidth() * 0.9f) mTextPaint.setTextSize(size * mBitmap.getWidth() * 0.9f / width);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        canvas.drawText(mText, mBitmap.getWidth() / 2f, (mBitmap.getHeight() - metrics.ascent - metrics.descent) / 2f, mTextPaint);
    }
}
