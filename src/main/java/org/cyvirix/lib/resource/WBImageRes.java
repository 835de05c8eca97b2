package org.cyvirix.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.onlineImage.ImageDownloader;

public class WBImageRes extends WBRes {
	protected LocationType locationType2;
	private FitType fitType;
	private int resId2;
	private Boolean ready = false;

	protected String resourcePath;

	public static interface ResultCallback {
		public void onSuccess(String path);

		public void onFailure();
	}

	/**
	 * A null context reports failure at once, so callback must be non-null there and on a failed
	 * download; only onSuccess checks it.
	 */
	public void load(Context handler, final ResultCallback callback) {
		if (handler == null) {
			callback.onFailure();
			return;
		}
		String file_path = handler.getFilesDir().getAbsolutePath();
		File file = new File(file_path + "/material");
		if (!file.exists()) {
			file.mkdir();
		}
		File mFile = new File(file_path + "/material" + "/" + this.getName());
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		// Files dir "/data/x/files" and name "heart" give "/data/x/files/material/heart/heart".
		final String mFile_path = file_path + "/material" + "/" + this.getName() + "/" + this.getName();

		ImageDownloader task = new ImageDownloader();
		task.download(handler, this.getResourcePath(), mFile_path, new ImageDownloader.DownloadCallback() {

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
	 * Returns the path only when the downloaded file exists, otherwise null; it also creates the
	 * material directory as a side effect.
	 */
	private String findCachedFile(Context handler) {
		String file_path = handler.getFilesDir().getAbsolutePath();
		File file = new File(file_path + "/material");
		if (!file.exists()) {
			file.mkdir();
		}
		File mFile = new File(file_path + "/material" + "/" + this.getName());
		if (mFile.exists()) {
			String mFile_path = file_path + "/material" + "/" + this.getName() + "/" + this.getName();
			File file1 = new File(mFile_path);
			if (file1.exists()) {
				return mFile_path;
			}
		}

		return null;
	}

	public void setLocation(LocationType type) {
		locationType2 = type;
	}

	public boolean isAvailable(Context context) {
		// A null location counts as available, like RES and ASSERT.
		if (locationType2 == LocationType.RES || locationType2 == LocationType.ASSERT || locationType2 == null) {
			return true;
		} else if (locationType2 == LocationType.CACHE) {
			return true;
		} else if (locationType2 == LocationType.ONLINE) {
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
		this.resId2 = resId;
	}

	public Boolean getReady() {
		return this.ready;
	}

	/**
	 * Only RES and ASSERT decode anything, using locationType2 and resId2 rather than the base
	 * class fields; every other type gives null.
	 */
	public Bitmap loadBitmap() {
		Bitmap bitmap = null;

		if (locationType2 != null) {
			if (locationType2 == LocationType.RES) {
				bitmap = BitmapUtil.decodeResource(getResources(), resId2);
			} else if (locationType2 == LocationType.ASSERT) {
				bitmap = BitmapUtil.decodeAsset(getResources(), resourcePath);
			}
		}
		return bitmap;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public LocationType getImageLocationType() {
		return this.locationType2;
	}

	public FitType getFitType() {
		return fitType;
	}

	public enum FitType {
		TITLE, SCALE
	}

}
