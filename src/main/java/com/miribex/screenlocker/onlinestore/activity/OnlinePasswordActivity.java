package com.miribex.screenlocker.onlinestore.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.adapter.PhotoGridAdapter;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.resource.OnlineCache;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;
import com.miribex.screenlocker.onlinestore.local.PasswordResourceProvider;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import org.cyvirix.lib.resource.view.HttpLoader;
import org.cyvirix.lib.resource.view.LoadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import org.cyvirix.lib.activity.BaseFragmentActivity;
import org.cyvirix.lib.screen.ScreenUtil;

/**
 * Shows password groups in this order: bundled local groups, then groups from the cached JSON,
 * then groups fetched online and merged in.
 */
public class OnlinePasswordActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;

    private PhotoGridAdapter adapter;

    private List<OnlineGroup> items ;

    private boolean connected;

    private void fetchOnline() {
        // The cache is loaded synchronously first. mergeOnline refuses to run while items is
        // empty.
        loadCache();
        connected = AppConfig.isNetworkAvailable(this);

        if (!connected) {
            Toast.makeText(this,
                    getResources().getString(R.string.warning_failed_connectnet_new),
                    Toast.LENGTH_LONG).show();
        } else {
            HttpLoader loader = new HttpLoader(AppConfig.getOnlineUrl("password"));
            loader.setListener(new LoadListener() {
                @Override
                public void onSuccess(final String json) {
                    // The merge is deferred onto the looper of the thread that calls onSuccess. A
                    // null or empty body leaves the current list unchanged.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (json != null && json.length() > 0) {
                                mergeOnline(json);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // A network failure is only logged, and the local and cached groups stay as
                    // shown.
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {

                    }
                }

            });
            loader.load();
        }
    }

    public void loadCache() {
        // showProgress is posted, and so are showCached's hideProgress calls. They share one queue,
        // so show always runs before hide.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
        String jsStr = null;
        String baseFolder = null;

        // The cache file lives in external storage when it is available, otherwise in the app's
        // private files directory.
        if (OnlineCache.isExternalStorageAvailable()) {
            baseFolder = Environment.getExternalStorageDirectory().getPath() + "/.screenlocker";
        } else {
            baseFolder = getFilesDir().getAbsolutePath() + "/.screenlocker";
        }

        String jsonFilePath = baseFolder + "/.passwordjsoncache.txt";
        if (new File(jsonFilePath).exists()) {
            try {
                FileReader pFileReader = new FileReader(jsonFilePath);
                BufferedReader mBufferedReader = new BufferedReader(pFileReader);
                // Only the first line is read, so the cached JSON must be stored on one line.
                jsStr = mBufferedReader.readLine();
                mBufferedReader.close();
                showCached(jsStr);
            } catch (Exception e) {
                jsStr = null;
                showCached(jsStr);
            }
        } else {
            jsStr = null;
            showCached(jsStr);
        }

    }

    public void showCached(String jsStr) {
        try {
            List<OnlineGroup> onlineItems = null;
            if (jsStr != null && jsStr.length() > 0) {
                onlineItems = OnlineCache.parseGroups(OnlinePasswordActivity.this, jsStr, ".passwordjsoncache.txt", true);
            }

            PasswordResourceProvider localResourceProvider = new PasswordResourceProvider(this);
            List<OnlineGroup>  localItems = localResourceProvider.getGroups();
            // items is rebuilt from scratch on every call, so groups are never duplicated across
            // calls.
            if(items != null) {
                items.clear();
                items = null;
            }
            items = new ArrayList<OnlineGroup>();
            List<String> names = new ArrayList<String>();
            for(int i = 0; i < localItems.size(); i++) {
                items.add(localItems.get(i));
                names.add( localItems.get(i).getName());
            }
            if(onlineItems != null && onlineItems.size() > 0) {
                for(int i = 0; i < onlineItems.size(); i++) {
                    OnlineGroup item = onlineItems.get(i);
                    // An online group whose name matches a local group has all its items appended
                    // to that group, with no duplicate check. Groups with new names go after the
                    // local ones.
                    if(names.contains(item.getName()) ) {
                        OnlineGroup group = null;
                        // A match always exists here because names was filled from localItems.
                        for(int j = 0; j < localItems.size(); j++) {
                            group =  localItems.get(j);
                            if(group.getName().compareTo(item.getName()) == 0) {
                                break;
                            }
                        }
                        if(group != null) {
                            for(int k = 0; k < item.getItems().size(); k++) {
                                group.addItem((OnlineItem) item.getItems().get(k));
                            }
                        }
                    } else {
                        items.add(onlineItems.get(i));
                    }
                }
            }
            // An empty result is reported to the user, and loading is hidden.
            if (items != null && items.size() > 0) {

            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            // Any parse or provider error hides loading without a message.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            return;
        }
        if (items != null ) {
            // The one grid shows the first group, the bundled one that same-named online groups
            // merge into; groups of other names are not shown.
            if(items.size() >= 1) {
                adapter = new PhotoGridAdapter(OnlinePasswordActivity.this, items.get(0));
                recyclerView.setAdapter(adapter);
            }
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }


    /**
     * Merges freshly fetched JSON into items. It requires showCached to have already filled items.
     */
    public void mergeOnline(String jsStr) {
        try {

            if (items == null || items.size() <= 0) {
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }

            List<OnlineGroup> onlineItems = null;
            if (jsStr != null && jsStr.length() > 0) {
                onlineItems = OnlineCache.parseGroups(OnlinePasswordActivity.this, jsStr, ".passwordjsoncache.txt", false);
            }

            List<OnlineGroup> localItems = items;
            List<String> names = new ArrayList<String>();
            for(int i = 0; i < localItems.size(); i++) {
                names.add( localItems.get(i).getName());
            }
            if(onlineItems != null && onlineItems.size() > 0) {
                for(int i = 0; i < onlineItems.size(); i++) {
                    OnlineGroup item = onlineItems.get(i);
                    if(names.contains(item.getName()) ) {
                        OnlineGroup group = null;
                        for(int j = 0; j < localItems.size(); j++) {
                            group =  localItems.get(j);
                            if(group.getName().compareTo(item.getName()) == 0) {
                                break;
                            }
                        }

                        // Item names already in the matching group are collected so a re-fetch of
                        // the same data adds nothing twice.
                        List<String> itemNames = new ArrayList<String>();
                        if(group != null && group.getItems().size() > 0) {
                            for(int k = 0; k < group.getItems().size(); k++) {
                                itemNames.add(((OnlineItem) group.getItems().get(k)).getName());
                            }
                        }

                        // A matching group that is empty receives no online items.
                        if(group != null && group.getItems().size() > 0) {
                            for(int o = 0; o < item.getItems().size(); o++) {
                                OnlineItem item1 = (OnlineItem) item.getItems().get(o);
                                if(!itemNames.contains(item1.getName())) {
                                    group.addItem(item1);
                                }
                            }
                        }
                    } else {
                        // New groups are appended to items, but the adapter is not rebuilt for
                        // them.
                        items.add(onlineItems.get(i));
                    }
                }
            }

            if (items != null && items.size() > 0) {
            } else {
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            return;
        }
        // The refresh runs only if an adapter exists and the activity is still alive. Exceptions
        // from it are swallowed.
        if (items != null && adapter != null) {
            if (!isFinishing()) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_password);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // 10 dp is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dip2px(this, 10.0F)));
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        fetchOnline();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(OnlinePasswordActivity.this).clearMemory();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(OnlinePasswordActivity.this).clearDiskCache();
            }

        });

        super.onStop();
    }

    /**
     * Adds a fixed pixel spacing on the left and top of every item, and also on the right when
     * parent.getChildAdapterPosition(view) is odd.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(spacing, spacing, 0, 0);
            } else {
                outRect.set(spacing, spacing , spacing , 0);
            }
        }
    }

}
