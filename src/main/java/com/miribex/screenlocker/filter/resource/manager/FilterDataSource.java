/*
 * Builds the filter list once, in the constructor: one GPUFilterRes per GPUFilterType value, named
 * after the enum constant and bound to the given Context. ResourceSource then serves them by
 * index. Indexes follow the enum's declaration order, and getResource throws for any index outside
 * 0..getCount()-1.
 */
package com.miribex.screenlocker.filter.resource.manager;

import android.content.Context;

import org.cyvirix.instafilter.res.GPUFilterRes;
import org.cyvirix.lib.filter.gpu.GPUFilterType;
import org.cyvirix.lib.resource.WBRes;
import org.cyvirix.lib.resource.source.ResourceSource;

import java.util.ArrayList;
import java.util.List;

/** The filters of the filter bar, one per filter type, in the type's order. */
public class FilterDataSource implements ResourceSource {
    private List<GPUFilterRes> filters = new ArrayList<GPUFilterRes>();

    public FilterDataSource(Context context) {
        for (GPUFilterType type : GPUFilterType.values()) {
            GPUFilterRes res = new GPUFilterRes();
            res.setContext(context);
            res.setName(type.name());
            res.setFilterType(type);
            filters.add(res);
        }
    }

    @Override
    public WBRes getResource(int position) {
        return filters.get(position);
    }

    @Override
    public int getCount() {
        return filters.size();
    }
}
