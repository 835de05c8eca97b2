/*
 * Supplies the bundled lock themes as one group keyed "group_screenlocker_theme_pip", made of four
 * items whose data and icons come from assets. The constructor builds the list once via
 * createGroup, which calls createItem for each of themes 01 to 04. getCount, getResource and
 * getGroups all read that one list.
 */
package com.miribex.screenlocker.onlinestore.local;

import android.content.Context;

import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

public class ThemeResourceProvider implements ResourceSource{
	private List<OnlineGroup> groups;
	/**
	 * Handed to every group and item made here.
	 */
	Context context;
	
	public ThemeResourceProvider(Context ct)
	{
		this.context = ct;
		groups = new ArrayList<OnlineGroup>();
		groups.add(createGroup("group_screenlocker_theme_pip", "group_screenlocker_theme_pip", "theme"));
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}
	
	/**
	 * resid serves as both the group key and the prefix of each item's resId, e.g.
	 * "local_group_screenlocker_theme_pip_3"; category "theme" is copied to every item.
	 */
	protected OnlineGroup createGroup(String resid, String groupname, String category)
	{
		OnlineGroup group = new OnlineGroup();
		group.setContext(context);
		group.setKey(resid);
		group.setGroupName(groupname);
		group.addItem(createItem("local_theme_1", "local_" + resid + "_1", category, 1, "theme/01/data", "theme/01/icon.jpg"));
		group.addItem(createItem("local_theme_2", "local_" + resid + "_2", category, 2, "theme/02/data", "theme/02/icon.jpg"));
		group.addItem(createItem("local_theme_3", "local_" + resid + "_3", category, 3, "theme/03/data", "theme/03/icon.jpg"));
		group.addItem(createItem("local_theme_4", "local_" + resid + "_4", category, 4, "theme/04/data", "theme/04/icon.jpg"));
		
		return group;
	}
		
	protected OnlineItem createItem(String name,String resid, String category, int id, String dataPath, String iconPath)
	{
		OnlineItem item = new OnlineItem();
		item.setContext(context);
		// Icon and data are both marked as asset locations; id runs 1 to 4 in the order items are
		// added.
		item.setIconType(WBRes.LocationType.ASSERT);
		
		item.setLocationType(WBRes.LocationType.ASSERT);
		
		item.setName(name);        
		item.setResId(resid);
		item.setCategory(category);
		item.setId(id);
		
		// dataPath and iconPath are both read from assets.
		item.setSourcePath(dataPath);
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
		// Returns the internal list itself, so callers that change it change this provider's data.
		return groups;
	}
}
