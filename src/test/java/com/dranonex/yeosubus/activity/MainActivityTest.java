package com.dranonex.yeosubus.activity;

import static com.dranonex.yeosubus.TestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTabsFilledFromTheBundledDB() {
        TestSupport.agreeTerms();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idleUntil(() -> activity.findViewById(R.id.busline_list_view) != null);

        List<String> shown = texts(activity.findViewById(R.id.drawer_layout));
        System.out.println(shown);
        assertTrue(shown.contains("즐겨찾기"));
        ListView lines = activity.findViewById(R.id.busline_list_view);
        assertTrue(lines.getAdapter().getCount() >= 5);
    }
}
