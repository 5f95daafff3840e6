/*
 * Drives the route-search tab of MainActivity under Robolectric and checks which field a picker's
 * result fills and what URL the web view loads. openRouteTab opens the fourth pager page and waits
 * for its web view. touch and started check that one tap starts exactly one picker for result,
 * with request code AppString.ACTIVITY_TRANS. pick runs that picker, hands its result back to the
 * main activity and resumes it. Each pick must follow a touch or started call, because started
 * pauses and stops the main activity and pick restarts it; until both fields hold names, the last
 * loaded URL stays null.
 */
package com.dranonex.yeosubus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.activity.BusFavoriteActivity;
import com.dranonex.yeosubus.activity.BusStopActivity;
import com.dranonex.yeosubus.activity.MainActivity;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBFavorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BusTransFragmentTest {
    /**
     * Every expected URL is this prefix followed by the start segment, the end segment and "/2",
     * compared as one whole string.
     */
    private static final String ROUTE = "http://m.map.naver.com/route.nhn?menu=route&pathType=1&dtPathType=&searchType=#/publicTransit/list/";
    private ActivityController<MainActivity> mMain;
    private EditText mStart;
    private EditText mEnd;
    private WebView mWeb;

    @Before
    public void openRouteTab() {
        TestSupport.agreeTerms();
        // 위치 권한이 있어 시작 때 권한 창도 뜨지 않으니, 뜬 창은 모두 여기서 연 것이다
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup runs create, start and resume, so the pager and its fragments exist before the
        // page is changed.
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mMain.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The route tab's views may appear only after the page change is processed, so the fields
        // are looked up only once the web view is found.
        TestSupport.idleUntil(() -> main.findViewById(R.id.bustrans_web_view) != null);
        mStart = main.findViewById(R.id.bustrans_start_edit_text);
        mEnd = main.findViewById(R.id.bustrans_end_edit_text);
        mWeb = main.findViewById(R.id.bustrans_web_view);
    }

    // 입력칸을 한 번 눌러 (누름, 움직임, 뗌) 정류장 선택 창을 하나만 띄움
    private Intent touch(EditText field) {
        // One timestamp serves as both down time and event time for all three events of the single
        // tap.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            field.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        // started consumes the first picker request; the null check after it proves the tap did
        // not open a second picker.
        Intent picker = started(BusStopActivity.class);
        assertNull(shadowOf(mMain.get()).getNextStartedActivityForResult());
        return picker;
    }

    private Intent started(Class<?> picker) {
        // Takes the next activity started for result, checks its class and request code, then
        // pauses and stops the main activity as if the picker now covered it; pick restarts it.
        IntentForResult next = shadowOf(mMain.get()).getNextStartedActivityForResult();
        assertEquals(picker.getName(), next.intent.getComponent().getClassName());
        assertEquals(AppString.ACTIVITY_TRANS, next.requestCode);
        mMain.pause().stop();
        return next.intent;
    }

    // 선택 창에서 (검색어를 넣고) row 번째 행을 고르거나, row < 0 이면 뒤로 가기. 결과는 메인 화면으로
    private void pick(Class<? extends Activity> cls, Intent started, String keyword, int row) {
        // The picker is built from the exact intent the main activity sent, so extras such as
        // "keyword" reach it.
        Activity picker = Robolectric.buildActivity(cls, started).setup().get();
        if (keyword != null) ((EditText) picker.findViewById(R.id.busstop_edit_text)).setText(keyword);
        // BusStopActivity lists search results in busstop_list_view; any other picker class, here
        // BusFavoriteActivity, is read from fav_drag_list.
        ListView list = picker.findViewById(cls == BusStopActivity.class ? R.id.busstop_list_view : R.id.fav_drag_list);
        // populateItems creates the row views, so getChildAt(row) below returns a view to click.
        shadowOf(list).populateItems();
        // A negative row backs out, and the picker's result code and intent are passed on as they
        // stand.
        if (row < 0) picker.onBackPressed();
        else list.performItemClick(list.getChildAt(row), row, row);
        // Restart, then result, then resume mirrors the order in which a returning activity gets
        // onActivityResult before onResume.
        mMain.restart();
        shadowOf(mMain.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        mMain.resume();
    }

    private String url() {
        // Null while the web view has loaded nothing, which is how the tests assert that no route
        // was shown.
        return shadowOf(mWeb).getLastLoadedUrl();
    }

    @Test
    public void startFromStopPickerAndEndFromFavouritesLoadTheRoute() {
        ListFavorite fav = new ListFavorite();
        // Type 0 with id 3009 is written straight to the database so the favourites picker has one
        // row; its subtitle, not its title, becomes the end field's text.
        fav.setType(0);
        fav.setId("3009");
        fav.setTitle("공원");
        fav.setSubtitle("여문공원");
        new DBFavorite(0, mMain.get()).insert_favorite(fav);

        Intent s = touch(mStart);
        // A first tap on an empty field sends an empty keyword.
        assertEquals("", s.getStringExtra("keyword"));
        pick(BusStopActivity.class, s, "여서동", 0);
        assertEquals("여서동주민센터", mStart.getText().toString());
        assertEquals("", mEnd.getText().toString());
        // 한쪽이 비어 있으면 보기 버튼도 아무것도 띄우지 않음
        mMain.get().findViewById(R.id.bustrans_search_path_button).performClick();
        assertNull(url());

        mMain.get().findViewById(R.id.bustrans_end_favorite_button).performClick();
        pick(BusFavoriteActivity.class, started(BusFavoriteActivity.class), null, 0);
        assertEquals("여문공원", mEnd.getText().toString());
        // The start segment repeats its two coordinates, while the end segment leaves the next two
        // fields empty before "false".
        assertEquals(ROUTE + "여서동주민센터,127.6988,34.7566,127.6988,34.7566,false/여문공원,127.703,34.755,,,false/2", url());
    }

    @Test
    public void eachResultFillsTheFieldLastTouchedAndCancelChangesNothing() {
        // Only the field touched last takes the result: picking for mEnd leaves mStart empty, and
        // with one field empty nothing loads.
        pick(BusStopActivity.class, touch(mEnd), "광무", 0);
        assertEquals("", mStart.getText().toString());
        assertEquals("광무동", mEnd.getText().toString());
        assertNull(url());

        // Backing out leaves mStart empty and still loads nothing.
        pick(BusStopActivity.class, touch(mStart), null, -1);
        assertEquals("", mStart.getText().toString());
        assertNull(url());

        // Once both fields hold names, the route loads without pressing the view button.
        pick(BusStopActivity.class, touch(mStart), "여수시청", 0);
        assertEquals(ROUTE + "여수시청,127.6622,34.7604,127.6622,34.7604,false/광무동,127.719,34.75,,,false/2", url());

        // 다시 누르면 지금 이름으로 검색한 선택 창이 열리고, 고른 정류장이 그 칸만 바꿈
        Intent again = touch(mEnd);
        assertEquals("광무동", again.getStringExtra("keyword"));
        pick(BusStopActivity.class, again, "오림", 0);
        assertEquals("여수시청", mStart.getText().toString());
        assertEquals(ROUTE + "여수시청,127.6622,34.7604,127.6622,34.7604,false/오림동,127.716,34.752,,,false/2", url());
    }
}
