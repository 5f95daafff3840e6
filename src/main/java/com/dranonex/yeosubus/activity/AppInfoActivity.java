/*
 * Shows app and data details in an About screen with a banner ad and an up button. onCreate sets
 * the layout, starts the ad manager, registers the ad platform view classes and sets the ad
 * container, then fills the fields and sets up the toolbar. initSearchForm compares the installed
 * app version and the local DB version with the latest values held in Configuration and marks
 * either one in red when it is out of date. The remaining fields are fixed text and clickable
 * links.
 */
package com.dranonex.yeosubus.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.Configuration;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.database.DBFavorite;

import java.util.Objects;

public class AppInfoActivity extends AppCompatActivity {

    /**
     * Each lifecycle callback of this activity forwards to the ad manager. onResume and onPause
     * call it before super, and onDestroy calls it before super as well.
     */
    private AdlibManager mManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_info);

        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);
        // Each call maps a platform key to a view class given by its name as a string, so a
        // renamed class would no longer be found at runtime.
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdmob");
        // Must run after setContentView, because the container id refers to a view in that layout.
        setAdsContainer(R.id.ads);
        initSearchForm();
        InitToolbar();
    }

    public void setAdsContainer(int resId) {
        mManager.setAdsContainer(resId);
    }

    @Override
    protected void onResume() {
        mManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void InitToolbar() {
        final Toolbar mToolbar = findViewById(R.id.appinfo_toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is non-null here.
        // requireNonNull throws only if that step failed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("어플리케이션 정보");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Every item is reported as handled, not just the home button.
        return true;
    }

    /**
     * 검색 폼을 초기화 한다.
     */
    public void initSearchForm() {
        // Opened only to read the installed database's version string.
        DBFavorite db = new DBFavorite(Context.MODE_PRIVATE, AppInfoActivity.this);

        TextView cnf_appname = findViewById(R.id.cnf_appname);
        TextView cnf_version = findViewById(R.id.cnf_version);

        TextView cnf_desc = findViewById(R.id.cnf_desc);
        TextView cnf_db_now = findViewById(R.id.cnf_db_now);
        TextView cnf_db_last = findViewById(R.id.cnf_db_last);
        TextView cnf_dev_name = findViewById(R.id.cnf_dev_name);
        TextView cnf_dev_email = findViewById(R.id.cnf_dev_email);

        TextView cnf_ref_name1 = findViewById(R.id.cnf_ref_name1);
        TextView cnf_ref_name2 = findViewById(R.id.cnf_ref_name2);
        TextView cnf_ref_link1 = findViewById(R.id.cnf_ref_link1);
        TextView cnf_ref_link2 = findViewById(R.id.cnf_ref_link2);

        String appVer = "";
        ImageView cnf_icon = findViewById(R.id.cnf_icon);
        cnf_icon.setImageResource(R.drawable.yeosubus);

        try {
            // If the lookup fails, appVer stays an empty string.
            appVer = AppInfoActivity.this.getPackageManager().getPackageInfo(AppInfoActivity.this.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null value means the latest version is unknown, and the plain version text is shown.
        String verCode = Configuration.getInstance().GetValue(AppString.JsonFieldLastAppVer);
        if (verCode != null && !appVer.equals(verCode)) {
            // Dots are removed and the digits are compared as integers. For example, latest
            // "1.5.0" becomes 150 and installed "1.4.2" becomes 142, and since 142 < 150 the red
            // update link is shown.
            int pref_val = Integer.parseInt(verCode.replace(".", ""));
            int app_val = Integer.parseInt(appVer.replace(".", ""));
            if (app_val < pref_val) {
                cnf_version.setText(TextUtils.concat(appVer, Html.fromHtml(" <a href=\"https://market.android.com/details?id=com.dranonex.yeosubus/\">(업데이트가 필요합니다)</a>")));
                // Without LinkMovementMethod, the link in the text could not be tapped.
                cnf_version.setMovementMethod(LinkMovementMethod.getInstance());
                cnf_version.setTextColor(Color.RED);
            } else {
                cnf_version.setText("Version : " + appVer);
            }
        } else {
            cnf_version.setText("Version : " + appVer);
        }

        cnf_appname.setText(getResources().getString(R.string.app_name));
        cnf_desc.setText("본 여수버스 어플리케이션은 여수시 시내버스의 노선 및 정류장의 실시간 및 위치 정보를 제공합니다. 실시간 정보를 포함한 대부분의 정보는 아래 정보제공처인 여수 교통정보 센터에서 제공하는 정보를 제공합니다. 따라서, 제공처의 서버사정에 따라 정보가 맞지 않거나 표시되지 않을 수 있습니다. ");

        String db_ver = db.db_versionCheck();
        String db_last = Configuration.getInstance().GetValue(AppString.JsonFieldLastDBVer);
        // Any mismatch counts as outdated, because the strings are compared for equality and not
        // for order.
        if (db_last != null && !db_ver.equals(db_last)) {
            cnf_db_now.setText("현재 DB : " + db_ver + " (업데이트 필요)");
            cnf_db_now.setTextColor(Color.RED);
        } else {
            cnf_db_now.setText("현재 DB : " + db_ver);
        }

        // Shows the latest DB version when it is known, and a notice that it is unknown otherwise.
        if (db_last != null) {
            cnf_db_last.setText("최신 DB : " + db_last);
        } else {
            cnf_db_last.setText("최신 DB : 현재 알수 없습니다");
        }

        cnf_dev_name.setText("홍길동(Hong Gil-dong)");
        cnf_dev_email.setText(Html.fromHtml("<a href=\"mailto:developer@mail.example\">developer@mail.example</a>"));
        // The mailto and site links below need LinkMovementMethod to respond to taps.
        cnf_dev_email.setMovementMethod(LinkMovementMethod.getInstance());

        cnf_ref_name1.setText("여수시 교통정보센터");
        cnf_ref_name2.setText("여수시 교통정보센터 모바일");
        cnf_ref_link1.setText(Html.fromHtml("<a href=\"http://its.yeosu.go.kr\">http://its.yeosu.go.kr</a>"));
        cnf_ref_link2.setText(Html.fromHtml("<a href=\"http://mbis.yeosu.go.kr\">http://mbis.yeosu.go.kr</a>"));
        cnf_ref_link1.setMovementMethod(LinkMovementMethod.getInstance());
        cnf_ref_link2.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
