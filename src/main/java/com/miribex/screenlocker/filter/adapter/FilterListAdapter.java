/*
 * Feeds a RecyclerView with one item per GPUFilterRes, and renders every filter's preview in the
 * constructor so that binding only sets images. A click stores the new selectPosition, rebinds
 * every item to move the highlight, and passes the position on to an AdapterView listener. dispose
 * recycles the previews once the bar is gone.
 */
package com.miribex.screenlocker.filter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.screenlocker.R;

import org.cyvirix.instafilter.GpuFilterHelper;
import org.cyvirix.instafilter.res.GPUFilterRes;

/** The filter bar's items: each filter's preview and name; the selected one is highlighted. */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.Holder> {
    private Context context;
    private GPUFilterRes[] filters;
    private Bitmap[] previews;
    private int selectPosition = 0;
    private AdapterView.OnItemClickListener listener;

    public FilterListAdapter(Context context, GPUFilterRes[] filters) {
        this.context = context;
        this.filters = filters;
        // All previews are filtered up front on the calling thread, at a cost of one filter pass
        // per type; previews[i] always pairs with filters[i].
        previews = new Bitmap[filters.length];
        for (int i = 0; i < filters.length; i++) {
            previews[i] = GpuFilterHelper.filterBitmapByType(context, filters[i].getSrcBitmap(), filters[i].getFilterType());
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    /** Frees the previews; the adapter must not be shown afterwards. */
    public void dispose() {
        // Recycled or missing previews are skipped, so a second dispose has no further effect.
        for (Bitmap preview : previews) {
            if (preview != null && !preview.isRecycled()) {
                preview.recycle();
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.res_view_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.image.setImageBitmap(previews[position]);
        holder.text.setText(filters[position].getName());
        // Only one item gets the accent background. setSelectPosition calls notifyDataSetChanged,
        // which rebinds every other item back to transparent.
        holder.itemView.setBackgroundColor(position == selectPosition
                ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position instead of the one captured at bind time,
                // because items can move after binding. During a layout change it can be
                // RecyclerView.NO_POSITION (-1).
                int pos = holder.getAdapterPosition();
                setSelectPosition(pos);
                if (listener != null) {
                    // There is no AdapterView here, so the parent is null and the position also
                    // serves as the id.
                    listener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
            text = (TextView) view.findViewById(R.id.item_text);
        }
    }
}
