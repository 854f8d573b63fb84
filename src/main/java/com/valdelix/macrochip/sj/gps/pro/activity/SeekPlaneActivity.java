/*
 * Shows saved locations as markers on a map view. Once the map is ready, all stored locations are
 * loaded and sorted oldest first. The newest is marked at once with index -1 and removed from the
 * list. A long press on back then adds the remaining points, numbered from 1, and empties the
 * list. A tag on the map-type button tracks normal versus satellite, and the activity forwards its
 * lifecycle calls to the map view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeekPlaneActivity extends BaseActivity {

    private CustomMapView customMv;
    /**
     * Assigned only in onMapReady, and emptied after a long press has placed its markers.
     */
    private List<LngLat> lngLats;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private CustomButton mapTypeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullscreen();
        setContentView(R.layout.activity_seek_plane);

        customMv = findViewById(R.id.custom_mv);
        customMv.setCheckLocationChange(false);
        mapTypeBtn = findViewById(R.id.map_type_btn);

        customMv.init(this);
        // Tag 0 stands for map type 0 with the normal icon, and 1 for map type 1 with the
        // satellite icon.
        mapTypeBtn.setTag(0);

        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());

        initListener();
    }

    private void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.back_btn).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Remaining points get markers numbered in time order starting at 1; clearing the
                // list makes a second long press add nothing.
                if (!ObjectUtils.isEmpty(lngLats)) {
                    for (int i = 0; i < lngLats.size(); i++) {
                        customMv.addPlaneMarker(lngLats.get(i).getLongitude(), lngLats.get(i)
                                .getLatitude(), lngLats.get(i).getTime(), i + 1);
                    }
                    lngLats.clear();
                }

                // Returning true consumes the long press.
                return true;
            }
        });

        customMv.setOnMapReadyListener(new CustomMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                // A sort example: times 100, 300 and 200 become 100, 200, 300. The point at 300
                // gets the -1 marker and is removed, leaving 100 and 200 for the long press as
                // markers 1 and 2.
                lngLats = sharedPreferencesUtils.getAllLocation();
                if (ObjectUtils.isEmpty(lngLats)) {
                    showToast(R.string.no_plane_position);
                } else {
                    Collections.sort(lngLats, new Comparator<LngLat>() {
                        @Override
                        public int compare(LngLat o1, LngLat o2) {
                            return Long.compare(o1.getTime(), o2.getTime());
                        }
                    });
                    customMv.addPlaneMarker(lngLats.get(lngLats.size() - 1).getLongitude(),
                            lngLats.get(lngLats.size() - 1).getLatitude(),
                            lngLats.get(lngLats.size() - 1).getTime(), -1);
                    lngLats.remove(lngLats.size() - 1);
                }
            }
        });

        mapTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between type 1 with the satellite icon and type 0 with the normal icon,
                // storing the new type in the tag.
                if ((int) mapTypeBtn.getTag() == 1) {
                    customMv.setMapType(0);
                    mapTypeBtn.setTag(0);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    customMv.setMapType(1);
                    mapTypeBtn.setTag(1);
                    mapTypeBtn.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
            }
        });
    }


    /**
     * The map view receives each lifecycle event right after the activity's own super call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customMv.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        customMv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customMv.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        customMv.onSaveInstanceState(outState);
    }

}
