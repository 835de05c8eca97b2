/*
 * Lock-screen panel that the user drags off to unlock. On construction it reads the unlock
 * direction from preferences and the screen size, then inflates its layout and picks the matching
 * hint icon. onTouchEvent makes the content follow the finger along that direction. On release it
 * either starts a bounce-interpolated scroll off screen and marks an unlock as pending, or scrolls
 * back to zero. computeScroll advances that animation frame by frame; when it ends with an unlock
 * pending, it sends ScreenLocker.MSG_FINISH to the handler set through setMainHandler and hides
 * the view. A touch on the camera button sets a flag that makes the panel ignore the gesture until
 * the next computeScroll pass.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.view.TimeView;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;


/**
 * 锁屏界面主视图
 * 
 */
public class ScreenLockView extends RelativeLayout {

	/**
	 * 解锁方向
	 * 
	 */
	public static enum UnLockDirection {
		/**
		 * 水平
		 */
		HORIZONTAL,
		/**
		 * 垂直
		 */
		VERTICAL;
	}

	/**
	 * 解锁建议显示方向
	 */
	private UnLockDirection unLockDirection = UnLockDirection.HORIZONTAL;

	/**
	 * 按下时的x坐标值
	 * 
	 */
	private int downX = 0;
	/**
	 * 按下时的y坐标值
	 * 
	 */
	private int downY = 0;
	/**
	 * 抬起或移动中的x坐标值
	 * 
	 */
	private int upX = 0;
	/**
	 * 抬起或移动中的y坐标值
	 * 
	 */
	private int upY = 0;
	/**
	 * 当前触摸在解锁方向上的滑动距离
	 * 
	 */
	private int delta = 0;
	/**
	 * 是否可以触摸
	 * 
	 */
	private boolean touchEnabled = false;
	/**
	 * 摄像头按钮是否被触摸
	 * 
	 */
	private boolean cameraTouched = false;

	/**
	 * 操作管理器
	 * 
	 */
	private Handler mainHandler;
	/**
	 * 滚动控制器
	 * 
	 */
	private Scroller scroller;
	/**
	 * 时钟视图
	 * 
	 */
	private TimeView timeView;
	/**
	 * 右侧提示视图
	 */
	private View rightLayout;
	/**
	 * 上侧提示视图
	 */
	private View upLayout;

	/**
	 * 摄像头按钮的触摸监听器
	 * 
	 */
	private CameraTouchListener cameraTouchListener;

	/**
	 * Read once at construction. The horizontal unlock threshold and the off-screen scroll
	 * distance use this value, not the view's own width.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * 是否执行解锁处理
	 * 
	 */
	private boolean unlockPending = false;

	/**
	 * 解锁提示视图
	 * 
	 */
	private ImageView unlockHintView;
	/**
	 * 文字形式的解锁提示
	 */
	private TextView hintText;

	public ScreenLockView(Context context) {
		this(context, null);
	}

