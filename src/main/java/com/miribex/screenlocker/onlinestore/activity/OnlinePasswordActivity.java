/*
 * Shows a two-column grid of items built from PasswordResourceProvider groups combined with groups
 * parsed from a JSON cache file, then optionally merged with JSON fetched over HTTP. onCreate sets
 * up the grid and calls fetchOnline. fetchOnline runs loadCache and showCached synchronously,
 * which rebuild the shared groups list and attach an adapter over groups.get(0). If the network is
 * available it then starts an HttpLoader, whose success callback posts mergeOnline. mergeOnline
 * adds only items whose names are not already in the matching group, and refreshes the existing
 * adapter in place. Progress show and hide calls are posted to the Handler queue, so they run
 * after the current call returns.
 */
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

public class OnlinePasswordActivity extends BaseFragmentActivity {

    /**
     * The grid. Its layout manager and spacing are set in onCreate before fetchOnline attaches an
     * adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Created only in showCached, over groups.get(0). mergeOnline only notifies it, so if
     * showCached returned early this stays null and mergeOnline skips the refresh.
     */
    private PhotoGridAdapter adapter;

    /**
     * showCached replaces this list and mergeOnline mutates it in place. The adapter holds its
     * first element, so items added to that group object show up after notifyDataSetChanged.
     */
    private List<OnlineGroup> groups ;

    /**
     * Written on each fetchOnline call and read only there.
     */
    private boolean connected;

