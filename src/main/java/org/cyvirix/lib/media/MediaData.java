/*
 * Two parallel lists: the album at index i in getAlbums has its name at index i in getAlbumName,
 * as MediaQuery builds them.
 */
package org.cyvirix.lib.media;

import java.util.List;

/** The device's images grouped by album, newest first, with the albums' names. */
public class MediaData {
	private final List<List<MediaItem>> albums;
	private final List<String> names;

	public MediaData(List<List<MediaItem>> albums, List<String> names) {
		this.albums = albums;
		this.names = names;
	}

	public List<List<MediaItem>> getAlbums() {
		return albums;
	}

	public String getAlbumName(int index) {
		return names.get(index);
	}
}
