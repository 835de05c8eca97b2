/*
 * A static holder around one AsyncMediaLoader built with the application context, so the loader
 * does not keep an activity alive.
 */
package org.cyvirix.lib.media;

import android.content.Context;

/** The one shared loader: init before getInstance, release when done. */
public class MediaLoaderManager {
	private static MediaLoaderManager instance;
	private final AsyncMediaLoader loader;

	private MediaLoaderManager(AsyncMediaLoader loader) {
		this.loader = loader;
	}

	public static void init(Context context, MediaQuery query) {
		instance = new MediaLoaderManager(new AsyncMediaLoader(context.getApplicationContext(), query));
	}

	public static MediaLoaderManager getInstance() {
		// Null before init and after release.
		return instance;
	}

	public static void release() {
		// Only drops the reference; a load already queued still delivers to its listener.
		instance = null;
	}

	public void setListener(OnMediaLoadListener listener) {
		loader.setListener(listener);
	}

	public void load() {
		loader.load();
	}
}
