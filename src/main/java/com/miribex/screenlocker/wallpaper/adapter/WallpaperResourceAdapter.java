/*
 * Binds an array of WBImageRes to image cells and forwards taps through an AdapterView-style
 * listener, so callers can reuse an OnItemClickListener.
 */
package com.miribex.screenlocker.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.miribex.screenlocker.R;

import org.cyvirix.lib.resource.WBImageRes;

/** The grid items of WallpaperSelectFragment: each resource's icon; a tap goes to the listener. */
public class WallpaperResourceAdapter extends RecyclerView.Adapter<WallpaperResourceAdapter.Holder> {
    private Context context;
    private WBImageRes[] resList;
    private AdapterView.OnItemClickListener listener;

    public WallpaperResourceAdapter(Context context, WBImageRes[] resList) {
        this.context = context;
        this.resList = resList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.res_view_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Decodes on the main thread at every bind; a null bitmap, as from an online item without
        // its icon, clears the image.
        holder.image.setImageBitmap(resList[position].decodeBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at tap time so shifted items report their current index; it can be -1
                    // (NO_POSITION) after removal.
                    int pos = holder.getAdapterPosition();
                    // There is no AdapterView, so parent is null and the id is the position.
                    listener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resList.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder from res_view_image_item's item_image.
         */
        ImageView image;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_image);
        }
    }
}
