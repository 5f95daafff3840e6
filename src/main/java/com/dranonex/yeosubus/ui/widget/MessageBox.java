/*
 * Shows an AlertDialog with one positive button and a 취소 button, and reports the choice to the
 * caller as a MessageBoxResult. The positive button's label and result are chosen before the
 * dialog is built. Both the 취소 button and cancelling the dialog report cancel. The listener is
 * called without a null check, so callers must pass one.
 */
package com.dranonex.yeosubus.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dranonex.yeosubus.StaticEnum;

/**
 * 확인/취소 또는 재시도/취소 버튼이 있는 간단한 메시지 창
 */
public class MessageBox {

    /**
     * Gets one result per choice the user makes in the dialog: ok or retry from the positive
     * button, cancel otherwise.
     */
    public interface iMessageBoxResult {
        void OnClickListener(StaticEnum.MessageBoxResult result);
    }

    public static void show(Context context, String title, String message,
                            StaticEnum.MessageBoxButtons buttons, final iMessageBoxResult listener) {
        String positive = "확인";
        StaticEnum.MessageBoxResult result = StaticEnum.MessageBoxResult.ok;
        // Any value other than RetryCancel, including null, keeps 확인 with ok.
        if (buttons == StaticEnum.MessageBoxButtons.RetryCancel) {
            positive = "재시도";
            result = StaticEnum.MessageBoxResult.retry;
        }
        // Copied into a final local so that the anonymous click listener can capture it.
        final StaticEnum.MessageBoxResult positiveResult = result;

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnClickListener(positiveResult);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.OnClickListener(StaticEnum.MessageBoxResult.cancel);
                    }
                })
                // 뒤로 가기로 닫으면 취소와 같다
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.OnClickListener(StaticEnum.MessageBoxResult.cancel);
                    }
                })
                .show();
    }
}
