/*
 * Shows one collage picture through two matrices. baseMatrix scales the drawable to cover the view
 * and centres it, userMatrix holds the finger's pan and pinch, and their product becomes the image
 * matrix whenever either one changes. onTouchEvent feeds the ScaleGestureDetector, pans with one
 * finger, times the long press and reports press and release. onDraw draws the picture into a
 * layer that is clipped or masked, then the foreground, hint and frame on top. The mask, hint and
 * foreground are only referenced here, never recycled.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * One picture of a collage: the image fills the view and the finger pans it (pinch zooms it up to
 * the given maximum), cut to the mask, the corner radius or the outline path, with the foreground
 * and the hint drawn over it and a frame while selected. Press, release and long press are
 * reported with the item's index.
 */
public class LibMaskImageViewTouch extends ImageView {

    public interface CustomClickListener {
        void onPress(int index);

        void onRelease(int index);
    }

    public interface CustomLongClickListener {
        void onLongClick(int index);
    }

    /**
     * Called on every down, and on every up or cancel, with the index set by setIndex.
     */
    public CustomClickListener customClickListener;
    /** What onTouchEvent answers: false leaves the rest of the gesture to the parent. */
    public boolean isReturn = true;

    private CustomLongClickListener longClickListener;
    private boolean longClickAllowed = true;
    /**
     * Only passed back to the listeners; the view itself does not interpret it.
     */
    private int index;
    private Uri uri;
    private BitmapInfo bitmapInfo;
    private Bitmap mask, hint, foreground;
    private Path path;
    private int radius;
    private boolean drawRectangle;
    private int lineColor = Color.WHITE;
    private boolean scaleEnabled = true;
    /**
     * zoom is the scale already applied through userMatrix, relative to the base fit; onScale
     * keeps it between 1 and maxZoom.
     */
    private float maxZoom = 4f, zoom = 1f;
    /**
     * down* is where the touch began and is used for the long-press slop test; last* is the
     * previous event and is used for the pan delta.
     */
    private float downX, downY, lastX, lastY;
    private final Matrix baseMatrix = new Matrix(), userMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();
    private final ScaleGestureDetector scaleDetector;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (longClickListener != null) {
                longClickListener.onLongClick(index);
            }
        }
    };

    public LibMaskImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        // DST_IN keeps the picture already drawn in the layer only where the mask is opaque,
        // weighted by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The target is clamped, not the factor. At zoom 3.5 with maxZoom 4 and a factor
                // of 1.5, the target is 4, so the matrix scales by 4/3.5, about 1.14, around the
                // focus.
                float target = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                userMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = target;
                updateMatrix();
                return true;
            }
        });
    }

    /** reset drops the user's pan and zoom; matrix, when given, becomes them. */
    public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix, float maxZoom) {
        // The new maxZoom limits pinches from the next one on.
        this.maxZoom = maxZoom;
        if (reset) {
            userMatrix.reset();
            zoom = 1f;
        }
        // Applied after the reset, so a reset together with a matrix still ends with that matrix;
        // zoom is not derived from it.
        if (matrix != null) {
            userMatrix.set(matrix);
        }
        super.setImageBitmap(bitmap);
        // The base fit depends on the new drawable's size, so it is recomputed only after
        // super.setImageBitmap has installed the drawable.
        updateBaseMatrix();
        updateMatrix();
    }

    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap, reset, null, maxZoom);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The plain ImageView entry point resets pan and zoom, while setImageBitmapWithStatKeep
        // keeps them.
        setImageBitmap(bitmap, true);
    }

    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        setImageBitmap(bitmap, false);
    }

    /** Back to the image filling the view, centred. */
    public void resetView() {
        userMatrix.reset();
        zoom = 1f;
        updateBaseMatrix();
        updateMatrix();
        invalidate();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        // With no drawable, an empty one, or a view not yet laid out, baseMatrix stays the
        // identity; onSizeChanged recomputes it once the view has a size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        // max rather than min makes the image cover the whole view and crops the excess. A
        // 1000x500 image in a 300x300 view scales by 0.6 to 600x300 and is shifted left by 150.
        float s = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        baseMatrix.setScale(s, s);
        baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2f, (getHeight() - d.getIntrinsicHeight() * s) / 2f);
    }

    private void updateMatrix() {
        Matrix m = new Matrix(baseMatrix);
        // postConcat applies userMatrix after the base fit, so pan distances are in view pixels
        // whatever the image's size.
        m.postConcat(userMatrix);
        setImageMatrix(m);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled) {
            // Fed every event before the switch, so it can track pointers across the whole
            // gesture.
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                if (longClickAllowed && longClickListener != null) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                if (customClickListener != null) {
                    customClickListener.onPress(index);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving beyond the touch slop cancels the pending long press; smaller jitter
                // leaves it pending.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    updateMatrix();
                }
                // Updated on every move, pinch or not, so the next pan delta starts from the
                // latest position.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (customClickListener != null) {
                    customClickListener.onRelease(index);
                }
                break;
        }
        return isReturn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        drawPicture(canvas, w, h);
        if (foreground != null && !foreground.isRecycled()) {
            canvas.drawBitmap(foreground, null, new Rect(0, 0, w, h), paint);
        }
        if (hint != null && !hint.isRecycled()) {
            // Centred at its own size, shrunk to fit the cell.
            float s = Math.min(1f, Math.min(w / (float) hint.getWidth(), h / (float) hint.getHeight()));
            // A 200x100 hint in a 100x300 cell gets s = min(1, 0.5, 3) = 0.5 and is drawn 100x50,
            // centred.
            float hw = hint.getWidth() * s, hh = hint.getHeight() * s;
            canvas.drawBitmap(hint, null, new RectF((w - hw) / 2, (h - hh) / 2, (w + hw) / 2, (h + hh) / 2), paint);
        }
        if (drawRectangle) {
            framePaint.setColor(lineColor);
            // Inset by half of the 4-pixel stroke so the whole frame lies inside the view.
            canvas.drawRect(2, 2, w - 2, h - 2, framePaint);
        }
    }

    /** The image cut to the mask, or else to the corner radius or the outline path. */
    private void drawPicture(Canvas canvas, int w, int h) {
        // An offscreen layer is needed so that DST_IN cuts only the picture, not whatever the
        // parent drew beneath the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        // The radius wins over the outline path. The path clips only when there is no mask, and a
        // mask still applies on top of a radius clip.
        if (radius > 0) {
            Path round = new Path();
            round.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
            canvas.clipPath(round);
        } else if (path != null && mask == null) {
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
        if (mask != null && !mask.isRecycled()) {
            canvas.drawBitmap(mask, null, new Rect(0, 0, w, h), maskPaint);
        }
        // restoreToCount removes the clip and composites the cut layer back onto the canvas.
        canvas.restoreToCount(layer);
    }

    /** The cut picture, without hint, foreground or frame, stretched to w x h. */
    public Bitmap getThumbnail(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Before layout the view has no size, so the thumbnail comes back as a transparent w x h
        // bitmap.
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.scale(w / (float) getWidth(), h / (float) getHeight());
            drawPicture(canvas, getWidth(), getHeight());
        }
        return bitmap;
    }

    /** x and y in the parent's coordinates. */
    public boolean containsPoint(int x, int y) {
        // Right and bottom are exclusive, as in Rect, so a point on the shared edge of two
        // neighbouring cells falls in only one of them.
        return x >= getLeft() && x < getRight() && y >= getTop() && y < getBottom();
    }

    /** Drops the image and the overlays; the caller owns and recycles the image bitmap. */
    public void release() {
        // Drops any pending long press so the listener is not called after release.
        removeCallbacks(longPress);
        super.setImageDrawable(null);
        mask = null;
        hint = null;
        foreground = null;
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    public void setHint(Bitmap hint) {
        this.hint = hint;
        invalidate();
    }

    public void setForegroundBitmap(Bitmap foreground) {
        this.foreground = foreground;
        invalidate();
    }

    public void setPath(Path path) {
        this.path = path;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void applyRadius(int radius) {
        setRadius(radius);
    }

    public void setDrowRectangle(boolean drawRectangle) {
        this.drawRectangle = drawRectangle;
        invalidate();
    }

    public boolean getDrowRectangle() {
        return drawRectangle;
    }

    /** The frame's colour. */
    public void setDrawLineMode(int color) {
        this.lineColor = color;
        invalidate();
    }

    public void setCustomeLongClickListener(CustomLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Checked only at touch down; setting it false does not cancel a long press already posted,
     * which setlongclickEnable(false) does.
     */
    public void setIsLongclick(boolean allowed) {
        this.longClickAllowed = allowed;
    }

    /** false drops the long press pending for the current touch. */
    public void setlongclickEnable(boolean enable) {
        if (!enable) {
            removeCallbacks(longPress);
        }
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public BitmapInfo getBitmapInfo() {
        return bitmapInfo;
    }

    public void setBitmapInfo(BitmapInfo bitmapInfo) {
        this.bitmapInfo = bitmapInfo;
    }

    // The image always fills the view, there is no double-tap zoom, and rotation, shadow,
    // padding, corner and frame flags are not drawn: no password style or locker shape uses them.

    public void setFitToScreen(boolean fit) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setCollageInfo(CollageCell cell) {
    }

    public void setRotationDegree(int degree) {
    }

    public void setIsUsingShadow(boolean shadow) {
    }

    public void setShadowColor(int color) {
    }

    public void setChangePadding(int padding) {
    }

    public void setIsCanCorner(boolean canCorner) {
    }

    public void setIsShowFrame(boolean showFrame) {
    }
}
