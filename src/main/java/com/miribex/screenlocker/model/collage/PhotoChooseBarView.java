/*
 * Keeps the chosen media items in a list and shows each as a thumbnail in one horizontal row, so
 * the list and the row's children are always added and removed together. addItem grows both, a tap
 * on a thumb shrinks both, commitChoose reads the list, and dispose empties both and drops the
 * listener.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import org.cyvirix.lib.media.MediaItem;
import org.cyvirix.lib.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chosen photos in a row, at most max of them; tapping one takes it out again. commitChoose
 * hands the choice to the listener.
 */
public class PhotoChooseBarView extends HorizontalScrollView {

	/**
	 * commitChoose calls onChosen and then onPhotosSelected with the same URIs; onChooseChanged
	 * comes only after a tap removes a photo, never after addItem.
	 */
	public interface OnChooseListener {
		void onPhotosSelected(List<Uri> imageUris);

		void onChosen(List<Uri> imageUris, List<MediaItem> items);

		void onChooseChanged();
	}

	private final LinearLayout row;
	private final List<MediaItem> items = new ArrayList<MediaItem>();
	private OnChooseListener listener;
	/**
	 * Default cap of 10; lowering it later does not remove photos already chosen.
	 */
	private int max = 10;

	public PhotoChooseBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setOnChooseClickListener(OnChooseListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getItemCount() {
		return items.size();
	}

	/** Ignored once max photos are chosen. */
	public void addItem(final MediaItem item) {
		// A full bar drops the item without telling the listener.
		if (items.size() >= max) {
			return;
		}
		items.add(item);
		// Thumbs are 64dp squares with 2px padding, cropped to fill.
		int size = ScreenUtil.dip2px(getContext(), 64);
		ImageView thumb = new ImageView(getContext());
		thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		thumb.setPadding(2, 2, 2, 2);
		Glide.with(getContext()).load(item.getUri()).centerCrop().into(thumb);
		thumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				items.remove(item);
				row.removeView(v);
				if (listener != null) {
					listener.onChooseChanged();
				}
			}
		});
		row.addView(thumb);
	}

	public void commitChoose() {
		List<Uri> uris = new ArrayList<Uri>();
		for (MediaItem item : items) {
			uris.add(item.getUri());
		}
		if (listener != null) {
			// The listener gets a copy of the items, so changing that copy leaves the bar's own
			// list alone.
			listener.onChosen(uris, new ArrayList<MediaItem>(items));
			listener.onPhotosSelected(uris);
		}
	}

	public void dispose() {
		items.clear();
		row.removeAllViews();
		listener = null;
	}
}
