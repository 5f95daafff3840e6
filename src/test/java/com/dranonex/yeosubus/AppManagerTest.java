/*
 * Runs Robolectric tests of the start-up version check and the bus DB update, through MainActivity
 * and AppManager, against the servers that StandInServers runs. Configuration is a single shared
 * object, so it is cleared before and after each test. Tests drive the app by clicking dialog
 * buttons and then idling the main looper, or by waiting with TestSupport.idleUntil for work that
 * a background thread posts back. Several helpers read only the latest AlertDialog, so each step
 * relies on the dialog it expects being the newest one.
 */
package com.dranonex.yeosubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dranonex.yeosubus.activity.AppInfoActivity;
import com.dranonex.yeosubus.activity.MainActivity;
import com.dranonex.yeosubus.activity.NoticeActivity;
import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.database.FavoriteDB;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * The servers are started once for the whole class. Tests that stop the version server restart
     * it in a finally block.
     */
    @BeforeClass
    public static void servers() {
        StandInServers.startAll();
    }

    // Configuration 은 프로세스에 하나: 테스트마다 비우고 남기지 않음
    @Before
    @After
    public void clearConfiguration() throws Exception {
        TestSupport.clearConfiguration();
    }

    @Test
    public void startUpCheckKeepsVersionJsonAndOffersMarket() {
        MainActivity activity = TestSupport.startMainWithLocation();
        // The check runs off the main thread. The market dialog appearing shows that it has
        // finished and stored the version JSON.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        Configuration conf = Configuration.getInstance();
        assertEquals("1.0.1", conf.GetValue("LAST_APP_VER"));
        assertEquals("20261215", conf.GetValue("LAST_DB_VER"));
        assertEquals("http://ysbus-server.example:8888/ysbus/db/ysbus_20261215.sqlite", conf.GetValue("LAST_DB_URL"));
        assertEquals("http://ysbus-server.example:8888/ysbus/db2/ysbus_20261215.sqlite", conf.GetValue("SECOND_DB_URL"));
        assertTrue(conf.GetValue("NOTICE").contains("99번"));

        assertEquals("새 버전이 있습니다. 마켓으로 이동하시겠습니까?", message());
        // The positive button of the market dialog must start a VIEW intent for the app's store
        // page.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dranonex.yeosubus", market.getDataString());
    }

    // 리스너는 버스 DB 를 설치한 첫 실행에만 true (INFO 에 그 버전 기록); 서버가 없으면 값은 비고 창도 없음
    @Test
    public void listenerReportsInstallOnlyOnFirstRun() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Boolean> calls = new ArrayList<>();
        // With the version server down, the first check still installs the bus DB and reports
        // true. No version values are stored and no dialog is shown.
        StandInServers.stopVersion();
        try {
            check(activity, calls);
        } finally {
            StandInServers.startVersion();
        }
        assertNull(Configuration.getInstance().GetValue("LAST_APP_VER"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The installed DB's version is recorded in INFO.
        assertEquals("20261201", new FavoriteDB(0, activity).db_versionCheck());

        check(activity, calls);
        // The second check, now with a server, reports false because the DB was already installed.
        assertEquals("[true, false]", calls.toString());
        assertEquals("1.0.1", Configuration.getInstance().GetValue("LAST_APP_VER"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void check(Activity activity, List<Boolean> calls) {
        // Builds an AppManager on the app's own database directory and waits until its listener
        // has been called once more.
        AppManager manager = new AppManager(activity, activity, activity.getDatabasePath("ysbus.sqlite").getParent() + "/",
                "ysbus.sqlite", "market://x", "http://ysbus-server.example:8888/ysbus/version");
        manager.setOnVersionEventListener(calls::add);
        // The target count is taken before CheckApplication runs. With one earlier call, n is 2,
        // so the wait ends on this check's result.
        int n = calls.size() + 1;
        manager.CheckApplication();
        TestSupport.idleUntil(() -> calls.size() == n);
    }

    @Test
    public void noVersionServerLeavesAppWorking() {
        StandInServers.stopVersion();
        try {
            MainActivity activity = TestSupport.startMainWithLocation();
            TestSupport.idleUntil(() -> activity.findViewById(R.id.busline_list_view) != null);
            ListView lines = activity.findViewById(R.id.busline_list_view);
            // The five lines come from the local DB alone.
            assertEquals(5, lines.getAdapter().getCount());

            activity.findViewById(R.id.refresh_db_btn).performClick();
            // Without a stored DB URL, the refresh button shows this toast instead of the confirm
            // dialog.
            assertEquals("현재 데이터베이스를 다운받을 수 없습니다.", ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.application_info_button).performClick();
            AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals("Version : 1.0.0", ((TextView) info.findViewById(R.id.cnf_version)).getText().toString());
            assertEquals("최신 DB : 현재 알수 없습니다", ((TextView) info.findViewById(R.id.cnf_db_last)).getText().toString());

            activity.findViewById(R.id.notice_button).performClick();
            NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals("등록된 공지사항이 없습니다.", ((TextView) notice.findViewById(R.id.notice_text)).getText().toString());
        } finally {
            StandInServers.startVersion();
        }
    }

    // 시작 점검(마켓 창)이 끝날 때까지 기다렸다가 그 창을 닫음
    private static MainActivity startMainChecked() {
        MainActivity activity = TestSupport.startMainWithLocation();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Dismissing the market dialog lets the next latest dialog be the DB confirm dialog.
        click(AlertDialog.BUTTON_NEGATIVE);
        return activity;
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 서랍의 DB 업데이트, 확인 창에서 확인
    private static void updateDB(MainActivity activity) {
        activity.findViewById(R.id.refresh_db_btn).performClick();
        confirm();
    }

    private static void confirm() {
        assertEquals("최신 DB를 다운받으시겠습니까?", message());
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static List<String> lines(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening and then closing the drawer without animation triggers the tab reload that runs
        // on drawer close.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.busline_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ListBusLine) list.getAdapter().getItem(i)).getBusName());
        }
        return names;
    }

    @Test
    public void dbUpdateReplacesBusDBAndTabsReloadWhenDrawerCloses() {
        MainActivity activity = startMainChecked();
        assertFalse(lines(activity).contains("99"));
        updateDB(activity);
        // The toast is only shown after the download succeeded and the new file replaced the old
        // one.
        TestSupport.idleUntil(() -> "DB 갱신 완료".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20261215", new FavoriteDB(0, activity).db_versionCheck());
        assertTrue(lines(activity).contains("99"));
    }

    // 두 주소 모두 실패: 옛 DB 그대로, 재시도 창; 재시도는 처음부터 다시, 첫 주소가 없으면 두 번째 주소로
    @Test
    public void dbUpdateFailureKeepsOldDBAndRetryFallsBackToSecondUrl() {
        MainActivity activity = startMainChecked();
        Configuration conf = Configuration.getInstance();
        String second = conf.GetValue("SECOND_DB_URL");
        // Both addresses point to missing files, so both downloads fail.
        conf.SetValue("LAST_DB_URL", "http://ysbus-server.example:8888/ysbus/db/none.sqlite");
        conf.SetValue("SECOND_DB_URL", "http://ysbus-server.example:8888/ysbus/db2/none.sqlite");
        updateDB(activity);
        TestSupport.idleUntil(() -> "다운로드를 재시작 하시겠습니까?".equals(message()));
        // The failed download leaves the old DB and its version untouched, still with five lines.
        assertEquals("20261201", new FavoriteDB(0, activity).db_versionCheck());
        assertEquals(5, new DBBusInfo(0, activity).select_busline_list("").size());

        // Only the second address is restored. The first still fails, so the retry succeeds
        // through the second.
        conf.SetValue("SECOND_DB_URL", second);
        // Retry starts over at the confirm dialog, which confirm() answers.
        click(AlertDialog.BUTTON_POSITIVE);
        confirm();
        TestSupport.idleUntil(() -> "DB 갱신 완료".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20261215", new FavoriteDB(0, activity).db_versionCheck());
        assertTrue(lines(activity).contains("99"));
    }
}
