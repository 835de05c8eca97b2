/*
 * A ViewPager for the lock screen that doubles as a swipe-to-unlock control. In vertical mode it
 * rewrites touch coordinates by swapping axes and uses a page transformer, so the horizontal
 * paging machinery appears to move vertically. During each scroll computation it checks how far
 * the pager has moved. When no lock style is set or the style is "none" and the movement passes
 * one screen width, it posts ScreenLocker.MSG_FINISH to the main handler and hides itself. Scroll
 * movement and touch-down events are forwarded to an optional listener.
 */
package com.miribex.screenlocker.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;

public class LockerViewPager extends ViewPager {
	private boolean vertical = false;
	private String lockStyle;
	private int scrollLimit = 0;
	private boolean cameraTouched = false;
	private Handler mainHandler;
	private ScrollChangedListener scrollListener;

	private class VerticalPageTransformer implements PageTransformer {

		@Override
		public void transformPage(View view, float position) {

			// Position is the page's offset in page widths from the current page; pages beyond one
			// page away are hidden with alpha 0.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]

				view.setAlpha(1);

				// Counteract the default slide transition
				view.setTranslationX(view.getWidth() * -position);

				// Slide the page along the Y axis
				view.setTranslationY(view.getHeight() * position);

			} else { // (1,+Infinity]

				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	public interface ScrollChangedListener {
		void onScrolled(int moveX, int moveY);

		void onTouchDown();
	}

	public LockerViewPager(Context context) {
		super(context);
		readSettings();
	}

	public LockerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		readSettings();
	}

	private void readSettings() {
		// lock_style is read once at construction, so a later change to the setting is not seen by
		// an existing pager.
		lockStyle = SharedPreferenceUtils.getPara(getContext().getApplicationContext(), "Setting", "lock_style");
		// The unlock threshold is one screen width of scrolling.
		scrollLimit = ScreenUtil.getScreenWidth(getContext());
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// Swipe-to-unlock applies only with no lock style or "none", and only after setMainHandler
		// has been called.
		if (mainHandler != null && (lockStyle == null || "none".equalsIgnoreCase(lockStyle))) {
			// Vertical mode finishes once scrollX reaches the limit; horizontal mode finishes only
			// at scrollX at or below minus the limit. For example, on a 1080-pixel-wide screen,
			// vertical mode finishes when scrollX reaches 1080.
			if ((vertical && getScrollX() >= scrollLimit)
					|| (!vertical && getScrollX() <= -scrollLimit)) {
				mainHandler.obtainMessage(ScreenLocker.MSG_FINISH).sendToTarget();
				setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(getScrollX(), getScrollY());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret;
		if (vertical) {
			ret = super.onInterceptTouchEvent(swapXY(event));
			// swapXY changes the event in place, so swapping again restores the caller's
			// coordinates, because the two proportional swaps cancel out.
			swapXY(event);//恢复原来
		} else {
			ret = super.onInterceptTouchEvent(event);
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean ret = false;
		
		// While cameraTouched is set, touches are left unhandled so they reach other views.
		if(cameraTouched) {
			ret = false;
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The down event is claimed, so later events of the gesture come here, and it is
				// reported to the listener without being passed to the pager.
				ret = true;
				if (scrollListener != null) {
					scrollListener.onTouchDown();
				}
			} else {
				if (vertical) {
					ret = super.onTouchEvent(swapXY(event));
				} else {
					ret = super.onTouchEvent(event);
				}				
			}
		}
		
		return ret;
	}

	public void setCameraTouched(boolean cameraTouched) {
		this.cameraTouched = cameraTouched;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		this.scrollListener = listener;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
		if (vertical) {
			// The second argument draws pages in reverse order. Turning vertical mode off later
			// leaves the transformer in place.
			setPageTransformer(true,new VerticalPageTransformer());
			//关闭边缘过度滚动效果
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Maps each axis proportionally onto the other. For example, in a 1080x1920 view, (540,
		// 480) becomes (270, 960).
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}
}
