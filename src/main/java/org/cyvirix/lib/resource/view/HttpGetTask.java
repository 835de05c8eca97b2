/*
 * Runs one HTTP GET on an AsyncTask worker thread with 5-second connect and read timeouts. It
 * hands the response body back on the UI thread to a LoadListener: onSuccess with the body, or
 * onFailure(null) when no body was obtained. doInBackground calls fetch and onPostExecute passes
 * the result to deliver, so the listener must be set before the task finishes or the result is
 * dropped.
 */
package org.cyvirix.lib.resource.view;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpGetTask extends AsyncTask{

	private String url;
	private LoadListener listener;

	int connectTimeout = 5000;
	int readTimeout = 5000;

	public HttpGetTask(String url) {
		this.url = url;
	}

	/**
	 * Ignores its arguments and requests the url given to the constructor.
	 */
	protected String fetch(String... params) {
		String response = null;

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);

			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

			ResponseHandler responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for any status of 300 or above, so non-success responses
			// also end up as null.
			response = (String) client.execute(get, responseHandler);
			Log.d("response", response);
		} catch (Exception ex) {
			// a failed request leaves the response null
		}

		return response;
	}

	protected void deliver(final String result) 
	{
		super.onPostExecute(result);
		if(listener != null){
			if(result != null){
				listener.onSuccess(result);
			}else{
				listener.onFailure(null);
			}
		}
	}

	public void setListener(LoadListener listener) 
	{
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetch();
	}
	
	protected void onPostExecute(Object result)
	{
		deliver((String)result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