	public ScreenLockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * readSettings must run before initViews, because initViews chooses the hint icon from
	 * unLockDirection.
	 */
	public ScreenLockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		readSettings();
		initViews();
	}

	private void smoothScroll(int fromX, int fromY, int deltaX, int deltaY,
			int durationMillis) {
		// startScroll only records the animation; the invalidate leads to computeScroll, which
		// steps the animation on each frame.
		scroller.startScroll(fromX, fromY, deltaX, deltaY, durationMillis);
		invalidate();
	}

	/**
	 * 读取锁屏相关设置信息
	 * <ul>
	 * <li>滑动方向</li>
	 * <li>屏幕的尺寸信息</li>
	 * </ul>
	 * 
	 */
	private void readSettings() {
		screenWidth = ScreenUtil.getScreenWidth(getContext());
		screenHeight = ScreenUtil.getScreenHeight(getContext());

		String direction = SharedPreferenceUtils.getPara(getContext().getApplicationContext(), "Setting", "UnLockGestureDirection");
		// Only the exact value "up" selects vertical; any other value, including null, gives
		// horizontal.
		if ("up".equals(direction)) {
			unLockDirection = UnLockDirection.VERTICAL;
		} else {
			unLockDirection = UnLockDirection.HORIZONTAL;
		}
	}

	/**
	 * 初始化主要的视图
	 * 
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_screen_lock,
				this, true);

		timeView = (TimeView) findViewById(R.id.time_view);
		timeView.setTextColor(Color.WHITE);
		// The clock keeps its default typeface unless a custom one has been configured.
		if (AppConfig.getTypeface() != null) {
			timeView.setTypeface(AppConfig.getTypeface());
		}

		BounceInterpolator interpolator = new BounceInterpolator();
		// The bounce interpolator makes both the unlock fling and the snap-back end with a bounce.
		scroller = new Scroller(getContext(), interpolator);

		findViewById(R.id.layout_camera).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The flag makes onTouchEvent ignore this gesture. Returning false leaves
						// the touch unconsumed, and computeScroll clears the flag.
						cameraTouched = true;
						if (cameraTouchListener != null) {
							cameraTouchListener.onCameraTouch();
						}
						return false;
					}
				});
		unlockHintView = (ImageView) findViewById(R.id.unlock_hint);
		if (unLockDirection == UnLockDirection.VERTICAL) {
			unlockHintView.setImageResource(R.drawable.lockscreen_icon_unlock_up);
		} else {
			unlockHintView.setImageResource(R.drawable.lockscreen_icon_unlock_right);
		}
		hintText = (TextView) findViewById(R.id.txt_hint);
		rightLayout = findViewById(R.id.layout_right);
		upLayout = findViewById(R.id.layout_up);
	}

	/**
	 * Applies the current typeface to both hint texts, shows the hint and function layouts, and
	 * shows only the arrow layout that matches the unlock direction.
	 */
	public void refreshHints() {
		((TextView) findViewById(R.id.txt_hint)).setTypeface(AppConfig.getTypeface());
		((TextView) findViewById(R.id.text_slide_hint)).setTypeface(AppConfig.getTypeface());

		findViewById(R.id.hint_layout).setVisibility(View.VISIBLE);
		if (UnLockDirection.HORIZONTAL == unLockDirection) {
			rightLayout.setVisibility(View.VISIBLE);
			upLayout.setVisibility(View.GONE);
		} else {
			rightLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.function_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * 显示文字形式的解锁提示
	 */
	public void showTextHint() {
		// Cross-fades over 400 ms from the icon to the text; showIconHint runs the reverse.
		unlockHintView.animate().alpha(0f).setDuration(400).start();
		hintText.animate().alpha(1f).setDuration(400).start();
	}
	
	/**
	 * 显示图标形式的解锁提示
	 */
	public void showIconHint(){
		unlockHintView.animate().alpha(1f).setDuration(400).start();
		hintText.animate().alpha(0f).setDuration(400).start();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		if (scroller.computeScrollOffset()) {
			// computeScrollOffset is true while the animation runs. The view moves to the current
			// position, and postInvalidate schedules the next frame.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			if (unlockPending) {
				// mainHandler must have been set through setMainHandler before an unlock finishes,
				// or this call throws.
				mainHandler.obtainMessage(ScreenLocker.MSG_FINISH).sendToTarget();
				setVisibility(View.GONE);
			}
		}

		// The camera flag lasts only until the next scroll computation, so a later gesture can
		// drag the panel again.
		cameraTouched = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If touch is disabled, or the gesture began on the camera button, the event goes to the
		// default handling untouched.
		if (!touchEnabled || cameraTouched) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture
			// arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			upX = (int) event.getX();
			upY = (int) event.getY();

			if (unLockDirection == UnLockDirection.VERTICAL) {
				// Only upward drags move the content. For example, a finger that goes from y=800
				// to y=600 gives delta -200 and scrollTo(0,200), which lifts the content by 200
				// px. Downward drags leave the last position.
				delta = upY - downY;

				if (delta <= 0) {
					scrollTo(0, -delta);
				}
			} else {
				// Only rightward drags move the content; a negative scrollX shifts the content to
				// the right.
				delta = upX - downX;

				if (delta >= 0) {
					scrollTo(-delta, 0);
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();
			upY = (int) event.getY();

			if (unLockDirection == UnLockDirection.VERTICAL) {
				delta = upY - downY;

				if (delta <= 0) {
					// The threshold is a third of the view height (640 px for a 1920 px view).
					// Past it, the content scrolls up a full height from its current offset;
					// otherwise it returns to scrollY 0.
					if (Math.abs(delta) >= getHeight() / 3) {
						smoothScroll(0, getScrollY(), 0, getHeight(), 200);
						unlockPending = true;
					} else {
						smoothScroll(0, getScrollY(), 0, -getScrollY(), 200);
					}
				}
			} else {
				delta = upX - downX;

				if (delta >= 0) {
					// The threshold is a third of the screen width (360 px for 1080). Past it,
					// scrollX moves by a further -screenWidth, so -400 becomes -1480 and the
					// content goes off the right side; otherwise it returns to 0.
					if (Math.abs(delta) >= screenWidth / 3) {
						smoothScroll(getScrollX(), 0, -screenWidth, 0, 200);
						unlockPending = true;
					} else {
						smoothScroll(getScrollX(), 0, -getScrollX(), 0, 200);
					}
				}
			}
			break;
		}
		// MOVE and UP events are also passed to the default handling, which supplies the return
		// value.
		return super.onTouchEvent(event);
	}

	/**
	 * This handler receives MSG_FINISH once the unlock animation ends.
	 */
	public void setMainHandler(Handler handler) {
		this.mainHandler = handler;
	}

	public void setOnCameraTouchListener(CameraTouchListener listener) {
		this.cameraTouchListener = listener;
	}

	/**
	 * 摄像头按钮的触摸监听器
	 * 
	 */
	public interface CameraTouchListener {
		void onCameraTouch();
	}

	/**
	 * 设置时间条的颜色
	 * @param color
	 */
	public void setTextColor(int color) {
		// Overrides the white colour that initViews sets on the clock.
		timeView.setTextColor(color);
	}
}
