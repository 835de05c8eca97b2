/*
 * Does the same timed HTTP GET as HttpGetTask, but on a new plain thread, posting the outcome back
 * through a Handler. The listener gets onSuccess with the body or onFailure(null), on the thread
 * that created the loader. Each load call starts one new thread and one request.
 */
package org.cyvirix.lib.resource.view;

import android.os.Handler;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpLoader {
	private String url;
	private LoadListener listener;

	int connectTimeout = 5000;
	int readTimeout = 5000;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the loader must be
	 * built on a thread that has one, typically the main thread.
	 */
	private final Handler handler = new Handler();

	public HttpLoader(String url) {
		this.url = url;
	}

	public void load() 
	{
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String response = null;

				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);

					HttpParams httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
					HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

					ResponseHandler responseHandler = new BasicResponseHandler();
					response = (String) client.execute(get, responseHandler);
				} catch (Exception ex) {
					// a failed request leaves the response null
				}

				// Copied into a final local so the posted Runnable can capture it.
				final String finalResult = response; 
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The listener is read at delivery time, so setting it after load still
						// works if done before the request completes.
						if(listener != null){
							if(finalResult != null){
								listener.onSuccess(finalResult);
							}else{
								listener.onFailure(null);
							}
						}
					}
				});
			}
		});

		thread.start();
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

}
