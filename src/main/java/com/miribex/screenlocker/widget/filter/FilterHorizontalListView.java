/*
 * Shows the available filters as a horizontal RecyclerView strip and reports which one the user
 * picks. At construction it inflates its layout and reads every filter from a FilterDataSource. It
 * gives each filter the same preview bitmap decoded from an asset, then hands the array to a
 * FilterListAdapter whose item clicks come back to this view. On a click, the filter at that
 * position is looked up in the data source and passed to the registered listener.
 */
package com.miribex.screenlocker.widget.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.filter.adapter.FilterListAdapter;
import com.miribex.screenlocker.filter.resource.manager.FilterDataSource;

import org.cyvirix.instafilter.res.GPUFilterRes;
import org.cyvirix.lib.bitmap.BitmapUtil;

public class FilterHorizontalListView extends FrameLayout implements AdapterView.OnItemClickListener {

    private OnFilterItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    protected FilterListAdapter adapter;
    /**
     * Kept after loading so onItemClick can map a clicked position back to a filter.
     */
    protected FilterDataSource filterSource;

    public FilterHorizontalListView(Context context) {
        super(context);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_collage_template, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.filter_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        loadFilters();
    }

    private void loadFilters() {
        filterSource = new FilterDataSource(getContext());
        int count = filterSource.getCount();
        // Decoded once and set as the source image on every filter, so all previews share this one
        // bitmap.
        Bitmap sourceImage = BitmapUtil.decodeAsset(getResources(), "filter/mm.png");
        // Sized to the source's count and filled in index order, so adapter position i matches
        // resource i. onItemClick relies on this.
        GPUFilterRes[] filters = new GPUFilterRes[count];
        for (int i = 0; i < count; ++i) {
            filters[i] = (GPUFilterRes) filterSource.getResource(i);
            filters[i].setSrcBitmap(sourceImage);
        }
        adapter = new FilterListAdapter(getContext(), filters);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Disposes and clears the adapter; later calls are no-ops. The data source and RecyclerView
     * are kept.
     */
    public void release() {
        if (adapter != null) {
            adapter.dispose();
            adapter = null;
        }
    }

    /*
        点击滤镜：回调选中的滤镜
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (filterSource != null) {
            // The adapter position is used directly as the data source index, for example position
            // 3 fetches resource 3.
            GPUFilterRes filter = (GPUFilterRes) filterSource.getResource(position);
            if (itemClickListener != null) {
                itemClickListener.onFilterClick(position, filter);
            }
        }
    }

    /**
     * Only takes effect while the adapter exists; it is created in the constructor, and after
     * release this does nothing.
     */
    public void setCurPosition(int position) {
        if (adapter != null) {
            adapter.setSelectPosition(position);
        }
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnFilterItemClickListener {
        void onFilterClick(int position, GPUFilterRes filter);
    }
}
