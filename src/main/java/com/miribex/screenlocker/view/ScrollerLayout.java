/*
 * Follows upward drags by scrolling its content. On release it either bounces back to the top or
 * animates a scroll of one screen height, depending on how far the finger moved. onTouchEvent sets
 * the start and distance of a Scroller that uses a bounce interpolator, and computeScroll advances
 * that scroll frame by frame. When a release has passed the threshold, MSG_START_PROXY is sent
 * once to the handler from setMainHandler after the animation finishes. The scroll listener is
 * called on every computeScroll, whether or not an animation is running.
 */
package com.miribex.screenlocker.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import org.cyvirix.lib.screen.ScreenUtil;


public class ScrollerLayout extends RelativeLayout implements
		View.OnTouchListener {
	private Scroller scroller;

	String TAG = "SCROLLER";

	/**
	 * These are Y positions in view coordinates of the last down and the last move or up event.
	 * deltaY is their difference and is negative for an upward drag.
	 */
	private int downY = 0;
	private int upY = 0;
	private int deltaY = 0;

	private ScrollListener scrollListener;

	private View touchView;

	public ScrollerLayout(Context context) {
		super(context);
		initScroller();
	}

	public ScrollerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public ScrollerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private void initScroller() {
		BounceInterpolator interpolator = new BounceInterpolator();
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Only Y is animated. invalidate leads to a redraw, and the redraw calls computeScroll, which
	 * drives the animation.
	 */
	private void animateScroll(int startY, int dy, int duration) {
		scroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the animation runs, this jumps to its current offset and asks for another frame,
		// so computeScroll keeps being called until the scroll ends.
		if (scroller.computeScrollOffset()) {
			Log.i(TAG, "computeScroll: " + scroller.getCurrY());
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			// finished;
			if (flingPending && mainHandler != null) {
				// Sent once after a release that crossed the threshold, which sets flingPending.
				flingPending = false;
				mainHandler.obtainMessage(ScreenLocker.MSG_START_PROXY)
						.sendToTarget();
			}
		}
		if (scrollListener != null) {
			scrollListener.onScrollStep();
		}

	}

	/**
	 * Always returns false, so events passed to this listener are never consumed here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.layout_camera) {

		}
		return false;
	}

	private Handler mainHandler;

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	private boolean flingPending = false;

	/**
	 * Returns true for ACTION_DOWN so that the move and up events of the same gesture are
	 * delivered to this view.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:

			upY = (int) ev.getY();
			deltaY = upY - downY;
			// Only upward drags scroll. A drag of -120 px scrolls to y 120; a downward drag leaves
			// the scroll where it was.
			if (deltaY < 0) {
				scrollTo(0, -deltaY);
			}

			break;
		case MotionEvent.ACTION_UP:
			upY = (int) ev.getY();
			deltaY = upY - downY;
			// The threshold is a quarter of the screen height in either direction. On a 1920 px
			// screen, a release 480 px or more from the down point scrolls a further 1920 px in
			// 200 ms; anything less scrolls back to 0.
			if (Math.abs(deltaY) >= ScreenUtil.getScreenHeight(getContext()) / 4) {
				animateScroll(getScrollY(), ScreenUtil.getScreenHeight(getContext()), 200);
				flingPending = true;
			} else {
				animateScroll(getScrollY(), (0 - getScrollY()), 200);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface ScrollListener {
		void onScrollStep();
	}

	public void setOnComputeScrolledListener(ScrollListener listener) {
		scrollListener = listener;
	}

	public void setTouchView(View touchView) {
		this.touchView = touchView;
	}
}
