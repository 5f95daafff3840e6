package com.dranonex.yeosubus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dranonex.yeosubus.database.FavoriteDB;
import com.dranonex.yeosubus.ui.widget.MessageBox;
import com.dranonex.yeosubus.utils.AppUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Start-up check: installs the bundled bus DB when it is missing, prepares the user DB, then reads
 * the version JSON off the main thread and offers the market page when the app is older.
 */
public class AppManager {
    private final Context mContext;
    private final Activity mActivity;
    private final String mDbPath;
    private final String mDbName;
    private final String mMarketUrl;
    private final String mVersionUrl;

    private VersionEventListener mListener;
    // 이번 실행에서 버스 DB 를 (다시) 설치했는지
    private boolean mDBInstalled = false;

    public interface VersionEventListener {
        void onVersionCheck(boolean version_incompatible);
    }

    public AppManager(Context context, Activity activity, String dbPath, String dbName, String marketUrl, String versionUrl) {
        mContext = context;
        mActivity = activity;
        mDbPath = dbPath;
        mDbName = dbName;
        mMarketUrl = marketUrl;
        mVersionUrl = versionUrl;
    }

    public void setOnVersionEventListener(VersionEventListener listener) {
        mListener = listener;
    }

    /**
     * The DB work is done before this returns, since the tabs query both DBs right after. The
     * version check runs on a thread; its result and the listener call come back on the main
     * thread.
     */
    public void CheckApplication() {
        mDBInstalled = installBusDB();
        initUserDB();

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                readVersionInfo();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkAppVersion();
                        if (mListener != null) {
                            mListener.onVersionCheck(mDBInstalled);
                        }
                    }
                });
            }
        }).start();
    }

    // 버스 DB 가 없으면 assets 의 DB 를 복사
    private boolean installBusDB() {
        File dbFile = new File(mDbPath, mDbName);
        if (dbFile.exists()) {
            return false;
        }

        dbFile.getParentFile().mkdirs();
        try (InputStream in = mContext.getAssets().open(mDbName);
             OutputStream out = new FileOutputStream(dbFile)) {
            AppUtil.copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // 반쯤 복사된 파일은 남기지 않음
            dbFile.delete();
            return false;
        }
    }

    // 사용자 DB 테이블 생성, 버스 DB 를 설치했으면 그 버전을 기록
    private void initUserDB() {
        FavoriteDB favoriteDB = new FavoriteDB(Context.MODE_PRIVATE, mContext);
        String version = mContext.getString(R.string.db_version);
        long infoRows;

        SQLiteDatabase db = favoriteDB.getConnection();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS FAVORITE (type INTEGER, title TEXT, subtitle TEXT, id TEXT, seq INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS INFO (dbVersion TEXT)");
            infoRows = DatabaseUtils.queryNumEntries(db, "INFO");
            if (mDBInstalled && infoRows == 0) {
                db.execSQL("INSERT INTO INFO (dbVersion) VALUES (?)", new Object[] { version });
            }
        } finally {
            db.close();
        }

        if (mDBInstalled && infoRows > 0) {
            favoriteDB.update_dbVersion(version);
        }
    }

    // 버전 JSON 의 모든 필드를 Configuration 에 저장 (실패하면 아무것도 저장하지 않음)
    private void readVersionInfo() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mVersionUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                AppUtil.copyStream(in, body);
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null 은 설정하지 않은 값으로 둠
                if (!json.isNull(key)) {
                    Configuration.getInstance().SetValue(key, json.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // 설치된 버전이 최신보다 낮으면 마켓 이동을 물어봄 (AppInfoActivity 와 같은 비교)
    private void checkAppVersion() {
        String lastVer = Configuration.getInstance().GetValue(AppString.JsonFieldLastAppVer);
        if (lastVer == null || mActivity.isFinishing()) {
            return;
        }

        try {
            String appVer = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (Integer.parseInt(appVer.replace(".", "")) >= Integer.parseInt(lastVer.replace(".", ""))) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        MessageBox.show(mActivity, "업데이트", "새 버전이 있습니다. 마켓으로 이동하시겠습니까?", StaticEnum.MessageBoxButtons.OKCancel, new MessageBox.iMessageBoxResult() {
            @Override
            public void OnClickListener(StaticEnum.MessageBoxResult result) {
                if (result == StaticEnum.MessageBoxResult.ok) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketUrl)));
                }
            }
        });
    }
}
