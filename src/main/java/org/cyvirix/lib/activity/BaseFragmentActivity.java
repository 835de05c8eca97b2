/*
 * Shows and hides one ProgressDialogFragment per activity. The fragment is created on the first
 * showProgress and reused after that.
 */
package org.cyvirix.lib.activity;

import android.support.v4.app.FragmentActivity;

/** A FragmentActivity that can show a progress dialog over itself. */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialogFragment progress;

    public void showProgress() {
        if (progress == null) {
            progress = ProgressDialogFragment.newInstance("loading");
        }
        // isAdded keeps a second showProgress from adding the same fragment again while it is
        // already up.
        if (!progress.isAdded()) {
            progress.show(getSupportFragmentManager(), "loading");
        }
    }

    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
