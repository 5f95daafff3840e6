/*
 * Tests the bus arrival alarm from the long press to its end. longPress opens BusStopTimeActivity
 * for a stop, waits until its pull-to-refresh list has rows, and long-presses the rows of one bus.
 * startAlarm takes the service intent that press started, creates and starts AlarmService by hand,
 * registers its binder for bindService, and builds the AlarmActivity the press also started. shown
 * reads that screen and notification reads notification id 1. @After destroys the service so no
 * alarm carries over to the next test.
 */
package com.dranonex.yeosubus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.activity.AlarmActivity;
import com.dranonex.yeosubus.activity.BusStopTimeActivity;
import com.dranonex.yeosubus.activity.MainActivity;
import com.dranonex.yeosubus.beans.ListNowBusTime;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private BusStopTimeActivity mStop;
    private ServiceController<AlarmService> mService;
    private AlarmActivity mAlarm;

    @BeforeClass
    public static void servers() {
        // Started once for the class; the stop list and the alarm service reach them through the
        // app's own requests.
        StandInServers.startAll();
    }

    @After
    public void stopService() {
        // mService stays null when startAlarm failed before the service was built.
        if (mService != null) mService.destroy();
    }

    // 앱을 시작해 (버스 DB) 도착 화면을 열고 busName 행을 길게 누른다
    private void longPress(String stopId, String busName) {
        // MainActivity is run, after agreeing to the terms, only while ysbus.sqlite is missing;
        // later calls in the same test skip it.
        if (!mApp.getDatabasePath("ysbus.sqlite").exists()) {
            TestSupport.agreeTerms();
            Robolectric.setupActivity(MainActivity.class);
        }
        mStop = Robolectric.buildActivity(BusStopTimeActivity.class, new Intent(mApp, BusStopTimeActivity.class)
                .putExtra("stopId", stopId).putExtra("title", "")).setup().get();
        while (shadowOf(mStop).getNextStartedActivity() != null) ;   // 앞 화면들이 연 것
        PullToRefreshListView list = mStop.findViewById(R.id.busstoptime_list_view);
        // The rows arrive asynchronously, so this waits until refreshing has ended and at least
        // one row exists.
        TestSupport.idleUntil(() -> !list.isRefreshing() && list.getRefreshableView().getChildCount() > 0);
        ListView lv = list.getRefreshableView();
        // Only rows that have views are searched, and every row with a matching bus name is
        // long-pressed.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (((ListNowBusTime) lv.getItemAtPosition(i)).getBusName().equals(busName)) {
                lv.getChildAt(i).performLongClick();
            }
        }
    }

    // 시작된 서비스를 만들어 묶고 (BUILD.md), 열린 알람 화면을 띄운다
    private void startAlarm(String stopId, String busName) {
        longPress(stopId, busName);
        // getNextStartedService consumes the intent the long press started, and the assert
        // requires it to be AlarmService.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to the service built from that same
        // intent.
        mService = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        // Registering the service's own binder for its component makes bindService calls, such as
        // one from AlarmActivity, connect to this instance.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, AlarmService.class),
                mService.get().onBind(started));
        Intent screen = shadowOf(mStop).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        mAlarm = Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
    }

    private String shown(int id) {
        TextView v = mAlarm.findViewById(id);
        // Returns null for a view that is not visible, so asserts can tell a hidden field from an
        // empty one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most one notification may exist, and id 1 is the one returned.
        assertTrue(shadowOf(nm).getAllNotifications().size() <= 1);
        return shadowOf(nm).getNotification(1);
    }

    // 첫 조회의 알림과 화면 (묶일 때 보이는 값은 알림보다 먼저일 수 있다)
    private void waitFirstPoll(String remain) {
        // Waits for both the notification and the matching remaining time, because the value shown
        // when the screen binds can come before the first notification.
        TestSupport.idleUntil(() -> notification() != null && remain.equals(shown(R.id.alarm_remaintime)));
        TestSupport.idleUntil(() -> true);
    }

    private static String text(Notification n) {
        // Appending "" turns a missing text into "null" rather than throwing.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT) + "";
    }

    @Test
    public void soonBusRingsAndSecondAlarmIsRefused() {
        // 여서동주민센터의 27번: 잠시후도착 (한 정류장 전 부영3차아파트)
        startAlarm("3005", "27");
        waitFirstPoll("1분 후 도착예정");
        assertEquals("여서동주민센터", shown(R.id.alarm_stopname));
        assertEquals("27", shown(R.id.alarm_busname));
        // The predicted arrival is shown as a HH:MM:SS clock time followed by "쯤 도착".
        assertTrue(shown(R.id.alarm_prediction_time).matches("\\d\\d:\\d\\d:\\d\\d쯤 도착"));
        assertEquals("부영3차아파트", shown(R.id.alarm_currentstop));

        // 2분 안이면 소리·진동·불빛과 토스트
        Notification n = notification();
        assertEquals("27", n.extras.getCharSequence(Notification.EXTRA_TITLE) + "");
        assertEquals("버스가 곧 도착합니다\n1 이내 도착 예정 부영3차아파트", text(n));
        // DEFAULT_ALL means sound, vibration and light; the 10-minute bus in the next test expects
        // 0.
        assertEquals(Notification.DEFAULT_ALL, n.defaults);
        // 누르면 알람 화면
        assertEquals(AlarmActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(text(n), ShadowToast.getTextOfLatestToast());

        // 알람 서비스가 돌고 있으면 (OS 의 목록) 새 알람은 거절
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, AlarmService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(mApp).clearStartedServices();
        longPress("3005", "2");
        assertEquals("이미 알람이 등록된 상태입니다", ShadowToast.getTextOfLatestToast());
        // The refusal starts neither a service nor an alarm screen.
        assertNull(shadowOf(mApp).getNextStartedService());
        assertNull(shadowOf(mStop).getNextStartedActivity());
    }

    @Test
    public void farBusThenGoneShowsArrivedMessageAndEndStopsService() {
        // 여서동주민센터의 2번: 목록의 첫 차 10분
        startAlarm("3005", "2");
        waitFirstPoll("10분 후 도착예정");
        assertEquals("10 이내 도착 예정 여천역", text(notification()));
        assertEquals(0, notification().defaults);

        // 버스가 목록에서 사라지면 도착/지나감 (알람이 있었을 때만)
        StandInServers.stopCityHttps();
        try {
            mAlarm.findViewById(R.id.alarm_refresh).performClick();
            TestSupport.idleUntil(() -> "버스가 도착하였거나 이미 지나갔습니다".equals(shown(R.id.alarm_remaintime)));
            assertNull(shown(R.id.alarm_currentstop));
            assertEquals("버스가 도착하였거나 이미 지나갔습니다", text(notification()));
            assertEquals(Notification.DEFAULT_ALL, notification().defaults);
            // After the arrived message, a second refresh with the bus still missing shows
            // "도착정보없음" instead of repeating it.
            mAlarm.findViewById(R.id.alarm_refresh).performClick();
            TestSupport.idleUntil(() -> "도착정보없음".equals(shown(R.id.alarm_remaintime)));
        } finally {
            StandInServers.startCityHttps();
        }

        // 닫기는 화면만, 알람 종료는 서비스도 멈춘다
        mAlarm.findViewById(R.id.alarm_close).performClick();
        // Close only finishes the screen, so no service stop is recorded.
        assertTrue(mAlarm.isFinishing());
        assertNull(shadowOf(mApp).getNextStoppedService());
        // A new screen is built from a bare intent; its end button finishes it and stops
        // AlarmService.
        mAlarm = Robolectric.buildActivity(AlarmActivity.class, new Intent(mApp, AlarmActivity.class)).setup().get();
        mAlarm.findViewById(R.id.alarm_end).performClick();
        assertTrue(mAlarm.isFinishing());
        assertEquals(AlarmService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }
}
