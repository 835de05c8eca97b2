/*
 * Fixes the startup order for the lock screen's activities: onCreate runs the base setup, then
 * readIntentExtras, then initViews. Subclasses can therefore read intent data into fields before
 * building the views that use it.
 */
package com.miribex.screenlocker.activity.lockermake;

import android.os.Bundle;

import org.cyvirix.lib.activity.BaseFragmentActivity;

public abstract class LockerBaseActivity extends BaseFragmentActivity {

    protected abstract void readIntentExtras();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
