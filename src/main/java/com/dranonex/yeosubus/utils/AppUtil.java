package com.dranonex.yeosubus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dranonex.yeosubus.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtil {

    /**
     * 개인정보 처리방침 창. On first run it cannot be cancelled and offers 동의 (agree) and 닫기 (close);
     * from the drawer it only has 닫기. Null listeners just dismiss.
     */
    public static void popupAgreeDialog(Activity activity, boolean first, DialogInterface.OnClickListener agree, DialogInterface.OnClickListener close) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("개인정보 처리방침");
        builder.setMessage(R.string.terms);
        if (first) {
            builder.setCancelable(false);
            builder.setPositiveButton("동의", agree);
        }
        builder.setNegativeButton("닫기", close);
        builder.show();
    }

    // 알람 안내용 토스트
    public static void showAlarmToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // 스트림 복사 (닫지 않음)
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
