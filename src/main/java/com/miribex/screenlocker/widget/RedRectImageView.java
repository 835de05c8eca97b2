/*
 * An image view whose drawing is a thin red stroked rectangle inset from its edges, which can be
 * repositioned so that it is centred on a given point.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RedRectImageView extends ImageView {
	private Paint paint;

	public RedRectImageView(Context context) {
		this(context, null);
	}

	public RedRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RedRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initPaint();
	}
	
	/**
	 * The paint is built once in the constructor and reused on every draw, so onDraw allocates no
	 * paint.
	 */
	private void initPaint(){
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The box is inset 2 px at the top-left and 7 px at the bottom-right; for example, a
		// 100x50 view draws from (2,2) to (93,43).
		Rect rect = new Rect(2, 2, width-7, height-7);
		canvas.drawRect(rect, paint);
	}

	public void setLocation(int x, int y){
		// Centres the view on (x, y) at its current size; for example, a 40x20 view at (100,100)
		// gets the frame 80,90,120,110, without a layout pass.
		int left = x - getWidth() / 2;
		int top = y - getHeight() / 2;
		setFrame(left, top, left + getWidth(), top + getHeight());
	}
}
