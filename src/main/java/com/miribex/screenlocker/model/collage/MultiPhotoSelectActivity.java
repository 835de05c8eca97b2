/*
 * Full-screen photo picker that lists albums, shows a tapped album's photos in a grid fragment,
 * and collects clicked photos into a choose bar. Albums load asynchronously, are shown when the
 * loader calls back, and then onLoadFinished runs. The album list and the grid take turns on
 * screen: tapping an album hides the list, and Back returns to the list or, from the list,
 * finishes the activity. The count label is refreshed from the choose bar after each change.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.screenlocker.R;

import org.cyvirix.lib.activity.BaseFragmentActivity;
import org.cyvirix.lib.media.AsyncMediaLoader;
import org.cyvirix.lib.media.MediaData;
import org.cyvirix.lib.media.MediaItem;
import org.cyvirix.lib.media.MediaLifecycle;
import org.cyvirix.lib.media.MediaLoaderManager;
import org.cyvirix.lib.media.MediaQuery;
import org.cyvirix.lib.media.OnMediaLoadListener;
import org.cyvirix.lib.sysphotoselector.PhotoGridFragment;
import org.cyvirix.lib.view.AlbumAdapter;

import java.util.List;

public class MultiPhotoSelectActivity extends BaseFragmentActivity  implements
PhotoChooseBarView.OnChooseListener, PhotoGridFragment.OnPhotoSelectListener
{
	AlbumAdapter adapter;
	ListView listView;
	Button okButton;
	ImageView backButton;
	TextView titleView;
	PhotoGridFragment photoFragment;
	PhotoChooseBarView chooseBar;
	protected String selectedFormat;
	/**
	 * This is only the starting value: onStart resets the cap to 10 through setMaxCount on every
	 * start.
	 */
	int maxCount = 10;
	int selectMode = 1;
	protected TextView countView;
	
	/**
	 * Builds a fresh adapter from the loaded album lists. A null result shows a toast and sets no
	 * adapter.
	 */
	private void showAlbums(MediaData data) {
		if (data != null) {
			List<List<MediaItem>> albums = data.getAlbums();
			Log.v("lb", String.valueOf(albums.size()));
			adapter = new AlbumAdapter(this);
			if(listView!=null)
				adapter.setListView(listView);
			adapter.setData(data, albums);

			listView.setAdapter(adapter);
		} else {
			Toast.makeText(this, "No picture!",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_ps_multi_selector);
		
		// Started here and again in onStart, and stopped in onStop and onDestroy.
		MediaLifecycle.start();
		
		listView = (ListView) this.findViewById(R.id.listView1);
		
		okButton = (Button)this.findViewById(R.id.btOK);

		// The format takes two integers, the number chosen and then the required count. For
		// example, with nothing chosen and maxCount 10 it is filled with 0 and 10.
		selectedFormat = "当前选中%1$d张(需要%2$d张)";
		countView = ((TextView)this.findViewById(R.id.tx_middle));
		countView.setText(String.format(selectedFormat, 0,maxCount));
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chooseBar.commitChoose();
			}
		});
		
		// Up to Android 2.3.3 the albums are loaded by a dedicated loader, later through the shared manager
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			MediaQuery query = new MediaQuery();
			AsyncMediaLoader loader = new AsyncMediaLoader(
					this.getContext(), query);
			loader.setListener(new OnMediaLoadListener() {
				@Override
				public void onLoaded(MediaData data) {
					showAlbums(data);
					onLoadFinished();
				}
			});
			loader.load();
		} else {
			// The shared manager is initialised with a new query here and released in the callback
			// once the albums are shown.
			MediaLoaderManager.init(this, new MediaQuery());
			MediaLoaderManager loader = MediaLoaderManager.getInstance();
			loader.setListener(new OnMediaLoadListener() {
				@Override
				public void onLoaded(MediaData data) {
					showAlbums(data);
					MediaLoaderManager.release();
					onLoadFinished();
				}
			});
			loader.load();
		}

		titleView = (TextView)this.findViewById(R.id.tx_title);
		
		backButton = (ImageView)this.findViewById(R.id.btBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible list means the user is at the album level, so Back leaves the
				// activity. Otherwise Back returns from the photo grid to the album list.
				if (listView.getVisibility() == View.VISIBLE) {
					finish();
				} else if (!photoFragment.isHidden()) {
					titleView.setText(getResources().getString(R.string.lib_album));
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					// The grid is cleared and hidden rather than removed, so the same fragment
					// instance is reused for the next album.
					photoFragment.clearPhotos();
					photoFragment.setContext(MultiPhotoSelectActivity.this);
					transaction.hide(photoFragment);
					transaction.commitAllowingStateLoss();

					listView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		chooseBar = (PhotoChooseBarView)this.findViewById(R.id.photoChooseBarView1);
		chooseBar.setOnChooseClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<MediaItem> albumPhotos = (List<MediaItem>) adapter.getItem(position);
				// The first album tap creates and adds the fragment. Later taps reuse it, clearing
				// its photos and showing it again. setPhotos gets false on the first add and true
				// on reuse.
				if (photoFragment == null) {
					photoFragment = new PhotoGridFragment();
					photoFragment.setContext(MultiPhotoSelectActivity.this);
					photoFragment.setListener(MultiPhotoSelectActivity.this);
					photoFragment.setPhotos(albumPhotos, false);

					getSupportFragmentManager().beginTransaction()
							.add(R.id.container, photoFragment)
							.commitAllowingStateLoss();
				} else {
					photoFragment.clearPhotos();
					photoFragment.setContext(MultiPhotoSelectActivity.this);
					photoFragment.setPhotos(albumPhotos, true);

					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.show(photoFragment);
					transaction.commitAllowingStateLoss();
				}
				titleView.setText(adapter.getAlbumName(position));
				// INVISIBLE keeps the list's layout space while the grid shows, and the Back
				// handler tests this visibility to choose between finishing and returning to the
				// list.
				listView.setVisibility(View.INVISIBLE);
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		MediaLifecycle.stop();
		if(adapter!=null)
			adapter.dispose();
		adapter = null;
		if(photoFragment!=null)
			photoFragment.clearPhotos();
		photoFragment = null;
		if(chooseBar!=null)
			chooseBar.dispose();
		chooseBar = null;

		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		MediaLifecycle.start();
		setMaxCount(10);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		MediaLifecycle.stop();
		super.onStop();
	}
	
	public Context getContext() {
		return this;
	}

	/** Called after the album load is shown; a hook for subclasses, empty here. */
	protected void onLoadFinished() {
	}
	
	/**
	 * Resets the label to zero chosen, then sets the choose bar's limit, then stores the cap.
	 * countView and chooseBar must already be bound, which onCreate does before onStart runs.
	 */
	public void setMaxCount(int count) {
		countView.setText(String.format(selectedFormat, 0,count));
		chooseBar.setMax(count);
		maxCount = count;
	}

	@Override
	public void onPhotosSelected(List<Uri> imageUris) {
		
	}

	@Override
	public void onPhotoClick(MediaItem item, android.view.View v) {
		// The label is redrawn from the choose bar's own item count, not from a separate tally
		// kept here.
		chooseBar.addItem(item);
		countView.setText(String.format(selectedFormat, chooseBar.getItemCount(),maxCount));
	}

	@Override
	public void onChosen(List<Uri> imageUris,
			List<MediaItem> items) {
		
	}

	@Override
	public void onChooseChanged() {
		countView.setText(String.format(selectedFormat, chooseBar.getItemCount(),maxCount));
	}
}
