/*
 * Turns a store catalog's JSON into OnlineGroup and OnlineItem objects and, for a fresh download,
 * keeps the raw text as the cache. Every item gets its local paths in the same folder that
 * getFolder picks, so downloads, icons and the cache file sit side by side.
 */
package com.miribex.screenlocker.onlinestore.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miribex.screenlocker.util.PasswordConfigUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.lib.resource.WBRes;

/**
 * The stores' catalogs and their one-line cache files. A catalog is a JSON object with its groups:
 * {"groups": [{"key": "...", "name": "...", "items": [{"key": "...", "name": "...", "icon": url, "data": zip url}]}]}
 */
public class OnlineCache {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The folder of the cache files and the downloaded items, as the stores' loadCache finds it. */
	private static String getFolder(Context context) {
		// Uses external storage when it is mounted, else app-private storage; the choice is made
		// on every call, so paths change if the card comes or goes.
		if (isExternalStorageAvailable()) {
			return Environment.getExternalStorageDirectory().getPath() + "/.screenlocker";
		}
		return context.getFilesDir().getAbsolutePath() + "/.screenlocker";
	}

	/**
	 * The catalog's groups. Unless it came from the cache, the catalog is also written, on one line,
	 * to cacheFile in that folder.
	 */
	public static List<OnlineGroup> parseGroups(Context context, String json, String cacheFile, boolean fromCache) throws Exception {
		String folder = getFolder(context);
		List<OnlineGroup> groups = new ArrayList<OnlineGroup>();
		// A missing or malformed catalog throws during parsing, before anything is written, so a
		// bad download never overwrites the cache file.
		JSONArray array = JSON.parseObject(json).getJSONArray("groups");
		for (int i = 0; i < array.size(); i++) {
			JSONObject groupJson = array.getJSONObject(i);
			OnlineGroup group = new OnlineGroup();
			group.setContext(context);
			group.setKey(groupJson.getString("key"));
			group.setGroupName(groupJson.getString("name"));
			JSONArray items = groupJson.getJSONArray("items");
			for (int j = 0; j < items.size(); j++) {
				JSONObject itemJson = items.getJSONObject(j);
				OnlineItem item = new OnlineItem();
				item.setContext(context);
				item.setItemKey(itemJson.getString("key"));
				item.setName(itemJson.getString("name"));
				// An item's type is its group's key.
				item.setType(group.getKey());
				item.setIconType(WBRes.LocationType.ONLINE);
				item.setLocationType(WBRes.LocationType.ONLINE);
				item.setImagePath(itemJson.getString("icon"));
				item.setDataUrl(itemJson.getString("data"));
				// Example: folder /x/.screenlocker and key k give source /x/.screenlocker/k and
				// icon /x/.screenlocker/k/icon.jpg, the file OnlineItem.decodeBitmap reads.
				item.setSourcePath(folder + "/" + item.getItemKey());
				item.setAssetPath(folder + "/" + item.getItemKey() + "/icon.jpg");
				group.addItem(item);
			}
			groups.add(group);
		}
		if (!fromCache) {
			new File(folder).mkdirs();
			FileWriter writer = new FileWriter(folder + "/" + cacheFile);
			// JSON strings must escape line breaks, so raw ones can only sit between tokens;
			// stripping them keeps the catalog's meaning and stores it on one line.
			writer.write(json.replaceAll("[\r\n]", ""));
			writer.close();
		}
		return groups;
	}

	public static void saveBitmap(Bitmap bitmap, String path) {
		// Saved as JPEG at quality 90.
		PasswordConfigUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 90);
	}
}
