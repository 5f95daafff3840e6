/*
 * Runs the app's main screen: a toolbar with a navigation drawer holding two font switches and
 * maintenance buttons, and a tabs fragment in the content area. The font choice lives in
 * mFontSize/mFontType and in the default shared preferences. Opening the drawer copies that choice
 * into the switches, and closing it writes back any change and resets the fragment. A database
 * download or a favorite reset only sets mFragmentModified, and the next drawer close refreshes
 * the fragment instead. On create it also shows the terms dialog until accepted, starts an
 * AppManager version check and requests location permissions unless both are granted.
 */
package com.dranonex.yeosubus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranonex.yeosubus.AppManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.Configuration;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.StaticEnum;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.fragment.SlidingTabsColorsFragment;
import com.dranonex.yeosubus.ui.widget.MessageBox;
import com.dranonex.yeosubus.ui.widget.Switch;
import com.dranonex.yeosubus.utils.AppUtil;
import com.dranonex.yeosubus.utils.DBFileDownload;

import java.util.Objects;

public class MainActivity extends BaseActivity {

    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Switch mFontSizeSwitch;
    private Switch mFontTypeSwitch;
    /**
     * Last applied font size; the drawer logic treats only "big" as large and any other stored
     * value as small.
     */
    private String mFontSize;
    /**
     * Last applied font; only "default" counts as the plain font, and a checked switch stores
     * "daum".
     */
    private String mFontType;

    private BackPressCloseHandler mBackPressCloseHandler;

    private SlidingTabsColorsFragment mFragment;

    /**
     * Set by a successful database download or favorite deletion, and cleared by the next drawer
     * close, which refreshes the fragment.
     */
    private boolean mFragmentModified = false;

