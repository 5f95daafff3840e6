/*
 * Exercises the favourites tab's drag-sort list against what DBFavorite stores. setUp starts
 * MainActivity, inserts three favourites, two of type 1 and one of type 0, and taps the all button
 * so the list shows them. shown reads titles from the adapter, stored reads them from the
 * database, and texts reads every visible text, so each test can tell a change made only on screen
 * from one that was saved. Every button press goes through click, which idles the main looper so
 * the work the press posted has run before the asserts.
 */
package com.dranonex.yeosubus.fragment;

import static com.dranonex.yeosubus.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.activity.BusRouteActivity;
import com.dranonex.yeosubus.activity.BusStopTimeActivity;
import com.dranonex.yeosubus.activity.MainActivity;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBFavorite;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {
    private MainActivity mActivity;
    private DragSortListView mList;

    private static void idle() {
        // Runs the main-looper tasks that are due now; tasks posted for later stay queued, which
        // is why the drag helper moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(MainActivity activity, int type, String title, String subtitle, String id) {
        ListFavorite f = new ListFavorite();
        f.setType(type);
        f.setTitle(title);
        f.setSubtitle(subtitle);
        f.setId(id);
        // The assert stops the test at once if a row was not inserted, so later asserts never run
        // on missing data.
        assertTrue(new DBFavorite(0, activity).insert_favorite(f));
    }

    @Before
    public void setUp() throws InterruptedException {
        mActivity = TestSupport.startMainAfterCheck();
        // Type 1 rows open a route and type 0 rows open stop arrivals; the subtitle "-1,29" yields
        // direction -1, while "2" without a comma yields direction 1, as the tap test shows.
        add(mActivity, 1, "출근 2번", "2", "1001");
        add(mActivity, 0, "집 앞", "여서동주민센터", "3005");
        add(mActivity, 1, "29번", "-1,29", "1004");
        mList = mActivity.findViewById(R.id.fav_drag_list);
        // Tapping the all button shows every favourite, including the three just inserted.
        click(R.id.fav_total_button);
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < mList.getCount(); i++) out.add(((ListFavorite) mList.getItemAtPosition(i)).getTitle());
        return out;
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // Reads the saved order with select_favorite(0); the drag test compares it with shown to
        // tell a saved reorder from one only on screen.
        for (ListFavorite f : new DBFavorite(0, mActivity).select_favorite(0)) out.add(f.getTitle());
        return out;
    }

    private int row(String title) {
        return shown().indexOf(title);
    }

    private int icon(int position) {
        // Returns the resource the row's icon was created from, so a test can tell the drag handle
        // (R.drawable.drag) from the normal arrow (R.drawable.list_arrow).
        ImageView img = mList.getChildAt(position).findViewById(R.id.favorite_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private AlertDialog longPress(String title) {
        int p = row(title);
        // Calls the long-click listener directly with the row's position and id, then returns the
        // newest AlertDialog.
        mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getChildAt(p), p, mList.getItemIdAtPosition(p));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void filtersListAllLinesOrStopsWithTheSubtitleRule() {
        assertEquals(3, mList.getChildCount());
        List<String> all = texts(mList);
        // "-1,29" shows the part after the comma, "여서동주민센터" shows whole
        assertTrue(all.containsAll(Arrays.asList("29번", "29", "집 앞", "여서동주민센터", "출근 2번", "2", "일반", "정류장")));
        assertFalse(all.contains("-1,29"));

        click(R.id.fav_line_button);
        // Sorted first because the test does not fix the order of the two line rows.
        assertEquals(Arrays.asList("29번", "출근 2번"), sorted(shown()));
        click(R.id.fav_stop_button);
        assertEquals(Arrays.asList("집 앞"), shown());
        // A stop row shows its type label, its title and its whole subtitle, in that order.
        assertEquals(Arrays.asList("정류장", "집 앞", "여서동주민센터"), texts(mList));
        click(R.id.fav_total_button);
        assertEquals(3, shown().size());
    }

    private static List<String> sorted(List<String> l) {
        // Sorts in place in natural order and returns the same list; a list from Arrays.asList
        // works because sort only sets elements.
        l.sort(null);
        return l;
    }

    @Test
    public void tapOpensTheRouteWithItsDirectionOrTheStopArrivals() {
        String[] titles = {"29번", "출근 2번", "집 앞"};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            int p = row(titles[i]);
            mList.performItemClick(mList.getChildAt(p), p, mList.getItemIdAtPosition(p));
            // Each tap's intent is taken right after the tap, so the array keeps tap order.
            started[i] = shadowOf(mActivity).getNextStartedActivity();
        }
        assertEquals(BusRouteActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1004", started[0].getStringExtra("busId"));
        // getIntExtra falls back to 0, so -1 and 1 prove that a direction extra was actually put.
        assertEquals(-1, started[0].getIntExtra("direction", 0));
        assertEquals("1001", started[1].getStringExtra("busId"));
        assertEquals(1, started[1].getIntExtra("direction", 0));
        assertEquals(BusStopTimeActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals("3005", started[2].getStringExtra("stopId"));
        assertEquals("집 앞", started[2].getStringExtra("title"));
    }

    @Test
    public void longPressEditsTheTitleOrDeletesTheFavourite() {
        AlertDialog dialog = longPress("집 앞");
        assertEquals("즐겨찾기 수정", shadowOf(dialog).getTitle().toString());
        // The dialog's view is read as a ViewGroup whose first child is the title editor, filled
        // with the current title.
        EditText edit = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("집 앞", edit.getText().toString());
        edit.setText("우리집");
        // The positive button saves the edited title; the negative button, used below, deletes the
        // favourite.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("즐겨찾기 수정 완료", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().contains("우리집"));
        assertFalse(stored().contains("집 앞"));
        assertTrue(texts(mList).contains("우리집"));

        dialog = longPress("출근 2번");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("즐겨찾기 삭제완료", ShadowToast.getTextOfLatestToast());
        // Exactly two titles remain, so the rename replaced the old row instead of adding one.
        assertEquals(sorted(Arrays.asList("29번", "우리집")), sorted(stored()));
        assertEquals(2, mList.getChildCount());
        assertFalse(texts(mList).contains("출근 2번"));
    }

    /** Drags the first row's handle a row down: touch events in screen coordinates, the clock stepped by hand. */
    private void dragFirstRowDown() {
        // The drag starts on the row's icon, the same view that becomes the drag handle in reorder
        // mode.
        View handle = mList.getChildAt(0).findViewById(R.id.favorite_img);
        int[] list = new int[2];
        int[] at = new int[2];
        // Events are built at screen coordinates and then shifted by the list's screen origin,
        // which gives list-relative coordinates.
        mList.getLocationOnScreen(list);
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        // Ten steps of a tenth of 1.1 row heights: with a 100 px row each step is 11 px, so the
        // finger ends 110 px down, past the next row's top.
        float step = mList.getChildAt(0).getHeight() * 1.1f / 10;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            // Step 0 is DOWN, steps 1 to 10 are MOVE, and step 11 is UP at the same y as step 10
            // because of Math.min.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + Math.min(i, 10) * step, 0);
            e.offsetLocation(-list[0], -list[1]);
            mList.dispatchTouchEvent(e);
            // the list's animations re-post themselves at once, so the clock is moved before idling
            ShadowSystemClock.advanceBy(Duration.ofMillis(i == 11 ? 1000 : 16));
            idle();
        }
    }

    @Test
    public void dragReorderIsSavedOnTheSecondOrderClick() {
        List<String> before = shown();
        List<String> moved = new ArrayList<>(before);
        // The expected order after one drag: the first title moves to second place.
        moved.add(1, moved.remove(0));

        dragFirstRowDown();     // no dragging outside reorder mode
        assertEquals(before, shown());
        click(R.id.fav_order_button);
        assertEquals(R.drawable.drag, icon(0));
        dragFirstRowDown();
        assertEquals(moved, shown());
        // In reorder mode the drag changes only the list; the database keeps the old order until
        // the order button is pressed again.
        assertEquals(before, stored());

        // leaving the tab and coming back ends reorder mode without saving
        ViewPager pager = mActivity.findViewById(R.id.viewpager);
        // Changing page without smooth scrolling and coming back, then idling, lets the tab reload
        // before the asserts.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(before, shown());
        assertEquals(R.drawable.list_arrow, icon(0));

        click(R.id.fav_order_button);
        dragFirstRowDown();
        click(R.id.fav_order_button);
        assertEquals("즐겨찾기 순서변경 완료", ShadowToast.getTextOfLatestToast());
        assertEquals(moved, stored());
        assertEquals(moved, shown());
        // After saving, the rows show the arrow again, checked here on row 2.
        assertEquals(R.drawable.list_arrow, icon(2));
        // a new favourite goes after the saved ones
        add(mActivity, 1, "52번", "52", "1005");
        // Index 3 is the fourth stored title, so the new favourite comes after the three saved
        // ones.
        assertEquals("52번", stored().get(3));

        // fewer than two rows: no reorder mode
        click(R.id.fav_stop_button);
        // With only one stop row shown, the order button shows a toast and the icon stays the
        // arrow.
        click(R.id.fav_order_button);
        assertEquals("순서를 변경할 즐겨찾기 목록이 없습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.list_arrow, icon(0));
    }
}
