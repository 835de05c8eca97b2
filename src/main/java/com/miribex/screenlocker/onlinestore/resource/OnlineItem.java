/*
 * Drives one online item's files through a fixed order: download writes <sourcePath>.zip, unzip
 * expands it into the sourcePath folder, then prepare deletes the zip, or release deletes both zip
 * and folder after a failure. hasFile and decodeBitmap only look at what is already on disk, so
 * they behave the same for any item whose folder exists.
 */
package com.miribex.screenlocker.onlinestore.resource;

import android.content.Context;
import android.graphics.Bitmap;

import com.miribex.screenlocker.onlinestore.download.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.resource.WBImageRes;

/**
 * One store item. A bundled item reads its data and icon from assets; an online item has an icon
 * URL and a zip URL, and its local folder (getSourcePath) holds the unpacked zip once downloaded.
 */
public class OnlineItem extends WBImageRes {
	private String itemKey;
	private String type;
	private String category;
	private int id;
	private String resId;
	private LocationType iconType;
	private String imagePath;
	private String dataUrl;

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setIconType(LocationType iconType) {
		this.iconType = iconType;
	}

	/** The icon's URL. */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	/**
	 * Looks inside the unpacked folder, so it is false until unzip has run.
	 */
	public boolean hasFile(String name) {
		return new File(getSourcePath(), name).exists();
	}

	private File zipFile() {
		return new File(getSourcePath() + ".zip");
	}

	/** Downloads the item's zip beside its folder; the listener hears on the calling thread. */
	public void download(Context context, FileDownloader.DownloadListener listener) {
		// The zip sits beside the folder, so the parent folder must exist before the downloader
		// opens the file.
		new File(getSourcePath()).getParentFile().mkdirs();
		FileDownloader downloader = new FileDownloader();
		downloader.setListener(listener);
		downloader.start(dataUrl, zipFile().getPath());
	}

	/** Unpacks the downloaded zip into the item's folder. */
	public void unzip() throws IOException {
		try (ZipFile zip = new ZipFile(zipFile())) {
			// Directory entries become folders; file entries also create their parents, since a
			// zip need not list its directories.
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				File out = new File(getSourcePath(), entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				// Both streams close after each entry even if copying fails, and an IOException
				// stops the unpack with earlier entries left on disk.
				try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
					byte[] buffer = new byte[4096];
					int n;
					// read returns -1 at the entry's end; only the n bytes actually read are
					// written.
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				}
			}
		}
	}

	/** After unpacking: the zip is no longer needed. */
	public void prepare() {
		zipFile().delete();
	}

	/** After a failed download: removes the zip and whatever was unpacked. */
	public void release() {
		zipFile().delete();
		// Removes the folder recursively, children first.
		OnlineResourceManager.delete(new File(getSourcePath()));
	}

	/** The icon saved in the item's folder (getAssetPath), or null before it is there. */
	@Override
	public Bitmap decodeBitmap() {
		// A null asset path or a missing file gives null instead of an attempted decode.
		return getAssetPath() != null && new File(getAssetPath()).exists() ? BitmapUtil.decodeFile(context, getAssetPath()) : null;
	}
}
