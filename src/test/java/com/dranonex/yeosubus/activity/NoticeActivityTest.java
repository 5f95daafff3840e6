package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dranonex.yeosubus.Configuration;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @BeforeClass
    public static void servers() {
        StandInServers.startAll();
    }

    // Configuration 은 프로세스에 하나: 시작 점검이 채운 값을 남기지 않음
    @After
    public void clearConfiguration() throws Exception {
        TestSupport.clearConfiguration();
    }

    @Test
    public void noticeShowsTheServersNoticeAndBackArrowCloses() {
        MainActivity main = TestSupport.startMainWithLocation();
        // 시작 점검이 끝나면 마켓 이동 창이 뜬다
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        main.findViewById(R.id.notice_button).performClick();
        // Robolectric records the started intent without launching it, so the notice activity is
        // built from that captured intent.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("공지사항", notice.getSupportActionBar().getTitle());
        assertEquals("12월 15일부터 99번 급행(여천역-광무동)이 새로 다닙니다. 메뉴의 DB 업데이트를 눌러 주세요.",
                ((TextView) notice.findViewById(R.id.notice_text)).getText().toString());

        // The home menu item is the action-bar back arrow; selecting it must finish the activity.
        shadowOf(notice).clickMenuItem(android.R.id.home);
        assertTrue(notice.isFinishing());
    }
}
