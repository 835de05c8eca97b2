/*
 * Holds one filter choice for the filter bar on top of what WBImageRes carries: the GPUFilterType
 * that GPUFilterFactory turns into a colour filter, and the bitmap its preview is drawn from.
 */
package org.cyvirix.instafilter.res;

import android.graphics.Bitmap;

import org.cyvirix.lib.filter.gpu.GPUFilterType;
import org.cyvirix.lib.resource.WBImageRes;

/** One filter of the filter bar: its type and the image its preview is made from. */
public class GPUFilterRes extends WBImageRes {
    private GPUFilterType filterType;
    private Bitmap srcBitmap;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }
}
