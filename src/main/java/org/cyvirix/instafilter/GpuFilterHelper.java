/*
 * Static helpers that run GPU image filters on bitmaps, either on the calling path or
 * asynchronously with a callback. Each path either builds a filter from a GPUFilterType through
 * GPUFilterFactory or takes one from the caller. It then applies the filter and passes it to
 * recycleFilter once filtering is done.
 */
package org.cyvirix.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import org.cyvirix.lib.filter.gpu.AsyncGPUFilter;
import org.cyvirix.lib.filter.gpu.AsyncGpuFliterUtil;
import org.cyvirix.lib.filter.gpu.GPUFilterFactory;
import org.cyvirix.lib.filter.gpu.GPUFilterType;
import org.cyvirix.lib.filter.gpu.father.GPUImageFilter;
import org.cyvirix.lib.filter.listener.OnPostFilteredListener;

/**
 * 滤镜工具类
 */
public class GpuFilterHelper {

    public static Bitmap filterBitmapByType(Context context, Bitmap bitmap, GPUFilterType type) {
        GPUImageFilter filter = createFilterForType(context, type);
        Bitmap output = filterBitmapWith(bitmap, filter);
        recycleFilter(filter);
        return output;
    }

    /**
     * Filters through AsyncGpuFliterUtil.filter and then recycles the given filter's texture, so
     * the caller does not recycle it afterwards.
     */
    public static Bitmap filterBitmapWith(Bitmap bitmap, GPUImageFilter filter) {
        Bitmap output = AsyncGpuFliterUtil.filter(bitmap, filter);
        recycleFilter(filter);
        return output;
    }

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        return GPUFilterFactory.createFilterForType(context, type);
    }

    /**
     * The created filter is never returned to the caller; filterBitmapAsync recycles it when the
     * result arrives.
     */
    public static void filterBitmapAsyncByType(final Context context, final Bitmap input, GPUFilterType type, final OnPostFilteredListener listener) {
        GPUImageFilter filter = createFilterForType(context, type);
        filterBitmapAsync(input, filter, listener);

    }

    /**
     * The filter is recycled inside the completion callback, before the caller's listener receives
     * the output. The listener is called without a null check, so it must be non-null.
     */
    public static void filterBitmapAsync(final Bitmap input, final GPUImageFilter filter, final OnPostFilteredListener listener){
        AsyncGPUFilter.executeAsyncFilter(input, filter, new OnPostFilteredListener() {
            @Override
            public void postFiltered(Bitmap output) {
                recycleFilter(filter);
                listener.postFiltered(output);
            }
        });
    }


    public static void recycleFilter(GPUImageFilter filter) {
        AsyncGpuFliterUtil.recycleTexture(filter);
    }

}
