/*
 * Robolectric tests for the navigation drawer on the main screen: the privacy dialog, the
 * favourites reset and the two font switches. setUp starts MainActivity through TestSupport and
 * stores two favourites with DBFavorite. It then opens the favourites tab so that every test
 * begins with two rows. The idle, click and drawer helpers drain the main looper, so work the app
 * posts has run before each assertion. The tests show that drawer actions which change the screen
 * only reach the favourites list and the fonts once the drawer closes.
 */
package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBFavorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;


@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    /**
     * Set once in setUp and shared by the helpers, so a test must not swap the activity without
     * refreshing these views.
     */
    private MainActivity mActivity;
    private DrawerLayout mDrawer;
    private ListView mFavorites;

    @Before
    public void setUp() throws InterruptedException {
        mActivity = TestSupport.startMainAfterCheck();
        for (int i = 0; i < 2; i++) {
            ListFavorite f = new ListFavorite();
            f.setType(i);
            f.setTitle("즐겨찾기" + i);
            f.setSubtitle(i == 0 ? "여서동주민센터" : "2");
            f.setId(i == 0 ? "3005" : "1001");
            new DBFavorite(0, mActivity).insert_favorite(f);
        }
        mDrawer = mActivity.findViewById(R.id.drawer_layout);
        mFavorites = mActivity.findViewById(R.id.fav_drag_list);
        // The list only has child views once the click's posted work has run and the list has laid
        // out, which is why the click goes through the idling helper.
        click(R.id.fav_total_button);
        assertEquals(2, mFavorites.getChildCount());
    }

    /**
     * Runs every task queued on the main looper, so handlers, dialogs and list refreshes posted by
     * a click have finished.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /** Opens or closes the drawer without animation; the app's drawer toggle gets the settled state. */
    private void drawer(boolean open) {
        if (open) mDrawer.openDrawer(GravityCompat.START, false);
        else mDrawer.closeDrawer(GravityCompat.START, false);
        idle();
        // Fails fast if the drawer did not reach the requested state, so later assertions never
        // run against a half-open drawer.
        assertEquals(open, mDrawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void privacyTermsDialogHasOnlyAClose() {
        drawer(true);
        click(R.id.personal_info_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("개인정보 처리방침", shadowOf(dialog).getTitle().toString());
        assertEquals(mActivity.getString(R.string.terms), shadowOf(dialog).getMessage().toString());
        // The positive button exists but is hidden, so "닫기" is the only way out of the dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals("닫기", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Closing the dialog must dismiss only the dialog and leave MainActivity running.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void favouritesResetEmptiesTheDBAndTheTabOnClose() {
        drawer(true);
        click(R.id.reset_favorite_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("즐겨찾기 리셋", shadowOf(dialog).getTitle().toString());
        // Cancelling with the negative button must leave both stored favourites in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, new DBFavorite(0, mActivity).select_favorite(0).size());

        click(R.id.reset_favorite_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("즐겨찾기 삭제 완료.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DBFavorite(0, mActivity).select_favorite(0).size());
        assertEquals(2, mFavorites.getCount());

        drawer(false);
        // Closing the drawer reloads the list from the now-empty database and shows the fav_empty
        // view.
        assertEquals(0, mFavorites.getCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fav_empty).getVisibility());
    }

    private TextView favTitle() {
        // Title view of the first favourites row, which depends on the list having laid out at
        // least one child.
        return mFavorites.getChildAt(0).findViewById(R.id.favorite_title);
    }

    private TextView lineNo() {
        // Line-number view of the first row in the lines tab, used to check that font changes also
        // reach another tab.
        return ((ListView) mActivity.findViewById(R.id.busline_list_view)).getChildAt(0).findViewById(R.id.busline_busNo);
    }

    private static String family(TextView view) {
        // ShadowTypeface records the description the typeface was created with, so the family name
        // is the asset path, for example fonts/daum.ttf.
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void fontSwitchesAreStoredAndAppliedWhenTheDrawerCloses() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        assertEquals(20f, favTitle().getTextSize(), 0.01f);
        assertEquals(20f, lineNo().getTextSize(), 0.01f);

        drawer(true);
        android.widget.Switch size = mActivity.findViewById(R.id.font_size_switch);
        android.widget.Switch type = mActivity.findViewById(R.id.font_type_switch);
        // The size switch starts checked and the type switch unchecked. Clicking each one flips it
        // to small and daum.
        assertTrue(size.isChecked());
        assertFalse(type.isChecked());
        size.performClick();
        type.performClick();
        // Clicking the switches writes nothing yet, because the preferences are stored only when
        // the drawer closes.
        assertFalse(prefs.contains("font_size"));
        drawer(false);
        assertEquals("small", prefs.getString("font_size", null));
        assertEquals("daum", prefs.getString("font", null));
        // The small setting gives 18 px text in both lists, against 20 px from the layouts.
        assertEquals(18f, favTitle().getTextSize(), 0.01f);
        assertEquals(18f, lineNo().getTextSize(), 0.01f);
        assertEquals("fonts/daum.ttf", family(favTitle()));
        ListView lines = mActivity.findViewById(R.id.busline_list_view);
        assertEquals("fonts/daum.ttf", family(lines.getChildAt(0).findViewById(R.id.busline_route)));

        // the switches show the stored choice; switching back restores the layout sizes and font
        drawer(true);
        assertFalse(size.isChecked());
        assertTrue(type.isChecked());
        size.performClick();
        type.performClick();
        drawer(false);
        assertEquals("big", prefs.getString("font_size", null));
        assertEquals("default", prefs.getString("font", null));
        assertEquals(20f, favTitle().getTextSize(), 0.01f);
        assertEquals(20f, lineNo().getTextSize(), 0.01f);
        // Switching back to default restores Typeface.DEFAULT itself rather than a loaded asset
        // font.
        assertEquals(Typeface.DEFAULT, favTitle().getTypeface());
    }
}
