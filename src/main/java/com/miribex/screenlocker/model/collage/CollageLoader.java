/*
 * Decodes one or more image Uris into bitmaps on a new background thread and hands the list to a
 * listener. The static load methods build a loader, attach the listener and start the thread. The
 * Handler is created in the constructor, so the loader must be built on a thread with a Looper.
 * onLoaded is posted back to that thread.
 */
package com.miribex.screenlocker.model.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import org.cyvirix.lib.bitmap.BitmapDecoder;

import java.util.ArrayList;
import java.util.List;

public class CollageLoader {

	private List<Uri> uris;
	private Context context;
	private CollageLoader.LoadListener listener;
	private int size;
	private final Handler handler;

	public CollageLoader(Context context, Uri uri, int size) {
		this.handler = new Handler();
		this.context = context;
		this.size = size;
		if (uris == null) {
			uris = new ArrayList<Uri>();
		} else {
			uris.clear();
		}
		uris.add(uri);
	}

	public CollageLoader(Context context, List<Uri> uris, int size) {
		this.handler = new Handler();
		this.context = context;
		this.uris = uris;
		this.size = size;
	}

	public static void load(Context context, Uri uri, int size, LoadListener listener) {
		CollageLoader loader = new CollageLoader(context, uri, size);
		loader.setListener(listener);
		loader.startAsync();
	}

	public static void load(Context context, List<Uri> uris, int size, LoadListener listener) {
		CollageLoader loader = new CollageLoader(context, uris, size);
		loader.setListener(listener);
		loader.startAsync();
	}

	public void decodeBitmaps() {
		try {
			if (this.listener != null) {
				// onLoadStarted and onError are called on the worker thread; only onLoaded is
				// posted to the handler's thread.
				this.listener.onLoadStarted();
			}

			final List<Bitmap> bitmaps = new ArrayList<>();
			// Bitmaps are added in Uri order, so onLoaded receives them in the same order as the
			// input.
			for (Uri uri : this.uris) {
				bitmaps.add(BitmapDecoder.decode(context, uri, this.size));
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if ((listener != null) && bitmaps != null) {
						listener.onLoaded(bitmaps);
					}
				}
			});
		} catch (Exception e) {
			if (listener != null) {
				listener.onError();
			}
		}
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	public void startAsync() {
		new CollageLoader.LoaderThread(this).start();
	}

	public static abstract interface LoadListener {
		public abstract void onLoaded(List<Bitmap> bitmaps);

		public abstract void onError();

		public abstract void onLoadStarted();
	}

	/**
	 * Runs decodeBitmaps off the caller's thread, and startAsync creates a fresh thread on each
	 * call.
	 */
	static class LoaderThread extends Thread {
		CollageLoader loader;

		public LoaderThread(CollageLoader loader) {
			this.loader = loader;
		}

		public void run() {
			this.loader.decodeBitmaps();
		}
	}
}
