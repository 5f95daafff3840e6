/*
 * Tests for MapViewActivity on a Kakao vector map, opened with the point_data and title extras the
 * stops tab sends. setUp waits until the map has arrived and its dotLabel label exists, because
 * the map reports readiness later. Labels are looked up by name: markers are "0", "1" and "2" in
 * point order, each marker's balloon is "Label" plus its index, and dotLabel and directionLabel
 * mark the current location. The tests cover marker and balloon clicks, the single route line, and
 * the location button. That button turns tracking on and off, asks for the permission with request
 * code 3, and stops listening for locations while the screen is stopped.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.MapView;
import com.kakao.vectormap.label.LabelLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {
    /**
     * Both location permissions are granted or requested together.
     */
    private static final String[] LOC = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Kept so tests can drive pause, stop, restart and resume on the same activity.
     */
    private ActivityController<MapViewActivity> mController;
    private MapViewActivity mActivity;
    private KakaoMap mMap;
    private LabelLayer mLayer;
    private ButtonFloat mButton;

    @Before
    public void setUp() {
        // 주변 정류장 지도를 여는 정류장 탭과 같은 extras
        ArrayList<ParcelableMapPointInfo> points = new ArrayList<>();
        points.add(point("3005", "여서동주민센터(3005)", 34.7566, 127.6988));
        points.add(point("3009", "여문공원(3009)", 34.755, 127.703));
        points.add(point("3010", "부영3차아파트(3010)", 34.7605, 127.696));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
                .putExtra("point_data", points).putExtra("title", "주변 정류장");
        // setup() takes the activity through create, start and resume, so the map view exists
        // before the wait below.
        mController = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
        mActivity = mController.get();
        MapView mapView = mActivity.findViewById(R.id.map_mapview);
        // 지도 준비는 나중에 알려온다
        TestSupport.idleUntil(() -> mapView.getMap() != null
                && mapView.getMap().getLabelManager().getLayer().getLabel("dotLabel") != null);
        mMap = mapView.getMap();
        mLayer = mMap.getLabelManager().getLayer();
        mButton = mActivity.findViewById(R.id.map_curr_location);
    }

    /**
     * Sets only id, name and coordinates; direction stays unset because the map tests do not read
     * it.
     */
    private static ParcelableMapPointInfo point(String id, String name, double lat, double lon) {
        ParcelableMapPointInfo p = new ParcelableMapPointInfo();
        p.id = id;
        p.name = name;
        p.lat = lat;
        p.lon = lon;
        return p;
    }

    private boolean shown(String id) {
        return mLayer.getLabel(id).isShow();
    }

    @Test
    public void mapShowsMarkersRouteAndOneBalloonAtATime() {
        assertEquals("주변 정류장", mActivity.getSupportActionBar().getTitle());
        for (String id : new String[]{"0", "1", "2"}) {
            assertTrue(shown(id));
            assertFalse(shown("Label" + id));
        }
        assertNull(mLayer.getLabel("3"));
        // The route layer keeps its lines in a private field read here by reflection; exactly one
        // route line joins the points.
        List<?> routes = ReflectionHelpers.getField(mMap.getRouteLineManager().getLayer(), "mRouteLines");
        assertEquals(1, routes.size());

        // A marker click is consumed and opens that marker's balloon. Clicking marker 2 then
        // closes balloon 0, so at most one balloon shows at a time.
        assertTrue(mMap.performLabelClick(mLayer.getLabel("0")));
        assertTrue(shown("Label0"));
        mMap.performLabelClick(mLayer.getLabel("2"));
        assertFalse(shown("Label0"));
        assertTrue(shown("Label2"));
        // A click on empty map closes any open balloon.
        mMap.performMapClick(LatLng.from(34.75, 127.70));
        assertFalse(shown("Label2"));
        // 열린 말풍선이나 현재 위치 라벨을 눌러도 말풍선만 닫힌다
        mMap.performLabelClick(mLayer.getLabel("1"));
        assertTrue(mMap.performLabelClick(mLayer.getLabel("Label1")));
        assertFalse(shown("Label1"));
        assertTrue(mMap.performLabelClick(mLayer.getLabel("dotLabel")));
    }

    // 켜짐: 추적 중, 현재 위치 라벨 보임, 버튼 light_blue + my_loc_enable. 꺼짐: 반대, 흰색 + my_loc_disable
    private void assertTracking(boolean on) {
        // While tracking, the tracking manager follows the directionLabel label; when off, its
        // tracking label is null.
        assertEquals(on ? mLayer.getLabel("directionLabel") : null,
                ReflectionHelpers.getField(mMap.getTrackingManager(), "mTrackingLabel"));
        assertEquals(on, shown("dotLabel"));
        assertEquals(on, shown("directionLabel"));
        assertEquals(on ? mActivity.getResources().getColor(R.color.light_blue) : Color.WHITE,
                ((GradientDrawable) mButton.getBackground()).getColor().getDefaultColor());
        // The icon is read from ButtonFloat's private mIcon field and matched by the resource it
        // was created from.
        Drawable icon = ReflectionHelpers.getField(mButton, "mIcon");
        assertEquals(on ? R.drawable.my_loc_enable : R.drawable.my_loc_disable, shadowOf(icon).getCreatedFromResId());
    }

    private boolean listening() {
        // True while any location listener is registered with the shadow LocationManager.
        return !shadowOf(mActivity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty();
    }

    @Test
    public void locationButtonTurnsTrackingOnAndOff() {
        assertTracking(false);
        // The permission is granted before the click, so the first click starts tracking directly
        // without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC);
        mButton.performClick();
        assertTracking(true);
        assertTrue(listening());
        // 화면을 떠나 있는 동안은 위치를 받지 않고, 돌아오면 다시 받는다
        mController.pause().stop();
        assertFalse(listening());
        mController.restart().resume();
        assertTrue(listening());
        mButton.performClick();
        assertTracking(false);
        assertFalse(listening());
    }

    @Test
    public void locationButtonDoesNothingBeforeTheMapIsReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC);
        // Built without extras and without waiting for the map, so the map is not ready when the
        // button is clicked.
        mActivity = Robolectric.buildActivity(MapViewActivity.class).create().start().resume().get();
        mActivity.findViewById(R.id.map_curr_location).performClick();
        // No listener is registered, so a click before the map is ready must do nothing even with
        // the permission granted.
        assertFalse(listening());
    }

    @Test
    public void locationButtonAsksForThePermissionThenTracksAfterTheGrant() {
        mButton.performClick();
        // Without the permission the click only requests it, with request code 3, and tracking
        // stays off.
        assertEquals(3, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        assertTracking(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC);
        // The result is delivered straight to the activity with the same code 3 and both
        // permissions granted, which starts tracking.
        mActivity.onRequestPermissionsResult(3, LOC,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.idleUntil(() -> true);
        assertTracking(true);
        // 켜진 버튼을 한 번 누르면 꺼진다
        mButton.performClick();
        assertTracking(false);
    }
}
