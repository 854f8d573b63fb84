package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;

/**
 * TODO(skeleton)
 */
public class FilterManager {
    public static AFilterGroup getFilterGroup() {
        return new AFilterGroup();
    }
}
