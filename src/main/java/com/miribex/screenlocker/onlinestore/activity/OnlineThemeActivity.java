/*
 * Shows a two-column grid of items built from ThemeResourceProvider groups plus groups parsed from
 * a theme JSON cache file, then merges in JSON fetched from the "theme" endpoint when a network is
 * available. fetchOnline first calls loadCache, which reads the cache and passes it to showCached.
 * showCached rebuilds the shared groups list and attaches a ThemeGridAdapter over its first group.
 * The loader's success callback posts mergeOnline, which adds online items missing by name from
 * the matching group, appends new groups, and refreshes the adapter in place. Progress display is
 * toggled by posted Runnables so the indicator hides after the synchronous load finishes.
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
import com.miribex.screenlocker.adapter.ThemeGridAdapter;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.resource.OnlineCache;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;
import com.miribex.screenlocker.onlinestore.local.ThemeResourceProvider;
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

public class OnlineThemeActivity extends BaseFragmentActivity {

    /**
     * The grid. onCreate gives it its layout manager and decoration, and showCached sets its
     * adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Assigned only by showCached. mergeOnline relies on it being non-null to refresh the grid.
     */
    private ThemeGridAdapter adapter;

    /**
     * Owned jointly by showCached, which builds a new list, and mergeOnline, which appends to it
     * and to its groups. Its first group object is the one the adapter displays.
     */
    private List<OnlineGroup> groups;

    /**
     * Updated at each fetchOnline call and consulted only there.
     */
    private boolean connected;

    private void fetchOnline() {
        // The cache is loaded synchronously first, because mergeOnline does nothing while groups is
        // empty.
        loadCache();
        connected = AppConfig.isNetworkAvailable(this);

        // With no network, nothing more is loaded. The toast tells the user, and the grid shows
        // only local and cached groups.
        if (!connected) {
            Toast.makeText(this,
                    getResources().getString(R.string.warning_failed_connectnet_new),
                    Toast.LENGTH_LONG).show();
        } else {
            // AppConfig maps the "theme" key to the URL fetched here. The response arrives only
            // via the listener set below.
            HttpLoader loader = new HttpLoader(AppConfig.getOnlineUrl("theme"));
            loader.setListener(new LoadListener() {
                @Override
                public void onSuccess(final String json) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Empty responses are ignored, so a blank body never reaches
                            // mergeOnline.
                            if (json != null && json.length() > 0) {
                                mergeOnline(json);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // Load errors are printed and nothing else changes on screen.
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
        // Both showProgress and showCached's hideProgress calls are posted to the same queue, so
        // they run in that order after this method returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });
        String jsStr = null;
        String baseFolder = null;

        // The cache folder is picked the same way as in the password screen: external storage if
        // OnlineCache says it is available, else internal files.
        if (OnlineCache.isExternalStorageAvailable()) {
            baseFolder = Environment.getExternalStorageDirectory().getPath() + "/.screenlocker";
        } else {
            baseFolder = getFilesDir().getAbsolutePath() + "/.screenlocker";
        }

        String jsonFilePath = baseFolder + "/.themejsoncache.txt";
        if (new File(jsonFilePath).exists()) {
            try {
                FileReader fileReader = new FileReader(jsonFilePath);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // The JSON is read as a single line. An empty file gives null, and showCached then
                // uses provider groups alone.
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
                // The same file name as loadCache's path is given to parseGroups here, with true
                // as the last argument; mergeOnline passes false.
                onlineGroups = OnlineCache.parseGroups(OnlineThemeActivity.this, jsStr, ".themejsoncache.txt",true);
            }

            // Provider groups are placed before online ones, which decides what groups.get(0), the
            // displayed group, will be.
            ThemeResourceProvider localResourceProvider = new ThemeResourceProvider(this);
            List<OnlineGroup>  localGroups = localResourceProvider.getGroups();
            // groups is rebuilt on every call, so repeated calls do not stack groups.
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
                    // Same-named groups merge into the provider object with no item-name check.
                    // Example: provider T has items [a] and online T has [a, b], so T ends as [a,
                    // a, b]. An online group U with no provider match is appended.
                    if(names.contains(onlineGroup.getName()) ) {
                        OnlineGroup group = null;
                        // The search always finds a match because names was built from localGroups.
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
            // When no group at all results, a toast is shown, progress is hidden, and the method
            // returns before an adapter exists.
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
                adapter = new ThemeGridAdapter(OnlineThemeActivity.this, groups.get(0));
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
     * Merges newly fetched JSON into groups. showCached must have filled groups first.
     */
    public void mergeOnline(String jsStr) {
        try {

            if (groups == null || groups.size() <= 0) {
                Toast.makeText(this, "data wrong,please try again later",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // With null or empty input, onlineGroups stays null. Nothing is merged, but the
            // adapter is still notified below.
            List<OnlineGroup> onlineGroups = null;
            if (jsStr != null && jsStr.length() > 0) {
                onlineGroups = OnlineCache.parseGroups(OnlineThemeActivity.this, jsStr, ".themejsoncache.txt", false);
            }

            // localGroups is the same list as groups, so appends in the loop grow both. names is
            // filled before the loop, so later online groups are not matched against groups
            // appended in this call.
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

                        // Items are matched by name. If T holds [a, b] and online T holds [b, c],
                        // only c is added, giving [a, b, c].
                        List<String> itemNames = new ArrayList<String>();
                        if(group != null && group.getItems().size() > 0) {
                            for(int k = 0; k < group.getItems().size(); k++) {
                                itemNames.add(group.getItems().get(k).getName());
                            }
                        }

                        // A matching group with no items receives nothing from its online
                        // counterpart.
                        if(group != null && group.getItems().size() > 0) {
                            for(int o = 0; o < onlineGroup.getItems().size(); o++) {
                                OnlineItem item = onlineGroup.getItems().get(o);
                                if(!itemNames.contains(item.getName())) {
                                    group.addItem(item);
                                }
                            }
                        }
                    } else {
                        // New groups are added to groups, but no adapter is created for them.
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
        // notifyDataSetChanged redraws the adapter over groups.get(0), which picks up items added
        // to that same object. It is skipped while the activity is finishing.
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
        setContentView(R.layout.activity_online_theme);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The 10dp gap is converted to device pixels for the decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenUtil.dip2px(this, 10.0F)));
        // Two columns, to match the even/odd offsets in SpacingItemDecoration.
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // The cache read and parse in loadCache happen here, on the main thread.
        fetchOnline();
    }

    @Override
    public void onPause() {
        super.onPause();
        // MobclickAgent is told of the pause, balancing the onResume report.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        // Glide needs clearMemory on the main thread, so the call is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(OnlineThemeActivity.this).clearMemory();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(OnlineThemeActivity.this).clearDiskCache();
            }

        });

        super.onStop();
    }

    /**
     * Applies a fixed pixel spacing on the left and top of each item, plus the right side when
     * parent.getChildAdapterPosition(view) is odd.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gap in pixels used for every offset.
         */
        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Even positions get left and top offsets, and odd ones also get a right offset. At
            // 10px, a left cell gets (10,10,0,0) and a right cell (10,10,10,0), so every column
            // edge and the middle gap is 10px.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(spacing, spacing , 0, 0);
            } else {
                outRect.set(spacing, spacing , spacing , 0);
            }
        }
    }
}