    private void fetchOnline() {
        // The cache is loaded synchronously first. mergeOnline refuses to run while groups is
        // empty.
        loadCache();
        connected = AppConfig.isNetworkAvailable(this);

        // Without a network, the grid keeps only what loadCache and showCached built, and a toast
        // reports the missing connection.
        if (!connected) {
            Toast.makeText(this,
                    getResources().getString(R.string.warning_failed_connectnet_new),
                    Toast.LENGTH_LONG).show();
        } else {
            // The "password" key selects the endpoint. The loader result reaches this activity
            // only through the listener below.
            HttpLoader loader = new HttpLoader(AppConfig.getOnlineUrl("password"));
            loader.setListener(new LoadListener() {
                @Override
                public void onSuccess(final String json) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Null or empty bodies are dropped here, so mergeOnline only ever
                            // receives non-empty JSON from this path.
                            if (json != null && json.length() > 0) {
                                mergeOnline(json);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed fetch is only logged. The grid keeps whatever showCached built.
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

        // The cache lives in a hidden ".screenlocker" folder: on external storage when OnlineCache
        // reports it available, otherwise in the app's private files directory.
        if (OnlineCache.isExternalStorageAvailable()) {
            baseFolder = Environment.getExternalStorageDirectory().getPath() + "/.screenlocker";
        } else {
            baseFolder = getFilesDir().getAbsolutePath() + "/.screenlocker";
        }

        String jsonFilePath = baseFolder + "/.passwordjsoncache.txt";
        if (new File(jsonFilePath).exists()) {
            try {
                FileReader fileReader = new FileReader(jsonFilePath);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // Only the first line is read, so the whole JSON must sit on one line. An empty
                // file yields null, which showCached treats as having no cache.
                jsStr = bufferedReader.readLine();
                bufferedReader.close();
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
            List<OnlineGroup> onlineGroups = null;
            if (jsStr != null && jsStr.length() > 0) {
                // The cache file name passed here is the one loadCache reads. parseGroups gets
                // true here and false in mergeOnline.
                onlineGroups = OnlineCache.parseGroups(OnlinePasswordActivity.this, jsStr, ".passwordjsoncache.txt", true);
            }

            // Provider groups are added first, so groups.get(0) is the first provider group when
            // there is one, and otherwise the first online group.
            PasswordResourceProvider localResourceProvider = new PasswordResourceProvider(this);
            List<OnlineGroup>  localGroups = localResourceProvider.getGroups();
            // groups is rebuilt from scratch on every call, so groups are never duplicated across
            // calls.
            if(groups != null) {
                groups.clear();
                groups = null;
            }
            groups = new ArrayList<OnlineGroup>();
            List<String> names = new ArrayList<String>();
            for(int i = 0; i < localGroups.size(); i++) {
                groups.add(localGroups.get(i));
                names.add( localGroups.get(i).getName());
            }
            if(onlineGroups != null && onlineGroups.size() > 0) {
                for(int i = 0; i < onlineGroups.size(); i++) {
                    OnlineGroup onlineGroup = onlineGroups.get(i);
                    // A same-named online group is folded into the provider's group object, and
                    // every item is added with no name check. Example: provider A has items [x, y]
                    // and online A has [y, z], so A ends as [x, y, y, z]; an online group B is
                    // appended as its own group.
                    if(names.contains(onlineGroup.getName()) ) {
                        OnlineGroup group = null;
                        // A match always exists here because names was filled from localGroups.
                        for(int j = 0; j < localGroups.size(); j++) {
                            group =  localGroups.get(j);
                            if(group.getName().compareTo(onlineGroup.getName()) == 0) {
                                break;
                            }
                        }
                        if(group != null) {
                            for(int k = 0; k < onlineGroup.getItems().size(); k++) {
                                group.addItem(onlineGroup.getItems().get(k));
                            }
                        }
                    } else {
                        groups.add(onlineGroups.get(i));
                    }
                }
            }
            // An empty result means no provider groups and no usable cache. In that case progress
            // is hidden, a toast is shown, and no adapter is set.
            if (groups != null && groups.size() > 0) {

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
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            return;
        }
        if (groups != null ) {
            // The one grid shows the first group, the bundled one that same-named online groups
            // merge into; groups of other names are not shown.
            if(groups.size() >= 1) {
                adapter = new PhotoGridAdapter(OnlinePasswordActivity.this, groups.get(0));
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
     * Merges freshly fetched JSON into groups. showCached must have filled groups already.
     */
    public void mergeOnline(String jsStr) {
        try {

            if (groups == null || groups.size() <= 0) {
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }

            List<OnlineGroup> onlineGroups = null;
            if (jsStr != null && jsStr.length() > 0) {
                onlineGroups = OnlineCache.parseGroups(OnlinePasswordActivity.this, jsStr, ".passwordjsoncache.txt", false);
            }

            List<OnlineGroup> localGroups = groups;
            List<String> names = new ArrayList<String>();
            for(int i = 0; i < localGroups.size(); i++) {
                names.add( localGroups.get(i).getName());
            }
            if(onlineGroups != null && onlineGroups.size() > 0) {
                for(int i = 0; i < onlineGroups.size(); i++) {
                    OnlineGroup onlineGroup = onlineGroups.get(i);
                    if(names.contains(onlineGroup.getName()) ) {
                        OnlineGroup group = null;
                        for(int j = 0; j < localGroups.size(); j++) {
                            group =  localGroups.get(j);
                            if(group.getName().compareTo(onlineGroup.getName()) == 0) {
                                break;
                            }
                        }

                        List<String> itemNames = new ArrayList<String>();
                        if(group != null && group.getItems().size() > 0) {
                            for(int k = 0; k < group.getItems().size(); k++) {
                                itemNames.add(group.getItems().get(k).getName());
                            }
                        }

                        if(group != null && group.getItems().size() > 0) {
                            for(int o = 0; o < onlineGroup.getItems().size(); o++) {
                                OnlineItem item = onlineGroup.getItems().get(o);
                                if(!itemNames.contains(item.getName())) {
                                    group.addItem(item);
                                }
                            }
                        }
                    } else {
                        // New groups are appended to groups, but the adapter is not rebuilt for
                        // them.
                        groups.add(onlineGroups.get(i));
                    }
                }
            }

            if (groups != null && groups.size() > 0) {
            } else {
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            return;
        }
        if (groups != null && adapter != null) {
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
        // The 10dp spacing is converted to pixels for this device before being given to the
        // decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dip2px(this, 10.0F)));
        // Two columns, which matches the even/odd split in SpacingItemDecoration.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // loadCache runs here on the main thread, so the cache file read and parse happen before
        // onCreate returns.
        fetchOnline();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is reported to MobclickAgent and paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        // Glide's clearMemory must run on the main thread, which is why it is posted to the main
        // looper.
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

        /**
         * Gap size in pixels, applied as outRect offsets.
         */
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Even positions get left and top spacing, and odd ones also get right spacing. With
            // two columns and 10px, the left cell gets (10,10,0,0) and the right cell
            // (10,10,10,0), so both outer edges and the middle gap are 10px. NO_POSITION (-1)
            // gives -1 % 2 == -1, so it takes the odd branch.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(spacing, spacing, 0, 0);
            } else {
                outRect.set(spacing, spacing , spacing , 0);
            }
        }
    }

}
