/*
 * Wraps one bitmap as a Drawable that paints it unscaled at the canvas origin through a dithering,
 * antialiasing, bitmap-filtering Paint. Width and height are read once from the bitmap when the
 * drawable is built. Alpha and color filter changes go to that one Paint, so they affect every
 * later draw.
 */
package com.miribex.screenlocker.model.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CollageDrawable extends Drawable
{
  protected Bitmap bitmap;
  private float alpha = 0.0f;
  protected Paint paint;
  protected  int height;
  protected  int width;
  public CollageDrawable(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    // A null bitmap gives a zero-by-zero drawable instead of failing.
    if (this.bitmap != null)
    {
      this.width = this.bitmap.getWidth();
      this.height = this.bitmap.getHeight();
    }
    else
    {
      this.width = 0;
      this.height = 0;
    }
    this.paint = new Paint();
    this.paint.setDither(true);
    this.paint.setAntiAlias(true);
    this.paint.setFilterBitmap(true);
  }
  
  public Bitmap getBitmap()
  {
    return this.bitmap;
  }
  
  public void draw(Canvas canvas)
  {
	  // Canvas.drawBitmap throws on a recycled bitmap, so a null or recycled one leaves the canvas
	  // untouched.
	  if(bitmap!=null && !bitmap.isRecycled())
	  {
		  canvas.drawBitmap(bitmap, 0,  0, paint);
	  }
  }
  
  public int getIntrinsicHeight()
  {
    return this.height;
  }
  
  public int getIntrinsicWidth()
  {
    return this.width;
  }
  
  public int getMinimumHeight()
  {
    return this.height;
  }
  
  public int getMinimumWidth()
  {
    return this.width;
  }
  
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }
  
  public void setAlpha(int alpha)
  {
    this.paint.setAlpha(alpha);
  }
  
  public void setColorFilter(ColorFilter colorFilter)
  {
    this.paint.setColorFilter(colorFilter);
  }
}
