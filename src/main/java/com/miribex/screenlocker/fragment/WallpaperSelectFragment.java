/*
 * Lists the wallpapers of one lock mode and group in a two-column grid and opens
 * LockerMakeActivity for the one tapped. newInstance puts the lock mode and group into the
 * arguments. initViews reads them and loads a resource manager class by reflection, and bindViews
 * fills the adapter from that manager. If the manager can't be loaded, no adapter is set and taps
 * do nothing.
 */
package com.miribex.screenlocker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.LockerMakeActivity;
import com.miribex.screenlocker.model.LockerConfig;
import com.miribex.screenlocker.wallpaper.WallpaperGridRecyclerView;
import com.miribex.screenlocker.wallpaper.WallpaperSelectListener;
import com.miribex.screenlocker.wallpaper.adapter.WallpaperResourceAdapter;

import org.cyvirix.lib.resource.WBImageRes;
import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

import java.lang.reflect.Constructor;

public class WallpaperSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RecyclerView wallpaperList;
    private WallpaperResourceAdapter adapter;

    private String lockMode;
    private String groupName;
    private WallpaperSelectListener listener;
    private ResourceSource resourceManager;


    /**
     * Arguments are used instead of fields so the values survive the fragment being recreated.
     */
    public static WallpaperSelectFragment newInstance(String lockMode, String groupname) {
        Bundle bundle = new Bundle();
        bundle.putString("lock_mode", lockMode);
        bundle.putString("group_name", groupname);
        WallpaperSelectFragment fragment = new WallpaperSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        lockMode = bundle.getString("lock_mode");
        groupName = bundle.getString("group_name");
        // A null or empty group name falls back to the "Scene" group.
        if (groupName == null || groupName.equals("")) {
            groupName = "Scene";
        }
        // the resource manager class is looked up by lock mode and group name
        String managerName = "com.miribex.screenlocker.resources.manager." + lockMode + "." + groupName + "Manager";
        try {
            Class<?> cls = Class.forName(managerName);
            // The class must declare a constructor that takes a Context; the hosting activity is
            // passed in.
            Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
            resourceManager = (ResourceSource) constructor.newInstance(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setListener(WallpaperSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindViews() {
        inflateLayout(R.layout.fragment_wallpaper_select);
        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        wallpaperList.addItemDecoration(new WallpaperGridRecyclerView(getContext()));
        wallpaperList.setHasFixedSize(true);
        wallpaperList.setLayoutManager(new GridLayoutManager(getContext(), 2));

        if (resourceManager != null) {
            // The array is sized by getCount and filled by index, and every item is cast to
            // WBImageRes.
            WBImageRes[] resList = new WBImageRes[resourceManager.getCount()];
            for (int i = 0; i < resList.length; i++) {
                resList[i] = (WBImageRes) resourceManager.getResource(i);
            }
            adapter = new WallpaperResourceAdapter(getContext(), resList);
            adapter.setOnItemClickListener(this);
            wallpaperList.setAdapter(adapter);
        }
    }

    @Override
    protected void initListeners() {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (resourceManager != null) {
            // position indexes the same list the adapter was built from, so the manager's items
            // have to be LockerConfig as well as WBImageRes.
            LockerConfig lockerConfig = (LockerConfig)resourceManager.getResource(position);


            Intent intent = new Intent(getContext(), LockerMakeActivity.class);
            intent.putExtra("lock_mode", lockMode);
            // The chosen item's folder or image, in the form the maker reads.
            intent.putExtra("uri", lockerConfig.getSourcePath());
            // "0" marks an item from the app's assets and "1" any other location.
            intent.putExtra("locationType", lockerConfig.getLocationType() == WBRes.LocationType.ASSERT ? "0" : "1");
            getContext().startActivity(intent);
        }
    }
}