    @Override
    public void onBackPressed()
    {
        // Back presses go through the nested handler, so a single press never finishes the
        // activity.
        mBackPressCloseHandler.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFontSizeSwitch = (Switch) findViewById(R.id.font_size_switch);
        mFontTypeSwitch = (Switch) findViewById(R.id.font_type_switch);
        // Read before the drawer toggle is built so the first onDrawerOpened can mirror the stored
        // settings into the switches.
        mFontSize = getConfigFontSize();
        mFontType = getConfigFont();

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                boolean config_resetFlag = false;

                // A pending data change wins: the fragment refreshes and the font switches are not
                // read on this close, so a toggle made in the same drawer session is overwritten
                // by the next onDrawerOpened.
                if(mFragmentModified) {
                    if(mFragment != null) {
                        mFragment.refresh();
                    }
                    mFragmentModified = false;
                    config_resetFlag = true;
                }

                if(!config_resetFlag) {
                    // True only when the stored size and the switch disagree, e.g. mFontSize "big"
                    // with the switch unchecked gives true and stores "small"; "big" with it
                    // checked gives false and nothing is written.
                    if (mFontSize.equals("big") && !mFontSizeSwitch.isChecked() || !mFontSize.equals("big") && mFontSizeSwitch.isChecked()) {
                        if (mFontSizeSwitch.isChecked())
                            mFontSize = "big";
                        else
                            mFontSize = "small";

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("font_size", mFontSize);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so later reads in this process already see the new
                        // value.
                        editor.apply();

                        config_resetFlag = true;
                    }

                    // Mirror rule for the font: a checked switch means non-default, e.g. "default"
                    // plus checked stores "daum", and "daum" plus unchecked stores "default".
                    if (mFontType.equals("default") && mFontTypeSwitch.isChecked() || ! mFontType.equals("default") && ! mFontTypeSwitch.isChecked()) {
                        if (mFontTypeSwitch.isChecked())
                            mFontType = "daum";
                        else
                            mFontType = "default";

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("font", mFontType);
                        editor.apply();

                        config_resetFlag = true;
                    }

                    // Runs one reset when either font preference changed, even if both did, and
                    // none when neither did.
                    if (config_resetFlag) {
                        if(mFragment != null) {
                            mFragment.reset();
                        }
                    }
                }
                // Lets the action bar rebuild its menu for the new drawer state.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Syncs the switches from the fields rather than from preferences, which hold the
                // same values after any close that wrote them.
                mFontSizeSwitch.setChecked(mFontSize.equals("big"));
                mFontTypeSwitch.setChecked(!mFontType.equals("default"));
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mBackPressCloseHandler = new BackPressCloseHandler(this);

        // The drawer and dialog callbacks read mContext only after onCreate returns, so it is set
        // by the time they use it.
        mContext = this;
        InitButton();

        // 동의 확인
        if(! preferences.getBoolean("terms", false)) {
            // The first listener stores terms=true so the dialog is not shown again; the second
            // finishes the activity, which leaves the terms unaccepted for the next launch.
            AppUtil.popupAgreeDialog(this, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("terms", true);
                    editor.apply();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 닫을 경우 앱 종료
                    finish();
                }
            });
        }

        // Only a fresh start builds and attaches a new tabs fragment; after recreation the
        // fragment manager restores the old one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            mFragment = new SlidingTabsColorsFragment();

            fragmentTransaction.replace(R.id.content_fragment, mFragment);
            fragmentTransaction.commit();
        } else {
            // The tabs fragment comes back with the saved state; later calls go to that one.
            mFragment = (SlidingTabsColorsFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }

        // The database directory is passed with a trailing slash and the same file name that
        // DBUpdate downloads into.
        AppManager appManager = new AppManager(this, this, getDatabasePath("ysbus.sqlite").getParent() + "/", "ysbus.sqlite",
                "https://play.google.com/store/apps/details?id=com.dranonex.yeosubus",
                "http://ysbus-server.example:8888/ysbus/version");

        appManager.setOnVersionEventListener(new AppManager.VersionEventListener() {
            @Override
            public void onVersionCheck(boolean version_incompatible) {
                // An incompatible version triggers an immediate refresh of the tabs fragment; with
                // no fragment the event is ignored.
                if(version_incompatible && mFragment != null) {
                    mFragment.refresh();
                }
            }
        });
        appManager.CheckApplication();

        // Returns early when both location permissions are granted; otherwise both are requested
        // together with request code 0.
        if ((ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * All five drawer buttons share one listener that dispatches on the view id.
     */
    private void InitButton() {
        findViewById(R.id.application_info_button).setOnClickListener(mButtonClickListener);
        findViewById(R.id.notice_button).setOnClickListener(mButtonClickListener);
        findViewById(R.id.personal_info_button).setOnClickListener(mButtonClickListener);
        findViewById(R.id.refresh_db_btn).setOnClickListener(mButtonClickListener);
        findViewById(R.id.reset_favorite_btn).setOnClickListener(mButtonClickListener);
    }

    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.application_info_button:
                    Intent intent = new Intent(MainActivity.this, AppInfoActivity.class);
                    // CLEAR_TOP makes an already running AppInfoActivity in this task come forward
                    // with the activities above it removed, instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    break;

                case R.id.personal_info_button:
                    // Shows the terms dialog again with no listeners, so closing it neither stores
                    // acceptance nor finishes the activity.
                    AppUtil.popupAgreeDialog(MainActivity.this, false, null, null);
                    break;

                case R.id.notice_button:
                    Intent intentNotice = new Intent(MainActivity.this, NoticeActivity.class);
                    intentNotice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentNotice);
                    break;

                case R.id.refresh_db_btn:
                    DBUpdate();
                    break;

                case R.id.reset_favorite_btn:
                    FavoriteReset();
                    break;

            }
        }
    };

    /**
     * Needs the latest database URL from Configuration; without it only a toast is shown. After
     * confirmation the file is downloaded into the app's database directory. A failure offers a
     * retry that re-enters this method from the top, so the URL is checked again. Success only
     * sets mFragmentModified, leaving the refresh to the next drawer close.
     */
    private void DBUpdate() {
        if(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBUrl) == null) {
            Toast.makeText(this, "현재 데이터베이스를 다운받을 수 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        MessageBox.show(this, "데이터베이스 갱신", "최신 DB를 다운받으시겠습니까?", StaticEnum.MessageBoxButtons.OKCancel, new MessageBox.iMessageBoxResult() {
            @Override
            public void OnClickListener(StaticEnum.MessageBoxResult result) {
                if(result == StaticEnum.MessageBoxResult.ok) {

                    DBFileDownload updateDB = new DBFileDownload(MainActivity.this, getDatabasePath("ysbus.sqlite").getParent() + "/", "ysbus.sqlite", new DBFileDownload.DownloadResultListener() {
                        @Override
                        public void OnDBDownloadResult(boolean result) {
                            if(!result) {
                                MessageBox.show(MainActivity.this, "다운로드 실패", "다운로드를 재시작 하시겠습니까?", StaticEnum.MessageBoxButtons.RetryCancel, new MessageBox.iMessageBoxResult() {
                                    @Override
                                    public void OnClickListener(StaticEnum.MessageBoxResult result) {
                                        if(result == StaticEnum.MessageBoxResult.retry) {
                                            DBUpdate();
                                        }
                                    }
                                });
                            } else {
                                mFragmentModified = true;
                            }
                        }
                    });
                    // Passes the latest URL first and the second URL after it; the second may be
                    // null if Configuration has no such value.
                    updateDB.execute(Configuration.getInstance().GetValue(AppString.JsonFieldLastDBUrl), Configuration.getInstance().GetValue(AppString.JsonFieldSecondDBUrl));
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting every favorite; cancel only dismisses the dialog.
     */
    private void FavoriteReset() {
        AlertDialog.Builder alert01 = new AlertDialog.Builder(this);
        alert01.setTitle("즐겨찾기 리셋");
        alert01.setMessage("즐겨찾기 목록을 리셋하시겠습니까?");
        alert01.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DB delete
                DBFavorite db_helper = new DBFavorite(Context.MODE_PRIVATE, MainActivity.this);
                // Only a successful delete marks the fragment for refresh; a failed one leaves it
                // as is and just shows a toast.
                if(db_helper.deleteAll_favorite()) {
                    Toast.makeText(MainActivity.this, "즐겨찾기 삭제 완료.", Toast.LENGTH_LONG).show();
                    mFragmentModified = true;
                }
                else {
                    Toast.makeText(MainActivity.this, "즐겨찾기 삭제 실패.", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        alert01.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        alert01.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on to the fragment unfiltered, whatever the request code.
        super.onActivityResult(requestCode, resultCode,data);
        if(mFragment != null) {
            mFragment.sendResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Called after state restore so the toolbar's drawer indicator matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        super.onConfigurationChanged(config);

        // Keeps the drawer toggle's indicator in step with the new configuration.
        mDrawerToggle.onConfigurationChanged(config);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer for the home button; returning true marks every
        // item as handled either way.
        mDrawerToggle.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Finishes the given activity only on a second back press within 1000 ms of the previous one
     * that showed the guide toast.
     */
    public static class BackPressCloseHandler {
        private long backKeyPressedTime = 0;
        private Toast toast;

        private final Activity activity;

        public BackPressCloseHandler(Activity context) {
            this.activity = context;
        }

        public void onBackPressed() {
            // Example: a press at t=5000 ms stores 5000 and shows the toast; one at 5800 (≤ 6000)
            // finishes, while one at 6200 opens a new window. Since the stored time starts at 0,
            // the first press always takes this branch.
            if (System.currentTimeMillis() > backKeyPressedTime + 1000) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }

            if (System.currentTimeMillis() <= backKeyPressedTime + 1000) {
                activity.finish();
                // The toast is non-null here because reaching this branch needs an earlier press
                // that called showGuide.
                toast.cancel();
            }
        }

        public void showGuide() {
            // Each call replaces the reference, so only the latest toast can be cancelled by
            // onBackPressed.
            toast = Toast.makeText(activity,
                    "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();

        }

    }
}
