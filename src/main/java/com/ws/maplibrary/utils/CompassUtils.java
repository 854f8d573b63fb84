package com.ws.maplibrary.utils;

import android.content.Context;

/**
 * Phone compass. TODO(skeleton)
 */
public class CompassUtils {

    public CompassUtils(Context context) {
    }

    public void setCompassLister(CompassLister lister) {
    }

    public void unbind() {
    }

    public interface CompassLister {
        void onOrientationChange(float orientation);
    }
}
