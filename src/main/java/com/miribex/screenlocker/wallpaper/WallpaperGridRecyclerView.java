/*
 * Pads the cells of a two-column grid from their adapter positions.
 */
package com.miribex.screenlocker.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.cyvirix.lib.screen.ScreenUtil;

/** Spacing of the two-column wallpaper grid: 10dp around and between the items. */
public class WallpaperGridRecyclerView extends RecyclerView.ItemDecoration {
    private int spacing;

    public WallpaperGridRecyclerView(Context context) {
        spacing = ScreenUtil.dip2px(context, 10.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even positions are the left column. Only the right cell adds a right gap, so the outer
        // edges and the middle each get one spacing; bottoms get none.
        if (parent.getChildAdapterPosition(view) % 2 == 0) {
            outRect.set(spacing, spacing, 0, 0);
        } else {
            outRect.set(spacing, spacing, spacing, 0);
        }
    }
}
