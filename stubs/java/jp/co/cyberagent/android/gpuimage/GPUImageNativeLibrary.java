package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

/**
 * Stand-in (stubs/): the served GPUImage has no initGpuNativeLibrary, and its native library
 * cannot load on this host. The filters here run on the CPU (org.cyvirix.lib.filter.gpu), so there
 * is nothing to load.
 */
public class GPUImageNativeLibrary {
    public static void initGpuNativeLibrary(Context context) {
    }
}
