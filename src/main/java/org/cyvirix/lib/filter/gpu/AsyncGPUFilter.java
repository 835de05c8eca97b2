/*
 * Runs AsyncGpuFliterUtil.filter on a new thread for each call and posts the result through a
 * main-looper Handler. This way postFiltered always runs on the main thread.
 */
package org.cyvirix.lib.filter.gpu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.cyvirix.lib.filter.gpu.father.GPUImageFilter;
import org.cyvirix.lib.filter.listener.OnPostFilteredListener;

/**
 * Filters on a worker thread and hands the output to the listener on the main thread. The GPU
 * renderer of the original library is missing on this host: the filter runs on the CPU.
 */
public class AsyncGPUFilter {

    public static void executeAsyncFilter(final Bitmap input, final GPUImageFilter filter, final OnPostFilteredListener listener) {
        // The Handler is bound to the main looper, so it works whichever thread calls
        // executeAsyncFilter.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The input bitmap is read on the worker thread; it must stay unrecycled until
                // postFiltered arrives.
                final Bitmap output = AsyncGpuFliterUtil.filter(input, filter);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postFiltered(output);
                    }
                });
            }
        }).start();
    }
}
