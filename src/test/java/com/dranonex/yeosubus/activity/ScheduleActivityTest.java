package com.dranonex.yeosubus.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    @BeforeClass
    public static void startServers() {
        StandInServers.startAll();
    }

    // 노선 화면이 넘기듯 title 만 주고 열어, 시간표 그림이 들어올 때까지 기다린다
    private static ImageView open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("title", title);
        ScheduleActivity a = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        // The action-bar title is the given title followed by " 번 운행 시간표".
        assertEquals(title + " 번 운행 시간표", a.getSupportActionBar().getTitle());
        ImageView image = a.findViewById(R.id.schedule_imageview);
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        return image;
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x,y pairs, so n pointers need 2n values. An odd trailing value is
        // ignored, and pointer ids run from 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Event and down time are 0 and x and y precision are 1; meta state, buttons, device, edge
        // flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void timetableImageThenPanAndPinch() {
        ImageView image = open("2");
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 대역 서버가 그린 2번 시간표 PNG
        assertEquals("500x592", bitmap.getWidth() + "x" + bitmap.getHeight());

        // 한 손가락으로 (30, 40) 옮긴다
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
        // A one-finger move from (100, 100) to (130, 140) only translates the matrix by (30, 40)
        // and leaves the scale at 1.
        assertEquals("[1.0, 0.0, 30.0][0.0, 1.0, 40.0][0.0, 0.0, 1.0]", image.getImageMatrix().toShortString());

        // 두 손가락 사이가 100 에서 200 으로: 가운데 (150, 100) 을 두고 두 배
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second pointer's index 1 is encoded in the action bits. The fingers start at (100,
        // 100) and (200, 100), 100 apart.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        // Moving to (50, 100) and (250, 100) doubles the distance, so the matrix scales by 2 about
        // the midpoint (150, 100) on top of the earlier pan. tx = 2·30 + 150·(1−2) = −90 and ty =
        // 2·40 + 100·(1−2) = −20.
        assertEquals("[2.0, 0.0, -90.0][0.0, 2.0, -20.0][0.0, 0.0, 1.0]", image.getImageMatrix().toShortString());
    }

    @Test
    public void unknownLineShowsNotFound() {
        ImageView image = open("3");
        assertEquals(R.drawable.not_found, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
