/*
 * Backs a list or grid whose rows are maps keyed "image" (a Bitmap), "text" and optionally
 * "textColor" (an Integer color). getView inflates a fresh item layout for each position, shows
 * the image, and either shows a label derived from "text" or hides the label and centres an image
 * of itemWidth by itemHeight dp. An adapter-wide textColor other than black overrides each item's
 * own color.
 */
package org.cyvirix.lib.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.cyvirix.lib.R;
import org.cyvirix.lib.screen.ScreenUtil;

public class ImageItemAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;
	// Black keeps each item's own "textColor" (see getView).
	private int textColor = Color.BLACK;
	/**
	 * Width and height in dp for text-less items; both stay 0 unless set from within the package.
	 */
	int itemWidth;
	int itemHeight;

	public ImageItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	public Map<String, Object> getItemData(int pos) {
		return items.get(pos);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int pos) {
		return this.getItemData(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View content = LayoutInflater.from(context).inflate(R.layout.res_view_image_item, null);
		ImageView imgItem = (ImageView) content.findViewById(R.id.item_image);
		Map<String, Object> itemData = this.getItemData(position);
		Bitmap bitmap = (Bitmap) itemData.get("image");
		imgItem.setImageBitmap(bitmap);
		TextView textView = (TextView) content.findViewById(R.id.item_text);
		if (itemData.get("text") != null) {
			if(itemData.get("textColor")!=null)
			{
				textView.setTextColor((Integer) itemData.get("textColor"));
			}
			String text = itemData.get("text").toString();
			// Shows only what follows the first underscore, e.g. "03_Sunset" becomes "Sunset";
			// with no underscore indexOf gives -1, so the whole text is kept.
			textView.setText(text.substring(text.indexOf("_") + 1));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
			// Without a label the image drops its top margin and takes the fixed dp size, centred
			// in its frame.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgItem.getLayoutParams();
			layoutParams.topMargin = 0;
			layoutParams.height = ScreenUtil.dip2px(context, itemHeight);
			layoutParams.width = ScreenUtil.dip2px(context, itemWidth);
			layoutParams.gravity = Gravity.CENTER;
		}
		// Applied after the per-item color so that a non-black adapter color wins.
		if(textColor != Color.BLACK){
			textView.setTextColor(textColor);
		}
		return content;
	}
}
