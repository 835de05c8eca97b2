/*
 * Supplies a ViewPager with one WallpaperGridFragment page per OnlineGroup and uses each group's
 * name in upper case as the page title. getItem builds a new fragment on every call, and
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged drops the existing pages and
 * rebuilds them from the current list.
 */
package com.miribex.screenlocker.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.miribex.screenlocker.fragment.WallpaperGridFragment;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<OnlineGroup> categories;
    private List<Fragment> fragments;

    public CategoryPagerAdapter(FragmentManager fm, Context context, List<OnlineGroup> categories) {
        super(fm);
        this.context = context;
        fragments = new ArrayList<>();
        this.categories = categories;
    }


    public int getCount() {
        // A null list gives zero pages rather than an exception.
        return this.categories != null ? this.categories.size() : 0;
    }

    /**
     * Called by FragmentStatePagerAdapter when a page must be created; the new fragment gets the
     * context and its group before it is returned.
     */
    public Fragment getItem(int position) {
        OnlineGroup category = this.categories.get(position);
        WallpaperGridFragment fragment = new WallpaperGridFragment();
        fragment.setGroup(this.context, category);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public CharSequence getPageTitle(int position) {
        // An out-of-range position or a null entry gets an empty title instead of an exception;
        // upper-casing uses the default locale.
        return categories != null && categories.size() > position && categories.get(position) != null  ? categories.get(position).getName().toUpperCase() : "";
    }



}
