/*
 * GPUFilterFactory gives NOFILTER the identity matrix, so it leaves colours unchanged.
 */
package org.cyvirix.lib.filter.gpu;

/**
 * The filters offered. The GPU renderer of the original library is missing on this host: these
 * are plain CPU colour filters (android.graphics.ColorMatrix), see GPUFilterFactory.
 */
public enum GPUFilterType {
    NOFILTER, GRAY, SEPIA, WARM, COOL, INVERT
}
