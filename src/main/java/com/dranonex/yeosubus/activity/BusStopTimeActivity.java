/*
 * Shows live arrival times for one bus stop. onCreate loads the stop named by the "stopId" extra
 * from DBBusInfo and builds one row per bus id in the stop's comma-separated through-bus list. A
 * refresh of the pull-to-refresh list runs GetDataTask, whose background getAllData fetches
 * arrivals with GetDataFromWeb and fills up to two arrivals per row. Because that work runs off
 * the main thread, it hands redraws and sorting to two Handlers, and SortListView reorders the
 * shared mListArray that BusRealTimeAdapter draws from. Tapping a row opens the route screen, a
 * long press starts AlarmService, and three buttons refresh, save a favorite or open a map.
 */
package com.dranonex.yeosubus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.StaticEnum;
import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.beans.ListNowBusTime;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.service.AlarmService;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshBase;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshListView;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.dranonex.yeosubus.ui.widget.ButtonRectangle;
import com.dranonex.yeosubus.ui.widget.UpdateMessageBox;
import com.dranonex.yeosubus.utils.Convert;
import com.dranonex.yeosubus.utils.GetDataFromWeb;
import com.dranonex.yeosubus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BusStopTimeActivity extends BaseActivity{
	private BusRealTimeAdapter mBusLineAdapter;
    private PullToRefreshListView mListView;  
	/**
	 * Stop record loaded in onCreate; when it is null onCreate finishes before any other setup, so
	 * every later method reads it without a null check.
	 */
	private ListBusStop mNowBusStop;
	/**
	 * Backing list shared by the adapter, RefreshListView, getAllData and SortListView; it holds
	 * one element per through bus whose line exists in the database.
	 */
	private ArrayList<ListNowBusTime> mListArray;
	
	private String mTitle;
	private String mStopId;
	/**
	 * Bus ids taken from the stop's comma-separated list, e.g. "11,12" gives {"11","12"}.
	 */
	private String [] mThroughBus;
	
	private AdlibManager mManager;

	private DBBusInfo mBusDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.start_left_to_right, R.anim.start_exit);
		
		setContentView(R.layout.activity_bus_stoptime);

		// The ad manager is created before the stop lookup, so the lifecycle methods below that
		// forward to it still have an object when onCreate finishes early.
		mManager = new AdlibManager(AppString.ADLIBKEY);
		mManager.onCreate(this);
		// Each platform name is tied to an ad view class given by its full class name as a string.
		AdlibConfig.getInstance().bindPlatform(
				"ADAM",
				"com.dranonex.yeosubus.adlib.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("ADMOB",
				"com.dranonex.yeosubus.adlib.SubAdlibAdViewAdmob");

		setAdsContainer(R.id.ads);
		
		Intent intent = getIntent();
		mTitle = intent.getStringExtra("title");
		mStopId = intent.getStringExtra("stopId");
		
		mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);

    	// Looks up the stop by the id passed in the launching intent; the result decides whether
    	// the screen can open at all.
    	mNowBusStop = mBusDB.select_busstop_stopId(mStopId);
		
    	if( mNowBusStop == null ){
    		Toast.makeText(this, "정류장 정보가 없습니다", Toast.LENGTH_SHORT).show();
    		// finish is overridden below, so this early exit also plays the closing animation.
    		finish();
    		return;
    	}
    	
    	mThroughBus = mNowBusStop.getThroughBusId().split( "," );
    	
    	Toast.makeText(this, "노선을 길게 누르면 도착알람을 등록합니다", Toast.LENGTH_SHORT).show();

		
		// Order matters: InitListView creates mListArray and the adapter, and RefreshListView
		// clears that list and notifies that adapter, so swapping these calls would hit null
		// fields.
		InitToolbar();
		InitButton();
		InitListView();
		RefreshListView();
	}
	
	public void setAdsContainer(int id) {
		mManager.setAdsContainer(id);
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

	/**
	 * Rebuilds the rows from mThroughBus with names only and no times. An id with no matching line
	 * in the database is skipped, so the list can be shorter than mThroughBus. It ends with
	 * setRefreshing, the same call the refresh button makes.
	 */
	public void RefreshListView(){
		mListArray.clear();
		for( String str : mThroughBus ){
			ListBusLine line = mBusDB.select_busline_busId(str);
        	ListNowBusTime item = new ListNowBusTime();
        	if(line!=null){
    			item.setBusId(line.getBusId());
    			item.setBusName(line.getBusName());
    			mListArray.add(item);
        	}
		}
		
		mBusLineAdapter.notifyDataSetChanged();
		
		mListView.setRefreshing();
	}
	

    /**
     * Scans every running service for AlarmService by class name; the long-press handler uses it
     * to allow one registered alarm at a time.
     */
    private boolean isAlarmServiceRunning(){
        ActivityManager manager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> services =
                manager.getRunningServices(Integer.MAX_VALUE);
        Iterator<RunningServiceInfo> _iterator = services.iterator();
        while(_iterator.hasNext()){
            RunningServiceInfo service =_iterator.next();
            if (AlarmService.class.getName().equals( service.service.getClassName() ) ) {
                return true;
            }
        }
        return false;
    }
	private void InitListView() {
		mListView = (PullToRefreshListView) findViewById(R.id.busstoptime_list_view);
		TextView emptyText = (TextView) findViewById( R.id.busstoptime_empty_text );
		
		// The empty text shows when the adapter has no rows, e.g. when none of the stop's bus ids
		// exist in the database.
		mListView.setEmptyView(emptyText);

		mListArray = new ArrayList<>();
		mBusLineAdapter = new BusRealTimeAdapter(this, R.layout.busstop_time_listview,
				mListArray);
		

		mListView.setAdapter(mBusLineAdapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form
                // before the fetch starts.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
         
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A new task is created per refresh because an AsyncTask instance can be executed
                // only once.
                new GetDataTask().execute();
            }
        });
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListNowBusTime item = (ListNowBusTime) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(BusStopTimeActivity.this, BusRouteActivity.class);
				intent.putExtra("busId", item.getBusId());

				// NEW_TASK is set on the route screen's intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);	
			}
		});

		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long long_id) {
				// A second alarm is refused while AlarmService is still running.
				if( isAlarmServiceRunning() ){
					Toast.makeText(BusStopTimeActivity.this, "이미 알람이 등록된 상태입니다", Toast.LENGTH_SHORT).show();
				}else{
					// Any exception while reading the row or starting the service or screen is
					// caught and ignored, so the long press still reports as handled.
					try{
						ListNowBusTime item = (ListNowBusTime) adapterView.getItemAtPosition(position);


						Intent serviceIntent = new Intent( BusStopTimeActivity.this, AlarmService.class);
						// The service receives both the stop id and the bus id of the pressed row.
						serviceIntent.putExtra("stopId", mNowBusStop.getStopId());
						serviceIntent.putExtra("busId", item.getBusId());
						startService(serviceIntent);

						Intent intent = new Intent(BusStopTimeActivity.this, AlarmActivity.class);
						startActivity(intent);

					}catch(Exception e){}
				}
				// Returning true consumes the long press, so the item click listener does not also
				// open the route screen.
				return true;
			}
		});
	}

	/**
	 * All three buttons share mButtonClickListener, which tells them apart by view id.
	 */
	private void InitButton() {
		ButtonFloat button_refresh = (ButtonFloat) findViewById( R.id.busstoptime_refresh_button );
        ButtonRectangle button_favorite = (ButtonRectangle) findViewById( R.id.busstoptime_favorite_button );
        ButtonRectangle button_map = (ButtonRectangle) findViewById( R.id.busstoptime_map_button );

	    button_refresh.setOnClickListener(mButtonClickListener);
	    button_favorite.setOnClickListener(mButtonClickListener);
	    button_map.setOnClickListener(mButtonClickListener);

	}

    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch( v.getId() ){
			case R.id.busstoptime_refresh_button:
    			// The refresh button goes through the list's refreshing state rather than calling
    			// the fetch directly.
    			mListView.setRefreshing();

			break;
			case R.id.busstoptime_map_button:
                // The map opens only when both fine and coarse location are already granted;
                // otherwise the user is asked first.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                    // Permission is granted
                    startMapView();
                } else {
                    // Request code 3 is the value onRequestPermissionsResult checks before opening
                    // the map.
                    ActivityCompat.requestPermissions(BusStopTimeActivity.this,
                                                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                                                    3);

                }
                break;

			case R.id.busstoptime_favorite_button:
                // The stop name is passed as the dialog's message text.
                String message = mNowBusStop.getStopName();
                UpdateMessageBox.show(BusStopTimeActivity.this,BusStopTimeActivity.this, "즐겨찾기 추가", message, null, "확인", "취소", new UpdateMessageBox.iUpdateMessageBoxResult() {
                    @Override
                    public void OnPostiveListener(Object activity, String text) {
                        ListFavorite item = new ListFavorite();
                        item.setType(0);//정류장 0
                        item.setId(mNowBusStop.getStopId());
                        item.setTitle(text);
                        item.setSubtitle(mNowBusStop.getStopName());

                        DBFavorite favoriteDB = new DBFavorite(Context.MODE_PRIVATE, BusStopTimeActivity.this);
                        // insert_favorite's boolean result picks the success or failure toast.
                        if( favoriteDB.insert_favorite(item)){
                            Toast.makeText(BusStopTimeActivity.this, "즐겨찾기 등록 완료", Toast.LENGTH_LONG ).show();
                        }else{
                            Toast.makeText(BusStopTimeActivity.this, "즐겨찾기 등록 실패", Toast.LENGTH_LONG ).show();
                        }
                    }
                    @Override
                    public void OnNegativeListener(Object activity, String text) {

                    }
                });
				break;
			}

		}
	};
	
	/**
	 * Sends a one-point list with the current stop's name, coordinates and the NORMAL marker to
	 * MapViewActivity.
	 */
	private void startMapView(){
		ArrayList<ParcelableMapPointInfo> pointData = new ArrayList<ParcelableMapPointInfo>();
		
		ParcelableMapPointInfo point =  new ParcelableMapPointInfo();
		
		point.id = "0";
		point.name = mNowBusStop.getStopName();
		point.lon = mNowBusStop.getLon();
		point.lat = mNowBusStop.getLat();
		point.marker = StaticEnum.Markers.NORMAL.getValue();
		pointData.add(point);

		Intent intent = new Intent(this, MapViewActivity.class);
		// CLEAR_TOP is added to the map screen's intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("point_data", pointData);
		// The map title reuses the toolbar title, which InitToolbar set from the "title" extra.
		intent.putExtra("title", getSupportActionBar().getTitle() );
		startActivity(intent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 3: {

				// Only the first result, for fine location, is checked before the map opens.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startMapView();
				}

				break;
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_right_to_left);
	}
	
	private void InitToolbar(){
		Toolbar mToolbar = (Toolbar) findViewById(R.id.busstoptime_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mTitle);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; the method returns true for any item.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return true;
	}
	/**
	 * Created during field initialisation on the main thread, so its messages run there;
	 * getAllData uses it to redraw rows from its worker thread after they are reset.
	 */
	private final Handler resetHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	        mListView.getRefreshableView().invalidateViews();
	    }
	};
	/**
	 * Main-thread handler that getAllData signals after filling the rows, so sorting and
	 * invalidation happen on the UI thread.
	 */
	private final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	        SortListView();
	    }
	};
	private void getData() throws Exception{
		ArrayList<ListNowBusTime> items = null;
		GetDataFromWeb webData = new GetDataFromWeb();

		
		items = webData.getNowBusArrivalInfo( mStopId );
		
		handler.sendEmptyMessage(0);

	}

	/**
	 * Runs on GetDataTask's worker thread: it resets every row, asks the UI to redraw, fetches
	 * arrivals for the stop, then matches them to rows by bus id. The first match fills slot 1 and
	 * a second match fills slot 2.
	 */
	private void getAllData() {
		for( int i = 0; i < mListArray.size() ; i++){
			mListArray.get(i).Reset();
		}
		
		// The redraw shows the reset rows while the network fetch is in progress.
		resetHandler.sendEmptyMessage(0);

		try{
			GetDataFromWeb webData = new GetDataFromWeb();
			
			ArrayList<ListNowBusTime> items = webData.getNowBusArrivalInfo( mStopId );
			
			// Rows are matched to arrivals by bus id. The NumTime values rank arrivals: a minute
			// count, 100000 for a scheduled departure, or 100001 for no information or end of service.
			for( int i = 0; i < mListArray.size() ; i++){
				// Marks whether a first match has been stored for this row, which sends any later
				// match to slot 2.
				boolean isFind = false;
				for( int j = 0; j < items.size() ; j++){
					if( mListArray.get(i).getBusId().equals( items.get(j).getBusId() ) ){
						// Second match for the same bus: fill slot 2, then keep the sooner arrival
						// in slot 1.
						if( isFind == true ){
							// A "잠시후도착" value (spaces removed) is rewritten to "1" so it takes the
							// minute branch as one minute.
							if( items.get(j).getRemainTime1().replace(" ", "").equals("잠시후도착")){
								items.get(j).setRemainTime1("1");
							}							

							// Here "운행종료" shares the "정보없음" branch and has no case of its own.
							if( items.get(j).getRemainTime1().equals("정보없음") ||
								items.get(j).getRemainTime1().equals("운행종료") ||
								items.get(j).getRemainTime1().contains(":") ){
								
                                mListArray.get(i).setNowStopName2( "[" + items.get(j).getNowStopName1() + "]"  );
								
								if( items.get(j).getRemainTime1().contains(":") ){
									mListArray.get(i).setRemainTime2( items.get(j).getRemainTime1() + " 출발 예정");
									
									// A clock time such as "14:30" becomes "14:30 출발 예정" and ranks
									// 100000.
									mListArray.get(i).setNumTime2(100000);
								}
								else {
                                    mListArray.get(i).setRemainTime2( items.get(j).getRemainTime1() );
                                    mListArray.get(i).setNumTime2( 100001 );
                                }

							}else{
								mListArray.get(i).setRemainStopCount2( items.get(j).getRemainStopCount1() + " 정류소 전");
								mListArray.get(i).setRemainTime2( items.get(j).getRemainTime1() + " 분 후");
								// Minute example: RemainTime1 "4" and stop count "2" give "4 분 후",
								// "2 정류소 전" and NumTime2 4.
								mListArray.get(i).setNumTime2( Integer.parseInt(items.get(j).getRemainTime1()) );
							}
							// Set before the swap, so the low-floor flag moves with the second
							// match's time.
							mListArray.get(i).setHandicap2( items.get(j).getHandicap2() );
							// Example: slot 1 holds NumTime1 12 and slot 2 holds NumTime2 4; since
							// 12 > 4 the slots swap and the row shows "4 분 후" first.
							if( mListArray.get(i).getNumTime1() > mListArray.get(i).getNumTime2() ){
								swap( mListArray.get(i) );
							}
							// The break stops the scan after two matches, so any further arrivals
							// for this bus are ignored.
							break;
						}
						if( items.get(j).getRemainTime1().replace(" ", "").equals("잠시후도착")){
							items.get(j).setRemainTime1("1");
						}
						// End of service keeps the text as-is and ranks 100001, the last position.
						if( items.get(j).getRemainTime1().equals("운행종료")){
							mListArray.get(i).setRemainTime1( items.get(j).getRemainTime1() );
							mListArray.get(i).setNumTime1( 100001 );
						}
						else if( items.get(j).getRemainTime1().contains("출발예정")){
							mListArray.get(i).setRemainTime1( items.get(j).getRemainTime1() );
							mListArray.get(i).setNumTime1( 100000 );
						}
						else{
							if( items.get(j).getRemainTime1().equals("정보없음")  ||
								items.get(j).getRemainTime1().contains(":") ){
                                
                                // The current stop name is shown in brackets only for the
                                // no-information and clock-time cases.
                                mListArray.get(i).setNowStopName1( "["+items.get(j).getNowStopName1() + "]"  );
								if( items.get(j).getRemainTime1().contains(":") ){
									mListArray.get(i).setRemainTime1( items.get(j).getRemainTime1() + " 출발 예정");
									mListArray.get(i).setNumTime1(100000);
								}
								else {
                                    mListArray.get(i).setRemainTime1( items.get(j).getRemainTime1() );
                                    mListArray.get(i).setNumTime1( 100001 );
                                }
								
							}else{
								// Example: "7" and stop count "3" give "7 분 후", "3 정류소 전" and
								// NumTime1 7.
								mListArray.get(i).setRemainStopCount1( items.get(j).getRemainStopCount1() + " 정류소 전");
								mListArray.get(i).setRemainTime1( items.get(j).getRemainTime1() + " 분 후");
								mListArray.get(i).setNumTime1( Integer.parseInt(items.get(j).getRemainTime1()) );
							}
						}
						
						// Rows come only from bus ids that RefreshListView found in the database,
						// and this lookup uses the same id again for the route text.
						ListBusLine line = mBusDB.select_busline_busId(mListArray.get(i).getBusId());
	
						mListArray.get(i).setHandicap1( items.get(j).getHandicap1() );
						// The row message shows the line's start and end stops, joined by " - ".
						mListArray.get(i).setMessage( line.getStartStop() + " - " + line.getEndStop() );
						isFind = true;
					}
				}

				if( isFind == false ){
					// Buses with no arrival entry show a no-arrival message and keep their reset
					// times.
					mListArray.get(i).setMessage( "도착 예정 정보가 없습니다.");
				}
			}
			
			// Sorting is requested only after every row is processed; if an exception reaches the
			// catch, this message is not sent.
			handler.sendEmptyMessage(0);

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Exchanges every slot-1 field with its slot-2 counterpart, including NumTime, so the rank
	 * always moves with the text it was computed from.
	 */
	private void swap(ListNowBusTime item){
		String tempTime = item.getRemainTime1();
		item.setRemainTime1( item.getRemainTime2() );
		item.setRemainTime2( tempTime );
		
		String tempCurrStopName = item.getNowStopName1();
		item.setNowStopName1( item.getNowStopName2() );
		item.setNowStopName2( tempCurrStopName );
		
		String tempRemainStopCount = item.getRemainStopCount1();
		item.setRemainStopCount1( item.getRemainStopCount2() );
		item.setRemainStopCount2( tempRemainStopCount );
		
		boolean tempHandicap = item.getHandicap1();
		item.setHandicap1( item.getHandicap2() );
		item.setHandicap2( tempHandicap );
		
		int tempNum = item.getNumTime1();
		item.setNumTime1( item.getNumTime2() );
		item.setNumTime2( tempNum );
		
		
	}
	/**
	 * Orders rows by a rank parsed back from the slot-1 text rather than from NumTime1, then
	 * redraws. It runs on the main thread through handler.
	 */
	public void SortListView(){
		Comparator<ListNowBusTime> sort = new Comparator<ListNowBusTime>() {  
	        
	         @Override  
	         public int compare(ListNowBusTime object1, ListNowBusTime object2) { 
	        	 int num1, num2;
	        	 
	        	 // "잠시" ranks 1, any text with "예정" (both "출발예정" and " 출발 예정") ranks 100000, and
	        	 // "정보없음" or "운행종료" ranks 100001.
	        	 if( object1.getRemainTime1().contains("잠시") ){
	        		 num1 = 1;
	        	 }
	        	 else if( object1.getRemainTime1().contains("예정") ){
	        		 num1 = 100000;
	        	 }
	        	 else if( object1.getRemainTime1().contains("정보없음") || object1.getRemainTime1().contains("운행종료") ){
	        		 num1 = 100001;
	        	 }
	        	 else if( object1.getRemainTime1() != null && !object1.getRemainTime1().equals("")){
	        		 // Example: "5 분 후" loses " 후" to become "5 분", then loses " 분" to become "5",
	        		 // which converts to 5.
	        		 num1 = Convert.ToInt( object1.getRemainTime1().replace("약", "").replace(" 후", "").replace(" 분", "") );
	        	 }else{
                     // Rows with empty slot-1 text rank 1000, after any minute count below 1000
                     // and before scheduled or unavailable buses.
                     num1 = 1000;
                 }
	        	 if( object2.getRemainTime1().contains("잠시") ){
	        		 num2 = 1;
	        	 }
	        	 else if( object2.getRemainTime1().contains("예정") ){
	        		 num2 = 100000;
	        	 }
	        	 else if( object2.getRemainTime1().contains("정보없음") || object2.getRemainTime1().contains("운행종료") ){
	        		 num2 = 100001;
	        	 }
	        	 else if( object2.getRemainTime1() != null && !object2.getRemainTime1().equals("")){
	        		 num2 = Convert.ToInt( object2.getRemainTime1().replace("약", "").replace(" 후", "").replace(" 분", "") );
	        	 }else{
                     num2 = 1000;
                 }
	        	 
	        	 // The comparison uses explicit -1/0/1 values instead of subtraction.
	        	 return num1 > num2 ? 1 : num1 < num2 ? -1 : 0;
	         }  
	    };  
		
		// Collections.sort is stable, so rows with equal rank keep their database order. Sorting
		// mListArray in place reorders the adapter, which was built on this same list.
		Collections.sort(mListArray, sort);//정렬
		
		mListView.getRefreshableView().invalidateViews();
	}
    
    /**
     * Holds a row's child views, stored in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder_busRealTime {
        public ImageView busType;
        public TextView busName;
        public LinearLayout busstop_time_layout1;
        public LinearLayout busstop_time_layout2;
        public TextView busTypeName1;
        public TextView busTypeName2;
        public TextView remainTime1;
        public TextView remainTime2;
        /**
         * The currStopName fields are bound to the remain-stop-count views and display the
         * RemainStopCount texts.
         */
        public TextView currStopName1;
        public TextView currStopName2;
        public TextView remainTime;
        public TextView message;
     }
    
    /**
     * Draws mListArray rows; items is the same list object passed to ArrayAdapter, so position
     * lookups follow SortListView's reordering.
     */
    private class BusRealTimeAdapter extends ArrayAdapter<ListNowBusTime> {
        private final Context context;    
        private final ArrayList<ListNowBusTime> items;
        private final int layoutResourceId; 
        
        public BusRealTimeAdapter(Context context, int layoutResourceId, ArrayList<ListNowBusTime> items){
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = null;
        	ViewHolder_busRealTime busRealTime;
                   
            // Fonts, sizes and colors are applied only when a row is inflated; recycled rows keep
            // that styling.
            if(convertView == null){           
                LayoutInflater busRealTimeinflater = ((Activity)context).getLayoutInflater();
                view = busRealTimeinflater.inflate(layoutResourceId, parent, false);
 
                busRealTime = new ViewHolder_busRealTime();
                busRealTime.busType = (ImageView)view.findViewById(R.id.busstop_time_busType);
                busRealTime.busName = (TextView)view.findViewById(R.id.busstop_time_busName);

                busRealTime.busstop_time_layout1 = (LinearLayout)view.findViewById(R.id.busstop_time_layout1);
                busRealTime.busstop_time_layout2 = (LinearLayout)view.findViewById(R.id.busstop_time_layout2);
                busRealTime.busTypeName1 = (TextView)view.findViewById(R.id.busstop_time_busTypeName1);
                busRealTime.busTypeName2 = (TextView)view.findViewById(R.id.busstop_time_busTypeName2);
                busRealTime.remainTime1 = (TextView)view.findViewById(R.id.busstop_time_remainTime1);
                busRealTime.remainTime2 = (TextView)view.findViewById(R.id.busstop_time_remainTime2);
                busRealTime.remainTime = (TextView)view.findViewById(R.id.busstop_time_remainTime);
                busRealTime.currStopName1 = (TextView)view.findViewById(R.id.busstop_time_remainStopCount1);
                busRealTime.currStopName2 = (TextView)view.findViewById(R.id.busstop_time_remainStopCount2);
                busRealTime.message = (TextView)view.findViewById(R.id.busstop_time_message);

                busRealTime.busName.setTypeface(getTypeFont());
                busRealTime.currStopName1.setTypeface(getTypeFont());
                busRealTime.currStopName2.setTypeface(getTypeFont());
                busRealTime.busTypeName1.setTypeface(getTypeFont());
                busRealTime.busTypeName2.setTypeface(getTypeFont());
                busRealTime.remainTime.setTypeface(getTypeFont());
                busRealTime.remainTime1.setTypeface(getTypeFont());
                busRealTime.remainTime2.setTypeface(getTypeFont());
                busRealTime.message.setTypeface(getTypeFont());
                // The "small" setting shrinks the text; any other value keeps the layout's sizes.
                if( getConfigFontSize().equals("small") ){
                    busRealTime.busName.setTextSize(20);
                    busRealTime.remainTime.setTextSize(20);
                    busRealTime.currStopName1.setTextSize(13);
                    busRealTime.currStopName2.setTextSize(13);
                    busRealTime.busTypeName1.setTextSize(13);
                    busRealTime.busTypeName2.setTextSize(13);
                    busRealTime.remainTime1.setTextSize(13);
                    busRealTime.remainTime2.setTextSize(13);
                    busRealTime.message.setTextSize(13);
                }

                int color = Color.rgb(109, 109, 109);
                busRealTime.busTypeName1.setTextColor( color);
                busRealTime.busTypeName2.setTextColor( color);
                busRealTime.remainTime.setTextColor(Color.parseColor("#b32a2a"));
                busRealTime.remainTime1.setTextColor(Color.parseColor("#b32a2a"));
                busRealTime.remainTime2.setTextColor(Color.parseColor("#b32a2a"));
                busRealTime.currStopName1.setTextColor(Color.parseColor("#0040f7"));
                busRealTime.currStopName2.setTextColor(Color.parseColor("#0040f7"));
                busRealTime.message.setTextColor( color );
                view.setTag(busRealTime);
 
            }
            else{
                // Recycled rows reuse their holder, so every binding below sets both the visible
                // and hidden states to clear values left from an earlier row.
                busRealTime = (ViewHolder_busRealTime)convertView.getTag();
                view = convertView;
            }

            ListNowBusTime currentItem = items.get(position);
            
            if(currentItem != null){
            	
        		// The slot-1 low-floor flag picks both the row icon and the first bus-type label.
        		if( currentItem.getHandicap1() ){
        			busRealTime.busType.setImageDrawable(context.getResources().getDrawable(R.drawable.bus_5) );
        			busRealTime.busTypeName1.setText( "① 저상버스" );
        		}
        		else{
        			busRealTime.busType.setImageDrawable(context.getResources().getDrawable(R.drawable.bus_2) );
        			busRealTime.busTypeName1.setText( "① 일반버스" );
        		}

        		busRealTime.busName.setText( Html.fromHtml("<b>" + currentItem.getBusName() + "</b>") );
        		busRealTime.remainTime.setText(currentItem.getRemainTime1());
        		
        		// A slot whose time text is null or empty is hidden, e.g. slot 2 when only one
        		// arrival matched.
        		if( currentItem.getRemainTime1() == null || currentItem.getRemainTime1().equals("") ){
        			busRealTime.busstop_time_layout1.setVisibility(View.GONE);
        		}else{
        			busRealTime.busstop_time_layout1.setVisibility(View.VISIBLE);
        			busRealTime.remainTime1.setText( currentItem.getRemainTime1() );
        			
        			busRealTime.currStopName1.setText( currentItem.getRemainStopCount1() );
	        	}
        		
        		if( currentItem.getRemainTime2() == null || currentItem.getRemainTime2().equals("") ){
        			busRealTime.busstop_time_layout2.setVisibility(View.GONE);
        		}else{
        			busRealTime.busstop_time_layout2.setVisibility(View.VISIBLE);


            		if( currentItem.getHandicap2() ){
            			busRealTime.busTypeName2.setText( "② 저상버스" );
            		}
            		else{
            			busRealTime.busTypeName2.setText( "② 일반버스" );
            		}
            		
            		busRealTime.remainTime2.setText(currentItem.getRemainTime2());
            		busRealTime.currStopName2.setText(currentItem.getRemainStopCount2());
        		}

                // The message line appears only when the row has message text.
                if( StringUtil.isNotEmpty( currentItem.getMessage() ) ){
                	busRealTime.message.setVisibility(View.VISIBLE);
	        		busRealTime.message.setText( currentItem.getMessage() );
	        	}else{
	        		busRealTime.message.setVisibility(View.GONE);
	        	}
            }
            return view;
        }
    }
    /**
     * Called from GetDataTask.doInBackground, so getAllData runs on the worker thread.
     */
    public void PullDownRefresh() {
		getAllData();
    }
	/**
	 * Ends the list's refreshing state; it must run on the main thread, which onPostExecute
	 * provides.
	 */
	public void refreshComplete() {

        mListView.onRefreshComplete();
    }
	/**
	 * Runs the fetch in doInBackground and ends the pull-to-refresh indicator in onPostExecute.
	 * Each refresh creates one of these tasks.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
        	PullDownRefresh();
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
        	refreshComplete();
        	
            super.onPostExecute(result);
        }
    }

}
