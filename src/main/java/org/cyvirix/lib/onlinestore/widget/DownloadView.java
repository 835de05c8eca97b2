/*
 * Draws a circular download indicator: a white outline ring inset by a 10dp padding, overlaid with
 * a semi-transparent wedge that sweeps clockwise from the top in proportion to progress.
 * setProgress stores the value and requests a redraw, and onDraw draws nothing once progress is
 * above 98.
 */
package org.cyvirix.lib.onlinestore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.cyvirix.lib.screen.ScreenUtil;

public class DownloadView extends View {
	private int progress = 0;
	private Paint paint = new Paint();
	private int padding;
	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		padding =ScreenUtil.dip2px(getContext(), 10);
	}
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(progress<=98){
			paint.setStyle(Style.STROKE);
			paint.setAlpha(255);
			paint.setStrokeWidth(ScreenUtil.dip2px(getContext(), 5));
			RectF rectF = new RectF(padding, padding, getWidth()-padding, getHeight() - padding);
			canvas.drawOval(rectF,  paint);
			// Integer math on a 0–100 scale, e.g. progress 25 gives 25*360/100 = 90 degrees;
			// multiplying before dividing keeps small values from rounding to zero.
			int angle = progress * 360/100;
			paint.setStyle(Style.FILL);
			paint.setAlpha(150);
			// A start angle of -90 puts the wedge's origin at twelve o'clock, and useCenter fills
			// it as a pie slice.
			canvas.drawArc(rectF, -90, angle, true, paint);
		}
	}
}
