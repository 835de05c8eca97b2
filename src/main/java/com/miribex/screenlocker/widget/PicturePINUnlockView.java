/*
 * Unlock view that shows a collage of cached images as ten tappable items. Each tap appends the
 * digit configured for that item. On the fourth tap, each digit is passed through
 * PasswordCodec.encode and compared with the four values stored under "pref_password". A match
 * sends MSG_FADE_OUT to the callback handler. A mismatch shows the wrong-password text, shakes the
 * hint area and vibrates. In both cases the entry is cleared. Four lock icons show progress, and
 * the delete control removes the last digit or, when nothing is entered, sends MSG_SET_ITEM.
 * Configuration is read once, when the view is constructed.
 */
package com.miribex.screenlocker.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.ScreenLocker;
import com.miribex.screenlocker.util.PasswordCodec;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.model.collage.CollageStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;


/**
 * 用来锁屏解锁的UPDview及处理逻辑
 * 
 */

public class PicturePINUnlockView extends RelativeLayout {
	private LibTemplateView collageView;
	private RelativeLayout hintLayout;
	private TextView deleteButton;
	private TextView titleText;
	private ImageView lock1;
	private ImageView lock2;
	private ImageView lock3;
	private ImageView lock4;
	/**
	 * Holds 0 to 4 digits in tap order and is cleared after each check.
	 */
	private LinkedList<Integer> enteredDigits;
	private PasswordConfigBean passwordConfig;
	private ArrayList<String> tempImagePaths;
	private Vibrator vibrator;
	private Handler callbackHandler;
	/**
	 * Stays null when no style config is cached; setupCollage then returns before wiring any taps.
	 */
	private CollageStyle template;

	private int imageSize = 200;

	private UnlockHandler uiHandler;
	/**
	 * False while a press animation runs and true again when it ends.
	 */
	private boolean inputReady = true;
	/**
	 * Cleared on each accepted tap and set again by message 1 on uiHandler 100 ms later, so taps
	 * closer together than that are dropped.
	 */
	private boolean inputAllowed = true;

