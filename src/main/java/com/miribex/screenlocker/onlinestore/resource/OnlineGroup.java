/*
 * Holds one catalog group: the key that its items take as their type, a name kept in the inherited
 * WBRes name, and its items in catalog order.
 */
package com.miribex.screenlocker.onlinestore.resource;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;

/** One store group (a tab or a grid): its key, its shown name and its items. */
public class OnlineGroup extends WBRes {
	private String key;
	private List<OnlineItem> items = new ArrayList<OnlineItem>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setGroupName(String name) {
		setName(name);
	}

	/**
	 * The live list, not a copy.
	 */
	public List<OnlineItem> getItems() {
		return items;
	}

	public void addItem(OnlineItem item) {
		items.add(item);
	}
}
