/*
 * Shows download progress in a dialog whose only content is a DownloadView in an 80dp square;
 * callers push percentages through setProgress.
 */
package com.miribex.screenlocker.onlinestore.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import org.cyvirix.lib.onlinestore.widget.DownloadView;
import org.cyvirix.lib.screen.ScreenUtil;

/** The download dialog: a progress ring. */
public class LoadingDialog extends Dialog {
    private DownloadView downloadView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        downloadView = new DownloadView(context, null);
        // the ring is white: a dark square behind it
        downloadView.setBackgroundColor(0x99000000);
        int size = ScreenUtil.dip2px(context, 80);
        // The explicit layout params fix the content at 80dp instead of the view's own measured
        // size.
        setContentView(downloadView, new ViewGroup.LayoutParams(size, size));
    }

    /** Percent of the download done. */
    public void setProgress(int progress) {
        downloadView.setProgress(progress);
    }
}
