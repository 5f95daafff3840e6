/*
 * Builds the notice screen: it sets the layout, installs the toolbar as the action bar with an up
 * arrow, and fills the text view with the stored notice or a fixed fallback message. The back
 * arrow is the only menu item handled here.
 */
package com.dranonex.yeosubus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.Configuration;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.utils.StringUtil;

import java.util.Objects;

/**
 * Shows the notice text that the version JSON carries (kept in Configuration by AppManager).
 */
public class NoticeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);
        InitToolbar();

        TextView noticeText = findViewById(R.id.notice_text);
        // GetValue returns null when no non-null NOTICE field has been stored, for example when
        // this screen opens before the background version read has finished.
        String notice = Configuration.getInstance().GetValue(AppString.JsonFieldNotice);
        if (StringUtil.isNotEmpty(notice)) {
            noticeText.setText(notice);
        } else {
            noticeText.setText("등록된 공지사항이 없습니다.");
        }
    }

    private void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.notice_toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if no action bar was set, and the next line relies on that
        // check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("공지사항");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 뒤로 화살표는 화면을 닫음
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
