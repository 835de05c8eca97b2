/*
 * Bottom bar of the theme maker. It inflates three buttons (pick pictures, choose filter, apply)
 * and turns their clicks into calls on a LockerMakeListener. The bar itself is the click listener,
 * and it dispatches by view id. onApplyAll is never called from this bar.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miribex.screenlocker.R;

public class ThemeMakeBottomBar extends LinearLayout implements View.OnClickListener {

	private LockerMakeListener listener;
	
	public ThemeMakeBottomBar(Context context) {
		this(context, null);
	}

	public ThemeMakeBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemeMakeBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews();
	}
	
	private void initViews(){
		// The layout is inflated straight into this LinearLayout, so the buttons are its own
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_theme_make_bottom_bar, this, true);
		
		findViewById(R.id.btn_choose_pictures).setOnClickListener(this);
		findViewById(R.id.btn_choose_filter).setOnClickListener(this);
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if(listener == null) return;
		
		// Ids other than the three registered buttons fall through without a callback.
		if(v.getId() == R.id.btn_choose_pictures){
			listener.onPickPictures();
		}else if(v.getId() == R.id.btn_choose_filter){
			listener.onChooseFilter();
		}else if(v.getId() == R.id.btn_apply){
			listener.onApply();
		}
	}
	
	/**
	 * Holds one listener, and each call replaces the previous one.
	 */
	public void setOnLockerMakeListener(LockerMakeListener l){
		this.listener = l;
	}
}
