/*
 * Checks that stop-picker rows follow the "font_size" preference. After MainActivity installs the
 * bus database, the test stores "small" and opens BusStopActivity with an empty keyword. It then
 * compares the first row's name and direction sizes with 18sp and 14sp.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusStopActivityFontTest {

    // 이슈 7 (1): 정류장 고르기 목록도 글자 크기 "small" 설정을 따른다
    @Test
    public void pickerListFollowsFontSizeSetting() {
        TestSupport.agreeTerms();
        Robolectric.setupActivity(MainActivity.class);   // 앱 시작 (버스 DB)
        // commit() writes synchronously before the picker is built, so its adapter reads "small"
        // from the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("font_size", "small").commit();
        // 길찾기 탭이 여는 대로 (입력칸의 글자를 검색어로)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStopActivity.class).putExtra("keyword", "");
        BusStopActivity activity = Robolectric.buildActivity(BusStopActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.busstop_list_view);
        // getTextSize returns pixels, so expected sizes are sp values multiplied by scaledDensity.
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;

        View row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.busstop_name);
        assertEquals("광무동", name.getText().toString());
        assertEquals(18 * sp, name.getTextSize(), 0.01);
        assertEquals(14 * sp, ((TextView) row.findViewById(R.id.busstop_direction)).getTextSize(), 0.01);
    }
}
