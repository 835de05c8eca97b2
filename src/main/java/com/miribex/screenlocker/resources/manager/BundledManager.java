/*
 * Builds a fixed list of four LockerConfig entries from assets at construction and serves them by
 * index as a ResourceSource.
 */
package com.miribex.screenlocker.resources.manager;

import android.content.Context;

import com.miribex.screenlocker.model.LockerConfig;

import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled items of one kind, assets <folder>/01..04, each shown by its icon.jpg; its source is
 * the entry the maker opens (a theme's data folder, a wallpaper's image).
 */
public class BundledManager implements ResourceSource {
    private List<LockerConfig> items = new ArrayList<LockerConfig>();

    protected BundledManager(Context context, String folder, String source) {
        // The "0" + i naming fits single digits only. Example: folder theme and source data give
        // name theme_01, icon theme/01/icon.jpg and source theme/01/data.
        for (int i = 1; i <= 4; i++) {
            LockerConfig config = new LockerConfig();
            config.setContext(context);
            config.setName(folder + "_0" + i);
            config.setLocationType(WBRes.LocationType.ASSERT);
            config.setAssetPath(folder + "/0" + i + "/icon.jpg");
            config.setSourcePath(folder + "/0" + i + "/" + source);
            items.add(config);
        }
    }

    @Override
    public WBRes getResource(int position) {
        // Position must be 0 to 3; the list never changes after construction.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
