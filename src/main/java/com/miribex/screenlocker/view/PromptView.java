/*
 * Inflates a prompt layout with a text and an OK control, and forwards taps on OK to a
 * PromptCloseListener's onClose. If no listener is set, a tap does nothing. The click handler
 * reads the listener field on each tap, so setPromptCloseListener can be called before or after
 * the view is shown.
 */
package com.miribex.screenlocker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miribex.screenlocker.R;

public class PromptView extends RelativeLayout {
	private View okButton;

	private PromptCloseListener closeListener;

	public PromptView(Context context) {
		this(context, null);
	}

	public PromptView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PromptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	/**
	 * The layout is inflated with this view as the attached root, so its children become this
	 * view's children and findViewById below can reach them.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_prompt, this,
				true);
		okButton = findViewById(R.id.txt_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
	}

	public void setPromptCloseListener(PromptCloseListener listener) {
		closeListener = listener;
	}

	/**
	 * Looks the text view up on each call instead of caching it.
	 */
	public void setPromptText(String prompt) {
		((TextView) findViewById(R.id.txt_prompt)).setText(prompt);
	}

	public interface PromptCloseListener {
		void onClose();
	}
}
