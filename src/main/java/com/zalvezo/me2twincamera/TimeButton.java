/*
 * Cycles CameraManager's timer interval on each click and draws the current interval as text over
 * the button's image. A zero interval is shown as "Off".
 */
package com.zalvezo.me2twincamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class TimeButton extends ImageButton {

	/**
	 * Nearly opaque white, with alpha 0xEF.
	 */
	private static final int TIME_TEXT_COLOR = 0xEFFFFFFF;
	private Paint mPaint;

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setColor(TIME_TEXT_COLOR);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CameraManager.nextTimeInterval();
			}
		});
	}
	
	private String getTimeString() {
		int interval = CameraManager.getTimeInterval();
		return interval == 0 ? "Off" : String.valueOf(interval);
	}
	
	 @Override
	protected void onDraw(Canvas canvas) {
	
		 // The baseline sits 16 px above the bottom. The text is drawn after super.onDraw, so it
		 // shows over the image.
		 super.onDraw(canvas);
		 canvas.drawText(getTimeString(),
	                getWidth() / 2, getHeight() - 16, mPaint);
	 }


}
