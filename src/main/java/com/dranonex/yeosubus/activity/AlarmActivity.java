/*
 * Shows the arrival alarm kept by AlarmService and lets the user end it, close the screen, or ask
 * for a refresh. onCreate binds to the service. Once it connects, the connection registers
 * `callback` and draws the current info. After that the service pushes updates through
 * `callbackTime`, which hands them to the UI thread and into showInfo. onDestroy clears the
 * callback before unbinding, because the service can keep running after this screen is gone.
 */
package com.dranonex.yeosubus.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.beans.InfoAlarm;
import com.dranonex.yeosubus.service.AlarmService;

public class AlarmActivity extends Activity {
    /**
     * Null until onServiceConnected runs, and again after a disconnect. The button and refresh
     * paths check for null, but showInfo reads it unguarded, and any exception there is caught and
     * closes the screen.
     */
    private AlarmService mAlarmService;
    /**
     * Set to true as soon as bindService is called, whatever its outcome. This keeps
     * doUnbindService from unbinding twice.
     */
    private boolean mIsBound = false;
    private TextView mStopName;
    private TextView mBusName;
    private TextView mPredictionTime;
    private TextView mRemainTime;
    private TextView mCurrentStop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_alarm);

        mStopName = findViewById(R.id.alarm_stopname);
        mBusName = findViewById(R.id.alarm_busname);
        mPredictionTime = findViewById(R.id.alarm_prediction_time);
        mRemainTime = findViewById(R.id.alarm_remaintime);
        mCurrentStop = findViewById(R.id.alarm_currentstop);

        Button bt_end = findViewById(R.id.alarm_end);
        Button bt_close = findViewById(R.id.alarm_close);
        Button bt_refresh = findViewById(R.id.alarm_refresh);

        bt_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On Android, stopService alone does not end a service that still has bound
                // clients. The unbind in onDestroy, which follows finish, releases this screen's
                // binding.
                serviceStop();
                finish();
            }

        });
        bt_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the screen. The service is not stopped, so the alarm keeps running.
                finish();
            }

        });
        bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press before the service connects does nothing.
                if (mAlarmService != null)
                    mAlarmService.refresh();
            }
        });

        doBindService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The service outlives this screen, so it stops calling back into it.
        if (mAlarmService != null)
            mAlarmService.setOnCallback(null);
        doUnbindService();
        super.onDestroy();
    }

    // AlarmService와 연결해줄 ServiceConnection
    private final ServiceConnection mConnection = new ServiceConnection() {
        // 서비스 객체를 전역변수로 저장
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only because AlarmService returns its local AlarmBinder, which means
            // the service runs in the same process.
            mAlarmService = ((AlarmService.AlarmBinder) service).getService();
            mAlarmService.setOnCallback(callback);
            // Draws once right away instead of waiting for the service's next push.
            refreshArrivalInfo();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the service is lost unexpectedly. mIsBound stays true,
            // so the later unbind still runs.
            mAlarmService = null;
        }
    };

    void doBindService() {
        // 서비스와 연결을 시도하고 연결객체로 mConnection을 사용함
        bindService(new Intent(this, AlarmService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    private void serviceStop() {
        Intent it = new Intent(this, AlarmService.class);
        stopService(it);
    }

    /**
     * 도착 정보를 새로고침한다.
     *
     */
    private void refreshArrivalInfo() {
        if (mAlarmService != null)
            showInfo(mAlarmService.getBusInfo());
    }

    /**
     * 도착 정보를 화면에 출력한다.
     *
     */
    private void showInfo(InfoAlarm mi) {
        try {
            mStopName.setText(mAlarmService.getStopName());
            mBusName.setText(mAlarmService.getBusName());
            if (mi != null) {
                // When the alarm flag is set, only the service's message is shown, and the time
                // and stop lines are hidden.
                if (mi.isAlarmFlag()) {
                    mPredictionTime.setVisibility(View.GONE);
                    mCurrentStop.setVisibility(View.GONE);
                    mRemainTime.setText(mi.getMessage());
                } else {
                    mPredictionTime.setVisibility(View.VISIBLE);
                    mCurrentStop.setVisibility(View.VISIBLE);
                    // For example, a remain time of 5 is shown as "5분 후 도착예정".
                    mPredictionTime.setText(mi.getPredictionTime() + "쯤 도착");
                    mRemainTime.setText(mi.getRemainTime() + "분 후 도착예정");
                    mCurrentStop.setText(mi.getRemainStop());
                }
            } else {
                mPredictionTime.setVisibility(View.GONE);
                mCurrentStop.setVisibility(View.GONE);
                mRemainTime.setText("도착정보없음");
            }
        } catch (Exception e) {
            // Any failure while filling the views, such as mAlarmService being null, closes the
            // screen.
            finish();
        }
    }

    /**
     * The service may call this from a thread other than the main one. Views may only be touched
     * on the main thread, so the update is posted there with runOnUiThread.
     */
    public AlarmService.iAlarmServiceCallback callback = new AlarmService.iAlarmServiceCallback() {
        @Override
        public void callbackTime(final InfoAlarm data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInfo(data);
                }
            });
        }
    };
}
