/*
 * Queues the query on MediaLifecycle's single media thread and posts the result to the main
 * looper, where the current listener, if any, receives it. MediaLifecycle.start must have run
 * first, or the executor is null.
 */
package org.cyvirix.lib.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs a MediaQuery on the media thread (see MediaLifecycle) and reports on the main thread. */
public class AsyncMediaLoader {
	private final Context context;
	private final MediaQuery query;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnMediaLoadListener listener;

	public AsyncMediaLoader(Context context, MediaQuery query) {
		this.context = context;
		this.query = query;
	}

	public void setListener(OnMediaLoadListener listener) {
		this.listener = listener;
	}

	public void load() {
		MediaLifecycle.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final MediaData data = query.query(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the result is delivered, so a listener set or
						// cleared after load still applies.
						if (listener != null) {
							listener.onLoaded(data);
						}
					}
				});
			}
		});
	}
}
