/*
 * Header bar with a back control, a title, and an apply control that shows either an icon or a
 * text. Every constructor inflates the layout and wires the clicks. Clicks on the back area go to
 * onBack; clicks on the apply area or the apply text go to onApply, and only when a listener is
 * set. Setters choose the apply form: the text variants hide the icon, and the image variant hides
 * the text. Title and apply text are black unless a colour is given.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.screenlocker.R;

/**
 * 主体界面的顶部前进后退栏
 * 
 */
public class TopBar extends FrameLayout implements View.OnClickListener {

	/**
	 * Receives the bar's two actions; TopBar calls onBack for the back area and onApply for either
	 * apply control.
	 */
	public static interface OnTopBarClickListener {
		void onApply();

		void onBack();
	}

	public TopBar(Context context) {
		super(context);

		initViews();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public TopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * These fields have no initialisers; initViews, called from every constructor, assigns them
	 * from the inflated layout.
	 */
	private ImageView backIcon;
	private ImageView applyIcon;
	private TextView titleView;
	private TextView applyText;
	private OnTopBarClickListener clickListener;

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_top_bar, this, true);

		backIcon = (ImageView) findViewById(R.id.img_top_back);
		applyIcon = (ImageView) findViewById(R.id.img_top_apply);
		titleView = (TextView) findViewById(R.id.top_title);
		applyText = (TextView) findViewById(R.id.txt_top_apply);

		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_apply).setOnClickListener(this);
		// The apply text gets its own listener, so a tap on it reaches onApply even if the text
		// catches the touch before its container.
		applyText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			if (v.getId() == R.id.top_back) {
				clickListener.onBack();
			} else if (v.getId() == R.id.top_apply || v.getId() == R.id.txt_top_apply) {
				clickListener.onApply();
			}
		}
	}

	public void setImageTopApply(int resourceId) {
		// Hides the text but does not reshow the icon, so after setTextTopApply the icon stays
		// hidden.
		applyText.setVisibility(View.GONE);
		applyIcon.setImageResource(resourceId);
	}

	public void setOnTopBarClickListener(OnTopBarClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setTextTopApply(int id) {
		// The resource-id overloads resolve the string and delegate to the String versions.
		setTextTopApply(getResources().getString(id));
	}

	public void setTextTopApply(int id, int color) {
		setTextTopApply(getResources().getString(id), color);
	}

	public void setTextTopApply(String title) {
		// With no colour given, the text defaults to black; setTopTitle(String) does the same.
		setTextTopApply(title, Color.BLACK);
	}

	public void setTextTopApply(String title, int color) {
		// Hides the icon but does not reshow the text, the mirror image of setImageTopApply.
		applyIcon.setVisibility(View.GONE);
		applyText.setText(title);
		applyText.setTextColor(color);
	}

	public void setTopBack(int resourceId) {
		backIcon.setImageResource(resourceId);
	}

	public void setTopTitle(int id) {
		setTopTitle(getResources().getString(id));
	}

	public void setTopTitle(int id, int color) {
		setTopTitle(getResources().getString(id), color);
	}

	public void setTopTitle(String title) {
		setTopTitle(title, Color.BLACK);
	}

	public void setTopTitle(String title, int color) {
		titleView.setText(title);
		titleView.setTextColor(color);
	}
}
