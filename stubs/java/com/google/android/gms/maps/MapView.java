/* Stand-in for Google Play services Maps (play-services-maps), which cannot run without the Google Play services app: keeps the map state in memory and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map's view. A tap becomes onMapClick through a plain linear projection around the camera
 * target: at zoom z the world's 360 degrees span 256 * 2^z dp, on both axes; bearing and tilt are
 * left out.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.onMapClickListener != null) {
            CameraPosition camera = map.getCameraPosition();
            double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density);
            map.onMapClickListener.onMapClick(new LatLng(
                    camera.target.latitude - (event.getY() - getHeight() / 2f) * degreesPerPixel,
                    camera.target.longitude + (event.getX() - getWidth() / 2f) * degreesPerPixel));
        }
        return true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
