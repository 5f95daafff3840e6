/*
 * Robolectric tests for the bus route screen reached from MainActivity's lines tab. StandInServers
 * is started once for the class. Each test opens a route by tapping a line row, checks the busId
 * extra, builds BusRouteActivity from that intent and waits for the first load's progress dialog
 * to close. screen() flattens the bus-count text and each stop row (name, plate number, bus icon
 * resource name) into strings, so a whole screen is compared in one assertion. Tests cover live
 * bus placement, refresh by pull and by button while the city HTTPS server is stopped, and the
 * stop-tap, favourite, map and timetable buttons.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.beans.ListFavorite;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class BusRouteActivityTest {

    /**
     * Runs once before any test so every activity's requests find the servers listening.
     */
    @BeforeClass
    public static void startServers() {
        StandInServers.startAll();
    }

    // 노선 탭에서 pos 번째 노선을 눌러 열린 노선 화면 (첫 조회가 끝날 때까지)
    private static BusRouteActivity openFromLinesTab(int pos, String busId) {
        TestSupport.agreeTerms();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // 업데이트 안내 창이 뜬 뒤에 연다
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Row 0 opens busId 1001 and row 1 opens busId 1002, as the tests assert.
        shadowOf((ListView) main.findViewById(R.id.busline_list_view)).performItemClick(pos);
        Intent intent = started(main, BusRouteActivity.class);
        assertEquals(busId, intent.getStringExtra("busId"));
        BusRouteActivity route = Robolectric.buildActivity(BusRouteActivity.class, intent).setup().get();
        // Waiting here means the first screen() call reflects the completed first fetch.
        waitProgress();
        return route;
    }

    /**
     * Takes the most recent dialog at call time, so it must be called right after the action that
     * shows the progress dialog; a later dialog would be watched instead.
     */
    private static void waitProgress() {
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> !progress.isShowing());
    }

    private static Intent started(Activity a, Class<?> cls) {
        // getNextStartedActivity consumes the queued launch, so successive calls see successive
        // launches.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // 운행 대수 글, 그리고 정류장마다 "이름[ 차량번호 그림]"
    private static List<String> screen(BusRouteActivity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        out.add(((TextView) a.findViewById(R.id.busroute_count)).getText().toString());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every adapter position, so rows
            // outside the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            TextView no = row.findViewById(R.id.busroute_busno);
            ImageView img = row.findViewById(R.id.busroute_img);
            String s = ((TextView) row.findViewById(R.id.busroute_name)).getText().toString();
            if (no.getVisibility() == View.VISIBLE) s += " " + no.getText();
            if (img.getVisibility() == View.VISIBLE) {
                // The icon is named from the resource id its drawable was created from, giving
                // strings such as "bus_2" or "bus_5".
                s += " " + a.getResources().getResourceEntryName(shadowOf(img.getDrawable()).getCreatedFromResId());
            }
            out.add(s);
        }
        return out;
    }

    @Test
    public void linesTabOpensTheRouteWithLiveBuses() {
        BusRouteActivity a = openFromLinesTab(0, "1001");

        // The action bar shows the line name "2", not the busId.
        assertEquals("2", a.getSupportActionBar().getTitle());
        // 2109 는 위치가 없어 빠지고, 저상버스 2101 은 bus_5
        assertEquals(List.of("현재 운행 중인 버스는 총 2 대 입니다.", "여천역 전남71자2102 bus_2", "여수시청", "학동사거리", "미평삼거리 전남71자2101 bus_5",
                "문수동주민센터", "여서동주민센터", "여문공원", "여수종합버스터미널"), screen(a));
    }

    @Test
    public void pullAndRefreshButtonUsePublicApiWhileCityServerIsDown() {
        BusRouteActivity a = openFromLinesTab(1, "1002");
        List<String> city = List.of("현재 운행 중인 버스는 총 3 대 입니다.", "쌍봉사거리 전남71자2702 bus_2", "여천역", "미평삼거리", "부영3차아파트 전남71자2701 bus_5",
                "여서동주민센터", "둔덕삼거리", "광무동 전남71자2703 bus_2", "서교동로터리", "진남관");
        assertEquals(city, screen(a));

        PullToRefreshListView ptr = a.findViewById(R.id.busroute_list_view);
        // With the city HTTPS server stopped, the pull refresh must come from the public API; the
        // finally block restarts it so the button refresh and later tests reach it.
        StandInServers.stopCityHttps();
        try {
            // 맨 위에서 290px 아래로 당겼다 놓는다
            long t = SystemClock.uptimeMillis();
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            // The short move to y=60 lets the view begin the pull before the large move to y=300.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
            // Refreshing right after ACTION_UP shows the release crossed the refresh threshold.
            assertTrue(ptr.isRefreshing());
            TestSupport.idleUntil(() -> !ptr.isRefreshing());
        } finally {
            StandInServers.startCityHttps();
        }
        // 공공데이터 API 는 저상 여부를 주지 않는다
        List<String> pub = new ArrayList<>(city);
        // Index 4 is the fourth stop row (index 0 is the count text); without low-floor data its
        // bus_5 icon becomes bus_2.
        pub.set(4, "부영3차아파트 전남71자2701 bus_2");
        assertEquals(pub, screen(a));

        // Unlike the pull, the button refresh shows a progress dialog; with the city server back,
        // the low-floor icon returns.
        a.findViewById(R.id.busroute_refresh_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitProgress();
        assertEquals(city, screen(a));
    }

    @Test
    public void stopTapFavouriteMapAndTimetableButtons() {
        BusRouteActivity a = openFromLinesTab(0, "1001");
        ListView list = a.findViewById(android.R.id.list);

        // Position 5 is the sixth stop, "여서동주민센터" (id 3005).
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        Intent stop = started(a, BusStopTimeActivity.class);
        assertEquals("3005", stop.getStringExtra("stopId"));
        assertEquals("여서동주민센터", stop.getStringExtra("title"));

        a.findViewById(R.id.busroute_favorite_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("즐겨찾기 추가", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "즐겨찾기 등록 완료".equals(ShadowToast.getTextOfLatestToast()));
        // A new DBFavorite reads the same database; select_favorite(1) returns the single line
        // favourite just saved.
        List<ListFavorite> favs = new DBFavorite(0, RuntimeEnvironment.getApplication()).select_favorite(1);
        assertEquals(1, favs.size());
        ListFavorite f = favs.get(0);
        // The favourite is type 1 with the busId as id, and the title holds the line name plus the
        // first and last stops as "여천역 -> 여수종합버스터미널".
        assertEquals("1 1001 2 (여천역 -> 여수종합버스터미널) 2", f.getType() + " " + f.getId() + " " + f.getTitle() + " " + f.getSubtitle());

        a.findViewById(R.id.busroute_map_button).performClick();
        Intent map = started(a, MapViewActivity.class);
        assertEquals("2", map.getStringExtra("title"));
        ArrayList<ParcelableMapPointInfo> points = map.getParcelableArrayListExtra("point_data");
        // One point for each of the eight stops; names carry a 1-based order prefix, so index 5
        // becomes "6.여서동주민센터".
        assertEquals(8, points.size());
        ParcelableMapPointInfo p = points.get(5);
        assertEquals("6.여서동주민센터 34.7566 127.6988", p.name + " " + p.lat + " " + p.lon);

        a.findViewById(R.id.busroute_schedule_button).performClick();
        assertEquals("2", started(a, ScheduleActivity.class).getStringExtra("title"));
    }
}
