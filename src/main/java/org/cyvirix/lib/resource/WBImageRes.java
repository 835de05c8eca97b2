/*
 * An image resource whose pixels come from a drawable id, an asset path or a network download,
 * chosen by imageLocationType. load fetches resourcePath through ImageDownloader into the app's
 * files directory at material/<name>/<name>, using the name held by WBRes, and reports the saved
 * path through ResultCallback. findCachedFile looks for that same path, so isAvailable treats an
 * ONLINE image as ready only after a download has left the file there. loadBitmap decodes only the
 * local kinds directly.
 */
package org.cyvirix.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.onlineImage.ImageDownloader;

public class WBImageRes extends WBRes {
	protected LocationType imageLocationType;
	private FitType fitType;
	private int imageResId;
	private Boolean ready = false;

	protected String resourcePath;

	public static interface ResultCallback {
		public void onSuccess(String path);

		public void onFailure();
	}

	/**
	 * Creates the material and per-name directories before downloading, because the target file
	 * sits two levels below the files directory.
	 */
	public void load(Context context, final ResultCallback callback) {
		if (context == null) {
			callback.onFailure();
			return;
		}
		String filesDir = context.getFilesDir().getAbsolutePath();
		File materialDir = new File(filesDir + "/material");
		if (!materialDir.exists()) {
			materialDir.mkdir();
		}
		File itemDir = new File(filesDir + "/material" + "/" + this.getName());
		if (!itemDir.exists()) {
			itemDir.mkdir();
		}
		// Name and file share one string, e.g. name "star" gives <filesDir>/material/star/star.
		final String filePath = filesDir + "/material" + "/" + this.getName() + "/" + this.getName();

		ImageDownloader downloader = new ImageDownloader();
		downloader.download(context, this.getResourcePath(), filePath, new ImageDownloader.DownloadCallback() {

			@Override
			public void onSuccess(String path) {
				if (callback != null) {
					callback.onSuccess(path);
				}

			}

			@Override
			public void onFailure(Exception exception) {
				callback.onFailure();

			}
		});
	}

	/**
	 * Gives the download path only when that file already exists, otherwise null; it creates the
	 * material directory as a side effect but never the item directory.
	 */
	private String findCachedFile(Context context) {
		String filesDir = context.getFilesDir().getAbsolutePath();
		File materialDir = new File(filesDir + "/material");
		if (!materialDir.exists()) {
			materialDir.mkdir();
		}
		File itemDir = new File(filesDir + "/material" + "/" + this.getName());
		if (itemDir.exists()) {
			String filePath = filesDir + "/material" + "/" + this.getName() + "/" + this.getName();
			File cachedFile = new File(filePath);
			if (cachedFile.exists()) {
				return filePath;
			}
		}

		return null;
	}

	public void setLocation(LocationType type) {
		imageLocationType = type;
	}

	/**
	 * RES, ASSERT, CACHE and an unset type count as available without any check; ONLINE needs the
	 * cached file; FILTERED falls through to false.
	 */
	public boolean isAvailable(Context context) {
		if (imageLocationType == LocationType.RES || imageLocationType == LocationType.ASSERT || imageLocationType == null) {
			return true;
		} else if (imageLocationType == LocationType.CACHE) {
			return true;
		} else if (imageLocationType == LocationType.ONLINE) {
			if (findCachedFile(context) != null) {
				return true;
			}
		}
		return false;
	}

	public void setResourcePath(String path) {
		this.resourcePath = path;
	}

	/** The drawable that loadBitmap decodes for a RES location. */
	public void setImageResId(int resId) {
		this.imageResId = resId;
	}

	public Boolean getReady() {
		return this.ready;
	}

	/**
	 * Only RES and ASSERT decode anything, using imageLocationType and imageResId rather than the
	 * base class fields; every other type gives null.
	 */
	public Bitmap loadBitmap() {
		Bitmap bitmap = null;

		if (imageLocationType != null) {
			if (imageLocationType == LocationType.RES) {
				bitmap = BitmapUtil.decodeResource(getResources(), imageResId);
			} else if (imageLocationType == LocationType.ASSERT) {
				// For assets, resourcePath is used as the path inside the assets folder.
				bitmap = BitmapUtil.decodeAsset(getResources(), resourcePath);
			}
		}
		return bitmap;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public LocationType getImageLocationType() {
		return this.imageLocationType;
	}

	public FitType getFitType() {
		return fitType;
	}

	public enum FitType {
		TITLE, SCALE
	}

}
