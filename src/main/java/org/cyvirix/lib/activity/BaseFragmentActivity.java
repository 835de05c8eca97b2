package org.cyvirix.lib.activity;

import android.support.v4.app.FragmentActivity;

import org.cyvirix.lib.a.b;

/** A FragmentActivity that can show a progress dialog over itself. */
public class BaseFragmentActivity extends FragmentActivity {

    private b progress;

    public void showProgress() {
        if (progress == null) {
            progress = b.a("loading");
        }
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
