/*
 * Copies a URL's body to a local file on a new thread and reports progress, the final result and
 * failures to a DownloadListener. start takes the URL and the target path, resets the byte count
 * and runs download through run. Each chunk read posts a percentage through the Handler, and run
 * then posts onResult with whether the copied byte count equals the Content-Length. onFailure is
 * called directly on the download thread.
 */
package com.miribex.screenlocker.onlinestore.download;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {

    /**
     * Created with the object, so posted progress and result callbacks run on the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler();
    private DownloadListener listener;
    /**
     * Bytes from the latest read. The counters are fields so the posted Runnables can read them.
     */
    private int bytesRead = 0;
    private long bytesDownloaded = 0;
    private int totalLength = 0;
    /**
     * Index 0 is the URL and index 1 is the file path.
     */
    private String[] urlAndPath;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    protected void notifyFinished(boolean success) {
        if (listener != null) {
            listener.onResult(success);
        }
    }

    protected void notifyProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }



    public void start(String... params) {
        urlAndPath = params;
        bytesDownloaded = 0;
        Thread thread = new Thread(this);
        thread.start();
    }

    protected boolean download() {
        try {
            URL url = new URL(urlAndPath[0]);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Only HTTP 200 is copied. Any other status is thrown with the code as its message and
            // handled by the catch below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                totalLength = connection.getContentLength();
                InputStream inputStream;
                inputStream = connection.getInputStream();
                FileOutputStream fileOutputStream = new FileOutputStream(
                        urlAndPath[1]);
                byte[] buffer = new byte[4096];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    bytesDownloaded += bytesRead;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage is read when the Runnable runs, so it may reflect
                            // later chunks. Example: 500 of 2000 bytes gives 500*100/2000 = 25;
                            // bytesDownloaded is a long, so the multiply is done in long.
                            notifyProgress((int) (bytesDownloaded * 100 / totalLength));
                        }
                    });

                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                fileOutputStream.close();
            } else {
                throw new RuntimeException(connection.getResponseCode()+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Called on the download thread, not through the handler.
            if(listener != null) {
                listener.onFailure();
            }
        }

        // Success needs a known, nonzero length equal to the bytes copied. getContentLength
        // returns -1 when the length is unknown, so such downloads report false.
        if(urlAndPath[1] == null || totalLength == 0 || totalLength != bytesDownloaded) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {

        final boolean success = download();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFinished(success);
            }
        });
    }

    public interface DownloadListener {
        void onResult(Object result);

        void onProgress(Integer... progresses);

        void onFailure();
    }

}
