/*
 * Collage editor for a lock screen style. onCreate loads the style named by the 'uri' argument and
 * decodes one bitmap per collage cell, and onViewCreated hands them to the LibTemplateView.
 * Tapping a cell opens the single photo picker (request 4097), and the select button opens the
 * multi picker (request 4098, up to 10). Picked photos load through CollageLoader behind a
 * progress dialog, and onLoaded uses them to replace one bitmap or the whole list. The apply
 * button saves the item bitmaps and caches on a worker thread, then asks the host's
 * LockActionListener on the main thread to show password confirmation.
 */
package com.miribex.screenlocker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.CustomMultiPhotoSelectActivity;
import com.miribex.screenlocker.activity.CustomSinglePhotoSelectActivity;
import com.miribex.screenlocker.activity.LockActivity;
import com.miribex.screenlocker.callback.LockActionListener;
import com.miribex.screenlocker.model.bean.PasswordConfigBean;
import com.miribex.screenlocker.model.collage.CollageLoader;
import com.miribex.screenlocker.model.collage.CollageStyle;
import com.miribex.screenlocker.model.collage.LibTemplateView;
import com.miribex.screenlocker.util.PasswordConfigUtils;
import com.miribex.screenlocker.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.activity.ProgressDialogFragment;
import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.bitmap.BitmapUtil;
import org.cyvirix.lib.screen.ScreenUtil;
import org.cyvirix.lib.util.SharedPreferenceUtils;

/**
 * 图片拼贴锁屏
 */
public class PhotoCollageFragment extends Fragment implements View.OnClickListener, CollageLoader.LoadListener {

    private LibTemplateView collageView;

    private CollageStyle collageLayout;

    /**
     * Bitmaps in cell order, filled by loadCollageData and replaced in onLoaded.
     */
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<String> bitmapPaths;

    private ProgressDialogFragment progressDialog;
    /**
     * One Uri per bitmap. It starts as placeholders parsed from the text 'null' and is replaced by
     * the multi picker's choices.
     */
    private List<Uri> uris;

    private LockActionListener lockCallback;
    private View selectPhotoButton;

    private String selectMode;//选择图片的模式
    /**
     * Index of the tapped cell; onLoaded writes the single loaded bitmap there.
     */
    private int selectedIndex;
    private ImageView backgroundView;
    private Bitmap backgroundBitmap;

    private PasswordConfigBean passwordConfig;
    private int screenSize, maxImageSize = 960;

    /**
     * 标记数据加载完成标志
     */
    private boolean photosLoaded;

    private int itemIndex = 0;
    private String uriString = "";

