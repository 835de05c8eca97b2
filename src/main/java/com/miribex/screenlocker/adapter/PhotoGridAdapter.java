/*
 * Shows the items of one OnlineGroup as a grid of 9:16 cells and turns a tap into either a
 * download or the launch of LockActivity. An item counts as ready when it is bundled as an asset
 * or its unpacked files include config.json; bind hides the corner badge on ready items, and the
 * click listener starts a download for the others. The adapter's one LoadingDialog is shown on
 * that click, then updated and closed by the DownloadCallback made for it. After a download that
 * unpacks to config.json, the callback logs an analytics event, rebinds that cell so its badge
 * disappears, and opens LockActivity with the same extras a direct tap would send.
 */
package com.miribex.screenlocker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.download.FileDownloader.DownloadListener;
import com.miribex.screenlocker.onlinestore.resource.OnlineCache;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;
import com.miribex.screenlocker.onlinestore.widget.LoadingDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.resource.WBRes.LocationType;
import org.cyvirix.lib.screen.ScreenUtil;

public class PhotoGridAdapter extends RecyclerView.Adapter
{

    private Context context;
    private LayoutInflater inflater;
    private OnlineGroup category;
    /**
     * One dialog serves every cell: a click shows it, and the callback for that click's download
     * sets its progress and dismisses it.
     */
    private LoadingDialog progressDialog;

