/*
 * Shows wallpapers in category tabs built from the bundled wallpaper group plus cached and
 * downloaded JSON groups. onCreate styles the tab strip and wires the back and album buttons, then
 * calls loadWallpapers. loadWallpapers applies the cache at once and, when the network is up,
 * fetches JSON to merge in. The shared groups list is rebuilt by applyResources, which also sets a
 * new CategoryPagerAdapter; mergeResources only appends to it and calls notifyDataSetChanged, so
 * applyResources must run first. A gallery pick returns through onActivityResult, which opens
 * LockerMakeActivity in wallpaper mode.
 */
package com.miribex.screenlocker.onlinestore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.activity.lockermake.LockerMakeActivity;
import com.miribex.screenlocker.adapter.CategoryPagerAdapter;
import com.miribex.screenlocker.application.AppConfig;
import com.miribex.screenlocker.onlinestore.resource.OnlineCache;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;
import com.miribex.screenlocker.onlinestore.local.WallpaperResourceProvider;
import com.miribex.screenlocker.onlinestore.widget.PagerSlidingTabStrip;
import com.miribex.screenlocker.util.UriUtil;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import org.cyvirix.lib.activity.BaseFragmentActivity;
import org.cyvirix.lib.resource.view.HttpLoader;
import org.cyvirix.lib.resource.view.LoadListener;
import org.cyvirix.lib.screen.ScreenUtil;


public class OnlineWallpaperActivity extends BaseFragmentActivity{

	/**
	 * Set from AppConfig.isNetworkAvailable on each load; it chooses between a warning toast and
	 * an HTTP fetch.
	 */
	private boolean connected = false;
	/**
	 * Replaced by applyResources and appended to by mergeResources; while it is null or empty,
	 * mergeResources only shows a toast.
	 */
	private List<OnlineGroup> groups;
	
