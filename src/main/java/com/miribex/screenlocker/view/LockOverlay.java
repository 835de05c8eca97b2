/*
 * Shows a caller-supplied view as a full-screen window through the window manager, adding it on
 * show and removing it on hide. On each removal it vibrates for 100 ms and plays a loaded sound,
 * unless the "Setting" preferences "unlock_vibrator" or "unlock_sound" hold "close". The shown
 * flag tracks whether the view is currently added, so the view is added at most once and is
 * removed only while added. Every public method is synchronized on the instance.
 */
package com.miribex.screenlocker.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.miribex.screenlocker.R;
import org.cyvirix.lib.util.SharedPreferenceUtils;


public class LockOverlay {
	private Context context;

	private SoundPool soundPool;
	private Vibrator vibrator;

	/**
	 * Built once in init and reused for every addView call.
	 */
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	private View overlayView;

	private boolean shown;

	private int soundId;

	public LockOverlay(Context context) {
		this.context = context;

		init();
	}

	private void init() {
		shown = false;

		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();

		// KITKAT and newer use TYPE_TOAST and older releases use TYPE_SYSTEM_ERROR. In both cases
		// the window matches the screen in width and height and is laid out in screen, full
		// screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		// unlock sound
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// The id returned here is what hide passes to play; it is kept for the life of the
		// instance.
		soundId = soundPool.load(context, R.raw.music, 1);

	}

	/**
	 * Calls hide first, so calling show while the view is shown removes it, with the vibration and
	 * sound, and adds it again. With no view set, nothing is added and shown stays false.
	 */
	public synchronized void show() {
		hide();
		if (overlayView != null) {
			if (!shown) {
				windowManager.addView(overlayView, layoutParams);
			}
			shown = true;
		}
	}

	public synchronized void setView(View view) {
		overlayView = view;
	}

	/**
	 * Acts only while the view is added, but resets shown to false on every call.
	 */
	public synchronized void hide() {
		if ((windowManager != null) && (shown)) {
			// Any stored value other than "close", ignoring case, gives feedback; a null result
			// also does, since equalsIgnoreCase(null) is false.
			if (!"close".equalsIgnoreCase(SharedPreferenceUtils.getPara(
					context.getApplicationContext(), "Setting",
					"unlock_vibrator"))) {
				vibrator.vibrate(100);
			}
			if (!"close".equalsIgnoreCase(SharedPreferenceUtils.getPara(
					context.getApplicationContext(), "Setting", "unlock_sound"))) {
				soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
			}

			windowManager.removeView(overlayView);
		}

		shown = false;
	}

}
