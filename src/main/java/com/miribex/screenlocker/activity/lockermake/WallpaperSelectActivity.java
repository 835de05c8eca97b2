/*
 * Hosts the wallpaper or theme picker, chosen by the lock_mode extra. readIntentExtras turns a
 * missing or empty mode into theme. initViews styles the top bar, then puts a
 * WallpaperGroupFragment (mode wallpaper) or a theme WallpaperSelectFragment into the content
 * layout and sets a matching title. Any other mode value also gets the theme fragment.
 */
package com.miribex.screenlocker.activity.lockermake;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.fragment.WallpaperGroupFragment;
import com.miribex.screenlocker.fragment.WallpaperSelectFragment;
import com.miribex.screenlocker.widget.TopBar;
import com.umeng.analytics.MobclickAgent;

public class WallpaperSelectActivity extends LockerBaseActivity {
    private String lockMode;
    private TopBar topBar;
    /**
     * Text colour for every title set on the top bar.
     */
    private int titleColor=Color.WHITE;
    @Override
    protected void readIntentExtras() {
        lockMode = getIntent().getStringExtra("lock_mode");
        if (lockMode == null || lockMode.equals(""))
            lockMode = "theme";
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_wallpaper_select);
        topBar = (TopBar)findViewById(R.id.top_bar);
        topBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        topBar.setOnTopBarClickListener(new TopBar.OnTopBarClickListener() {
            @Override
            public void onBack() {
            }

            @Override
            public void onApply() {

            }
        });

        topBar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // The title is set here and again in each branch below, which decides the final title.
        topBar.setTopTitle("Wallpaper",titleColor);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //动态加载Fragment
        if ("wallpaper".equals(lockMode)) {
            topBar.setTopTitle("Wallpaper",titleColor);
            // replace swaps out whatever fragment content_layout holds, and the transaction is
            // committed right away.
            transaction.replace(R.id.content_layout,new WallpaperGroupFragment()).commit();
        }
        else {
            topBar.setTopTitle("Theme",titleColor);
            transaction.replace(R.id.content_layout, WallpaperSelectFragment.newInstance("theme","Theme")).commit();
        }




    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