    /**
     * A locationType of '0' makes loadCollageData read the style from assets; any other value,
     * null included, reads it from the cache.
     */
    public static PhotoCollageFragment newInstance(String uri, String locationType) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri);
        bundle.putString("locationType", locationType);
        PhotoCollageFragment fragment = new PhotoCollageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The mode is set before launching so that onLoaded replaces the whole list.
     */
    private void launchMultiSelect() {
        selectMode = "multi";
        Intent intent = new Intent(getActivity(), CustomMultiPhotoSelectActivity.class);
        intent.putExtra("choose_pictures_max", 10);
        startActivityForResult(intent, 4098);
    }

    /**
     * Runs off the main thread. Files are named miribex_0, miribex_1, and so on in item order, and
     * replace earlier files of the same name. The path list keeps that same order.
     */
    private void saveAndApply() {
        // Held here: the fragment may be detached before the worker below is done.
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                final ArrayList<String> paths = new ArrayList<>();
                for (Bitmap bm : collageView.getAllItemBitmaps()) {
                    String bitmapName = "miribex_" + String.valueOf(i++);
                    // Saved as JPEG at quality 100. The path has no file extension, and the same
                    // string is added to the path list.
                    PasswordConfigUtils.saveBitmap(bm, StorageUtil.getStorageDir(activity) + File.separator + bitmapName, Bitmap.CompressFormat.JPEG, 100);
                    paths.add(StorageUtil.getStorageDir(activity) + File.separator + bitmapName);
                }
                // Both caches are written before the main thread post, so the confirm step comes
                // after the style and paths are stored.
                PasswordConfigUtils.writeStyleCache(activity, passwordConfig, true);
                PasswordConfigUtils.writePathCache(activity,paths, true);
                // Posted to the activity's main looper so the listener runs on the UI thread.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        String lockStyle = SharedPreferenceUtils.getPara(activity.getApplicationContext(), "Setting", "lock_style");
                        // Confirmation is flagged only when the lock_style setting is set and is
                        // not 'none' in any letter case. For 'NONE' or an empty value, args stays
                        // empty.
                        if (!TextUtils.isEmpty(lockStyle) && !"none".equalsIgnoreCase(lockStyle)) {
                            args.putBoolean("password_confirm", true);
                        }
                        lockCallback.showPasswordConfirm(args);
                    }
                });
            }
        }.start();
    }

    /**
     * Reuses one dialog instance and shows it under the tag 'process'.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("process");
        }
        progressDialog.show(getActivity().getSupportFragmentManager(),
                "process");
    }

    /**
     * Only looks up views and wires the back button, which finishes the host activity; the collage
     * is set up later in onViewCreated.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lock, container, false);
        collageView = (LibTemplateView) v.findViewById(R.id.template_lock);
        selectPhotoButton = v.findViewById(R.id.ly_select_photo);
        applyButton = v.findViewById(R.id.ly_apply);
        v.findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        backgroundView = (ImageView) v.findViewById(R.id.background);

        return v;
    }

    private View applyButton;

    /**
     * Data loads here, before the view exists, so setupCollage in onViewCreated finds
     * collageLayout and bitmaps ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCollageData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupCollage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Decoded again on each start because onStop recycles it.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = BitmapUtil.decodeAsset(getResources(),
                    "passcode_background.jpg");
        }
        backgroundView.setImageBitmap(backgroundBitmap);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view drops the bitmap before it is recycled, so it holds no recycled bitmap.
        backgroundView.setImageBitmap(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = null;
    }

    /**
     * Size example: a style 600 wide and 800 tall gives a ratio of 0.75, so with a screen width of
     * 1080, setCollageStyle gets 810 and 1080.
     */
    private void setupCollage() {

        itemIndex = 0;
        // 输入总共多少格
        collageView.setItemCount(10);
        collageView.init();
        // 设置输出大小
        float ratio = (float) collageLayout.getWidth() / collageLayout.getHeight();
        collageView.setCollageStyle(collageLayout, (int) (ratio * ScreenUtil.getScreenWidth(getContext())), ScreenUtil.getScreenWidth(getContext()));
        // 设置图片
        collageView.setCollageImages(bitmaps, uris, true, maxImageSize);

        // Sets the public field directly. A tap switches to single mode and stores the index
        // before the picker opens.
        collageView.clickListener = new LibTemplateView.OnItemClickedListener() {
            @Override
            public void onItemClicked(View v, String uri, int index) {
                selectMode = "single";
                selectedIndex = index;
                Intent intent = new Intent(getActivity(), CustomSinglePhotoSelectActivity.class);
                startActivityForResult(intent, 4097);
            }
        };

        selectPhotoButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    /**
     * Item i takes its picture from the cell whose index is that item's number. The items list
     * must be at least as long as the cell list, and every number must be a valid cell index, or
     * get throws. For example, with three cells, item 0 numbered 2 puts cell 2's image at bitmap
     * 0. The decode source follows the loaded config's type, not the argument. Each cell gets a
     * placeholder Uri, so bitmaps, bitmapPaths and uris keep equal length.
     */
    private void loadCollageData() {
        uriString = getArguments().getString("uri");
        String locationType = getArguments().getString("locationType");
        screenSize = ScreenUtil.getScreenWidth(getActivity());
        this.passwordConfig = PasswordConfigUtils.loadStyleConfig(getContext(), uriString, "0".equals(locationType) ? WBRes.LocationType.ASSERT : WBRes.LocationType.CACHE);
        uris = new ArrayList<>();
        bitmaps = new ArrayList<>();
        bitmapPaths = new ArrayList<>();
        collageLayout = PasswordConfigUtils.buildCollage(getContext(), passwordConfig);
        for (int i = 0; i < collageLayout.getCells().size(); i++) {
            PasswordConfigBean.ItemsBean item = passwordConfig.getItems().get(i);
            int position = item.getNumber();
            passwordConfig.getItems().get(i).setShowHint(false);
            String path = collageLayout.getCells().get(position).getImagePath();
            if (passwordConfig.getType() == WBRes.LocationType.ASSERT) {
                bitmaps.add(BitmapUtil.decodeAsset(getResources(), path));
            } else {
                bitmaps.add(BitmapUtil.decodeFile(getContext(), path));
            }
            bitmapPaths.add(path);
            uris.add(Uri.parse("null"));
        }
    }

    @Override
    public void onLoadStarted() {

    }

    /**
     * In multi mode the loaded list replaces all bitmaps in order, which pairs them with the uris
     * set in onActivityResult. In single mode the first loaded bitmap replaces the one at
     * selectedIndex, and the uris stay as they were.
     */
    @Override
    public void onLoaded(List<Bitmap> bitmaps) {
        progressDialog.dismiss();
        if (selectMode.equals("multi")) {
            this.bitmaps.clear();
            for (Bitmap bm : bitmaps) {
                this.bitmaps.add(bm);
            }
        } else {
            this.bitmaps.set(selectedIndex, bitmaps.get(0));
            progressDialog.dismiss();
        }
        collageView.setCollageImages(this.bitmaps, this.uris, true, maxImageSize);

        photosLoaded = true;
    }

    /**
     * Only closes the dialog, so the collage keeps its current bitmaps.
     */
    @Override
    public void onError() {
        progressDialog.dismiss();
    }

    public void clearCollage() {
        collageView.releaseResources();
        bitmaps.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // A cancelled or failed pick changes nothing.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case 4097: {
                    String uri = data.getStringExtra("intent_from_photoselect_single");
                    // An empty or missing uri starts no load; a chosen one loads through
                    // CollageLoader behind the progress dialog.
                    if (!TextUtils.isEmpty(uri)) {
                        showProgress();
                        CollageLoader
                                .load(getActivity(), Uri.parse(uri), 160, this);
                    }
                }
                break;
                case 4098: {
                    ArrayList<String> selects = data.getStringArrayListExtra("intent_from_photoselect_multi");
                    if (selects != null) {
                        // uris is replaced before the load starts, so onLoaded sets the bitmaps
                        // with the matching uris.
                        uris.clear();
                        for (String uri : selects) {
                            uris.add(Uri.parse(uri));
                        }
                        showProgress();
                        CollageLoader
                                .load(getActivity(), uris, 160, this);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // lockCallback is set only when the host is a LockActivity, which must then implement
        // LockActionListener; with any other host it stays null.
        if (activity instanceof LockActivity) {
            lockCallback = (LockActionListener) activity;
        }

    }

    @Override
    public void onClick(View v) {
        // The select button opens the multi picker, and the apply button saves the collage and
        // moves on to password confirmation.
        switch (v.getId()) {
            case R.id.ly_select_photo: {
                launchMultiSelect();
            }
            break;
            case R.id.ly_apply: {
                saveAndApply();
            }
            break;
            default:
                break;
        }
    }
}
