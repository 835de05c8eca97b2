/*
 * Holds a tab strip and a ViewPager of wallpaper groups. The pager adapter gets the group titles,
 * the translated titles and this fragment as its WallpaperSelectListener. bindViews reads the
 * title arrays that initViews loads, so initViews has to run first.
 */
package com.miribex.screenlocker.fragment;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.wallpaper.WallpaperSelectListener;
import com.miribex.screenlocker.wallpaper.adapter.WallpaperGroupPagerAdapter;

public class WallpaperGroupFragment extends BaseFragment implements WallpaperSelectListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String[] titles;
    private String[] translatedTitles;
    private Handler mainHandler;
    /**
     * Page shown when the pager is first bound; 0 opens the first group.
     */
    private int selectedIndex = 0;

    public WallpaperGroupFragment() {
    }


    @Override
    protected void initViews() {
        titles = getResources().getStringArray(R.array.wallpaper_group);
        translatedTitles = getResources().getStringArray(R.array.wallpaper_group_translate);
        mainHandler = new Handler();
    }

    @Override
    protected void bindViews() {
        inflateLayout(R.layout.fragment_tab_group);
        tabLayout = (TabLayout) findViewById(R.id.group);
        viewPager = (ViewPager) findViewById(R.id.item_pager);
        WallpaperGroupPagerAdapter pagerAdapter = new WallpaperGroupPagerAdapter(getChildFragmentManager(), titles);
        pagerAdapter.setTranslatedTitles(translatedTitles);
        pagerAdapter.setListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Linked after the adapter is set, so the tabs are built from the adapter's pages. Fixed
        // mode lays them out at equal width.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListeners() {

    }


}
