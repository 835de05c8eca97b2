/*
 * Shows the themes of one OnlineGroup as a grid of 9:16 cells, and a tap either downloads a theme
 * or opens LockerMakeActivity in theme mode. A theme counts as ready when it is an asset or its
 * unpacked files include PuzzleInfo.xml; bind uses this to hide the corner badge, and the click
 * listener uses it to choose between download and launch. The adapter's single LoadingDialog is
 * shown when a download starts and is driven by the ThemeDownloadCallback made for that click.
 * That callback unpacks the archive, logs a theme_download analytics event, rebinds the cell and
 * opens the editor.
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

public class ThemeGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private OnlineGroup category;
    /**
     * One dialog is shared by all cells; a click shows it, and that click's callback updates and
     * dismisses it.
     */
    private LoadingDialog progressDialog;
    /**
     * Rebuilt by each bind, so it holds only the target from the most recent bind of any holder.
     */
    private SimpleTarget imageTarget;
    /**
     * Pixel sizes fixed in the constructor, before any holder is built; holders read itemHeight.
     */
    int itemWidth;
    int itemHeight;

    public ThemeGridAdapter(Context context, OnlineGroup category) {
        this.context = context;
        this.category = category;
        inflater = LayoutInflater.from(this.context);
        progressDialog = new LoadingDialog(this.context, R.style.MyDialog);

        // Half of the screen width after 30dp is removed. For example, at 720px and density 2,
        // (720 - 60) / 2 gives 330px.
        itemWidth = (int) ((ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30.0f)) / 2.0f);
        // A 9:16 portrait cell, so a 330px width gives 330 * 16 / 9 = 586px, truncated.
        itemHeight = (int) (itemWidth * 16.0f / 9.0f);

    }

    @Override
    public int getItemCount() {
        // A null group or a null item list gives no cells.
        return category != null && category.getItems() != null ? category.getItems().size() : 0;
    }

    public ThemeGridAdapter.ThemeViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the layout manager supplies the layout
        // params that the holder constructor casts.
        View view = inflater.inflate(R.layout.view_wallpaper_grid_photo_item, parent, false);
        return new ThemeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ThemeViewHolder) viewHolder, position);
    }

    public void bindItem(ThemeViewHolder holder, int position) {
        holder.bind(category, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }

    //ViewHolder，缓存View对象
    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        FrameLayout cornerLayout;
        FrameLayout imageContainer;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgView);
            cornerLayout = (FrameLayout) itemView.findViewById(R.id.ly_corner);
            imageContainer = (FrameLayout) itemView.findViewById(R.id.ly_imageView);

            // The listener is created once per holder and reads the current position from the
            // container's tag, which each bind rewrites.
            imageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    OnlineItem item = null;
                    // A position outside the list leaves item null, which shows the network
                    // warning toast.
                    if (category != null && category.getItems() != null && category.getItems().size() > position) {
                        item = category.getItems().get(position);
                    }

                    if(item == null) {
                        Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                    } else if (!item.hasFile("PuzzleInfo.xml") && item.getLocationType() != LocationType.ASSERT) {
                        // Without a network, the user gets only a toast, and no download or dialog
                        // starts.
                        if (AppConfig.isNetworkAvailable(context)) {
                            if (!item.hasFile("PuzzleInfo.xml")) {
                                // The dialog is shown before the download so that progress updates
                                // have somewhere to go.
                                progressDialog.show();
                                // The callback keeps the item and position so that it can rebind
                                // this cell and launch the theme later.
                                item.download(context, new ThemeDownloadCallback(item, position));
                            }
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.warning_failed_connectnet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(context, LockerMakeActivity.class);
                        // lock_mode "theme" goes with every launch from this adapter.
                        intent.putExtra("lock_mode", "theme");
                        String uri = item.getSourcePath() + "/";
                        // An asset theme passes its source path as is with locationType "0"; a
                        // downloaded theme gets a trailing "/" and "1".
                        intent.putExtra("uri", item.getLocationType() == LocationType.ASSERT ? item.getSourcePath() : uri);
                        intent.putExtra("locationType", item.getLocationType() == LocationType.ASSERT ? "0" : "1");
                        context.startActivity(intent);
                    }
                }
            });

            // The cast requires a GridLayoutManager on the RecyclerView; only the height is
            // forced, and the grid sets the width.
            GridLayoutManager.LayoutParams prms = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            prms.height = itemHeight;
        }

        /**
         * Sets the badge, the tags and the thumbnail for one theme. A null or empty group, a
         * position out of range or a null item returns with the views unchanged.
         */
        public void bind(OnlineGroup category, final int position) {
            if (category != null && category.getItems() != null && category.getItems().size() > 0) {
                List<OnlineItem> onlineItems = category.getItems();
                if (onlineItems != null && onlineItems.size() > position) {
                    final OnlineItem item = onlineItems.get(position);
                    if (item != null) {
                        // The badge marks themes that still have to be downloaded.
                        if (item.hasFile("PuzzleInfo.xml") || item.getLocationType() == LocationType.ASSERT) {
                            setCornerHidden(true);
                        } else {
                            setCornerHidden(false);
                        }

                        final WeakReference refImage = new WeakReference(imageView);
                        // The stored position lets the constructor's click listener find the theme
                        // this holder now shows.
                        cornerLayout.setTag(position);
                        imageContainer.setTag(position);
                        // When given a bitmap, this target displays it and saves it through
                        // OnlineCache under the theme's asset path.
                        imageTarget = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                synchronized (imageView) {
                                    imageView.setImageBitmap(resource);
                                    OnlineCache.saveBitmap(resource, item.getAssetPath());
                                }
                            }
                        };

                        // An image still loading for the theme this holder showed before must not
                        // land on this one.
                        Glide.clear(imageView);
                        // Asset themes are decoded straight from the app's assets on the calling
                        // thread.
                        if (item.getLocationType() == LocationType.ASSERT) {
                            Bitmap bmp = BitmapUtil.decodeAsset(context.getResources(), item.getAssetPath());
                            imageView.setImageBitmap(bmp);
                        } else {
                            String url = item.getImagePath();
                            // The last URL segment is the Glide signature; for example,
                            // "x/y/t1.jpg" gives "t1.jpg". If the split finds no segments, the
                            // whole URL is used.
                            String[] segments = url.split("/");
                            String tag = url;
                            if(segments != null && segments.length > 0){
                                tag = segments[segments.length - 1];
                            }

                            ImageView img = (ImageView) refImage.get();
                            // A local decoded copy wins; Glide loads from the URL only when that
                            // copy is null or recycled.
                            Bitmap bitmap = item.decodeBitmap();
                            if(bitmap != null && (bitmap == null || !bitmap.isRecycled())) {
                                imageView.setImageBitmap(bitmap);
                            }else{
                                // The signature joins Glide's cache key, and the 200x356 override
                                // roughly matches the cell's 9:16 shape.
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
        public void setCornerHidden(boolean hidden) {
            if (hidden) {
                // INVISIBLE keeps the badge's space in the layout, so toggling it does not move
                // the cell.
                cornerLayout.setVisibility(View.INVISIBLE);
            } else {
                cornerLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Created per download click, this callback holds the theme and its adapter position. As
         * an inner class of the holder, it reaches the adapter's context and dialog through the
         * enclosing instances.
         */
        protected class ThemeDownloadCallback implements DownloadListener {
            OnlineItem item = null;
            int position;

            public ThemeDownloadCallback(OnlineItem item, int position) {
                this.item = item;
                this.position = position;
            }

            @Override
            public void onProgress(Integer... values) {
                if (progressDialog != null) {
                    // The first value becomes the dialog's progress, so each call needs at least
                    // one value.
                    progressDialog.setProgress(values[0]);
                }
            }

            @Override
            public void onFailure() {
                // Posting to the main looper keeps the toast and the dismissal on the UI thread
                // whatever thread calls onFailure.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                        if (item != null) {
                            item.release();
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResult(Object result) {
                // result has to be a Boolean; a null result throws on unboxing.
                if ((Boolean) result) {
                    if (item != null) {
                        try {
                            // Unzip exceptions are printed and ignored; the PuzzleInfo.xml check
                            // below decides the outcome.
                            item.unzip();
                        } catch (ZipException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // prepare runs whether or not the unzip succeeded.
                        item.prepare();

                        if (item.hasFile("PuzzleInfo.xml")) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("type", item.getType());
                            MobclickAgent.onEvent(context, "theme_download", params);
                            // After the rebind, the badge is hidden, because PuzzleInfo.xml now
                            // exists.
                            ThemeGridAdapter.this.notifyItemChanged(position);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (item == null) {
                                Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                            } else if (!item.hasFile("PuzzleInfo.xml") && item.getLocationType() != LocationType.ASSERT) {
                                Toast.makeText(context, "data wrong", Toast.LENGTH_SHORT).show();
                            } else {
                                // These are the same extras a tap on a ready theme sends.
                                Intent intent = new Intent(context, LockerMakeActivity.class);
                                intent.putExtra("lock_mode", "theme");
                                String uri = item.getSourcePath() + "/";
                                intent.putExtra("uri", item.getLocationType() == LocationType.ASSERT ? item.getSourcePath() : uri);
                                intent.putExtra("locationType", item.getLocationType() == LocationType.ASSERT ? "0" : "1");
                                context.startActivity(intent);
                            }
                        } else {
                            // A download that unpacked without PuzzleInfo.xml is reported as a
                            // failure.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, R.string.download_failure, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    // A download that threw was reported through onFailure, which has dismissed
                    // the dialog already; a false result without one is reported here.
                    onFailure();
                }
            }
        }
    }
}
