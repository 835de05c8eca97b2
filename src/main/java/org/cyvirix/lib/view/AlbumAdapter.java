/*
 * Backs the album ListView from a MediaData and its album lists, which setData swaps in together.
 * dispose unhooks the adapter from the ListView given to setListView and drops the data.
 */
package org.cyvirix.lib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.cyvirix.lib.R;
import org.cyvirix.lib.media.MediaData;
import org.cyvirix.lib.media.MediaItem;

import java.util.List;

/** The album list: each row shows the album's newest photo, its name and its photo count. */
public class AlbumAdapter extends BaseAdapter {
	private final Context context;
	private ListView listView;
	private MediaData data;
	/**
	 * In the same order as data's names: row i uses albums.get(i) and data.getAlbumName(i).
	 */
	private List<List<MediaItem>> albums;

	public AlbumAdapter(Context context) {
		this.context = context;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setData(MediaData data, List<List<MediaItem>> albums) {
		this.data = data;
		this.albums = albums;
		notifyDataSetChanged();
	}

	public String getAlbumName(int position) {
		return data.getAlbumName(position);
	}

	@Override
	public int getCount() {
		// There are no rows before setData and after dispose, since albums is null then.
		return albums == null ? 0 : albums.size();
	}

	/** The album's photos, a List of MediaItem. */
	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A row is inflated only when none is recycled; later calls only rebind its cover and
			// text.
			row = LayoutInflater.from(context).inflate(R.layout.lib_album_item, parent, false);
		}
		List<MediaItem> album = albums.get(position);
		// album.get(0) is the newest photo because MediaQuery sorts by date modified, newest
		// first. MediaQuery never builds an empty album.
		Glide.with(context).load(album.get(0).getUri()).centerCrop()
				.into((ImageView) row.findViewById(R.id.album_cover));
		((TextView) row.findViewById(R.id.album_name))
				.setText(getAlbumName(position) + " (" + album.size() + ")");
		return row;
	}

	/** Detaches from the list and drops the data. */
	public void dispose() {
		if (listView != null) {
			listView.setAdapter(null);
		}
		listView = null;
		data = null;
		albums = null;
	}
}
