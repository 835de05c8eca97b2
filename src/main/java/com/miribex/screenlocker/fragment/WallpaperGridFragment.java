/*
 * Shows one wallpaper group in a two-column RecyclerView grid with even spacing. setGroup has to
 * be called before the view is first created, because the adapter is built from the group then and
 * reused afterwards. The context used for sizing and for the adapter is the one captured in
 * onAttach.
 */
package com.miribex.screenlocker.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.adapter.WallpaperAdapter;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import org.cyvirix.lib.screen.ScreenUtil;

/**
 * Two-column wallpaper grid backed by WallpaperAdapter, which receives the group.
 */
public class WallpaperGridFragment extends Fragment {
    private OnlineGroup group;
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private Context context;

    public WallpaperGridFragment() {
    }

    public void release() {
    }

    /**
     * Only the group is kept; the adapter built in onCreateView receives it.
     */
    public void setGroup(Context context, OnlineGroup group) {
        this.group = group;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }


    /**
     * Even positions, the left column, get left and top spacing. Odd positions, the right column,
     * also get right spacing. With a spacing of 30 px this gives 30 px at the left edge, between
     * the columns and at the right edge.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // Add left/right margin
            if (itemPosition % 2 == 0) {
                outRect.set(spacing, spacing, 0, 0);
            } else {
                outRect.set(spacing, spacing, spacing, 0);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallpaper_grid_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        // 10 dp turned into pixels for the spacing between items and at the edges.
        int spacing = ScreenUtil.dip2px(context, 10.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));


        // The span count of 2 has to match the % 2 column test in SpacingItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);



        // Reused when the view is recreated, so the adapter and its group are kept.
        if (adapter == null) {
            adapter = new WallpaperAdapter(context, group);
        }
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs before the superclass teardown.
        release();
        super.onDestroy();
    }

}
