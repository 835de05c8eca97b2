/*
 * A settings row with a title, an optional description, and either a switch or a button icon,
 * chosen by setStyle. Checked state lives in the switch: isChecked, setChecked and toggle all go
 * to it. The row listens to the switch itself and forwards each change to the single listener
 * stored through setOnCheckedChangedListener.
 */
package com.miribex.screenlocker.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.screenlocker.R;

public class SettingItemView extends FrameLayout implements Checkable, OnCheckedChangeListener {

	public static enum SettingStyle {
		SWITCH, BUTTON;
	}

	/**
	 * Defaults to BUTTON, but the switch and button visibility come from the layout until setStyle
	 * is called.
	 */
	private SettingStyle style = SettingStyle.BUTTON;
	private TextView titleView;
	private TextView descriptionView;
	private SwitchCompat switchView;
	private ImageView buttonView;
	private OnCheckedChangeListener checkedListener;

	public SettingItemView(Context context) {
		super(context);

		initViews();
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.view_setting_item, this);
		titleView = (TextView) findViewById(R.id.item_name);
		descriptionView = (TextView) findViewById(R.id.item_description);
		switchView = (SwitchCompat) findViewById(R.id.item_switch);
		buttonView = (ImageView) findViewById(R.id.item_button);

		// The row registers itself so that onCheckedChanged can forward switch changes to
		// checkedListener.
		switchView.setOnCheckedChangeListener(this);
	}

	/**
	 * Shows exactly one of the switch and the button. Like the other setters, it returns this so
	 * calls can be chained.
	 */
	public SettingItemView setStyle(SettingStyle s){
		style = s;
		if(s == SettingStyle.SWITCH){
			buttonView.setVisibility(View.GONE);
			switchView.setVisibility(View.VISIBLE);
		}else{
			switchView.setVisibility(View.GONE);
			buttonView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public SettingItemView setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public SettingItemView setDescription(boolean visible, String description){
		// When visible is false, the row only hides the description and leaves its old text in
		// place.
		if(visible){
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}else{
			descriptionView.setVisibility(View.GONE);
		}
		return this;
	}
	@Override
	public boolean isChecked() {
		return switchView.isChecked();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(checkedListener != null){
			// The buttonView parameter hides the field of the same name, so the listener receives
			// the switch, not the button icon.
			checkedListener.onCheckedChanged(buttonView, isChecked);
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// CompoundButton reports programmatic state changes too, so setChecked and toggle also
		// reach checkedListener when the state actually changes.
		switchView.setChecked(checked);
	}

	/**
	 * Holds a single listener, and each call replaces the previous one.
	 */
	public void setOnCheckedChangedListener(OnCheckedChangeListener l) {
		this.checkedListener = l;
	}

	@Override
	public void toggle() {
		switchView.toggle();
	}

}
