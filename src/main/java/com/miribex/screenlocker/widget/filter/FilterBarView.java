/*
 * Builds a toolbar that puts a horizontal filter list inside its container and sends both the
 * list's filter clicks and the close button's clicks to one outer listener. The starting selection
 * comes in through the constructor and is handed to the list when the list is built. release tears
 * down the list's adapter and drops the list.
 */
package com.miribex.screenlocker.widget.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miribex.screenlocker.R;

/**
 * 滤镜ToolBar<br/>
 * 操作滤镜界面<br/>
 * 当产生滤镜操作时触发选择滤镜事件<br/>
 * 当点击"关闭"时触发关闭事件
 */
public class FilterBarView extends RelativeLayout {
    private Context context;
    private FrameLayout container;
    private FilterHorizontalListView listView;
    private OnFilterBarItemClickListener listener;
    /**
     * Index of the filter shown as selected. It is assigned before initView runs because initView
     * reads it when creating the list.
     */
    private int curPosition = 0;

    public FilterBarView(Context context, int curPosition) {
        super(context);

        this.curPosition = curPosition;

        // Stored before initView, which builds the list from this field rather than from the
        // parameter.
        this.context = context;
        initView(context);
    }

    /**
     * Disposes the list's adapter and clears the reference, so a second call does nothing. The
     * list view itself stays added to the container.
     */
    public void release() {
        if (listView != null) {
            listView.release();
            listView = null;
        }
    }

    /**
     * Inflates with this view as the attached root, so the findViewById calls below search the
     * inflated children.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.collage_view_base_sub_tool_bar, this, true);

        findViewById(R.id.layout_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be registered after construction.
                // If none is set, the click is ignored.
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        container = (FrameLayout) findViewById(R.id.sub_toolbar_container);
        listView = new FilterHorizontalListView(this.context);
        listView.setCurPosition(curPosition);
        listView.setOnFilterItemClickListener(new FilterHorizontalListView.OnFilterItemClickListener() {
            @Override
            public void onFilterClick(int position, org.cyvirix.instafilter.res.GPUFilterRes filter) {
                // Same late null check as the close button: filter clicks before a listener is
                // registered are dropped.
                if (listener != null) {
                    listener.onFilterItemClick(position, filter);
                }
            }
        });
        container.addView(listView);
    }

    public void setOnFilterBarViewItemClickListener(OnFilterBarItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 滤镜事件监听器
     */
    public interface OnFilterBarItemClickListener {
        void onCloseClick();

        void onFilterItemClick(int position, org.cyvirix.instafilter.res.GPUFilterRes filter);
    }
}
