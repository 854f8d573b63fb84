package com.valdelix.baselibrary.egl.filter.base;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;

/**
 * The real-time filter group, between the data filter and the display: it applies the chosen
 * filter type and the zoom and translation into a framebuffer of its own. With SOURCE, no zoom
 * and no translation it passes the texture through untouched.
 */
public class AFilterGroup extends GlFilter {
    private FilterType mFilterType = FilterType.SOURCE;

    public AFilterGroup() {
        super(GlUtils.COPY_SHADER);
    }

    public void onInputSizeChanged(int width, int height) {
        setFramebufferSize(width, height);
    }

    /** The group draws at the frame's size; the display's does not matter here. */
    public void onDisplayChanged(int width, int height) {
    }

    public int drawFrameBuffer(int textureId) {
        if (mFilterType == FilterType.SOURCE && !isTransformed()) {
            return textureId;
        }
        return drawToFramebuffer(new int[]{textureId}, "uTexture");
    }

    public void changeFilter(FilterType filterType) {
        mFilterType = filterType;
    }

    public void changeZoomScale(Zoom zoom, float scale) {
        setScale(scale);
    }

    public void changeTranslation(float x, float y) {
        setShift(x, y);
    }

    public FilterType getFilterType() {
        return mFilterType;
    }
}
