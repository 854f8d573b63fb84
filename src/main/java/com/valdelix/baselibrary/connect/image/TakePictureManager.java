package com.valdelix.baselibrary.connect.image;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Zoom;

import java.io.File;

/**
 * Saves the shown frame as a picture. TODO(skeleton)
 */
public class TakePictureManager {
    private static final TakePictureManager INSTANCE = new TakePictureManager();

    public static TakePictureManager getInstance() {
        return INSTANCE;
    }

    public void saveFrame(File file, int width, int height, boolean originalImage) {
    }

    public void setFilterType(FilterType filterType) {
    }

    public void setZoomScale(Zoom zoom, float scale) {
    }

    public void setTranslation(float x, float y) {
    }
}
