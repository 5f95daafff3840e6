/*
 * Tests that the app info screen, opened from the drawer, compares the installed app and DB
 * versions with the latest ones held in Configuration. The first screen is opened after the
 * start-up check has filled those values. The test then overwrites two values and opens the screen
 * again to see the plain texts.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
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
public class AppInfoActivityTest {

    @BeforeClass
    public static void servers() {
        // The version server must be running so that the start-up check fills the latest versions.
        StandInServers.startAll();
    }

    private static String text(AppInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    // 서랍의 앱 정보 버튼이 여는 화면
    private static AppInfoActivity openAppInfo(MainActivity main) {
        main.findViewById(R.id.application_info_button).performClick();
        // Builds the screen from the intent that the button started. setup runs its lifecycle, so
        // it reads Configuration at this point.
        return Robolectric.buildActivity(AppInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // Configuration 은 프로세스에 하나: 시작 점검이 채운 값을 남기지 않음
    @After
    public void clearConfiguration() throws Exception {
        // Clearing after the test keeps these values, and the two set by the test, out of later
        // tests.
        TestSupport.clearConfiguration();
    }

    @Test
    public void appInfoComparesVersionsWithTheLatestOnes() {
        MainActivity main = TestSupport.startMainWithLocation();
        // 시작 점검이 끝나면 마켓 이동 창이 뜬다
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AppInfoActivity info = openAppInfo(main);
        // Html.fromHtml 이 앞 공백을 없애므로 "1.0.0(업데이트가 필요합니다)"
        assertEquals("1.0.0(업데이트가 필요합니다)", text(info, R.id.cnf_version));
        // The installed DB is older than the latest one, so the text is marked as needing an
        // update.
        assertEquals("현재 DB : 20261201 (업데이트 필요)", text(info, R.id.cnf_db_now));
        assertEquals("최신 DB : 20261215", text(info, R.id.cnf_db_last));

        // 앱이 더 새롭고 DB 가 최신과 같으면 평범하게
        Configuration.getInstance().SetValue("LAST_APP_VER", "0.9.9");
        Configuration.getInstance().SetValue("LAST_DB_VER", "20261201");
        // A new screen is needed because the texts are only computed when the screen is created.
        info = openAppInfo(main);
        assertEquals("Version : 1.0.0", text(info, R.id.cnf_version));
        assertEquals("현재 DB : 20261201", text(info, R.id.cnf_db_now));
    }
}
