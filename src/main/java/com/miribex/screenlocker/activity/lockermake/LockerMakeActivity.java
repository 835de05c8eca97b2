/*
 * Lets the user compose a lock-screen background: intent extras become a LockerConfig that
 * LockerBackgroundView lays out as shapes, and photos picked for one tapped shape or for all
 * shapes are cropped to a computed size and set into the view. A bottom bar chosen by lock mode
 * reports apply, apply-all, pick and filter actions through LockerMakeListener. Applying renders
 * the view at screen size from a worker thread, saves it as a JPEG, optionally also sets it as the
 * system wallpaper, then stores "locker_switch" as "open" and starts ScreenLocker. initViews reads
 * lockMode and shapeConfig, so readIntentExtras must have run first.
 */
package com.miribex.screenlocker.activity.lockermake;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.CustomMultiPhotoSelectActivity;
import com.miribex.screenlocker.activity.CustomSinglePhotoSelectActivity;
import com.miribex.screenlocker.model.LockerConfig;
import com.miribex.screenlocker.util.DeviceInfo;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.util.SettingStore;
import com.miribex.screenlocker.util.StorageUtil;
import com.miribex.screenlocker.util.crop.MultiImageCropper;
import com.miribex.screenlocker.view.LockerBackgroundView;
import com.miribex.screenlocker.widget.LockerMakeListener;
import com.miribex.screenlocker.widget.ScreenLockView;
import com.miribex.screenlocker.widget.ThemeMakeBottomBar;
import com.miribex.screenlocker.widget.TopBar;
import com.miribex.screenlocker.widget.WallpaperMakeBottomBar;
import com.miribex.screenlocker.widget.filter.FilterBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.bitmap.OnBitmapCropListener;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import org.cyvirix.lib.io.FileLocation;
import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.screen.ScreenUtil;

public class LockerMakeActivity extends LockerBaseActivity implements LockerBackgroundView.ShapeItemClickListener, LockerMakeListener {
    /**
     * Expected to be "theme" or "wallpaper"; it picks the bottom bar, the title and how
     * createShapeConfig treats the path.
     */
    private String lockMode;
    private ScreenLockView lockScreenView;
    private FrameLayout bottomBarContainer;
    private LinearLayout bottomBar;
    private LockerBackgroundView backgroundView;
    /**
     * Request codes that tell the single-photo and multi-photo picker results apart in
     * onActivityResult.
     */
    private final int singleRequestCode = 1;
    private final int multiRequestCode = 2;
    /**
     * Index of the last tapped shape; it is read when the single-photo crop finishes, not when the
     * picker returns.
     */
    private int selectedShapeIndex = 0;
    private LockerConfig shapeConfig;
    private FrameLayout toolBarContainer;

    /**
     * Last chosen filter type, handed to a newly opened filter bar so it starts on that choice.
     */
    private int filterIndex = 0;
    private TopBar topBar;
    /**
     * Non-null exactly while the filter bar is shown; onChooseFilter uses it to decide between
     * opening and closing.
     */
    private FilterBarView filterBar;

    /**
     * Returns the crop size for an image placed into a shape, or 0 when rawUri is null: the longer
     * side of the image once scaled to cover the shape, which is what the croppers cap. Example
     * 1: a 600x900 shape (ratio 1.5) and a 4000-wide by 3000-high image (ratio 0.75) give 900 /
     * 0.75 = 1200. Example 2: a 600x300 shape (ratio 0.5) and a 1000x2000 image (ratio 2) give 600
     * * 2 = 1200.
     */
    private int calcCropSize(Uri rawUri, Rect shapeRect) {
        int cropSize = 0;
        if (rawUri != null) {
            BitmapFactory.Options bitmapOptions = BitmapUtil.getBitmapOptions(this, rawUri);
            float shapeRatio = (float) shapeRect.height() / shapeRect.width();
            float rawRatio = (float) bitmapOptions.outHeight / bitmapOptions.outWidth;
            // An image at least as tall as wide and relatively no taller than the shape takes the
            // shape's height, e.g. a 300x900 shape (ratio 3) with a ratio-2 image gives 900.
            if (shapeRatio >= rawRatio) {
                if (rawRatio >= 1) {
                    cropSize = shapeRect.height();
                } else {
                    cropSize = (int) (shapeRect.height() / rawRatio);
                }
            } else {
                if (rawRatio >= 1) {
                    cropSize = (int) (shapeRect.width() * rawRatio);
                } else {
                    // A wide image relatively taller than the shape takes the shape's width, e.g.
                    // a 900x300 shape (ratio 0.33) with a ratio-0.5 image gives 900.
                    cropSize = shapeRect.width();
                }
            }
        }
        return cropSize;
    }

