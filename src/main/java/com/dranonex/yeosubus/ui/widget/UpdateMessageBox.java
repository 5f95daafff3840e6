/*
 * Shows a dialog with a single-line text field holding the given text, with the cursor at its end.
 * Either button passes the caller's item and the field's current text to the listener, so the
 * caller decides what each label means. No cancel listener is set, so closing the dialog with back
 * calls neither method. Views are built with context, and the dialog itself with activity.
 */
package com.dranonex.yeosubus.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 글자를 고칠 수 있는 입력창이 있는 메시지 창 (즐겨찾기 이름 추가/수정)
 */
public class UpdateMessageBox {

    /**
     * Both methods receive the untouched item and the edited text. The text may be empty.
     */
    public interface iUpdateMessageBoxResult {
        void OnPostiveListener(Object item, String text);

        void OnNegativeListener(Object item, String text);
    }

    public static void show(Context context, Activity activity, String title, String text, final Object item,
                            String positiveLabel, String negativeLabel, final iUpdateMessageBoxResult listener) {
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setText(text);
        edit.setSelection(edit.length());   // 커서는 글자 끝에

        // 입력창 좌우 여백
        FrameLayout container = new FrameLayout(context);
        // Converts 20 dp to pixels. At density 2 this gives 40 px of side padding and 20 px of top
        // padding.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad / 2, pad, 0);
        container.addView(edit);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(container)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so it includes the user's edits.
                        listener.OnPostiveListener(item, edit.getText().toString());
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnNegativeListener(item, edit.getText().toString());
                    }
                })
                .show();
    }
}
