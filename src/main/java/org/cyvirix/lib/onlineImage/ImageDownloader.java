/*
 * Adapts FileDownloader's listener to a two-way callback. An onResult of Boolean.TRUE means
 * success with the target path; any other result means failure with an IOException naming the url.
 */
package org.cyvirix.lib.onlineImage;

import android.content.Context;

import com.miribex.screenlocker.onlinestore.download.FileDownloader;

import java.io.IOException;

/** Downloads one image to a file through FileDownloader; the callback runs on the calling thread. */
public class ImageDownloader {

	public interface DownloadCallback {
		void onSuccess(String path);

		void onFailure(Exception exception);
	}

	public void download(Context context, final String url, final String path, final DownloadCallback callback) {
		FileDownloader downloader = new FileDownloader();
		downloader.setListener(new FileDownloader.DownloadListener() {
			@Override
			public void onResult(Object result) {
				// Boolean.TRUE.equals treats a null result as failure without a separate null
				// check.
				if (Boolean.TRUE.equals(result)) {
					callback.onSuccess(path);
				} else {
					callback.onFailure(new IOException("download failed: " + url));
				}
			}

			@Override
			public void onProgress(Integer... progresses) {
			}

			// FileDownloader's own onFailure does not reach the callback; only onResult does.
			@Override
			public void onFailure() {
			}
		});
		downloader.start(url, path);
	}
}
