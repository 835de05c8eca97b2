/*
 * Bottom bar of the wallpaper maker. It inflates an apply button and an apply-all button and
 * forwards their clicks to a LockerMakeListener, calling onApply and onApplyAll respectively.
 * onPickPictures and onChooseFilter are never called from this bar.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miribex.screenlocker.R;

public class WallpaperMakeBottomBar extends LinearLayout implements View.OnClickListener {

	private LockerMakeListener listener;
	
	public WallpaperMakeBottomBar(Context context) {
		this(context, null);
	}

	public WallpaperMakeBottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WallpaperMakeBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews();
	}
	
	private void initViews(){
		// The layout is inflated straight into this LinearLayout, and only the two apply buttons
		// get this bar as their click listener.
		LayoutInflater.from(getContext()).inflate(R.layout.view_wallpaper_make_bottom_bar, this, true);
		
		findViewById(R.id.btn_apply).setOnClickListener(this);
		findViewById(R.id.btn_apply_all).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setOnLockerMakeListener has been called are ignored.
		if(listener == null) return;
		
		if(v.getId() == R.id.btn_apply){
			listener.onApply();
		}else if(v.getId() == R.id.btn_apply_all){
			listener.onApplyAll();
		}
	}
	
	/**
	 * Holds one listener, and each call replaces the previous one.
	 */
	public void setOnLockerMakeListener(LockerMakeListener listener){
		this.listener = listener;
	}
}
