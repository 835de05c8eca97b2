/*
 * Supplies the bundled password styles as one group keyed "group_screenlocker_password_number",
 * holding four items read from the app's assets. The constructor builds the list once through
 * createGroup, which calls createItem for each item. getCount, getResource and getGroups then
 * expose that same list.
 */
package com.miribex.screenlocker.onlinestore.local;

import android.content.Context;

import com.miribex.screenlocker.onlinestore.resource.OnlineGroup;
import com.miribex.screenlocker.onlinestore.resource.OnlineItem;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

public class PasswordResourceProvider implements ResourceSource{
	private List<OnlineGroup> groups;
	/**
	 * Handed to every group and item made here.
	 */
	Context context;
	
	public PasswordResourceProvider(Context ct)
	{
		this.context = ct;
		groups = new ArrayList<OnlineGroup>();
		groups.add(createGroup("group_screenlocker_password_number", "group_screenlocker_password_number", "password"));
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}
	
	/**
	 * resid is both the group key and the prefix of each item's resId, e.g.
	 * "local_group_screenlocker_password_number_1"; category is copied to every item.
	 */
	protected OnlineGroup createGroup(String resid, String groupname, String category)
	{
		OnlineGroup group = new OnlineGroup();
		group.setContext(context);
		group.setKey(resid);
		group.setGroupName(groupname);
		group.addItem(createItem("local_password_1", "local_" + resid + "_1", category,1, "password/01/data", "password/01/icon.jpg"));
		group.addItem(createItem("local_password_2", "local_" + resid + "_2", category,2, "password/02/data", "password/02/icon.jpg"));
		group.addItem(createItem("local_password_3", "local_" + resid + "_3", category,3, "password/03/data", "password/03/icon.jpg"));
		group.addItem(createItem("local_password_4", "local_" + resid + "_4", category,4, "password/04/data", "password/04/icon.jpg"));

		return group;
	}
		
	protected OnlineItem createItem(String name,String resid, String category,int id, String dataPath, String iconPath)
	{
		OnlineItem item = new OnlineItem();
		item.setContext(context);
		// Icon and data are both marked as asset locations; id numbers the items 1 to 4 in the
		// order they are added.
		item.setIconType(WBRes.LocationType.ASSERT);
		
		item.setLocationType(WBRes.LocationType.ASSERT);
		
		item.setName(name);       
		item.setResId(resid);
		item.setCategory(category);
		item.setId(id);
		
		// dataPath and iconPath are both relative to assets.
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
		// Returns the internal list itself, so changes a caller makes to it or its groups change
		// this provider's data.
		return groups;
	}
}
