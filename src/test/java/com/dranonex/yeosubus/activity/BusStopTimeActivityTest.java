/*
 * Robolectric tests for the arrival-time screen BusStopTimeActivity. open() installs the bus
 * database through MainActivity only when the sqlite file is missing, builds the screen with
 * stopId and title extras, and waits for the pull-to-refresh list to stop refreshing. rows()
 * flattens each adapter row into a "|"-joined string, so slot wording and row order are compared
 * in one assertion. Tests cover refresh while the city HTTPS server is stopped, the route tap, the
 * favourite and map buttons, and ranking through SortListView, both on server data and on
 * hand-built items.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.beans.ListNowBusTime;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class BusStopTimeActivityTest {
    private BusStopTimeActivity mActivity;
    private PullToRefreshListView mList;

    /**
     * Starts the servers once for the class, before any screen fetches.
     */
    @BeforeClass
    public static void servers() {
        StandInServers.startAll();
    }

    // 앱을 시작해 버스 DB 를 깔고, 앱이 넘기는 stopId/title 로 화면을 열어 첫 조회를 기다린다
    private void open(String stopId, String title) {
        // A second open() in the same test sees the database file and skips starting MainActivity
        // again.
        if (!RuntimeEnvironment.getApplication().getDatabasePath("ysbus.sqlite").exists()) {
            TestSupport.agreeTerms();
            Robolectric.setupActivity(MainActivity.class);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopTimeActivity.class)
                .putExtra("stopId", stopId).putExtra("title", title);
        mActivity = Robolectric.buildActivity(BusStopTimeActivity.class, intent).setup().get();
        mList = mActivity.findViewById(R.id.busstoptime_list_view);
        // The first fetch runs as a list refresh, so waiting on isRefreshing covers it.
        TestSupport.idleUntil(() -> !mList.isRefreshing());
    }

    private ListView lv() {
        // The outer view handles the pull gesture; the inner ListView holds the adapter.
        return mList.getRefreshableView();
    }

    // 행마다 보이는 글자를 | 로 이은 것 (도착 정보에 저상 여부가 없어 늘 같은 "일반버스"는 뺀다)
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv().getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, and the pattern drops "|① 일반버스" or "|② 일반버스"
            // wherever it appears.
            out.add(String.join("|", TestSupport.texts(lv().getAdapter().getView(i, null, lv())))
                    .replaceAll("\\|[①②] 일반버스", ""));
        }
        return out;
    }

    /**
     * Fields are the line, slot ① time twice, its stops-away count, then slot ② time and its
     * stops-away count, then the direction.
     */
    private static final String R3009_2 = "2|6 분 후|6 분 후|3 정류소 전|12 분 후|6 정류소 전|여천역 - 여수종합버스터미널";
    /**
     * End-of-service slots carry no stops-away part.
     */
    private static final String R3009_28 = "28|운행종료|운행종료|여수시청 - 오림동";

    // 목록을 아래로 당겼다 놓는다
    private void pull() {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // y goes 10, 40, 300 at 50 ms steps.
            mList.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, i == 0 ? 10 : i == 1 ? 40 : 300, 0));
        }
    }

    @Test
    public void showsNextTwoArrivalsAndRefreshesByPullAndButton() {
        open("3009", "여문공원");
        // 두 칸 모두 채우고 빠른 차가 ①, 운행종료 노선은 뒤로
        assertEquals(Arrays.asList(R3009_2, R3009_28), rows());

        StandInServers.stopCityHttps();
        try {
            pull();
            assertTrue(mList.isRefreshing());
            TestSupport.idleUntil(() -> !mList.isRefreshing());
            // With the city server down, each line stays listed with a no-information message.
            assertEquals(Arrays.asList("2|도착 예정 정보가 없습니다.", "28|도착 예정 정보가 없습니다."), rows());
        } finally {
            StandInServers.startCityHttps();
        }
        mActivity.findViewById(R.id.busstoptime_refresh_button).performClick();
        TestSupport.idleUntil(() -> !mList.isRefreshing());
        // The button refresh, with the server running again, restores the original rows.
        assertEquals(Arrays.asList(R3009_2, R3009_28), rows());
    }

    @Test
    public void tapOpensRouteAndButtonsAddFavoriteAndOpenMap() {
        open("3009", "여문공원");
        lv().performItemClick(lv().getAdapter().getView(1, null, lv()), 1, 1);
        Intent route = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("1003", route.getStringExtra("busId"));

        // 즐겨찾기: 이름 칸에 정류장 이름, 고친 이름이 제목이 되고 정류장 이름은 부제목
        mActivity.findViewById(R.id.busstoptime_favorite_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first child is the name field, prefilled with the stop title.
        EditText name = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("여문공원", name.getText().toString());
        name.setText("집 앞");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);
        assertEquals("즐겨찾기 등록 완료", ShadowToast.getTextOfLatestToast());
        // The stop favourite is stored as type 0 with the stop id.
        ListFavorite fav = new DBFavorite(0, mActivity).select_favorite(0).get(0);
        assertEquals(Arrays.asList(0, "3009", "집 앞", "여문공원"),
                Arrays.asList(fav.getType(), fav.getId(), fav.getTitle(), fav.getSubtitle()));

        // 지도: 권한이 없으면 코드 3 으로 요청, 허락되면 이 정류장 한 점
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        mActivity.findViewById(R.id.busstoptime_map_button).performClick();
        shadowOf(mActivity).getNextStartedActivity();   // 권한 요청 창
        // Request code 3, the same code the stop picker uses for location.
        assertEquals(3, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        // The grant callback alone, with no permission in the shadow, is enough to launch the map.
        mActivity.onRequestPermissionsResult(3, perms, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertMap(shadowOf(mActivity).getNextStartedActivity());
        // Once granted in the shadow, the second click launches the map without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        mActivity.findViewById(R.id.busstoptime_map_button).performClick();
        assertMap(shadowOf(mActivity).getNextStartedActivity());
    }

    private static void assertMap(Intent map) {
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("여문공원", map.getStringExtra("title"));
        ArrayList<ParcelableMapPointInfo> points = map.getParcelableArrayListExtra("point_data");
        assertEquals(1, points.size());
        // A single point at the stop's own coordinates, matching 3009 elsewhere in these tests.
        assertEquals("여문공원 34.755 127.703", points.get(0).name + " " + points.get(0).lat + " " + points.get(0).lon);
    }

    // 이슈 7 (2): ① 칸의 "잠시후도착" 은 1 분으로 보이고 맨 앞에 선다
    @Test
    public void soonArrivalInFirstSlotShowsOneMinuteAndLeads() {
        open("3005", "여서동주민센터");
        assertEquals(Arrays.asList(
                "27|1 분 후|1 분 후|1 정류소 전|8 분 후|4 정류소 전|쌍봉사거리 - 진남관",
                "2|4 분 후|4 분 후|2 정류소 전|10 분 후|5 정류소 전|여천역 - 여수종합버스터미널"), rows());
    }

    // 이슈 7 (3): ②의 운행종료 (②의 정보없음과 같은 줄), ①의 정보없음도 목록을 끝까지 채우고 맨 뒤로
    @Test
    public void noInfoAndEndOfServiceFillTheListAndRankLast() {
        open("3014", "광무동");
        assertEquals(Arrays.asList(
                "29|1 분 후|1 분 후|1 정류소 전|운행종료|여수종합버스터미널 - 여수교육청",
                "52|1 분 후|1 분 후|1 정류소 전|10 분 후|5 정류소 전|이순신광장 - 이순신광장(순환)",
                "27|6 분 후|6 분 후|3 정류소 전|12 분 후|6 정류소 전|쌍봉사거리 - 진남관"), rows());
        // This second open() reuses the database installed by the first.
        open("3003", "여천역");
        assertEquals(Arrays.asList("27|1 분 후|1 분 후|1 정류소 전|쌍봉사거리 - 진남관",
                "2|정보없음|정보없음|여천역 - 여수종합버스터미널"), rows());
    }

    // 순위: 잠시 1, 분, 빈칸 1000, 예정 100000, 정보없음·운행종료 100001 (같은 순위는 순서 유지)
    @SuppressWarnings("unchecked")
    @Test
    public void sortRanksRowsByFirstSlot() {
        // An empty title is enough here because only the sort is checked.
        open("3009", "");
        ArrayAdapter<ListNowBusTime> adapter = (ArrayAdapter<ListNowBusTime>) lv().getAdapter();
        adapter.clear();
        // The first character becomes the bus name and the rest is the slot-① time.
        for (String g : new String[] {"E운행종료", "F06:30 출발예정", "G", "H12 분 후", "I잠시후도착", "J정보없음", "K약 3 분 후"}) {
            ListNowBusTime item = new ListNowBusTime();
            item.setBusName(g.substring(0, 1));
            item.setRemainTime1(g.substring(1));
            adapter.add(item);
        }
        // SortListView reorders the adapter in place.
        mActivity.SortListView();
        String order = "";
        for (int i = 0; i < adapter.getCount(); i++) order += adapter.getItem(i).getBusName();
        // Ranks are I=1, K=3, H=12, G=1000, F=100000, and E and J both 100001 kept in input order,
        // giving IKHGFEJ.
        assertEquals("IKHGFEJ", order);
    }
}
