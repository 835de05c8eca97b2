/*
 * Feeds the wallpaper ViewPager: titles choose each page's group and the page count,
 * translatedTitles only label the tabs, and the listener goes to each page as it is created.
 */
package com.miribex.screenlocker.wallpaper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miribex.screenlocker.fragment.WallpaperSelectFragment;
import com.miribex.screenlocker.wallpaper.WallpaperSelectListener;

/** One wallpaper list per group name; the tabs show the translated titles. */
public class WallpaperGroupPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private String[] translatedTitles;
    private WallpaperSelectListener listener;

    public WallpaperGroupPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    public void setTranslatedTitles(String[] translatedTitles) {
        this.translatedTitles = translatedTitles;
    }

    public void setListener(WallpaperSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // The untranslated name picks the group's content.
        WallpaperSelectFragment fragment = WallpaperSelectFragment.newInstance("wallpaper", titles[position]);
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for the
        // position, so a listener set later misses pages already made.
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // translatedTitles must be set and cover every title index.
        return translatedTitles[position];
    }
}
