package com.valdelix.baselibrary.egl.filter.base;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * The real-time filter chain. TODO(skeleton)
 */
public class AFilterGroup {

    public void onInputSizeChanged(int width, int height) {
    }

    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(int textureId) {
        return textureId;
    }

    public void changeFilter(FilterType filterType) {
    }

    public void changeZoomScale(Zoom zoom, float scale) {
    }

    public void changeTranslation(float x, float y) {
    }

    public FilterType getFilterType() {
        return FilterType.SOURCE;
    }

    public void release() {
    }
}
