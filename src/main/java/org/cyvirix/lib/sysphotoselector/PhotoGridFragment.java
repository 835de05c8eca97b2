/*
 * Keeps its own list of one album's MediaItems and shows them through an adapter in a GridView
 * built in code. Thumbnails load through Glide, and a tap hands the item and its cell to the
 * listener. setContext must be called before the view is created, since the grid, the cells and
 * Glide all use that context.
 */
package org.cyvirix.lib.sysphotoselector;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.cyvirix.lib.media.MediaItem;
import org.cyvirix.lib.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/** The photos of one album in a three-column grid; a tap goes to the listener. */
public class PhotoGridFragment extends Fragment {

	public interface OnPhotoSelectListener {
		void onPhotoClick(MediaItem item, View v);
	}

	private Context context;
	private OnPhotoSelectListener listener;
	private final List<MediaItem> photos = new ArrayList<MediaItem>();

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when the grid offers one; only new cells get layout params.
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(context);
				// Each cell is 100 dp tall and as wide as its column; centerCrop fills it.
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 100)));
			}
			Glide.with(context).load(photos.get(position).getUri()).centerCrop().into(view);
			return view;
		}
	};

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(OnPhotoSelectListener listener) {
		this.listener = listener;
	}

	/** The items are copied; refresh redraws a grid already shown. */
	public void setPhotos(List<MediaItem> items, boolean refresh) {
		// Appends rather than replaces, so switching albums needs clearPhotos first, or both lists
		// are shown.
		photos.addAll(items);
		if (refresh) {
			adapter.notifyDataSetChanged();
		}
	}

	public void clearPhotos() {
		photos.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored without a listener; position indexes the same list the adapter
				// shows.
				if (listener != null) {
					listener.onPhotoClick(photos.get(position), view);
				}
			}
		});
		return grid;
	}
}
