/*
 * Supplies the bundled wallpapers as one group keyed "group_screenlocker_wallpaper_scene", whose
 * display name comes from a string resource, holding four asset images.
 * OnlineWallpaperActivity.applyResources makes a new provider on each call, puts this group first
 * and appends matching cached items to it. The constructor builds the list once through
 * createGroup and createItem; getCount, getResource and getGroups expose it.
 */
package com.miribex.screenlocker.onlinestore.local;

import android.content.Context;

import com.miribex.screenlocker.R;
import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

public class WallpaperResourceProvider implements ResourceSource{
	private List<OnlineGroup> groups;
	/**
	 * Used for the group name string and handed to every group and item.
	 */
	Context context;
	
	public WallpaperResourceProvider(Context ct)
	{
		this.context = ct;
		groups = new ArrayList<OnlineGroup>();
		groups.add(createGroup("group_screenlocker_wallpaper_scene", ct.getResources().getString(R.string.local_wallpaper_scene), "wallpaper"));
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}
	
	/**
	 * resid is both the group key and the prefix of each item's resId, e.g.
	 * "local_group_screenlocker_wallpaper_scene_1". Item names follow the "local_password_N"
	 * pattern while resIds follow the wallpaper key.
	 */
	protected OnlineGroup createGroup(String resid, String groupname, String category)
	{
		OnlineGroup group = new OnlineGroup();
		group.setContext(context);
		group.setKey(resid);
		group.setGroupName(groupname);
		group.addItem(createItem("local_password_1", "local_" + resid + "_1", category,1, "wallpaper/01/main.jpg", "wallpaper/01/icon.jpg"));
		group.addItem(createItem("local_password_2", "local_" + resid + "_2", category,2, "wallpaper/02/main.jpg", "wallpaper/02/icon.jpg"));
		group.addItem(createItem("local_password_3", "local_" + resid + "_3", category,3, "wallpaper/03/main.jpg", "wallpaper/03/icon.jpg"));
		group.addItem(createItem("local_password_4", "local_" + resid + "_4", category,4, "wallpaper/04/main.jpg", "wallpaper/04/icon.jpg"));
		
		return group;
	}
		
	protected OnlineItem createItem(String name,String resid, String category, int id, String imagePath, String iconPath)
	{
		OnlineItem item = new OnlineItem();
		item.setContext(context);
		// Icon and image are both marked as asset locations; id runs 1 to 4 in the order items are
		// added.
		item.setIconType(WBRes.LocationType.ASSERT);
		
		item.setLocationType(WBRes.LocationType.ASSERT);
		
		item.setName(name);        
		item.setResId(resid);
		item.setCategory(category);
		item.setId(id);
		
		// imagePath is the full image (main.jpg) and iconPath the thumbnail (icon.jpg), both in assets.
		item.setSourcePath(imagePath);
		item.setAssetPath(iconPath);

		return item;
	}

	@Override
	public WBRes getResource(int i) {
		// Returns null when i is at or past getCount().
		if (groups != null && groups.size()>i)
		{	
			return groups.get(i);
		}
		
		return null;
	}
	
	public List<OnlineGroup> getGroups()
	{
		// Returns the internal list itself, so items appended to its group by the activity change
		// this provider's data.
		return groups;
	}
}