    public PhotoGridAdapter(Context context, OnlineGroup category)
    {
        this.context = context;
        this.category = category;
        inflater = LayoutInflater.from(this.context);
        progressDialog = new LoadingDialog(this.context, R.style.MyDialog);

        // The cell width is half of the screen width minus 30dp. For example, a 1080px screen at
        // density 3 loses 90px, so (1080 - 90) / 2 gives 495px.
        itemWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30.0f)) / 2.0f);
        // The height keeps a 9:16 portrait shape, so a 495px width gives 495 * 16 / 9 = 880px.
        itemHeight = (int) (itemWidth * 16.0f / 9.0f);

    }

    @Override
    public int getItemCount()
    {
        // A null group or a null item list gives an empty grid.
        return category != null && category.getItems() != null ? category.getItems().size() : 0;
    }

    /**
     * The view is inflated against the parent but not attached, so its layout params come from the
     * RecyclerView's layout manager; the holder constructor relies on this when it sets the
     * height.
     */
    public PhotoViewHolder buildViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.view_wallpaper_grid_photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindItem((PhotoViewHolder) viewHolder, position);
    }

    public void bindItem(PhotoViewHolder holder, int position)
    {
        holder.bind(category, position);
    }

    /**
     * A new target is stored here on each bind, so the field holds only the target from the most
     * recent bind of any holder.
     */
    private SimpleTarget imageTarget;
    /**
     * Both sizes are in pixels and are set in the constructor before any holder exists; each
     * holder reads itemHeight for its own height.
     */
    int itemWidth;
    int itemHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return buildViewHolder(viewGroup, viewType);
    }

    //ViewHolder，缓存View对象
    class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        FrameLayout cornerLayout;
        FrameLayout imageContainer;

        public PhotoViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgView);
            cornerLayout = (FrameLayout) itemView.findViewById(R.id.ly_corner);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.ly_imageView);
            // The listener is made once per holder. It reads the position from the container's
            // tag, which bind rewrites, so it follows the holder as it is recycled.
            imageContainer.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    int position = (Integer) v.getTag();
                    OnlineItem item = null;
                    // A position past the end of the list leaves item null, and the user then gets
                    // the network warning toast.
                    if (category != null && category.getItems() != null && category.getItems().size() > position)
                    {
                        item = category.getItems().get(position);
                    }

                    if (item == null)
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                    }
                    else if (!item.hasFile("config.json") && item.getLocationType() != LocationType.ASSERT)
                    {
                        // The network is checked before a download starts; when offline, the user
                        // gets only a toast.
                        if (AppConfig.isNetworkAvailable(context))
                        {
                            if (!item.hasFile("config.json"))
                            {
                                // The dialog is shown before the download starts so that progress
                                // reports have a visible target.
                                progressDialog.show();
                                // The callback keeps the item and the position so that it can
                                // rebind this cell and launch the item once the files are
                                // unpacked.
                                item.download(context, new DownloadCallback(item, position));
                            }
                        }
                        else
                        {
                            Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(context, LockActivity.class);
                        String uri = item.getSourcePath() + "/";
                        // An asset item passes its source path unchanged with locationType "0"; a
                        // downloaded item passes the path with "/" appended and locationType "1".
                        intent.putExtra("uri", item.getLocationType() == LocationType.ASSERT ? item.getSourcePath() : uri);
                        intent.putExtra("locationType", item.getLocationType() == LocationType.ASSERT ? "0" : "1");
                        context.startActivity(intent);
                    }
                }
            });

            // The cast holds only when the RecyclerView uses a GridLayoutManager. Only the height
            // is set here; the grid decides the width.
            GridLayoutManager.LayoutParams prms = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            prms.height = itemHeight;
        }

        /**
         * Sets the badge, the click tags and the picture for one item. A null or empty group, a
         * position out of range or a null item returns early, and the views keep what they showed
         * before.
         */
        public void bind(OnlineGroup category, final int position)
        {
            if (category != null && category.getItems() != null && category.getItems().size() > 0)
            {
                List<OnlineItem> onlineItems = category.getItems();
                if (onlineItems != null && onlineItems.size() > position)
                {
                    final OnlineItem item = onlineItems.get(position);
                    if (item != null)
                    {
                        // The corner badge shows only on items that still need a download.
                        if (item.hasFile("config.json") || item.getLocationType() == LocationType.ASSERT)
                        {
                            setCornerHidden(true);
                        }
                        else
                        {
                            setCornerHidden(false);
                        }

                        final WeakReference refImage = new WeakReference(imageView);
                        // Both tags hold the position so that the click listener, created once in
                        // the constructor, resolves the item this holder now shows.
                        cornerLayout.setTag(position);
                        imageContainer.setTag(position);
                        // When given a bitmap, this target shows it and saves it through
                        // OnlineCache under the item's asset path.
                        imageTarget = new SimpleTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                            {
                                synchronized (imageView)
                                {
                                    imageView.setImageBitmap(resource);
                                    OnlineCache.saveBitmap(resource, item.getAssetPath());
                                }
                            }
                        };

                        // An image still loading for the item this holder showed before must not
                        // land on this one.
                        Glide.clear(imageView);
                        // Bundled items are decoded at once from the app's assets, on the calling
                        // thread.
                        if (item.getLocationType() == LocationType.ASSERT)
                        {
                            Bitmap bmp = BitmapUtil.decodeAsset(context.getResources(), item.getAssetPath());
                            imageView.setImageBitmap(bmp);
                        }
                        else
                        {
                            String url = item.getImagePath();
                            // The file name at the end of the URL becomes the Glide signature; for
                            // example, "a/b/c.png" gives "c.png". If the split finds no segments,
                            // the whole URL is used.
                            String[] segments = url.split("/");
                            String tag = url;
                            if(segments != null && segments.length > 0){
                                tag = segments[segments.length - 1];
                            }

                            ImageView img = (ImageView) refImage.get();
                            // A locally decoded copy is preferred, and Glide is used only when
                            // decodeBitmap returns null or a recycled bitmap.
                            Bitmap bitmap = item.decodeBitmap();
                            if(bitmap != null && (bitmap == null || !bitmap.isRecycled())) {
                                imageView.setImageBitmap(bitmap);
                            }else{
                                // The signature becomes part of Glide's cache key, and the image
                                // is scaled to 200x356, about the 9:16 shape of the cell.
                                Glide.with(context).load(item.getImagePath())
                                        .signature(new StringSignature(tag))
                                        .override(200, 356)
                                        .into(img);
                            }
                        }
                    }
                }
            }
        }

        // true hides the corner badge, false shows it
        public void setCornerHidden(boolean hidden)
        {
            // INVISIBLE, unlike GONE, keeps the badge's layout space, so the cell does not shift
            // when the badge toggles.
            if (hidden)
            {
                cornerLayout.setVisibility(View.INVISIBLE);
            }
            else
            {
                cornerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Made on each click that starts a download. It holds the tapped item and its adapter
     * position, and it drives the shared dialog until the download ends.
     */
    protected class DownloadCallback implements DownloadListener
    {
        OnlineItem item = null;
        int position;

        public DownloadCallback(OnlineItem item, int position)
        {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onProgress(Integer... values)
        {
            if (progressDialog != null)
            {
                // Only the first value is used, as the dialog's progress, so each call must pass
                // at least one value.
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        public void onFailure()
        {
            // The work is posted to the main looper so that the toast and the dialog dismissal run
            // on the UI thread, whichever thread reports the failure.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();

                    if (item != null)
                    {
                        item.release();
                    }

                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onResult(Object result)
        {
            // The result must be a Boolean; a null result would throw when it is unboxed.
            if ((Boolean) result)
            {
                if (item != null)
                {
                    try
                    {
                        // Unzip errors are printed and swallowed; the config.json check below
                        // decides whether the download counts as a success.
                        item.unzip();
                    }
                    catch (ZipException e1)
                    {
                        e1.printStackTrace();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    // prepare runs even after a failed unzip.
                    item.prepare();

                    if (item.hasFile("config.json"))
                    {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", item.getType());
                        MobclickAgent.onEvent(context, "password_download", params);
                        // Rebinding this cell hides its badge, because hasFile now finds
                        // config.json.
                        PhotoGridAdapter.this.notifyItemChanged(position);

                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }

                        if (item == null)
                        {
                            Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                        }
                        else if (!item.hasFile("config.json") && item.getLocationType() != LocationType.ASSERT)
                        {
                            Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The launch uses the same extras as tapping a ready item.
                            Intent intent = new Intent(context, LockActivity.class);
                            String uri = item.getSourcePath() + "/";
                            intent.putExtra("uri", item.getLocationType() == LocationType.ASSERT ? item.getSourcePath() : uri);
                            intent.putExtra("locationType", item.getLocationType() == LocationType.ASSERT ? "0" : "1");
                            context.startActivity(intent);
                        }
                    }
                    else
                    {
                        // If the download succeeded but no config.json appeared after unpacking,
                        // it is reported as a failure.
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // A download that threw was reported through onFailure, which has dismissed the
            // dialog already; a false result without one is reported here.
            else if (progressDialog != null && progressDialog.isShowing())
            {
                onFailure();
            }
        }
    }

}
