/*
 * Tests the lines tab on MainActivity. The list shows every line, typing filters it, and tapping a
 * row opens BusRouteActivity with that row's bus id. setUp agrees to the terms, starts the
 * activity and waits for the tab's list to be inflated. tap() builds the row view from the adapter
 * and clicks it, then reads the started intent. This lets the filter test show that taps follow
 * the filtered rows rather than the positions in the full list.
 */
package com.dranonex.yeosubus.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.activity.BusRouteActivity;
import com.dranonex.yeosubus.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusLineFragmentTest {
    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        TestSupport.agreeTerms();
        mActivity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idleUntil(() -> mActivity.findViewById(R.id.busline_list_view) != null);
        mList = mActivity.findViewById(R.id.busline_list_view);
    }

    // 각 행에 보이는 글자들
    private List<String> rows() {
        return TestSupport.rows(mList);
    }

    private String tap(int pos) {
        // The row comes from the adapter, not from the list's children, so the tap works even
        // before layout; position and id are both pos.
        mList.performItemClick(mList.getAdapter().getView(pos, null, mList), pos, pos);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("busId");
    }

    @Test
    public void linesTabListsEveryLineAndOpensItsRoute() {
        assertEquals(Arrays.asList("일반 2 여천역->여수종합버스터미널", "일반 27 쌍봉사거리->진남관",
                "일반 28 여수시청->오림동", "일반 29 여수종합버스터미널->여수교육청", "일반 52 이순신광장->이순신광장(순환)"),
                rows());
        assertEquals("1002", tap(1));
    }

    @Test
    public void typingFiltersTheLinesAndTapsFollowTheFilteredRows() {
        EditText edit = mActivity.findViewById(R.id.busline_edit_text);
        View empty = mActivity.findViewById(R.id.busline_empty);
        // "2" is part of every line name (2, 27, 28, 29, 52), so all five rows stay.
        edit.setText("2");
        assertEquals(5, rows().size());
        edit.setText("9");
        assertEquals(Arrays.asList("일반 29 여수종합버스터미널->여수교육청"), rows());
        assertEquals(View.GONE, empty.getVisibility());
        // 걸러진 첫 줄을 누르면 전체 목록의 첫 줄(2번)이 아니라 29번이 열린다
        assertEquals("1004", tap(0));
        edit.setText("99");
        // "99" matches no line, so the adapter is empty and the busline_empty view shows.
        assertEquals(0, mList.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
