/*
 * Draws one overlay state over a preview region: nothing, a white border, a translucent dark fill
 * or a translucent bitmap, plus an optional large countdown number. Callers set the region with
 * setBorder, then pick a state with a show method, which requests a redraw; onDraw reads the
 * current fields each time. Only the constructor that takes an AttributeSet creates the Paint and
 * sets the starting state.
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreviewFrame extends View {
    private static final int NO_FRAME_STATUS = 0;
    private static final int BORDER_FRAME_STATUS = 1;
    private static final int GREY_MASK_STATUS = 2;
    private static final int BITMAP_MASK_STATUS = 3;

    /**
     * Black with alpha 0x99 (153 of 255).
     */
    private static final int GREY_MASK_COLOR = 0x99000000;
    /**
     * About two thirds opaque, out of 255.
     */
    private static final int BITMAP_MASK_ALPHA = 170;

    private static final int BORDER_COLOR = Color.WHITE;
    private static final int BORDER_THICKNESS = 5;
    private static final int TIME_LEFT_TEXT_SIZE = 200;
    private static final int TIME_LEFT_TEXT_COLOR = Color.WHITE;

    private Paint mPaint;
    private int mStatus;
    private float mBorderLeft;
    private float mBorderTop;
    private float mBorderRight;
    private float mBorderBottom;
    private int mTimeLeft;
    private Bitmap mBitmap;
    private Rect mBitmapRect;
    private Rect mFrameRect;

    public PreviewFrame(Context context) {
        super(context);
        mTimeLeft = 0;
    }

    public PreviewFrame(Context context, AttributeSet as) {
        super(context, as);
        mStatus = NO_FRAME_STATUS;
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(TIME_LEFT_TEXT_SIZE);
    }

    /**
     * Coordinates are in this view's space and are used by the border, the grey mask and the
     * countdown, not by the bitmap mask. Calling this does not trigger a redraw.
     */
    public void setBorder(float left, float top, float right, float bottom) {
        mBorderLeft = left;
        mBorderTop = top;
        mBorderRight = right;
        mBorderBottom = bottom;
    }

    public void showBorderFrame() {
        mStatus = BORDER_FRAME_STATUS;
        invalidate();
    }

    public void showGreyMask() {
        mStatus = GREY_MASK_STATUS;
        invalidate();
    }

    /**
     * A value of zero or less hides the number. mStatus is left unchanged, so the countdown draws
     * over whatever state is current.
     */
    public void showTimeLeft(int timeLeft) {
        mTimeLeft = timeLeft;
        invalidate();
    }

    /**
     * The source rectangle spans half the bitmap's width from x, and runs from y down to the
     * bitmap's full height rather than y plus a height. Example: a 1280x960 bitmap with x=640 and
     * y=0 gives the right half. The destination is the view's size at the time of the call.
     */
    public void showBitmapMask(Bitmap bitmap, int x, int y) {
        mStatus = BITMAP_MASK_STATUS;
        mBitmap = bitmap;
        mBitmapRect = new Rect(x, y, x + bitmap.getWidth() / 2,
                bitmap.getHeight());
        mFrameRect = new Rect(0, 0, getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mStatus) {
        case NO_FRAME_STATUS:
            break;
        case BORDER_FRAME_STATUS:
            mPaint.setAlpha(255);
            mPaint.setColor(BORDER_COLOR);

            // Four bars of BORDER_THICKNESS are drawn. The top and bottom bars span the full
            // width, and the side bars fill only between them, so the corners are painted once.
            canvas.drawRect(mBorderLeft, mBorderTop, mBorderRight, mBorderTop
                    + BORDER_THICKNESS, mPaint);

            canvas.drawRect(mBorderLeft, mBorderBottom - BORDER_THICKNESS,
                    mBorderRight, mBorderBottom, mPaint);

            canvas.drawRect(mBorderLeft, mBorderTop + BORDER_THICKNESS,
                    mBorderLeft + BORDER_THICKNESS, mBorderBottom
                            - BORDER_THICKNESS, mPaint);

            canvas.drawRect(mBorderRight - BORDER_THICKNESS, mBorderTop
                    + BORDER_THICKNESS, mBorderRight, mBorderBottom
                    - BORDER_THICKNESS, mPaint);

            break;
        case GREY_MASK_STATUS:
            mPaint.setAlpha(255);
            // setColor also sets the paint alpha, so the mask takes its transparency from
            // GREY_MASK_COLOR.
            mPaint.setColor(GREY_MASK_COLOR);
            canvas.drawRect(mBorderLeft, mBorderTop, mBorderRight,
                    mBorderBottom, mPaint);
            break;
        case BITMAP_MASK_STATUS:
            mPaint.setAlpha(BITMAP_MASK_ALPHA);
            // A recycled bitmap is skipped, because drawing one would fail.
            if (!mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, mBitmapRect, mFrameRect, mPaint);
            }
            break;
        }

        // The number is centred horizontally by the paint's CENTER alignment. Its baseline sits 50
        // px below the centre of the border rectangle, which roughly centres the 200 px digits
        // vertically.
        if (mTimeLeft > 0) {
            mPaint.setColor(TIME_LEFT_TEXT_COLOR);
            canvas.drawText(String.valueOf(mTimeLeft),
                    mBorderLeft + (mBorderRight - mBorderLeft) / 2, mBorderTop
                            + (mBorderBottom - mBorderTop) / 2 + 50, mPaint);
        }

        super.onDraw(canvas);
    }
}
