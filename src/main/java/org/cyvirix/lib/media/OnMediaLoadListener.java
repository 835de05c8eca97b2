/*
 * AsyncMediaLoader delivers each finished MediaQuery result through this callback.
 */
package org.cyvirix.lib.media;

public interface OnMediaLoadListener {
	/** On the main thread; data is null when there are no images. */
	void onLoaded(MediaData data);
}
