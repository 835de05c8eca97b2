/*
 * Single-photo picker that hands the chosen photo back to the starting activity and closes.
 * onPhotoSelected, b(Uri) and c(Uri) all end in returnResult. Both error callbacks only show a
 * short "data error!" toast and leave the screen open.
 */
package com.miribex.screenlocker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.cyvirix.lib.sysphotoselector.SinglePhotoSelectActivity;

/**
 * 自定义单选相册
 */
public class CustomSinglePhotoSelectActivity extends SinglePhotoSelectActivity {
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPhotoSelected(Uri uri) {
        super.onPhotoSelected(uri);
        // The superclass handling runs first, before returnResult finishes the activity.
        returnResult(uri);
    }

    @Override
    public void onSelectError(String msg) {
        Toast.makeText(this, "data error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void b(Uri uri) {
        returnResult(uri);
    }

    @Override
    public void b(String msg) {
        Toast.makeText(this, "data error!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void c(Uri uri) {
        returnResult(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Puts the URI's string form in the "intent_from_photoselect_single" extra with RESULT_OK. A
     * null URI yields result code 1 with no data instead. Either way the activity finishes.
     */
    private void returnResult(Uri uri) {
        Intent intent = new Intent();
        if (uri != null) {
            intent.putExtra("intent_from_photoselect_single", uri.toString());
            setResult(RESULT_OK, intent);
        } else {
            setResult(1);
        }
        finish();
    }
}
