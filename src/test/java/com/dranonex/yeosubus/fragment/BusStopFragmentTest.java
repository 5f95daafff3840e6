/*
 * Tests the stops tab of MainActivity, which is page 2 of its ViewPager. setUp agrees to the
 * terms, starts the activity, switches to the tab and denies the location request MainActivity
 * makes at start. The first test covers filtering as you type and opening arrivals. The second
 * covers voice search: its result comes back through MainActivity's activity result with request
 * code AppString.ACTIVITY_STOP, even after the activity is recreated. The third covers nearby
 * stops: after a grant and a simulated location they are listed nearest first, and the map button
 * then opens MapViewActivity with the stops as map points. answer() replies to the last permission
 * request the way the platform does.
 */
package com.dranonex.yeosubus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.activity.BusStopTimeActivity;
import com.dranonex.yeosubus.activity.MainActivity;
import com.dranonex.yeosubus.activity.MapViewActivity;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusStopFragmentTest {
    /**
     * Both location permissions are requested together; answer() builds one result per permission.
     */
    private static final String[] LOC = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Kept so tests can pause, stop, restart, resume and recreate the same activity.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ListView mList;
    private EditText mEdit;

    @Before
    public void setUp() {
        TestSupport.agreeTerms();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        TestSupport.idleUntil(() -> mActivity.findViewById(R.id.viewpager) != null);
        ((ViewPager) mActivity.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestSupport.idleUntil(() -> mActivity.findViewById(R.id.busstop_list_view) != null);
        mList = mActivity.findViewById(R.id.busstop_list_view);
        mEdit = mActivity.findViewById(R.id.busstop_edit_text);
        // 시작할 때 MainActivity 가 물은 위치 권한은 거절한다
        answer(false);
    }

    private List<String> rows() {
        return TestSupport.rows(mList);
    }

    // 줄을 눌러 열린 도착 화면의 정류장 id 와 제목
    private String tap(int pos) {
        mList.performItemClick(mList.getAdapter().getView(pos, null, mList), pos, pos);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BusStopTimeActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("stopId") + " " + next.getStringExtra("title");
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        TestSupport.idleUntil(() -> true);
    }

    // 마지막 권한 요청에 안드로이드가 하듯 답한다: 플랫폼은 이 길로 요청을 닫고 onRequestPermissionsResult 를 부른다
    private void answer(boolean granted) {
        // The reply reuses the request's code and permission names so the activity matches it to
        // its own request.
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (granted) {
            // Granting first means that any permission check made while the result is handled
            // already sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOC);
        }
        shadowOf(mActivity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
        TestSupport.idleUntil(() -> true);
    }

    @Test
    public void stopsTabFiltersAsYouTypeAndOpensArrivals() {
        // The unfiltered tab shows all 18 stops in name order, each row reading as the name
        // followed by the id.
        assertEquals(18, rows().size());
        assertEquals("광무동 3014", rows().get(0));
        mEdit.setText("여수");
        assertEquals(Arrays.asList("여수교육청 3017", "여수시청 3001", "여수종합버스터미널 3016"), rows());
        // Tapping the third filtered row opens arrivals for 3016, with the stop name as the title.
        assertEquals("3016 여수종합버스터미널", tap(2));
        // 정류장 번호는 검색하지 않는다
        mEdit.setText("3005");
        // Only names are searched, so an id gives no rows and the busstop_empty view shows.
        assertEquals(0, mList.getAdapter().getCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.busstop_empty).getVisibility());
    }

    @Test
    public void voiceResultReachesTheSearchBoxThroughMainActivity() {
        click(R.id.busstop_voice_button);
        ShadowActivity.IntentForResult voice = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // The recognizer is started from the activity, so its result arrives at MainActivity under
        // this request code, and MainActivity passes it on to the tab.
        assertEquals(AppString.ACTIVITY_STOP, voice.requestCode);
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("여수 시청")));
        shadowOf(mActivity).receiveResult(voice.intent, Activity.RESULT_CANCELED, said);
        // A cancelled result leaves the search box unchanged even though it carries text.
        assertEquals("", mEdit.getText().toString());
        shadowOf(mActivity).receiveResult(voice.intent, Activity.RESULT_OK, said);
        // Spaces are removed from the spoken text: "여수 시청" becomes "여수시청", which filters to one
        // stop.
        assertEquals("여수시청", mEdit.getText().toString());
        assertEquals(Arrays.asList("여수시청 3001"), rows());

        // 말하는 사이 화면이 다시 만들어져도 (회전 등) 결과는 되살아난 정류장 탭에 닿는다
        click(R.id.busstop_voice_button);
        voice = shadowOf(mActivity).getNextStartedActivityForResult();
        // The result is delivered to the recreated activity, and "광무 동" still reaches the new
        // tab's search box as "광무동".
        mActivity = mController.recreate().get();
        shadowOf(mActivity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("광무 동"))));
        assertEquals("광무동", ((EditText) mActivity.findViewById(R.id.busstop_edit_text)).getText().toString());
    }

    @Test
    public void nearbyStopsAfterTheGrantNearestFirstThenTheirMap() {
        mEdit.setText("여수");
        // 권한이 없으니 위치 버튼은 권한을 묻고, 허용되면 위치를 요청한다
        click(R.id.busstop_station_button);
        answer(true);
        // This position is close to stop 3005, 118 metres away according to the rows below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7570);
        here.setLongitude(127.7000);
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // 위치를 기다리는 사이 화면을 떠나면 위치를 받지 않고, 돌아오면 다시 기다린다
        mController.pause().stop();
        // No listener is registered while the screen is stopped. After restart the location is
        // simulated, and the map button appears once the nearby list is ready.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        mController.restart().resume();
        shadowOf(lm).simulateLocation(here);
        View map = mActivity.findViewById(R.id.busstop_map_button);
        TestSupport.idleUntil(() -> map.getVisibility() == View.VISIBLE);

        assertEquals("", mEdit.getText().toString());
        // Each row shows name(id) and the distance in metres, nearest first: 118, 353, 534.
        assertEquals(Arrays.asList("여서동주민센터(3005) 118 미터", "여문공원(3009) 353 미터",
                "부영3차아파트(3010) 534 미터"), rows());
        // The location button is hidden once nearby stops are shown.
        assertEquals(View.GONE, mActivity.findViewById(R.id.busstop_station_button).getVisibility());
        assertEquals("3009 여문공원", tap(1));

        // 권한을 다시 잃었으면 지도 버튼이 묻고, 허용되면 지도를 연다
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOC);
        click(R.id.busstop_map_button);
        // With the permission revoked, the map button first starts the platform permission request
        // instead of the map.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mActivity).getNextStartedActivity().getAction());
        answer(true);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("주변 정류장", next.getStringExtra("title"));
        List<String> points = new ArrayList<>();
        for (ParcelableMapPointInfo p : next.<ParcelableMapPointInfo>getParcelableArrayListExtra("point_data")) {
            // Each map point carries the distance text, such as "118m", in its direction field,
            // next to its id, name and latitude.
            points.add(p.id + " " + p.name + " " + p.direction + " " + p.lat);
        }
        assertEquals(Arrays.asList("3005 여서동주민센터(3005) 118m 34.7566", "3009 여문공원(3009) 353m 34.755",
                "3010 부영3차아파트(3010) 534m 34.7605"), points);
    }
}
