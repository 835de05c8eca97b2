/*
 * Callbacks that the theme and wallpaper bottom bars fire when their buttons are clicked.
 */
package com.miribex.screenlocker.widget;

public interface LockerMakeListener {

	void onPickPictures();
	
	void onChooseFilter();
	
	void onApply();
	
	void onApplyAll();
}
