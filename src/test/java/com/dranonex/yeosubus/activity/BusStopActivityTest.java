/*
 * Robolectric tests for the stop picker BusStopActivity, opened by touching the start field in the
 * route-finding tab. Setup keeps the ActivityController so a test can walk the lifecycle around a
 * voice-recognition result. Helpers type into the search box, read rows as text, and choose a row;
 * choosing asserts that the picker finishes with RESULT_OK and returns a ListBusStop under
 * "stopItem". Tests cover name filtering and the empty view, a voice result, and the nearby-stop
 * list after a location permission grant and a simulated fix.
 */
package com.dranonex.yeosubus.activity;

import static com.dranonex.yeosubus.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.beans.ListBusStop;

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
public class BusStopActivityTest {
    /**
     * Kept so the voice test can pause, stop, restart and resume the picker.
     */
    private ActivityController<BusStopActivity> mCtl;
    private BusStopActivity mPicker;
    private ListView mList;

    // 앱을 켜고 길찾기 탭의 출발지 칸을 눌러 뜨는 선택 창
    @Before
    public void openPicker() {
        TestSupport.agreeTerms();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        TestSupport.idleUntil(() -> main.findViewById(R.id.bustrans_start_edit_text) != null);
        long t = SystemClock.uptimeMillis();
        // The start field opens the picker on touch rather than click, so a DOWN and UP at (5,5)
        // with one timestamp are sent.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.findViewById(R.id.bustrans_start_edit_text).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        mCtl = Robolectric.buildActivity(BusStopActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        mPicker = mCtl.get();
        mList = mPicker.findViewById(R.id.busstop_list_view);
    }

    /**
     * Filtering reacts to the text change itself, as the row assertions right after each call
     * show.
     */
    private void type(String s) {
        ((EditText) mPicker.findViewById(R.id.busstop_edit_text)).setText(s);
    }

    private List<String> rows() {
        shadowOf(mList).populateItems();
        return texts(mList);
    }

    private ListBusStop choose(int row) {
        // rows() first so child views exist before getChildAt.
        rows();
        mList.performItemClick(mList.getChildAt(row), row, row);
        assertTrue(mPicker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mPicker).getResultCode());
        return (ListBusStop) shadowOf(mPicker).getResultIntent().getSerializableExtra("stopItem");
    }

    @Test
    public void searchFiltersByNameAndReturnsTheClickedStop() {
        // All 18 bundled stops are listed before any search text.
        assertEquals(18, mList.getAdapter().getCount());
        type("동");
        // Each row yields its name then its id; seven stops contain "동".
        assertEquals(Arrays.asList("광무동", "3014", "국동항", "3015", "문수동주민센터", "3006", "서교동로터리", "3011", "여서동주민센터", "3005", "오림동", "3018", "학동사거리", "3002"), rows());
        type("없는정류장");
        // With no match the adapter is empty and the busstop_empty view is shown.
        assertEquals(0, mList.getAdapter().getCount());
        assertEquals(View.VISIBLE, mPicker.findViewById(R.id.busstop_empty).getVisibility());
        type("서교");
        // "서교" matches only 서교동로터리 (3011), so it is row 0.
        ListBusStop stop = choose(0);
        assertEquals("3011", stop.getStopId());
        assertEquals("서교동로터리", stop.getStopName());
        assertEquals(34.747, stop.getLat(), 1e-9);
        assertEquals(127.725, stop.getLon(), 1e-9);
    }

    @Test
    public void voiceResultSearchesAndReturnsTheStop() {
        mPicker.findViewById(R.id.busstop_voice_button).performClick();
        ShadowActivity.IntentForResult voice = shadowOf(mPicker).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        assertEquals(AppString.ACTIVITY_STOP, voice.requestCode);
        // 음성 인식 창이 떠 있는 동안 선택 창은 멈췄다가, 결과를 받은 뒤 다시 재개됨
        mCtl.pause().stop().restart();
        // The recognizer text has a space; the field then reads "여문공원", so spaces are removed
        // before searching.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("여문 공원")));
        shadowOf(mPicker).receiveResult(voice.intent, Activity.RESULT_OK, data);
        mCtl.resume();
        assertEquals("여문공원", ((EditText) mPicker.findViewById(R.id.busstop_edit_text)).getText().toString());
        assertEquals(Arrays.asList("여문공원", "3009"), rows());
        assertEquals("3009", choose(0).getStopId());
    }

    @Test
    public void nearbyListAsksPermissionThenListsStopsWithin1kmNearestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // 위치 권한이 없으면 먼저 묻고, 허락되면 위치를 요청함
        mPicker.findViewById(R.id.busstop_station_button).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(mPicker).getLastRequestedPermission();
        assertEquals(3, ask.requestCode);
        // Granting in the shadow application makes the activity's own permission check pass once
        // the callback runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mPicker.onRequestPermissionsResult(3, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7570);
        here.setLongitude(127.7000);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ListAdapter search = mList.getAdapter();
        // The nearby result arrives as a new adapter, so the wait is on adapter identity rather
        // than on a count.
        TestSupport.idleUntil(() -> mList.getAdapter() != search);
        // Distances from (34.7570, 127.7000), e.g. 여서동주민센터 at (34.7566, 127.6988) is about 44 m
        // north-south and 110 m east-west, about 118 m; 여문공원 at (34.755, 127.703) is about 222 m
        // and 274 m, about 353 m.
        assertEquals(Arrays.asList("여서동주민센터(3005)", "118 미터", "여문공원(3009)", "353 미터", "부영3차아파트(3010)", "534 미터"), rows());
        // Each nearby row yields two strings, so row 1 is 여문공원.
        assertEquals("3009", choose(1).getStopId());
    }
}

