/*
 * Starts the servers and MainActivity, waits until the start-up check has stored LAST_APP_VER, and
 * then answers every AlertDialog that is still showing. It then walks the ViewPager page by page,
 * printing the visible texts of the decor view and drawing that view into a bitmap. The qualifiers
 * fix the screen size, and native graphics mode makes the drawing produce real pixels. The servers
 * are stopped in finally, even when a step fails.
 */
package com.dranonex.yeosubus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubs.server.StandInServers;

/**
 * The README's start command: starts the stand-in servers and MainActivity under Robolectric, answers the start-up
 * dialogs as a user would, prints the texts on the screen, tab by tab, and writes a picture of each to target/main-screen-N.png.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers.startAll();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            TestSupport.idleUntil(() -> Configuration.getInstance().GetValue("LAST_APP_VER") != null);
            // Idling once more lets dialogs posted after the value was stored appear before they
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            // 약관에는 동의, 업데이트 안내는 취소
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // getShownDialogs also returns dialogs that were already dismissed, so only the
                // ones still showing are answered.
                if (dialog.isShowing() && dialog instanceof AlertDialog) {
                    boolean terms = "개인정보 처리방침".contentEquals(shadowOf(dialog).getTitle());
                    answer((AlertDialog) dialog, terms ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                }
            }

            // 탭마다 화면의 글자를 출력하고 그림으로 남긴다
            ViewPager pager = activity.findViewById(R.id.viewpager);
            View root = activity.getWindow().getDecorView();
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                // false switches pages without smooth scrolling. The idle that follows then lays
                // out the new page.
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== 화면의 글자: " + pager.getAdapter().getPageTitle(page) + " 탭 ==");
                print(root);
                // The bitmap takes the decor view's size, which the configured qualifiers fix.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                String file = "target/main-screen-" + page + ".png";
                // The path is relative to the working directory, so the target directory must
                // exist.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(" + file + ")");
            }
        } finally {
            StandInServers.stopAll();
        }
    }

    // 화면 안에 보이는 글자만
    private static void print(View view) {
        // Views that are hidden or lie outside the screen, such as other pager pages, are skipped
        // together with their children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    // 떠 있는 대화상자를 출력하고 버튼을 누른다
    private static void answer(AlertDialog dialog, int button) {
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("== 대화상자 ==\n" + shadowOf(dialog).getTitle() + "\n" + message.getText()
                + "\n[" + dialog.getButton(button).getText() + "]");
        // Idling after the click runs the dialog's handlers, which may open the next dialog.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