	/**
	 * 按钮的点击反馈动画
	 * 
	 * @param view
	 */
	private void playPressAnimation(View view) {
		// Both axes shrink to 0.6, overshoot to 1.1 and settle at 1 over 300 ms with deceleration.
		// Only the Y animator carries the listener.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, View.SCALE_X,
				new float[] { 1f, 0.6f, 1.1f, 1f });
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, View.SCALE_Y,
				new float[] { 1f, 0.6f, 1.1f, 1f });
		anim2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				inputReady = false;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				inputReady = true;
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(300);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.playTogether(anim1, anim2);
		animSet.setTarget(view);
		animSet.start();
	}

	/**
	 * 设置密码的反馈动画
	 * 
	 * @param view
	 * @param listener
	 */
	private void playFeedbackAnimation(View view,
			Animator.AnimatorListener listener) {
		// Grows to 1.4 and back over 300 ms, linearly. A listener, if given, is attached to the X
		// animator, so its end callback follows that animation.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, View.SCALE_X,
				new float[] { 1f, 1.4f, 1f });
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, View.SCALE_Y,
				new float[] { 1f, 1.4f, 1f });
		if (listener != null) {
			anim1.addListener(listener);
		}

		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(300);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(anim1, anim2);
		animSet.setTarget(view);
		animSet.start();
	}

	/**
	 * 密码检测
	 * 
	 * @param digits
	 */

	private boolean checkPassword(List<Integer> digits) {
		// Needs at least four digits; the only caller invokes it once four are held.
		String password1 = SharedPreferenceUtils.getPara(getContext(), "pref_password",
				"key_password_1");
		String password2 = SharedPreferenceUtils.getPara(getContext(), "pref_password",
				"key_password_2");
		String password3 = SharedPreferenceUtils.getPara(getContext(), "pref_password",
				"key_password_3");
		String password4 = SharedPreferenceUtils.getPara(getContext(), "pref_password",
				"key_password_4");

		// Each digit is encoded on its own from its decimal string, for example "7" for digit 7.
		String code1 = PasswordCodec.encode(digits.get(0) + "");
		String code2 = PasswordCodec.encode(digits.get(1) + "");
		String code3 = PasswordCodec.encode(digits.get(2) + "");
		String code4 = PasswordCodec.encode(digits.get(3) + "");

		// All four positions must match in order; no partial or reordered match passes.
		return (code1.equals(password1)) && (code2.equals(password2))
				&& (code3.equals(password3)) && (code4.equals(password4));
	}

	/**
	 * Holds the view through a weak reference so queued messages do not keep it reachable. Message
	 * 1 re-enables input and message 0 disables it.
	 */
	private static class UnlockHandler extends Handler {
		private WeakReference<PicturePINUnlockView> viewRef;

		public UnlockHandler(PicturePINUnlockView view) {
			viewRef = new WeakReference<PicturePINUnlockView>(view);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewRef.get().inputAllowed = false;
				break;
			case 1:
				viewRef.get().inputAllowed = true;
				break;
			}
		}
	}

	private void initViews() {
		// Inflating with this as the parent attaches the layout's children to this view.
		inflate(getContext(), R.layout.fragment_save_style, this);

		collageView = (LibTemplateView) findViewById(R.id.template_savestyle);
		hintLayout = (RelativeLayout) findViewById(R.id.rl_savestyle_hint);
		deleteButton = (TextView) findViewById(R.id.tv_savestyle_delete);
		titleText = (TextView) findViewById(R.id.tv_savestyle_title);
		lock1 = (ImageView) findViewById(R.id.iv_savestyle_lock1);
		lock2 = (ImageView) findViewById(R.id.iv_savestyle_lock2);
		lock3 = (ImageView) findViewById(R.id.iv_savestyle_lock3);
		lock4 = (ImageView) findViewById(R.id.iv_savestyle_lock4);

		// loadConfig runs first because it supplies the template, the image paths and the per-item
		// digits that setupCollage uses.
		loadConfig();
		setupCollage();
	}

	/**
	 * 模板初始化
	 * */
	private void setupCollage() {
		collageView.setItemCount(10);
		collageView.init();
		collageView
				.setBackgroundColor(getResources().getColor(R.color.translucent));
		// With no style cached there is no collage to lay out or to enter a PIN on.
		if (template == null) {
			return;
		}

		// !! 设置模板的图片 !!
		float scale = (float) template.getHeight() / (float) template.getWidth();
		collageView.setCollageStyle(template, (int) (scale * ScreenUtil.getScreenWidth(getContext())),
				ScreenUtil.getScreenWidth(getContext()));
		ArrayList<Bitmap> collageImages = new ArrayList<Bitmap>();
		List<Uri> collageImagesUri = new ArrayList<Uri>();

		// With no cached paths, no images are set and neither the tap nor the delete handler is
		// installed.
		if (tempImagePaths != null) {
			for (String p : tempImagePaths) {
				Log.i("Save-temp:", "temp:" + p);
				collageImages.add(BitmapFactory.decodeFile(p));
				// One Uri is added per bitmap so the two lists stay the same length.
				collageImagesUri.add(Uri.parse("null"));
			}

			collageView.setCollageImages(collageImages, collageImagesUri, true,
					imageSize);

			// 设置点击事件
			collageView.setTouchEventEnable(false);
			collageView.setMaskImageViewsIsReturn(false);

			collageView.selectListener = new LibTemplateView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(View view, String path, int index) {
					// Taps are ignored once four digits are held or during the throttle window.
					if (enteredDigits.size() < 4 && inputAllowed) {

						playPressAnimation(view); // 播放动画

						uiHandler.sendEmptyMessageDelayed(1, 100);
						inputAllowed = false;

						if (enteredDigits.size() == 3) {
							// 第四次输入密码,需要去检测
							enteredDigits.addLast(passwordConfig
									.getItems().get(index).getNumber());

							// updateLockIcons at size 4 fills all icons and resets them after its
							// animation.
							updateLockIcons();
							lock4.setBackgroundResource(R.drawable.bg_tv_white_solid);
							boolean correct = checkPassword(enteredDigits);

							if (!correct) {
								titleText.setText(R.string.password_wrong);
								correct = false;
							} else {
								correct = true;
							}

							if (correct) {
								// 密码验证成功
								if (callbackHandler != null) {
									callbackHandler
											.obtainMessage(
													ScreenLocker.MSG_FADE_OUT)
											.sendToTarget();
								}

							} else {
								shakeHint();
								vibrator.vibrate(100);// 震动100毫秒
							}

							// Cleared whether the code was right or wrong, so the next tap starts
							// a new entry.
							enteredDigits.clear();

						} else {
							// 不是第四次输入
							deleteButton.setText(R.string.save_style_delete);
							enteredDigits.addLast(passwordConfig
									.getItems().get(index).getNumber());

							updateLockIcons();
						}

					}

				}
			};

			// 监听删除
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With nothing entered, the control acts as cancel and notifies the callback
					// handler.
					if (enteredDigits.size() == 0) {
						// 输入为0时,通知回调
						if (callbackHandler != null) {
							callbackHandler.obtainMessage(
									ScreenLocker.MSG_SET_ITEM).sendToTarget();
						}
					} else {
						// 不为0就去除一个
						enteredDigits.removeLast();
						if (enteredDigits.size() == 0) {
							deleteButton.setText(R.string.alert_dialog_cancel);
						}
						updateLockIcons();
					}
				}
			});
		}
	}

	/**
	 * 跟新状态图标
	 * */
	private void updateLockIcons() {
		// Each case fills the icons for the digits held and outlines the next slot. Slots further
		// on were already outlined by the smaller count, so they are left alone. The newest filled
		// icon gets a pulse.
		switch (enteredDigits.size()) {
		case 0:
			lock1.setBackgroundResource(R.drawable.bg_tv_white_stroke);
			break;

		case 1:
			lock1.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock2.setBackgroundResource(R.drawable.bg_tv_white_stroke);
			playFeedbackAnimation(lock1, null);
			break;

		case 2:
			lock1.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock2.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock3.setBackgroundResource(R.drawable.bg_tv_white_stroke);
			playFeedbackAnimation(lock2, null);
			break;

		case 3:
			lock1.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock2.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock3.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock4.setBackgroundResource(R.drawable.bg_tv_white_stroke);
			playFeedbackAnimation(lock3, null);
			break;

		case 4:
			lock1.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock2.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock3.setBackgroundResource(R.drawable.bg_tv_white_solid);
			lock4.setBackgroundResource(R.drawable.bg_tv_white_solid);
			// When this pulse ends, all icons go back to outlines and the label to cancel,
			// matching the entry that was cleared after the check.
			playFeedbackAnimation(lock4, new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					lock1.setBackgroundResource(R.drawable.bg_tv_white_stroke);
					lock2.setBackgroundResource(R.drawable.bg_tv_white_stroke);
					lock3.setBackgroundResource(R.drawable.bg_tv_white_stroke);
					lock4.setBackgroundResource(R.drawable.bg_tv_white_stroke);
					deleteButton.setText(R.string.alert_dialog_cancel);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * 键盘震动
	 * */
	private void shakeHint() {
		// Shakes left and right with shrinking amplitude (70, 60, 40, 20 px) and ends at 0 over
		// one second.
		ObjectAnimator anim = ObjectAnimator.ofFloat(hintLayout,
				TRANSLATION_X, new float[] { -70f, 70f, -60f, 60f, -40f, 40f,
						-20f, 20f, 0f });
		anim.setDuration(1000);
		anim.start();
	}

	private void loadConfig() {
		uiHandler = new UnlockHandler(this);

		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		enteredDigits = new LinkedList<Integer>();

		tempImagePaths = PasswordConfigUtils.readPathCache(getContext(), false);

		passwordConfig = PasswordConfigUtils.readStyleCache(getContext(), false);

		// The collage is built only when a style config exists.
		if (passwordConfig != null) {
			template = PasswordConfigUtils.buildCollage(getContext(),
					passwordConfig); // 设置的模板
		}
	}

	public PicturePINUnlockView(Context context) {
		this(context, null);
	}

	public PicturePINUnlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PicturePINUnlockView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Returns this so the setters can be chained.
	 */
	public PicturePINUnlockView setCallbackHandler(Handler handler) {
		callbackHandler = handler;
		return this;
	}

	public PicturePINUnlockView setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	/**
	 * 释放资源
	 * */
	public void release() {
		// Drops any pending throttle messages and frees the collage's resources; call this when
		// the view is no longer used.
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		collageView.releaseResources();
	}
}
