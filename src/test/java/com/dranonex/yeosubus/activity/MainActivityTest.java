/*
 * Robolectric tests for MainActivity start-up: toolbar, four tabs, the bundled line and stop
 * lists, the first-run terms dialog, and exit by pressing back twice. agreeTerms is called where
 * the terms dialog must not appear. termsDialog() finds that dialog among all shown dialogs by its
 * title, because an update notice may be shown too.
 */
package com.dranonex.yeosubus.activity;

import static com.dranonex.yeosubus.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarTabsAndBundledLinesAndStops() {
        TestSupport.agreeTerms();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page 2 without smooth scrolling; its stop list exists only once the page is created,
        // hence the wait.
        pager.setCurrentItem(2, false);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.busstop_list_view) != null);

        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertEquals("여수버스", toolbar.getTitle().toString());
        List<String> tabs = texts(activity.findViewById(R.id.sliding_tabs));
        assertEquals(Arrays.asList("즐겨찾기", "노선", "정류장", "길찾기"), tabs);
        ListView lines = activity.findViewById(R.id.busline_list_view);
        // Five lines and eighteen stops come from the bundled database.
        assertEquals(5, lines.getAdapter().getCount());
        ListView stops = activity.findViewById(R.id.busstop_list_view);
        assertEquals(18, stops.getAdapter().getCount());
        // 이미 동의했으니 약관 창은 없음 / 위치 권한은 요청함
        assertNull(termsDialog());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void firstRunTermsAgreeStoresTermsAndCloseFinishes() {
        // No agreeTerms, so the terms dialog is shown.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Agreeing stores "terms" as true and leaves the activity running.
        termsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("terms", false));
        assertFalse(activity.isFinishing());

        // Clearing preferences makes the next start a first run again, where declining finishes
        // the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        termsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void secondBackPressWithinASecondFinishes() throws InterruptedException {
        TestSupport.agreeTerms();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        // 한 번 누른 뒤 1초가 지나면 다시 처음부터
        Thread.sleep(1100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press falls within a second of the previous one.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // 떠 있는 약관 창 (시작 때 업데이트 안내 창이 함께 뜰 수 있다)
    private static AlertDialog termsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count, and contentEquals compares the title CharSequence by
            // content.
            if (dialog.isShowing() && "개인정보 처리방침".contentEquals(shadowOf(dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
