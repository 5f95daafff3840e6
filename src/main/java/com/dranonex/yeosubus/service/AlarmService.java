/*
 * Polls live arrival data for one bus line at one stop every 30 seconds and turns it into a status
 * notification, a toast near arrival and a callback to a bound client. onStartCommand loads the
 * stop and line from the local database and starts the timer. Each AlarmTimeTask run then fetches
 * the stop's arrivals, picks the tracked line's entry and updates alarmData, which clients read
 * through the binder. These fields are shared between the main thread and the timer thread.
 */
package com.dranonex.yeosubus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.activity.AlarmActivity;
import com.dranonex.yeosubus.beans.InfoAlarm;
import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.beans.ListNowBusTime;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.utils.AppUtil;
import com.dranonex.yeosubus.utils.Convert;
import com.dranonex.yeosubus.utils.GetDataFromWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends Service {
	private final IBinder mBinder = new AlarmBinder();
	private NotificationManager mNotificationManager = null;
	private AlarmTimeTask timerTask = null;
	private Timer timer = null;
	private iAlarmServiceCallback callback = null;
	
	//전달받은 데이터
	private String stopId = null;
	private String busName = null;
	
	//DB로부터 받은 정류장,노선 정보
	private DBBusInfo busDB = null;
	private ListBusStop busstop = null;
	private ListBusLine busline = null; 
	
	//도착정보
	private ListNowBusTime busTime = null; 
	private InfoAlarm alarmData = null;
	/**
	 * Forces the first reading after each start command to notify, even if it matches the previous
	 * alarm data.
	 */
	private boolean isFirst = true;
	
	/**
	 * Created in onCreate on the main thread so the timer thread can post toasts back to it.
	 */
	private Handler handler = null;
	/**
	 * Context for the toast Runnable, which cannot use this for the service.
	 */
	private Service service = null;
	
	public interface iAlarmServiceCallback {
		public void callbackTime(InfoAlarm item);
	}
	/**
	 * Lets a bound client reach the service directly to register a callback, read the current
	 * alarm or force a poll with refresh.
	 */
	public class AlarmBinder extends Binder {
		public AlarmService getService() {
			return AlarmService.this;
		}
	}
	
	@Override
	public void onCreate() {
		busDB = new DBBusInfo(Context.MODE_PRIVATE, this);
		handler = new Handler();
		service = this;
		
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String channelId = getString(R.string.channel_name);
			String channelName = getString(R.string.channel_name);
			String channelDescription = getString(R.string.channel_description);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
			                importance);
			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			mNotificationManager.createNotificationChannel(notificationChannel);
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isFirst = true;
		stopId = intent.getStringExtra("stopId");
	    String busId = intent.getStringExtra("busId");
	    
	    busstop = busDB.select_busstop_stopId(stopId);
	    // The stop id is replaced by the one stored in the database, so polling uses the database
	    // value.
	    this.stopId = busstop.getStopId();
	    
	    busline = busDB.select_busline_busId(busId);
	    busTime = new ListNowBusTime(); 
	    busTime.setBusId(busline.getBusId());
	    busTime.setBusName(busline.getBusName());
	    busName = busline.getBusName();
	    
	    // If a timer is already running, it is reused and the next tick reads the updated stop and
	    // line fields.
	    startTimer();
		// If the process is killed, the system restarts the service and redelivers this intent, so
		// the stop and bus ids are available again.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private class AlarmTimeTask extends TimerTask {
		// Synchronized, so a refresh and the timer's own run never poll at the same time.
		@Override
		public synchronized void run() {
			try {
				// Rebuilt on each poll so values from the previous reading cannot carry over when
				// the line is missing from the new data.
				busTime = new ListNowBusTime();
				busTime.setBusId(busline.getBusId());
				busTime.setBusName(busline.getBusName());
				
				ArrayList<ListNowBusTime> bustime = new GetDataFromWeb().getNowBusArrivalInfo(stopId);
				// Only the first arrival entry with the tracked bus id is copied.
				for(int i=0; i<bustime.size(); i++) {
					if(busTime.getBusId().equals(bustime.get(i).getBusId())) {
						busTime.setNowStopName1(bustime.get(i).getNowStopName1());	//현재위치
						busTime.setRemainTime1(bustime.get(i).getRemainTime1());	//남은시간
						busTime.setMessage(bustime.get(i).getMessage());
						busTime.setBusNo1(bustime.get(i).getBusNo1());	//차량번호
						break;
					}
				}
				
				boolean isBroadMsg = false;
				//알람 설정
				if(TextUtils.isEmpty(busTime.getRemainTime1()) || busTime.getRemainTime1().contains(":") || busTime.getRemainTime1().contains("정보없음")) {
					//버스가 도착하였거나 이미 정류장을 지나친걸로 간주
					if(alarmData != null) {
						// The alarm flag and message let the callback receiver see that tracking
						// finished; alarmData is then cleared so a later poll starts a new alarm.
						alarmData.setMessage("버스가 도착하였거나 이미 지나갔습니다");
						sendNotification(busName, alarmData.getMessage(), true);
						
						alarmData.setAlarmFlag(true);
					} else {
						//처음 확인한 버스가 도착하였거나 이미 지나갔다..
						sendNotification(busName, busTime.getMessage(), false);
					}
					
					if(callback != null)
						callback.callbackTime(alarmData);
					
					alarmData = null;
					return;
				} else {
					boolean isChange = false;
					// The arrives-shortly phrase is mapped to 1 minute so it can go through the
					// same minute parsing below.
					if(busTime.getRemainTime1().replace(" ", "").equals("잠시후도착"))
						busTime.setRemainTime1("1");
					
					// Unit and qualifier words are stripped before parsing, so a text such as 5분
					// becomes 5 and remainSec 300.
					int remainSec = Convert.ToInt(busTime.getRemainTime1().replace("분", "").replace("약", "").replace("후", "")) * 60;
					String remainTime = busTime.getRemainTime1();
					// Predicted arrival clock time is now plus remainSec; with 300 seconds it is
					// five minutes from the current time.
					String predictTime = new SimpleDateFormat("hh:mm:ss").format(new Date(System.currentTimeMillis() + remainSec * 1000));
					String nowArr = busTime.getNowStopName1();
					if(alarmData == null) {
						alarmData = new InfoAlarm();
						isChange = true;
					} else {
						// A notification is only re-sent when the minutes or the bus position
						// differ from the last poll; the callback below still fires every poll.
						if(alarmData.getRemainSec() != remainSec)
							isChange = true;
						if(alarmData.getRemainStop().equals(busTime.getNowStopName1()) == false)
							isChange = true;
					}
					
					//처음 남은시간 표시를 위해 무조건 변경을 해야함
					if(isFirst) {
						isFirst = false;
						isChange = true;
					}
					
					alarmData.setBusName(busName);
					alarmData.setInfoTime(new Date());
					alarmData.setRemainSec(remainSec);
					alarmData.setRemainTime(remainTime);					//남은시간
					alarmData.setPredictionTime(predictTime);				//예상 도착시간
					alarmData.setRemainStop(nowArr);						//현재 버스 위치 
					alarmData.setMessage(remainTime+" 이내 도착 예정 "+nowArr);		//남은시간 + 현재 위치
					alarmData.setBusNumber(busTime.getBusNo1());	//차량번호	
					
					String notifyMsg;
					// At two minutes or less, for example remainSec 120 from 2분, the notification
					// also plays the default sound and vibration and shows a toast.
					if(remainSec <= 120) {
						isBroadMsg = true;
						notifyMsg = "버스가 곧 도착합니다\n"+alarmData.getMessage();
					} else {
						notifyMsg = alarmData.getMessage();
					}
					
					if(isChange)
						sendNotification(busName, notifyMsg, isBroadMsg);
					
					if(callback != null) {
						callback.callbackTime(alarmData);
					}
				}
				
			} catch (Exception e) {
				
			}
		}
	}
	
	public void startTimer() {
		if(timerTask == null)
			timerTask = new AlarmTimeTask();
		
		// A Timer cannot be restarted once cancelled, so a new Timer and task are only made after
		// stopTimer has set both to null.
		if(timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 0, 30000);
		}
	}
	public void stopTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if(mNotificationManager != null)
			mNotificationManager.cancelAll();
	}	
	public void setOnCallback(iAlarmServiceCallback cb) { callback = cb; }
	public InfoAlarm getBusInfo() { return alarmData; }
	public String getBusName() { return busName; }
	public String getStopName() { return busstop.getStopName(); }
	/**
	 * Runs one poll immediately on its own thread, beside the 30-second schedule.
	 */
	public void refresh() { new Thread(timerTask).start(); }
	
	private void sendNotification(String title, String message, boolean isBroadMsg) {
	    Intent notificationIntent = new Intent(this, AlarmActivity.class);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_action_alarms)
	    .setContentTitle(title)
	    .setContentText(message)
	    .setContentIntent(pendingIntent);
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	    	// Uses the same resource string that onCreate gave the channel as its id, so
	    	// notifications land on that channel.
	    	builder.setChannelId(getString(R.string.channel_name));
	    }

	    Notification notification = builder.build();
	    notification.flags = Notification.FLAG_ONGOING_EVENT;
	    
	    if(isBroadMsg) {
	    	notification.defaults = Notification.DEFAULT_ALL;
	    	
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					// Posted through the handler because this method is called from the timer
					// thread.
					AppUtil.showAlarmToast(service, message);
				}
			});
	    }
	    
	    // Every notification uses id 1, so each one replaces the previous alarm notification
	    // instead of stacking.
	    mNotificationManager.notify(1, notification);
	}
}