	CategoryPagerAdapter pagerAdapter;
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	
	private void loadWallpapers(){
		// The cache is read and applied synchronously before the network check, so groups and the
		// adapter exist before the fetch starts.
		loadCachedJson();
		
		connected = AppConfig.isNetworkAvailable(this);
		if(!connected){
			Toast.makeText(this, getResources().getString(R.string.warning_failed_connectnet_new), Toast.LENGTH_LONG).show();
		}else{
			HttpLoader loader = new HttpLoader(AppConfig.getOnlineUrl("wallpaper"));
			loader.setListener(new LoadListener() {

				@Override
				public void onSuccess(final String json) {
					// Empty or null bodies are skipped, so the pages already built from cache and
					// bundled wallpapers stay as they are.
					new Handler().post(new Runnable(){
						public void run() {
							if (json != null && json.length() > 0) {
								mergeResources(json);
							} 
						}						
					});
				}

				@Override
			    public void onFailure(Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});
			loader.load();
		}
	}
	
	public void loadCachedJson(){ //把缓存的在线资源加载出来，category|theme|groups|item
		// Posted rather than called, so showProgress runs after this method's synchronous work,
		// and the hideProgress that applyResources posts queues behind it.
		new Handler().post(new Runnable(){
			public void run() {
				showProgress();
			}
		});
		String currentPath = null;
		// The cache lives in the hidden .screenlocker folder on external storage when available,
		// otherwise under the app's private files directory.
		if(OnlineCache.isExternalStorageAvailable()){
			currentPath = Environment.getExternalStorageDirectory().getPath() + "/.screenlocker";
		}else{
			currentPath = this.getFilesDir().getAbsolutePath() + "/.screenlocker";
		}
		
		String cachePath = currentPath + "/" + ".wallpaperjsoncache.txt";
		File f = new File(cachePath);
		if(f.exists()){
			try {
				FileReader fileReader = new FileReader(cachePath);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				// Only the first line is read, so the cached JSON must sit on a single line; a
				// missing file or any read error still calls applyResources(null), so bundled
				// wallpapers show offline.
				String cachedJson = bufferedReader.readLine();

				bufferedReader.close();
				
				applyResources(cachedJson);
			} catch (Exception e) {
				applyResources(null);
			}
		}
		else{
			applyResources(null);
		}
	}

	/**
	 * 把在线的资源和缓存的json和本地取得的资源，开始进行合并
	 */
	public void applyResources(String result){
		// Bundled groups come first. A cached group whose key matches a bundled one has all its
		// items appended to it; any other cached group becomes a new tab. Example: the bundled
		// scene group with 4 items plus cached JSON holding scene (2 items) and one other key
		// gives two tabs, scene with 6 items and the other group.
		try{
			List<OnlineGroup> jsongroups = null;
			//先统一分类-从缓存中获取
			if(result!=null && result.length()>0){
				// Passes true here, while the download path in mergeResources passes false.
				jsongroups = OnlineCache.parseGroups(this,result, ".wallpaperjsoncache.txt", true);
			}
			
			// A new provider is made on every call, so the bundled groups are fresh objects and
			// cached items do not pile up across calls.
			List<OnlineGroup> app_groups = (new WallpaperResourceProvider(this)).getGroups();
	
			if(groups!=null){
				groups.clear();
				groups = null;
			}
			groups = new ArrayList<OnlineGroup>();
			
			List<String> groupnames = new ArrayList<String>();
			
			for(int i = 0;i < app_groups.size();i++){
				groups.add(app_groups.get(i));
				groupnames.add(app_groups.get(i).getKey());
			}
			
			if(jsongroups!=null && jsongroups.size()>0){
				for(int i = 0;i < jsongroups.size();i++){
					OnlineGroup jsongroup = jsongroups.get(i);
					// groupnames holds only bundled keys, so the inner search finds the matching
					// group and breaks on it.
					if(groupnames.contains(jsongroup.getKey())){
						OnlineGroup target = null;
						for(int j = 0; j < app_groups.size();j++){
							target = app_groups.get(j);
							if(target.getKey().compareTo(jsongroup.getKey())==0){
								break;
							}
						}

						if(target != null){
							for(int j = 0;j < jsongroup.getItems().size();j++){
								target.addItem(jsongroup.getItems().get(j));
							}
						}
					}else{
						groups.add(jsongroups.get(i));
					}
				}	  
			}
			
			if(groups == null || groups.size() <= 0){
				new Handler().post(new Runnable(){
					public void run() {
						hideProgress();
					}
				});
				Toast.makeText(this, "data wrong,please try again later", Toast.LENGTH_LONG).show();
				return;
			}
		}catch(Exception e){
			// Any exception hides the progress and leaves the pager without a new adapter.
			new Handler().post(new Runnable(){
				public void run() {
					hideProgress();
				}
			});
			return;
		}
		
		if(groups != null){
			// A new adapter is created on each call, replacing the one the pager held.
			pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), this, groups);
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
		}
		new Handler().post(new Runnable(){
			public void run() {
				hideProgress();
			}
		});
	}
	
	public void mergeResources(String result){
		// Merges downloaded JSON into the existing groups without making a new adapter. Unlike
		// applyResources, it skips items whose item key the target group already holds, so items
		// already loaded from the cache are not doubled. It adds nothing to a matching group that
		// currently has no items. Unmatched groups are appended as new tabs.
		try{
			if(groups == null || groups.size() <= 0){
				Toast.makeText(this, "data wrong,please try again later", Toast.LENGTH_LONG).show();
				return;
			}
			
			List<OnlineGroup> jsongroups = null;
			if(result!=null && result.length()>0){
				jsongroups = OnlineCache.parseGroups(this,result, ".wallpaperjsoncache.txt", false);
			}

			// An alias, not a copy: groups added below also grow app_groups, but groupnames is
			// built first and does not change.
			List<OnlineGroup> app_groups = groups;

			List<String> groupnames = new ArrayList<String>();
			
			for(int i = 0;i < app_groups.size();i++){
				groupnames.add(app_groups.get(i).getKey());
			}
			
			if(jsongroups!=null && jsongroups.size()>0){
				for(int i = 0;i < jsongroups.size();i++){
					OnlineGroup jsongroup = jsongroups.get(i);
					if(groupnames.contains(jsongroup.getKey())){
						OnlineGroup target = null;
						for(int j = 0; j < app_groups.size();j++){
							target = app_groups.get(j);
							if(target.getKey().compareTo(jsongroup.getKey())==0){
								break;
							}
						}

						// Item keys the target held before this group's merge; items with these
						// keys are skipped.
						List<String> names = new ArrayList<String>();
						if(target!=null && target.getItems().size()>0){
							for(int j = 0;j < target.getItems().size();j++){
								names.add(target.getItems().get(j).getItemKey());
							}
						}
						if(target != null && target.getItems().size()>0){
							for(int j = 0;j < jsongroup.getItems().size();j++){
								OnlineItem item = jsongroup.getItems().get(j);
								if(names.contains(item.getItemKey())){
								}else{
									target.addItem(item);
								}

							}
						}
					}else{
						groups.add(jsongroups.get(i));
					}
					
				}	  
			}
			if(groups == null || groups.size() <= 0){
				Toast.makeText(this, "data wrong,please try again later", Toast.LENGTH_LONG).show();
				return;
			}
		}catch(Exception e){
			return;
		}
		
		// The refresh runs only while the activity is not finishing, and any exception from it is
		// ignored.
		if(groups != null && pagerAdapter != null){
			if (isFinishing() == false) {
				try {
					pagerAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result is treated as a picked image.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// When the result has no data Uri but carries extras, PickedImageUtil.getUri is tried.
			if (uri == null && data.getExtras() != null) {
	            uri = org.cyvirix.lib.io.PickedImageUtil.getUri(data);
	        }
			if (uri == null) {
				Toast.makeText(this, R.string.warning_no_sdmemory, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, LockerMakeActivity.class);
				intent.putExtra("lock_mode", "wallpaper");
				// The file path resolved by UriUtil, not the Uri itself, is sent under the "uri"
				// key.
				intent.putExtra("uri", UriUtil.getPath(this, uri));
				startActivity(intent); 
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_wallpaper);
		tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		tabStrip.setIndicatorColorResource(R.color.photoselector_common_main_color);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setTextColorResource(R.color.color_indicator);
		tabStrip.setTabPaddingLeftRight(ScreenUtil.dip2px(this, 15.f));
		tabStrip.setTextSize(ScreenUtil.sp2px(this, 18.f));
		viewPager = (ViewPager) this.findViewById(R.id.pager);
		
		findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		findViewById(R.id.ly_album).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // The chosen image comes back through onActivityResult with request code 0.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
			}
		});
		
		// Called after the views are found, because applyResources sets the pager adapter and
		// binds the tab strip.
		loadWallpapers();

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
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
		// Posted to the main looper, so Glide's memory cache is cleared after onStop returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	Glide.get(OnlineWallpaperActivity.this).clearMemory();
		    }
		});
		super.onStop();
	}
}
