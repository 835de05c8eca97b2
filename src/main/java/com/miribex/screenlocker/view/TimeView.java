/*
 * Shows the time as zero-padded hours and minutes, an AM/PM label and a date, formatted from a
 * cached Calendar into timeString and dateString and then placed in three inflated text views.
 * While the view is attached to a window, it listens for tick, time-set and time-zone broadcasts
 * and for changes under Settings.System. Each of these re-reads the clock and redraws the texts.
 * Registration happens once per attach, guarded by attached, and is undone on detach. The 24-hour
 * flag defaults to true and decides both the hour format and whether the AM/PM label is visible.
 */
package com.miribex.screenlocker.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miribex.screenlocker.R;

import java.util.Calendar;
import org.cyvirix.lib.screen.ScreenUtil;


public class TimeView extends RelativeLayout {
	/**
	 * Changed through setIs24HourMode; the change shows up on the next refresh.
	 */
	private boolean is24Hour = true;

	private TextView timeText;
	private TextView dateText;
	private TextView amPmText;

	private String timeString;
	private String dateString;
	private String timeFormat;
	private String dateFormat;

	private Calendar calendar;

	/**
	 * Copied from calendar by updateCalendarFields. month is zero-based and weekday starts at 1,
	 * which matches the array lookups in updateTexts.
	 */
	private int month;
	private int day;
	private int year;
	private int weekday;
	private int hour;
	private int minute;

	private boolean attached;

	/**
	 * Fires on any change under Settings.System, including descendant URIs. The Handler is created
	 * on the constructing thread, so callbacks run there.
	 */
	private final ContentObserver timeObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateTexts();

			refreshTime();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			updateTexts();

			refreshTime();
		}
	};

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new calendar takes up a changed time zone.
			refreshCalendar();
			refreshTime();
		}
	};

	/**
	 * Schedules itself for the next whole second of uptime: at 12345 ms, next is 12345 + 655 =
	 * 13000.
	 */
	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			refreshTime();
			long now = SystemClock.uptimeMillis();
			long next = now + (1000 - now % 1000);

			getHandler().postAtTime(tickRunnable, next);
		}
	};

	public TimeView(Context context) {
		this(context, null);
	}

	public TimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Views are inflated before initFormats because updateTexts and setAM_PM write to them.
		inflateViews();
		initFormats();
	}

	private void initFormats() {
		// Zero-pads both parts: hour 7 and minute 5 give "07:05".
		timeFormat = "%02d:%02d";

		dateFormat = getResources().getString(R.string.format_date);

		refreshCalendar();

		updateTexts();
	}

	private void inflateViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_time_date, this,
				true);
		timeText = (TextView) findViewById(R.id.time_area);
		dateText = (TextView) findViewById(R.id.date_area);
		amPmText = (TextView) findViewById(R.id.am_pm);
	}

	/**
	 * A new instance takes the current default time zone and locale; refreshTime only resets the
	 * milliseconds on the existing instance.
	 */
	private void refreshCalendar() {
		calendar = Calendar.getInstance();

		updateCalendarFields();
	}

	private void updateCalendarFields() {
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		weekday = calendar.get(Calendar.DAY_OF_WEEK);

		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		// The label comes from the calendar rather than from hour, so it stays correct after
		// updateTexts rewrites hour for 12-hour display.
		setAM_PM(calendar.get(Calendar.AM_PM));
	}

	/**
	 * Builds the strings and sets the label's visibility but does not put the strings on screen;
	 * refreshTime does that.
	 */
	private void updateTexts() {
		if (is24HourMode()) {
			amPmText.setVisibility(View.GONE);
		} else {
			amPmText.setVisibility(View.VISIBLE);
			// Noon and midnight read 12, as on a 12-hour clock.
			hour = hour % 12 == 0 ? 12 : hour % 12;
		}

		timeString = String.format(timeFormat, hour, minute);
		// Chinese locales pass weekday, year, month name, day; all others pass weekday, month
		// name, day, year. format_date for each locale must take its arguments in that order.
		if ("zh".equalsIgnoreCase(getResources().getConfiguration().locale
				.getLanguage())) {
			dateString = String.format(dateFormat,
					getResources().getStringArray(R.array.weekday)[weekday - 1],
					year, getResources().getStringArray(R.array.month)[month],
					day);
		} else {
			dateString = String
					.format(dateFormat, getResources().getStringArray(
							R.array.weekday)[weekday - 1],
							getResources().getStringArray(R.array.month)[month],
							day, year);
		}

	}

	private void refreshTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());

		updateCalendarFields();

		updateTexts();

		timeText.setText(timeString);
		dateText.setText(dateString);
	}

	private void registerTimeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		// The receiver runs on this view's handler. getHandler is available here because
		// registration happens only in onAttachedToWindow.
		getContext().registerReceiver(timeReceiver, filter, null, getHandler());
	}

	private void registerSettingsObserver() {
		getContext()
				.getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true,
						timeObserver);
	}

	private void unregisterTimeReceiver() {
		getContext().unregisterReceiver(timeReceiver);
	}

	private void unregisterSettingsObserver() {
		getContext().getContentResolver().unregisterContentObserver(
				timeObserver);
	}

	/**
	 * Sets the text only; visibility is decided in updateTexts.
	 */
	private void setAM_PM(int flag) {
		if (amPmText != null)
			if (flag == Calendar.AM) {
				amPmText.setText(R.string.am);
			} else {
				amPmText.setText(R.string.pm);
			}
	}

	public boolean is24HourMode() {
		return is24Hour;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The guard stops a repeated attach from registering twice. After registering, a fresh
		// calendar and a redraw bring the display up to date.
		if (!attached) {
			attached = true;
			registerTimeReceiver();
			registerSettingsObserver();
			refreshCalendar();
			refreshTime();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unregisters only what onAttachedToWindow registered.
		if (attached) {
			unregisterTimeReceiver();
			unregisterSettingsObserver();
			attached = false;
		}
	}

	public void setIs24HourMode(boolean is24HourMode) {
		is24Hour = is24HourMode;
	}

	public void setTextColor(int color) {
		timeText.setTextColor(color);
		dateText.setTextColor(color);
		amPmText.setTextColor(color);
	}

	/**
	 * The date keeps its own typeface. Its top margin is 16 dp minus the descent of the time text
	 * in the new typeface, so the gap is measured from the glyphs. For example, 48 px of dp and a
	 * 20 px descent give a 28 px margin.
	 */
	public void setTypeface(Typeface typeface) {
		timeText.setTypeface(typeface);
		amPmText.setTypeface(typeface);

		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(timeText.getTextSize());
		float distance = Math.abs(paint.getFontMetrics().descent);

		LayoutParams params = (LayoutParams) dateText.getLayoutParams();
		params.topMargin = (int) (ScreenUtil.dip2px(getContext(), 16.0f) - distance);
	}
}
