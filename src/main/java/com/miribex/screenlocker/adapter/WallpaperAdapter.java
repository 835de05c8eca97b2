/*
 * Grid adapter for one online group of wallpapers, with each cell half the screen width and shaped
 * 9:16. Binding shows an asset image, a decoded or Glide-loaded preview, and a corner badge on
 * items that still need downloading. Tapping an item that is present opens LockerMakeActivity.
 * Otherwise, with a network, the tap shows the shared loading dialog and starts a download.
 * DownloadCallback reports progress, unzips and prepares the item, refreshes its cell, then opens
 * the editor or reports failure.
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
import com.miribex.screenlocker.activity.lockermake.LockerMakeActivity;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.download.FileDownloader;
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

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.screen.ScreenUtil;

public class WallpaperAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnlineGroup dataSource;
    private LayoutInflater inflater;
    private LoadingDialog loadingDialog;
    /**
     * Cell width in pixels: the screen width minus 30 dp, halved. For example, on a 1080 px screen
     * where 30 dp is 90 px, (1080 - 90) / 2 = 495.
     */
    int itemWidth;
    /**
     * itemWidth times 16/9, so 495 gives 880. Only this height is applied to each cell.
     */
    int itemHeight;
    private SimpleTarget imageTarget;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    public WallpaperAdapter(Context context, OnlineGroup dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        inflater = LayoutInflater.from(this.context);
        // One dialog serves every download started from this adapter, whichever cell started it.
        loadingDialog = new LoadingDialog(this.context, R.style.MyDialog);
        itemWidth = (int) ((ScreenUtil.getScreenWidth(this.context) - ScreenUtil.dip2px(this.context, 30.0f)) / 2.0f);
        itemHeight = (int) (itemWidth * 16.0f / 9.0f);
    }

    @Override
    public int getItemCount() {
        // Zero when the group or its list is missing, so the grid shows empty instead of failing.
        return dataSource != null && dataSource.getItems() != null ? dataSource.getItems().size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_wallpaper_grid_photo_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindItem(PhotoViewHolder holder, int position) {
        holder.bind(dataSource, position);

    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        FrameLayout cornerLayout;
        FrameLayout imageLayout;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // The click listener is created once per holder and relies on the tag set in bind, not
            // on the position the holder had when it was created.
            imageView = (ImageView) itemView.findViewById(R.id.imgView);
            cornerLayout = (FrameLayout) itemView.findViewById(R.id.ly_corner);
            imageLayout = (FrameLayout) itemView.findViewById(R.id.ly_imageView);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the adapter position last set in bind, so a recycled holder still
                    // finds the item it shows now.
                    int position = (Integer) v.getTag();
                    OnlineItem item = null;
                    // A position past the end of the list gets the same network toast as a missing
                    // item.
                    if (dataSource != null && dataSource.getItems() != null && dataSource.getItems().size() > position) {
                        item = dataSource.getItems().get(position);
                    }
                    if (item == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Asset items always count as ready. Other items count as ready only once
                    // main.data exists under their source path.
                    if (item.hasFile("main.data") || item.getLocationType() == WBRes.LocationType.ASSERT) {
                        // 跳转到编辑页面（走到这里说明要么已经下载好了，要么是assert中的资源）
                        Intent intent = new Intent(context, LockerMakeActivity.class);
                        intent.putExtra("lock_mode", "wallpaper");
                        String uri = item.getSourcePath() + "/main.data";
                        // Asset items pass their source path as-is, and file items pass the
                        // main.data path under it. The location type is "0" for assets and "1"
                        // otherwise.
                        intent.putExtra("uri", item.getLocationType() == WBRes.LocationType.ASSERT ? item.getSourcePath() : uri);
                        intent.putExtra("locationType", item.getLocationType() == WBRes.LocationType.ASSERT ? "0" : "1");
                        context.startActivity(intent);
                    } else if (AppConfig.isNetworkAvailable(context)) {
                        // 走到这里说明：main.data不存在，且location不为assert
                        // 需要下载数据
                        if (!item.hasFile("main.data")) {
                            loadingDialog.show();
                            // The callback keeps the position so the finished cell can be rebound
                            // later.
                            item.download(context, new DownloadCallback(item, position));
                        }
                    } else {
                        // 提示网络连接失败的问题
                        Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cells get the 16:9 height derived in the constructor. The width is left to the
            // grid's column split.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = itemHeight;
        }
        public void bind(OnlineGroup dataSource, int position) {
            // Each guard returns early and leaves the holder showing whatever it showed before.
            if (dataSource == null || dataSource.getItems() == null || dataSource.getItems().size() <= 0) {
                return;
            }
            List<OnlineItem> onlineItems = dataSource.getItems();
            if (onlineItems == null || onlineItems.size() <= position) {
                return;
            }
            final OnlineItem item = onlineItems.get(position);
            if (item == null) {
                return;
            }
            // The corner badge shows only on items that still need downloading.
            if (item.hasFile("main.data") || item.getLocationType() == WBRes.LocationType.ASSERT) {
                setCornerHidden(true);
            } else {
                setCornerHidden(false);
            }
            imageLayout.setTag(position);
            imageTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    synchronized (imageView) {
                        imageView.setImageBitmap(resource);
                        OnlineCache.saveBitmap(resource, item.getAssetPath());
                    }
                }
            };
            // An image still loading for the item this holder showed before must not land on this
            // one.
            Glide.clear(imageView);
            if (item.getLocationType() == WBRes.LocationType.ASSERT) {
                // Asset items are decoded straight from the app's assets and never go through
                // Glide.
                Bitmap bmp = BitmapUtil.decodeAsset(context.getResources(), item.getAssetPath());
                imageView.setImageBitmap(bmp);
            } else {
                String loadpath = item.getImagePath();
                // The last path segment becomes the Glide signature. For example, "thumbs/a12.jpg"
                // is keyed as "a12.jpg", so a new file name forces a fresh load.
                String[] segments = loadpath.split("/");
                String name = loadpath;
                if (segments != null && segments.length > 0) {
                    name = segments[segments.length - 1];
                }
                WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
                ImageView imgView  = imageViewRef.get();
                // A bitmap from decodeBitmap that is present and not recycled is shown at once.
                // Otherwise Glide loads the image path scaled to 200 by 356 pixels, which is about
                // the cell's 9:16 shape.
                Bitmap bitmap = item.decodeBitmap();
                if (bitmap != null && (bitmap == null || !bitmap.isRecycled())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Glide.with(context)
                            .load(item.getImagePath())
                            .signature(new StringSignature(name))
                            .override(200, 356)
                            .into(imgView);
                }
            }
        }

        public void setCornerHidden(boolean hidden) {
            if (hidden) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                cornerLayout.setVisibility(View.INVISIBLE);
            } else {
                cornerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each download gets its own callback, which holds the item and the cell position to refresh.
     */
    protected class DownloadCallback implements FileDownloader.DownloadListener {
        OnlineItem wallpaper = null;
        int position;

        public DownloadCallback(OnlineItem wallpaper, int position) {
            this.wallpaper = wallpaper;
            this.position = position;
        }

        @Override
        public void onProgress(Integer... values) {
            // Only the first value is shown as progress.
            if (loadingDialog != null) {
                loadingDialog.setProgress(values[0]);
            }
        }

        @Override
        public void onResult(Object result) {
            // result must be a non-null Boolean. A download that threw was reported through
            // onFailure, which has dismissed the dialog already; a false result without one is
            // reported at the end.
            if ((Boolean) result == true && wallpaper != null) {
                try {
                    // Unzip errors are only printed, and prepare still runs after them. Whether
                    // the item is usable is decided afterwards by the main.data check.
                    wallpaper.unzip();
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wallpaper.prepare();
                // If main.data exists after prepare, the download succeeded, and the event records
                // the item's type.
                if (wallpaper.hasFile("main.data")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", wallpaper.getType());
                    MobclickAgent.onEvent(context, "wallpaper_download", map);
                    // 下载完成之后，跳转到编辑活动
                    notifyItemChanged(position);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (null == wallpaper) {
                        Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                    } else if (!wallpaper.hasFile("main.data") && wallpaper.getLocationType() != WBRes.LocationType.ASSERT) {
                        Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same extras as the tap path, so the editor sees no difference between a
                        // fresh download and an item already on disk.
                        Intent intent = new Intent(context, LockerMakeActivity.class);
                        intent.putExtra("lock_mode", "wallpaper");
                        String uri = wallpaper.getSourcePath() + "/main.data";
                        intent.putExtra("uri", wallpaper.getLocationType() == WBRes.LocationType.ASSERT ? wallpaper.getSourcePath() : uri);
                        intent.putExtra("locationType", wallpaper.getLocationType() == WBRes.LocationType.ASSERT ? "0" : "1");
                        context.startActivity(intent);
                    }
                } else {
                    // Without main.data, the dialog closes with a long failure toast. The badge
                    // stays, so a later tap starts the download again.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                }
            } else if (loadingDialog != null && loadingDialog.isShowing()) {
                onFailure();
            }
        }

        @Override
        public void onFailure() {
            // 下载失败，提醒用户
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                    if (wallpaper != null) {
                        wallpaper.release();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