    @Override
    protected void readIntentExtras() {
        lockMode = getIntent().getStringExtra("lock_mode");
        // A "locationType" of "0" means the theme lives in assets; any other value or a missing
        // extra means the cache.
        String type = getIntent().getStringExtra("locationType");
        String datapath = getIntent().getStringExtra("uri");
        try {
            // An exception while building the config is printed and leaves shapeConfig null.
            shapeConfig = createShapeConfig(lockMode, datapath, "0".equals(type) ? WBRes.LocationType.ASSERT : WBRes.LocationType.CACHE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LockerConfig createShapeConfig(String mode, String datapath, WBRes.LocationType locationType) {
        LockerConfig config = new LockerConfig();
        config.setContext(this);
        if ("theme".equalsIgnoreCase(mode)) {
            boolean inAssets = locationType == WBRes.LocationType.ASSERT;
            if (inAssets) {
                // Asset paths get a trailing "/" so the PuzzleInfo.xml path lands inside the
                // folder; other paths get none, so they must already end with a separator.
                datapath = datapath + "/";
            }
            config.setDirectory(datapath);
            config.setConfigPath(datapath + "PuzzleInfo.xml");
            config.setFileLocation(inAssets ? FileLocation.ASSERT : FileLocation.SDCARD);
            config.setLocationType(locationType);
        } else {
            // Non-theme modes keep the path as a single source path and set no puzzle config file.
            config.setLocationType(locationType);
            config.setSourcePath(datapath);
        }
        return config;
    }

    //save our preview shape picture
    private void saveBackground(Bitmap background) {
        // Written to "locker_background" under StorageUtil's storage directory as a JPEG at
        // quality 100.
        String path = StorageUtil.getStorageDir(this) + File.separator + "locker_background";
        PasswordConfigUtils.saveBitmap(background, path, Bitmap.CompressFormat.JPEG, 100);
    }

    private void initBottomBar() {
        bottomBarContainer = (FrameLayout) findViewById(R.id.layout_bottom_bar);
        // The mode is matched case-sensitively; any other value adds no bar and leaves bottomBar
        // null.
        if ("theme".equals(lockMode)) {
            bottomBar = new ThemeMakeBottomBar(this);
            ((ThemeMakeBottomBar) bottomBar).setOnLockerMakeListener(this);
            bottomBarContainer.addView(bottomBar);
        } else if ("wallpaper".equals(lockMode)) {
            bottomBar = new WallpaperMakeBottomBar(this);
            ((WallpaperMakeBottomBar) bottomBar).setOnLockerMakeListener(this);
            bottomBarContainer.addView(bottomBar);
        }
    }

    private void initBackgroundView() {
        // Screen height is passed before screen width here.
        backgroundView.setShapeInfo(shapeConfig, DeviceInfo.getScreenHeight(this), ScreenUtil.getScreenWidth(this));
        backgroundView.setOnShapeViewItemClickListener(this);
        backgroundView.setOnBackgroundClickListener(new LockerBackgroundView.BackgroundClickListener() {

            @Override
            public void onBackgroundClick() {
            }
        });
        // A damaged template resource shows a hint and closes the editor.
        backgroundView.setResourceDamageListener(new LockerBackgroundView.ResourceDamageListener() {
            @Override
            public void onResourceDamage() {
                Toast.makeText(LockerMakeActivity.this, R.string.res_damage_hint, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Reached from the render callbacks: stores the locker as open and starts ScreenLocker with no
     * transition; hideProgress is posted to the main looper because this may run off the main
     * thread.
     */
    private void applyAndFinish() {
        MobclickAgent.onEvent(this, "screen_lock_apply");
        SettingStore.setValue(LockerMakeActivity.this, "locker_switch", "open");
        Intent intent = new Intent();
        intent.setClass(LockerMakeActivity.this, ScreenLocker.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public void onApply() {
        // Progress is shown on the main thread before rendering moves to a worker thread; in this
        // flow only applyAndFinish hides it again.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (backgroundView != null) {
                    backgroundView.renderTo(ScreenUtil.getScreenWidth(LockerMakeActivity.this), DeviceInfo.getScreenHeight(LockerMakeActivity.this), new LibTemplateView.OnBitmapResultListener() {
                        @Override
                        public void onBitmapResult(Bitmap result) {
                            // The rendered bitmap is saved and then recycled since nothing else
                            // keeps it; applyAndFinish runs even when no usable bitmap came back.
                            if (result != null && !result.isRecycled()) {
                                saveBackground(result);
                                if (!result.isRecycled()) {
                                    result.recycle();
                                }
                            }
                            applyAndFinish();
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onApplyAll() {
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (backgroundView != null) {
                    backgroundView.renderTo(ScreenUtil.getScreenWidth(LockerMakeActivity.this), DeviceInfo.getScreenHeight(LockerMakeActivity.this), new LibTemplateView.OnBitmapResultListener() {
                        @Override
                        public void onBitmapResult(Bitmap result) {
                            if (result != null && !result.isRecycled()) {
                                try {
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    // Also set as the system wallpaper; on IOException progress is
                                    // hidden and the flow still saves the background and applies.
                                    wallpaperManager.setBitmap(result);
                                } catch (IOException e) {
                                    new Handler(getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                        }
                                    });
                                    e.printStackTrace();
                                }
                                saveBackground(result);
                                if (!result.isRecycled()) {
                                    result.recycle();
                                }
                            }
                            applyAndFinish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onPickPictures() {
        Intent intent = new Intent();
        intent.setClass(LockerMakeActivity.this, CustomMultiPhotoSelectActivity.class);
        // The picker is capped at as many photos as the template has shapes.
        intent.putExtra("choose_pictures_max", backgroundView.getPhotoAmount());
        startActivityForResult(intent, multiRequestCode);
    }

    @Override
    public void onShapeItemClick(int position) {
        // Stored before the picker starts because the single-photo result and its crop callback
        // both read it.
        selectedShapeIndex = position;
        Intent intent = new Intent();
        intent.setClass(LockerMakeActivity.this, CustomSinglePhotoSelectActivity.class);
        startActivityForResult(intent, singleRequestCode);
    }

    @Override
    public void onChooseFilter() {
        // A second call removes and releases the open bar instead of adding another.
        if (filterBar != null) {
            toolBarContainer.removeAllViews();
            filterBar.release();
            filterBar = null;
        } else {
            filterBar = new FilterBarView(this, filterIndex);
            filterBar.setOnFilterBarViewItemClickListener(new FilterBarView.OnFilterBarItemClickListener() {
                @Override
                public void onCloseClick() {
                    toolBarContainer.removeAllViews();
                    if (filterBar != null) {
                        filterBar.release();
                        filterBar = null;
                    }
                }

                @Override
                public void onFilterItemClick(int filterType, org.cyvirix.instafilter.res.GPUFilterRes filter) {
                    // The type is kept even when no filter object arrives; only a non-null filter
                    // is applied to the view.
                    filterIndex = filterType;
                    if (filter != null) {
                        backgroundView.setFilter(filter);
                    }
                }
            });
            toolBarContainer.addView(filterBar);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_wallpaper_maker);
        topBar = (TopBar) findViewById(R.id.top_bar);
        if ("wallpaper".equals(lockMode)) {//wallpaper mode
            topBar.setTopTitle(R.string.title_wallpaper_detail, Color.WHITE);
        } else {//theme mode
            topBar.setTopTitle(R.string.title_theme_detail, Color.WHITE);
        }
        topBar.setOnTopBarClickListener(new TopBar.OnTopBarClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onApply() {
            }
        });
        lockScreenView = (ScreenLockView) findViewById(R.id.make_screen_lock_view);
        lockScreenView.setTextColor(Color.WHITE);

        backgroundView = (LockerBackgroundView) findViewById(R.id.screen_locker_background);

        // All views are looked up before initBackgroundView and initBottomBar use them.
        toolBarContainer = (FrameLayout) findViewById(R.id.layout_tool_bar);
        initBackgroundView();
        initBottomBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; every other result goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == singleRequestCode) {
                String path = data.getStringExtra("intent_from_photoselect_single");
                if (path == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_SHORT).show();
                } else {
                    // The picker hands back a path string, which is parsed as a Uri for both
                    // sizing and cropping.
                    Uri originUri = Uri.parse(path);
                    // 960 is used when there are no shape rects; otherwise the tapped shape's rect
                    // sets the size.
                    int cropSize = 960;
                    if (backgroundView != null && backgroundView.getMaxRectList() != null && backgroundView.getMaxRectList().size() > selectedShapeIndex) {
                        cropSize = calcCropSize(originUri, backgroundView.getMaxRectList().get(selectedShapeIndex));
                    }
                    // The crop runs asynchronously; selectedShapeIndex is read when it finishes,
                    // so the image lands in whichever shape was tapped last by then.
                    org.cyvirix.lib.bitmap.AsyncBitmapCrop.crop(getApplicationContext(), originUri, cropSize,
                            new OnBitmapCropListener() {
                                @Override
                                public void onBitmapCropFinish(Bitmap bitmap) {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        backgroundView.setShapeImage(selectedShapeIndex, bitmap);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.warning_failed_crop, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            } else if (requestCode == multiRequestCode) {
                List<String> paths = data.getStringArrayListExtra("intent_from_photoselect_multi");
                // At least as many paths as photos are needed. If the rect count differs from the
                // path count, originUris stays empty and cropSize stays 0 when cropAll runs.
                if (paths != null && paths.size() >= backgroundView.getPhotoAmount()) {
                    List<Uri> originUris = new ArrayList<Uri>();
                    int cropSize = 0;
                    if (backgroundView != null && backgroundView.getMaxRectList() != null && backgroundView.getMaxRectList().size() == paths.size()) {
                        for (int i = 0; i < paths.size(); i++) {
                            originUris.add(Uri.parse(paths.get(i)));
                            int shapeCropSize = calcCropSize(Uri.parse(paths.get(i)), backgroundView.getMaxRectList().get(i));
                            // The largest size over all pairs is kept, so a single crop size
                            // serves every shape.
                            cropSize = cropSize > shapeCropSize ? cropSize : shapeCropSize;
                        }
                    }
                    // One size serves every image, e.g. two shapes whose calcCropSize gives 1200
                    // and 800 are both cropped at 1200; the resulting list goes to setShapeImages.
                    MultiImageCropper.cropAll(getApplicationContext(), originUris, cropSize,
                            new MultiImageCropper.CropCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onCropped(List<Bitmap> bitmapList) {
                                    backgroundView.setShapeImages(bitmapList);
                                }

                                @Override
                                public void onCropFailed() {
                                    Toast.makeText(getApplicationContext(), R.string.warning_failed_crop, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The background view is released before the superclass tears the activity down.
        if (backgroundView != null) {
            backgroundView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with the call in onResume below.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
