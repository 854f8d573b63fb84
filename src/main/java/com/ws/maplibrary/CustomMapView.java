/*
 * Wraps a Google Maps MapView in a RelativeLayout and draws the device location, an optional red
 * circle around it, a rotating plane marker, a home marker joined to the plane by a red line, and
 * a route of up to 16 numbered markers linked by a blue line. init must be called before anything
 * else: it adds the MapView, asks for the map asynchronously and registers for location fixes, and
 * each fix then goes through setMyLocation. googleMap stays null until onMapReady, and isMapReady
 * turns true 1.5 seconds after that; movePlane, showPlaneToFlyMarker and compass-driven camera
 * turns wait for isMapReady. The host must forward onResume, onPause, onDestroy and
 * onSaveInstanceState.
 */
package com.ws.maplibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.model.LngLat;
import com.ws.maplibrary.utils.CompassUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomMapView extends RelativeLayout implements OnMapReadyCallback, LocationListener {

    private static String TAG = CustomMapView.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. googleCircle is only created while this is true,
     * and addMarker needs googleCircle, so with this false no route marker can be added.
     */
    public static boolean showCircle = false;//是否显示红色圈圈
    /**
     * Used both as the drawn radius and as the maximum distance in meters between the current fix
     * and a new route point in addMarker.
     */
    public static int CIRCLE_RADIUS = 100;//红色圈圈半径 单位米

    private boolean china = true;
    private boolean checkLocationChange = true;
    /**
     * lastLocation is the last-known fix read in init and applied again in onMapReady; myLocation
     * is the newest fix from any source.
     */
    private Location lastLocation, myLocation;
    private boolean locationChange = true;
    /**
     * Stay 0.0 until a click is recorded, so beginFlying without a prior click targets latitude 0,
     * longitude 0.
     */
    private double googleClickLat;
    private double googleClickLng;
    private MapView googleMv;
    private GoogleMap googleMap;
    /**
     * Handed over by the map's location layer in activate; while it is null, setMyLocation only
     * stores the fix and draws neither the dot nor the circle.
     */
    private LocationSource.OnLocationChangedListener gLocationChangedListener;
    private Marker googleTargetMarker;
    private Polyline googlePolyline;
    /**
     * Parallel lists: index i in both is the same route point. Every add, remove and clear touches
     * both so their sizes stay equal.
     */
    private List<Marker> googleMarkerList = new ArrayList<>();
    private List<LngLat> lngLatList = new ArrayList<>();
    private boolean init = false;
    private Marker googlePlaneMarker;
    private Polyline googlePlaneToFlyLine;
    private CompassUtils compassUtils;
    private LocationUtils locationUtils;
    /**
     * Heading last applied to the camera. It starts at 0 and changes only when a turn is actually
     * applied.
     */
    private float lastOrientation;
    private Marker googlePlaneToFlyMarker;
    /**
     * The 16 icons match the cap of 16 in addMarker, so markerIcons[lngLatList.size()] stays
     * within 0..15.
     */
    private int[] markerIcons = {
            R.drawable.icon_gcoding_start,
            R.drawable.icon_gcoding2,
            R.drawable.icon_gcoding3,
            R.drawable.icon_gcoding4,
            R.drawable.icon_gcoding5,
            R.drawable.icon_gcoding6,
            R.drawable.icon_gcoding7,
            R.drawable.icon_gcoding8,
            R.drawable.icon_gcoding9,
            R.drawable.icon_gcoding10,
            R.drawable.icon_gcoding11,
            R.drawable.icon_gcoding12,
            R.drawable.icon_gcoding13,
            R.drawable.icon_gcoding14,
            R.drawable.icon_gcoding15,
            R.drawable.icon_gcoding_end,
    };


    /**
     * The constructors build no map; init(Context) must be called afterwards.
     */
    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 初始化
     */
    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        // Before the map is ready, setMyLocation below normally just records this fix in
        // myLocation.
        lastLocation = locationUtils.getLastKnownLocation();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        googleMv = new MapView(context);
        addView(googleMv, 0, layoutParams);
        // Passing null means no saved state is restored into the MapView.
        googleMv.onCreate(null);
        // onMapReady is called back later, so googleMap is still null when init returns.
        googleMv.getMapAsync(this);
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        // From now on, each fix reaches onLocationChanged and then setMyLocation.
        locationUtils.setLocationListener(this);
        init = true;
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "-onMapReady-");
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        //设置定位的小蓝点
        googleMap.setLocationSource(new LocationSource() {

            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                Log.i(TAG, "-LocationSource.activate-");
                gLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                Log.i(TAG, "-LocationSource.deactivate-");
            }
        });
        // Needs location permission already granted; the lint check for it is suppressed above.
        googleMap.setMyLocationEnabled(true);

        //设置地图的点击事件
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The click position is stored only when a listener is set. beginFlying places
                // its marker at this stored position.
                if (onMapClickListener != null) {
                    googleClickLng = latLng.longitude;
                    googleClickLat = latLng.latitude;
                    onMapClickListener.onMapClick(new LngLat(latLng.longitude, latLng.latitude));
                }
            }
        });
        // Applies the init-time fix again; it reaches the dot and circle only if the source has
        // been activated by now.
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        // Called once, here; a listener set after the map is ready never fires.
        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }

        // The no-argument Handler posts to this thread's looper. Until the 1500 ms pass, movePlane
        // drops updates and showPlaneToFlyMarker keeps retrying.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isMapReady = true;
            }
        }, 1500);
    }

    /**
     * 修改视图
     *
     * @param rotation
     */
    public void moveCamera(float rotation) {
        // Keeps target, zoom and tilt and only replaces the bearing. googleMap must be non-null;
        // the compass caller checks isMapReady first.
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        // Example: orientation 30 gives camera bearing 120.
        rotation += 90;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, rotation));
        googleMap.moveCamera(cameraUpdate);
    }

    public void setMyLocation(Location location) {
        myLocation = location;
        if (gLocationChangedListener != null) {
            gLocationChangedListener.onLocationChanged(location);
            if (showCircle) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (googleCircle == null) {
                    // Created once with fill 0, which is fully transparent. Later fixes move it
                    // and set CIRCLE_RADIUS again, so a changed radius shows on the next fix.
                    googleCircle = googleMap.addCircle(new CircleOptions().center(latLng).radius(CIRCLE_RADIUS).fillColor(0).strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6f));
                } else {
                    googleCircle.setCenter(latLng);
                    googleCircle.setRadius(CIRCLE_RADIUS);
                }
            }
        }
    }

     private boolean isMapReady;

    private Circle googleCircle;

    /**
     * 移动飞机
     *
     * @param longitude
     * @param latitude
     * @param bearing
     */
    public void movePlane(double longitude, double latitude, float bearing) {
        if(!isMapReady){
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);

        if (googlePlaneMarker == null) {
            googlePlaneMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location)));
        } else {
            googlePlaneMarker.setPosition(latLng);
        }

        // Subtracts the camera bearing so the icon keeps the given heading while the map is
        // rotated. Example: camera bearing 90, bearing 30 gives rotation 240.
        googlePlaneMarker.setRotation(360 - googleMap.getCameraPosition().bearing - bearing);

        // Only while a home marker exists: the red line's two points are home and the new plane
        // position, and the same polyline is reused.
        if (googlePlaneToFlyMarker != null) {
            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(googlePlaneToFlyMarker.getPosition());
            latLngList.add(latLng);
            if (googlePlaneToFlyLine == null) {
                googlePlaneToFlyLine = googleMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#ceff0000")));
            } else {
                googlePlaneToFlyLine.setPoints(latLngList);
            }
        }
    }

    /**
     * 添加飞机Marker
     *
     * @param longitude
     * @param latitude
     * @param time
     * @param color
     */
    public void addPlaneMarker(double longitude, double latitude, long time, int color) {
        // color 1 to 4 selects a variant; any other value keeps the default plane icon.
        int planeIcon = R.drawable.img_plane_location;
        switch (color) {
            case 1:
                planeIcon = R.drawable.img_plane_location1;
                break;
            case 2:
                planeIcon = R.drawable.img_plane_location2;
                break;
            case 3:
                planeIcon = R.drawable.img_plane_location3;
                break;
            case 4:
                planeIcon = R.drawable.img_plane_location4;
                break;
        }
        // Without an explicit locale or zone, the date uses the device's default locale and time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String msg = String.format("Latitude:%s\nLongitude:%s\nTime:%s",
                latitude,
                longitude,
                simpleDateFormat.format(new Date(time)));

        LatLng latLng = new LatLng(latitude, longitude);
        // These markers are not kept in any field, so none of this class's methods remove them.
        googleMap.addMarker(new MarkerOptions().position(latLng).title(msg).icon(BitmapDescriptorFactory.fromResource(planeIcon)));
    }


    /**
     * 更新飞机Makrer的标题
     *
     * @param myLocation
     */
    private void updatePlaneMarkerTitle(Location myLocation) {//更新飞机Makrer的标题
        // Shows the integer distance in meters from the given location to the plane; the cast
        // truncates, so 12.9 m shows as 12.
        if (googlePlaneMarker != null) {
            LatLng lastLatLng = googlePlaneMarker.getPosition();
            String msg = "Distance:" + (int) LocationUtils.getDistance(myLocation.getLongitude(), myLocation.getLatitude(), lastLatLng.longitude, lastLatLng.latitude) + "/m";
            googlePlaneMarker.setTitle(msg);
        }
    }

    /**
     * 开始飞行,画线
     *
     * @param longitude
     * @param latitude
     */
    public void beginFlying(double longitude, double latitude) {
        // Start is the given coordinate, end is the last stored click. The old target marker and
        // googlePolyline are removed first, so only one of each exists. Because googlePolyline is
        // also the route line, this replaces that line.
        LatLng endLatLng = new LatLng(googleClickLat, googleClickLng);
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        googleTargetMarker = googleMap.addMarker(new MarkerOptions().position(endLatLng));
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(new LatLng(latitude, longitude));
        latLngList.add(endLatLng);
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        googlePolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.BLUE));
    }


    /**
     * 结束取消飞行轨迹
     */
    public void finishFlying() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        // Also removes all route markers and empties both lists.
        cleanAllMarker();
    }

    /**
     * 给地图添加Marker
     */
    public void addMarker(LngLat lngLat) {
        boolean isExists = false;
        for (LngLat aLngLat : lngLatList) {
            // Duplicates are detected by equal toString output, so this depends on how LngLat
            // formats itself.
            if (aLngLat.toString().equals(lngLat.toString())) {
                isExists = true;
                break;
            }
        }
        if (lngLatList.size() >= 16) {
            Toast.makeText(getContext(), R.string.marker_mix_alert, Toast.LENGTH_SHORT).show();
        }
        // A point is added only if fewer than 16 exist, the circle has been drawn, a fix is known,
        // the point lies within CIRCLE_RADIUS meters of it, and it is not a duplicate. Otherwise
        // it is dropped without notice, apart from the toast. Example: radius 100 and a point 150
        // m away is ignored.
        if (lngLatList.size() < 16 && googleCircle != null && getMyLocation() != null && LocationUtils.getDistance(getMyLocation().getLongitude(), getMyLocation().getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) < CIRCLE_RADIUS && !isExists) {
            LatLng latLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
            Marker marker = googleMap.addMarker(markerOptions);
            googleMarkerList.add(marker);
            lngLatList.add(lngLat);
            PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
            // Rebuilds the line through all markers in order and resets their icons. With 3
            // markers they become start, icon_gcoding2, end; a single marker gets the end icon
            // because i == size-1 == 0.
            for (int i = 0; i < googleMarkerList.size(); i++) {
                Marker mark = googleMarkerList.get(i);
                polylineOptions.add(mark.getPosition());
                if (googleMarkerList.size() > 1 && i == 0) {
                    mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                } else if (googleMarkerList.size() - 1 == i) {
                    mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                } else {
                    mark.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[i]));
                }
            }
            // The old line is removed before a new one is added, so only one route line exists.
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            googlePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * 清除所有覆盖物
     */
    public void cleanAllMarker() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        for (Marker marker : googleMarkerList) {
            marker.remove();
        }
        // Both lists are cleared together, so numbering restarts at markerIcons[0].
        googleMarkerList.clear();
        lngLatList.clear();
    }

    public void cleanLastMarker() {
        if (!googleMarkerList.isEmpty()) {
            Marker mark = googleMarkerList.get(googleMarkerList.size() - 1);
            mark.remove();
            googleMarkerList.remove(mark);
            // Relabels the new last marker as end only when at least two remain; a lone survivor
            // keeps its start icon.
            if (googleMarkerList.size() > 1) {
                mark = googleMarkerList.get(googleMarkerList.size() - 1);
                mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
            }
            // Keeps lngLatList the same size as googleMarkerList.
            lngLatList.remove(lngLatList.size() - 1);
            // Rebuilt from the remaining markers; when none remain, the new line has no points.
            PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
            for (Marker marker : googleMarkerList) {
                polylineOptions.add(marker.getPosition());
            }
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            googlePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * 显示Home标记
     *
     * @param lngLat
     */
    public void showPlaneToFlyMarker(final LngLat lngLat) {
        // Re-posts itself every 2000 ms until the map is ready. Several early calls queue several
        // retries, but cleanPlaneToFlyMarker leaves only the last marker placed.
        if (!isMapReady) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlaneToFlyMarker(lngLat);
                }
            }, 2000);
            return;
        }
        // Removes the old home marker and its line; the next movePlane draws the line again.
        cleanPlaneToFlyMarker();
        LatLng latLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
        googlePlaneToFlyMarker = googleMap.addMarker(markerOptions);
    }

    /**
     * 清除Home标记
     */
    public void cleanPlaneToFlyMarker() {
        if (googlePlaneToFlyMarker != null) {
            googlePlaneToFlyMarker.remove();
        }
        // Clearing the fields stops movePlane from drawing the home line and makes
        // isShowPlaneToFlyMarker return false.
        googlePlaneToFlyMarker = null;

        if (googlePlaneToFlyLine != null) {
            googlePlaneToFlyLine.remove();
        }
        googlePlaneToFlyLine = null;
    }

    public void setCheckLocationChange(boolean checkLocationChange) {
        this.checkLocationChange = checkLocationChange;
    }

    public void setMapType(int type) {
        // Type 1 selects satellite and any other value selects normal. Calls before the map is
        // ready have no effect, and onMapReady sets normal anyway.
        if (type == 1) {//卫星图
            if (this.googleMap != null) {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else {
            if (this.googleMap != null) {
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Returns the internal list itself; callers should not modify it, because it must stay the
     * same size as googleMarkerList.
     */
    public List<LngLat> getAllLngLat() {
        return lngLatList;
    }

    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * Both listeners are null until set. Without a click listener, map clicks are not stored for
     * beginFlying.
     */
    private OnMapClickListener onMapClickListener;
    private OnMapReadyListener onMapReadyListener;



    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }


    /**
     * Null until the first fix arrives.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    public boolean isShowPlaneToFlyMarker() {
        return googlePlaneToFlyMarker != null;
    }

    public interface OnMapClickListener {
        void onMapClick(LngLat lngLat);
    }

    public interface OnMapReadyListener {
        void onMapReady();
    }


    public boolean isInit() {
        return init;
    }

    /**
     * 地图的生命周期
     */

    public void onDestroy() {
        // Stops the MapView and detaches from location updates.
        if (googleMv != null) {
            googleMv.onDestroy();
        }
        if (locationUtils != null) {
            locationUtils.removeLocationListener(this);
        }
    }

    public void onResume() {
        if (googleMv != null) {
            googleMv.onResume();
        }
        // onPause sets this to null, so each resume binds a new compass and the next pause unbinds
        // it.
        if (compassUtils == null) {
            compassUtils = new CompassUtils(getContext());
            compassUtils.setCompassLister(new CompassUtils.CompassLister() {
                @Override
                public void onOrientationChange(float orientation) {
                    // Changes of 2 degrees or less are ignored. lastOrientation moves only when a
                    // turn is applied, so slow drift still builds up: from 10, a reading of 11.5
                    // is skipped and 12.5 is applied.
                    if (Math.abs(orientation - lastOrientation) > 2.0f) {
                        if(isMapReady) {
                            moveCamera(orientation);
                            lastOrientation = orientation;
                        }
                    }
                }
            });
        }

    }

    public void onPause() {
        if (googleMv != null) {
            googleMv.onPause();
        }

        if (compassUtils != null) {
            compassUtils.unbind();
            compassUtils = null;
        }

    }

    public void onSaveInstanceState(Bundle bundle) {
        // init passes null to onCreate, so this saved bundle is not read back by this class.
        if (googleMv != null) {
            googleMv.onSaveInstanceState(bundle);
        }

    }


}
