/*
 * Robolectric tests for the favourite picker that the route-finding tab's start favourite button
 * opens. Setup seeds three favourites through DBFavorite, pages the main ViewPager to index 3 and
 * clicks the button. It then builds BusFavoriteActivity from the intent the main activity started
 * for result. Helpers read visible rows back as text, read titles straight from the database, and
 * drive a real touch long-press to reach the edit dialog. The tests check that only type-0
 * favourites are listed, that a tap returns that stop and finishes, and that rename and delete
 * reach both the database and the list.
 */
package com.dranonex.yeosubus.activity;

import static com.dranonex.yeosubus.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBFavorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusFavoriteActivityTest {
    /**
     * Picker under test, rebuilt by openPicker before each test.
     */
    private BusFavoriteActivity mPicker;
    private ListView mList;
    /**
     * Handle on the favourites database the picker reads, opened with the main activity as
     * context; used both to seed rows and to verify edits without going through the UI.
     */
    private DBFavorite mDB;

    /**
     * Seeds one favourite and fails the test at once if the insert reports failure, so list
     * assertions never run on a partial seed; type 0 rows appear in the picker, the type 1 row
     * ("2번") does not.
     */
    private void add(int type, String id, String title, String subtitle) {
        ListFavorite f = new ListFavorite();
        f.setType(type);
        f.setId(id);
        f.setTitle(title);
        f.setSubtitle(subtitle);
        assertTrue(mDB.insert_favorite(f));
    }

    // 앱을 켠 뒤 즐겨찾기를 넣고, 길찾기 탭의 출발지 즐겨찾기 버튼으로 선택 창을 띄움
    @Before
    public void openPicker() {
        TestSupport.agreeTerms();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        mDB = new DBFavorite(0, main);
        add(0, "3005", "집", "여서동주민센터");
        add(1, "1001", "2번", "2");
        add(0, "3009", "공원", "여문공원");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The start favourite button is looked up only once it exists, since the page for index 3
        // may be attached on a later looper pass.
        TestSupport.idleUntil(() -> main.findViewById(R.id.bustrans_start_favorite_button) != null);
        main.findViewById(R.id.bustrans_start_favorite_button).performClick();
        // The picker is built from the exact intent the click started for result, so it sees the
        // same extras as in the app.
        mPicker = Robolectric.buildActivity(BusFavoriteActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        mList = mPicker.findViewById(R.id.fav_drag_list);
    }

    /**
     * populateItems makes the ListView create its child views so texts can read them; each stop
     * favourite yields three strings, e.g. "정류장", "집", "여서동주민센터".
     */
    private List<String> rows() {
        shadowOf(mList).populateItems();
        return texts(mList);
    }

    /**
     * Reads titles in stored order, independent of the list UI; as the assertions show, the type-1
     * favourite "2번" is included here even though the picker hides it.
     */
    private List<String> titlesInDB() {
        List<String> out = new ArrayList<>();
        for (ListFavorite f : mDB.select_favorite(0)) out.add(f.getTitle());
        return out;
    }

    // 손가락으로 행을 길게 눌렀다 떼면 수정 창만 뜨고 선택 창은 닫히지 않음; 이름을 바꾸고 버튼을 누름
    private void longPress(int row, String newTitle, int button) {
        mList.requestLayout();  // rows()의 populateItems 대신 화면 크기로 다시 배치
        shadowOf(Looper.getMainLooper()).idle();
        // Row indices count laid-out children, so with two stop favourites row 1 is "공원".
        View child = mList.getChildAt(row);
        float y = (child.getTop() + child.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advances the looper past tap timeout plus long-press timeout, with a 100 ms margin, so
        // the ListView's pending long-press check fires before ACTION_UP; a shorter idle would
        // turn the gesture into a tap, which selects and finishes the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(mPicker.isFinishing());
        assertNull(shadowOf(mPicker).getResultIntent());
        // The dialog's view is a FrameLayout whose first child is the name field; passing null
        // leaves the field untouched, as the delete case does.
        if (newTitle != null) ((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(newTitle);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOnlyStopFavouritesAndReturnsTheClickedStop() {
        // Six strings are two stop favourites times three strings, in insertion order; the line
        // favourite is absent.
        assertEquals(Arrays.asList("정류장", "집", "여서동주민센터", "정류장", "공원", "여문공원"), rows());
        // Position 1 is the second row, "공원" (id 3009).
        mList.performItemClick(mList.getChildAt(1), 1, 1);
        assertTrue(mPicker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mPicker).getResultCode());
        ListBusStop stop = (ListBusStop) shadowOf(mPicker).getResultIntent().getSerializableExtra("stopItem");
        assertEquals("3009", stop.getStopId());
        assertEquals("여문공원", stop.getStopName());
        // Latitude and longitude were never set on the favourite, so the returned stop's
        // coordinates come from the picker's own stop data for id 3009.
        assertEquals(34.755, stop.getLat(), 1e-9);
        assertEquals(127.703, stop.getLon(), 1e-9);
    }

    @Test
    public void longPressEditsOrDeletesTheFavouriteInTheDB() {
        longPress(0, "우리집", DialogInterface.BUTTON_POSITIVE);
        // The rename keeps database order and leaves the line favourite alone.
        assertEquals(Arrays.asList("우리집", "2번", "공원"), titlesInDB());
        assertEquals(Arrays.asList("정류장", "우리집", "여서동주민센터", "정류장", "공원", "여문공원"), rows());

        // After the rename, row 1 is still "공원"; the negative button deletes it from the database
        // and the list.
        longPress(1, null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("우리집", "2번"), titlesInDB());
        assertEquals(Arrays.asList("정류장", "우리집", "여서동주민센터"), rows());
    }
}
