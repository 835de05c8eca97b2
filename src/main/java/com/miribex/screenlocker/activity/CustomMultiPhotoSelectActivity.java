/*
 * Lets the user pick several photos and hands them back to the caller only when at least
 * requiredCount are chosen. onCreate reads the count from the launching intent's
 * "choose_pictures_max" extra, falling back to 10, and writes it into the counter text. onStart
 * then passes the same count to setMaxCount. onPhotosSelected either shows a hint or returns the
 * picked URIs as strings with RESULT_OK. The analytics session follows onResume and onPause.
 */
package com.miribex.screenlocker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.model.collage.MultiPhotoSelectActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义多选相册
 */
public class CustomMultiPhotoSelectActivity extends MultiPhotoSelectActivity{
    /**
     * Holds 10 until onCreate replaces it. The same value goes to setMaxCount and is the lowest
     * count onPhotosSelected accepts.
     */
    private int requiredCount = 10;
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPhotosSelected(List<Uri> uris) {
        // Picking fewer than requiredCount photos only shows a hint and keeps the screen open.
        if(uris.size() < requiredCount) {
            // 提醒图片太少
            Toast.makeText(this, R.string.picture_not_enough, Toast.LENGTH_SHORT).show();
        }else {
            // Each Uri is stored in its string form because the result extra is a string list. The
            // caller has to parse the strings back into URIs, and the order of the picks is kept.
            ArrayList<String> strUris = new ArrayList<String>();
            Intent intent = getIntent();
            for(int i = 0; i < uris.size(); i ++) {
                strUris.add(uris.get(i).toString());
            }
            // The launching intent itself becomes the result, so any extras the caller put on it
            // come back next to the URI list.
            intent.putStringArrayListExtra("intent_from_photoselect_multi", strUris);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        requiredCount = intent.getIntExtra("choose_pictures_max", 10);
        selectedFormat = getString(R.string.picture_select_info);
        // Fills the format with 0 picked out of requiredCount, for example 0 and 10 when the
        // caller gave no count.
        String hint = String.format(selectedFormat, 0, requiredCount);
        countView.setText(hint);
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

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart, after onCreate has read requiredCount from the intent.
        setMaxCount(requiredCount);
    }
}
