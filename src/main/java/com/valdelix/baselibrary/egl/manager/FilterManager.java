package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;

/**
 * Makes the real-time filter group; called on the GL thread.
 */
public class FilterManager {
    public static AFilterGroup getFilterGroup() {
        return new AFilterGroup();
    }
}
