package com.dranonex.yeosubus.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.Configuration;
import com.dranonex.yeosubus.database.FavoriteDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bus DB over the file at path + name: execute(url1, url2) tries url1, then url2.
 * The file is fetched into a temporary file beside the target and moved over it only when the
 * whole download succeeded, so a failure leaves the old DB in place.
 */
public class DBFileDownload extends AsyncTask<String, Void, Boolean> {
    private final Context mContext;
    private final String mPath;
    private final String mName;
    private final DownloadResultListener mListener;

    public interface DownloadResultListener {
        void OnDBDownloadResult(boolean result);
    }

    public DBFileDownload(Context context, String path, String name, DownloadResultListener listener) {
        mContext = context;
        mPath = path;
        mName = name;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File target = new File(mPath, mName);
        File temp = new File(mPath, mName + ".download");

        for (String url : urls) {
            if (url == null || url.isEmpty()) {
                continue;
            }
            if (download(url, temp) && temp.renameTo(target)) {
                // 새 DB 버전 기록
                new FavoriteDB(Context.MODE_PRIVATE, mContext).update_dbVersion(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBVer));
                return true;
            }
        }

        temp.delete();
        return false;
    }

    // 200 응답의 본문을 file 에 저장, 그 밖은 실패
    private boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                AppUtil.copyStream(in, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(mContext, "DB 갱신 완료", Toast.LENGTH_SHORT).show();
        }
        mListener.OnDBDownloadResult(result);
    }
}
