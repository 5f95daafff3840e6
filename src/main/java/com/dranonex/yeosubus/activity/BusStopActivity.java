/*
 * Lets the user pick a bus stop and returns the tapped stop to the caller as the "stopItem" extra
 * with RESULT_OK. Stops come either from filtering every stop in the local database by typed or
 * spoken text, or from the stops within 1000 m of the current position. onResume loads every stop
 * and applies mKeyword, and the text watcher filters again on each edit. The location button sets
 * mIsCalculate and requests fixes. The first fix starts calculateDistance on a worker thread,
 * which hands back through CalculateHandler to show the nearby list. mNowlistView records which of
 * two adapters the single ListView holds.
 */
package com.dranonex.yeosubus.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.StaticEnum;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.dranonex.yeosubus.utils.CalculateDistance;
import com.dranonex.yeosubus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class BusStopActivity extends BaseActivity implements LocationListener{


	/**
	 * A new DBBusInfo is made in onResume and in each nearby calculation, each time only to read
	 * every stop.
	 */
	private DBBusInfo mBusDB = null;
	/**
	 * Starts as the launch "keyword" extra and is replaced by a voice result; onResume puts it
	 * into the search box.
	 */
	private String mKeyword = "";
	private ArrayList<ListBusStop> mBusStopList = null;							//전체 정류장 리스트
	/**
	 * Stops within 1000 m sorted nearest first; built on the worker thread in calculateDistance,
	 * and null from the start of that thread until the new list is assigned.
	 */
	private ArrayList<ListBusStop> mListArray_around = null;
	/**
	 * Filled in place by refreshListViewSearch, so the search adapter created over this same list
	 * sees new rows on notifyDataSetChanged.
	 */
	private ArrayList<ListBusStop> mListSearchResult = null;
	private LocationManager mLocationMgr = null;
	private BusStopAdapter mBusstopAdapter = null;								//검색 결과 어댑터
	private List_busstop_around mBusstopAdapterAround = null;					//주변 정류장 어댑터
	private ListView mListView = null;						// 리스트 뷰
	private EditText mSearchEdit = null;
	/**
	 * Set by the location button and cleared when a calculation starts, so one press triggers at
	 * most one nearby search; onStart listens again while it is still set.
	 */
	private boolean mIsCalculate = false;				//계산 여부(트리거)
	/**
	 * "around" while the nearby adapter is shown, "search" after switching back, and empty until
	 * the first nearby list; refreshListViewSearch swaps adapters only when it reads "around".
	 */
	public String mNowlistView = "";	//검색 리스트 , 주변 정류장 리스트 설정
	private ButtonFloat mMapButton;		//주변 정류장 지도에 표시 버튼
	private ButtonFloat mVoiceButton;		//음성인식 버튼
	private ButtonFloat mLocationButton;		//위치정보 받아오기 버튼
	private double mLatPoint = 0.0;				//현재 위도값 저장
	private double mLonPoint = 0.0;				//현재 경도값 저장

	/*
	Description : OnCreate
	Params :
	Returns :
	*/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busstop);
		mKeyword = getIntent().getStringExtra("keyword");
		mBusStopList = new ArrayList<>();
		mListSearchResult = new ArrayList<>();
		// Kept for the whole activity so onStop removes this listener from the same manager it was
		// registered with.
		mLocationMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		InitToolbar();
        // InitListView builds the search adapter over mListSearchResult, so both lists must exist
        // before it runs.
        InitListView();
		InitSearchControl();
    }


	/*
	Description : 사용자의 권한 설정 결과 확인
	Params :
	Returns :
	*/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		// Code 1 comes from the map button and 3 from the location button; only the first result,
		// fine location, is checked, and a denial leaves the screen as it was.
		switch( requestCode ) {
			case 1:
				// 권한 체크에 동의를 하지 않으면 java.lang.SecurityException 발생
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					OnClickAroundMapButton();
				}
				break;
			case 3:
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					requestLocation();
				}
				break;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// A nearby search still waiting for its first fix listens again.
		if(mIsCalculate) requestLocation();
	}

	@Override
	protected void onStop() {
		// No fixes are taken while the screen is away; onStart asks again if a search waits.
		mLocationMgr.removeUpdates(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled, but only the home arrow closes the screen.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}


	/*
	Description : 상단바 설정
	Params :
	Returns :
	*/
	private void InitToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.busstop_toolbar);
		setSupportActionBar(toolbar);
		// requireNonNull throws here if the theme gives no action bar, before setTitle is reached.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("정류장 검색");
	}

	/*
	Description : 검색 화면 설정
	Params :
	Returns :
	*/
	private void InitSearchControl() {
		mSearchEdit = findViewById(R.id.busstop_edit_text);
		// Cleared before the watcher is attached, so this does not start a search.
		mSearchEdit.setText("");
    	final ImageView searchbtn = findViewById(R.id.busstop_search_image);
		searchbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HideKeyboard();
				OnClickSearchButton();
			}
		});

		mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping a focused box drops focus and the keyboard; returning false lets the
				// EditText still handle the touch itself.
				if(mSearchEdit.isFocused()) {
					mSearchEdit.clearFocus();
					HideKeyboard();
				}
				return false;
			}
		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every character change reruns the full filter over all stops.
				OnSearchEditTextChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

    }


	/*
	Description : 리스트 뷰 설정
	Params :
	Returns :
	*/
	private void InitListView(){
		mMapButton = findViewById(R.id.busstop_map_button);
		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fine and coarse location must be granted; otherwise both are requested with
				// code 1, and onRequestPermissionsResult opens the map once they are granted.
				if(ContextCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION )       // 권한이 있는 경우
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED){
					OnClickAroundMapButton();
				}
				else {
					ActivityCompat.requestPermissions(BusStopActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
				}
		}});

		mVoiceButton = findViewById(R.id.busstop_voice_button);
		mVoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StartRecognitionActivity();
			}});

		mLocationButton = findViewById(R.id.busstop_station_button);
		mLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptying the box fires the watcher, which lists every stop because an empty
				// keyword is contained in every name; it also leaves nearby mode if that was
				// showing.
				mSearchEdit.setText("");
				// Set before fixes are requested so the first fix in onLocationChanged starts the
				// calculation.
				mIsCalculate = true;
				if(ContextCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION )       // 권한이 있는 경우
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED){
					requestLocation();
				}
				else {
					// With code 3, onRequestPermissionsResult calls requestLocation once granted;
					// mIsCalculate is already set by then.
					ActivityCompat.requestPermissions(BusStopActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
				}
			}});

		
		//검색 결과가 없을 시
		final TextView emptyview = findViewById(R.id.busstop_empty);
		emptyview.setText("검색 결과가 없습니다");
        mListView = findViewById(R.id.busstop_list_view);
		// The empty view appears whenever the current adapter has no rows, for the nearby list as
		// well.
		mListView.setEmptyView(emptyview);

		mBusstopAdapter = new BusStopAdapter(this, R.layout.busstop_listview, mListSearchResult);
		mListView.setAdapter(mBusstopAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	// The tapped stop goes back to the caller and the screen closes;
            	// refreshListViewAround later replaces this listener with one that also hides the
            	// keyboard.
            	ListBusStop item = (ListBusStop)parent.getItemAtPosition(position);
               	Intent intent = new Intent();
				intent.putExtra("stopItem", item);
            	setResult(RESULT_OK, intent);
            	finish();
            }
        });

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// The floating voice and location buttons hide while the list scrolls and fade
				// back in when it stops, also in nearby mode where refreshListViewAround had
				// hidden them.
				if(i == SCROLL_STATE_IDLE){
					mVoiceButton.setVisibility(View.VISIBLE);
					mLocationButton.setVisibility(View.VISIBLE);
					mVoiceButton.startAnimation(AnimationUtils.loadAnimation(BusStopActivity.this, android.R.anim.fade_in));
					mLocationButton.startAnimation(AnimationUtils.loadAnimation(BusStopActivity.this, android.R.anim.fade_in));
				}
				else{
					mVoiceButton.setVisibility(View.GONE);
					mLocationButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
		});
	}

	private void requestLocation(){
		try {
			// Both providers with 0 ms and 0 m deliver every fix; whichever answers first wins,
			// since onLocationChanged then removes this listener from both.
			mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			Toast.makeText(this, "현재 위치 정보를 확인하고 있습니다", Toast.LENGTH_SHORT).show();
		} catch(SecurityException e){
			e.printStackTrace();
		}
	}
	/*
		Description : 음성인식 시작
	 	Params :
	 	Returns :
	 */
	private void StartRecognitionActivity(){
		try {
			Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			i.putExtra(RecognizerIntent.EXTRA_PROMPT, "정류장 음성 검색");
			//Intent의 EXTRA_LANGUAGE를 한국어로 설정
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
			i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);	//원하는 검색창의 수 (가장 가깝게 인식된 순으로 정렬됨)
			// The recognizer's answer returns to onActivityResult under this same request code.
			startActivityForResult(i, AppString.ACTIVITY_STOP);
		} catch (Exception e){
			// No speech recognizer on the phone.
			Toast.makeText(this, "음성 인식을 사용할 수 없습니다", Toast.LENGTH_SHORT).show();
		}
	}

	/*
		Description : 음성인식 엑티비티 결과값 전달
	 	Params :
	 	Returns :
 	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only a successful voice result is handled; a cancel or other request code changes
			// nothing, and any exception is swallowed.
			if (requestCode == AppString.ACTIVITY_STOP && resultCode == RESULT_OK) {
				handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex){

		}
	}

	/*
		Description : 음성인식 결과값
	 	Params :
	 	Returns :
 	*/
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == AppString.ACTIVITY_STOP && resultCode == RESULT_OK) {
				ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the top match is used, matching the one result requested.
				if (result.size() > 0) {
					String item = result.get(0);
					// Spaces are removed, e.g. "시청 앞" becomes "시청앞", because matching is a plain
					// substring test.
					item = item.replace(" ", "");
					item = StringUtil.upperCase(item);
					// onResume runs right after this result and applies mKeyword, so it takes the name.
					mKeyword = item;
					// setText fires the watcher, so the list is filtered there and once more by
					// the next call.
					mSearchEdit.setText(item);
					getSearchResult();
				}
			}
		} catch (Exception ex){

		}
	}

	private void OnSearchEditTextChanged()
	{
		getSearchResult();
	}


	/*
		Description : 검색 결과 리스트
	 	Params :
	 	Returns :
 	*/
	private void OnClickSearchButton()
	{
		getSearchResult();
	}

	/*
		Description : 검색 결과 리스트
	 	Params :
	 	Returns :
 	*/
	public void getSearchResult() {
		// The box's current text is the only filter input; the watcher, the search icon and the
		// voice result all end up here.
		refreshListViewSearch(mSearchEdit.getText().toString());
		mSearchEdit.forceLayout();
	}

	/*
		Description : 결과 리스트값 조건에 맞는 새로운 정류장 리스트 반환
	 	Params :
	 	Returns :
 	*/
	public void refreshListViewSearch(String keyword) {
		// Cleared rather than replaced so the adapter that holds this list keeps seeing the same
		// object.
		if( mListSearchResult != null ) {
			mListSearchResult.clear();
		}
		else {
			mListSearchResult = new ArrayList<>();
		}
		for(ListBusStop item: mBusStopList){
			// Case-sensitive substring match: keyword "시청" keeps both "시청앞" and "구시청", and an
			// empty keyword keeps every stop.
			if(item.getStopName().contains(keyword))
				mListSearchResult.add(item);
		}
		// Leaving nearby mode needs a new search adapter, because the ListView still holds the
		// nearby one; the map button is hidden since it acts only on the nearby list.
		if(mNowlistView.equals("around")) {
			mNowlistView = "search";
			mBusstopAdapter = new BusStopAdapter(BusStopActivity.this, R.layout.busstop_listview, mListSearchResult);
			mListView.setAdapter(mBusstopAdapter);
			mVoiceButton.setVisibility(View.VISIBLE);
			mLocationButton.setVisibility(View.VISIBLE);
			mMapButton.setVisibility(View.GONE);
		}
		else {
			// In search mode, or before any nearby list, the adapter already holds
			// mListSearchResult, so a refresh is enough.
			mBusstopAdapter.notifyDataSetChanged();
		}

	}

	/*
		Description : 포커스 초기화 및 키보드 가림
	 	Params :
	 	Returns :
 	*/
	private void HideKeyboard(){
		mSearchEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}


	/*
		Description : 지도에 현재 위치 주변 정류장 그리기
	 	Params :
	 	Returns :
	 */
	private void OnClickAroundMapButton(){
		// Reads mListArray_around as last built by calculateDistance; each nearby stop becomes one
		// map point.
		ArrayList<ParcelableMapPointInfo> infoList = new ArrayList();

		for(int i = 0; i < mListArray_around.size(); i++)
		{
			ListBusStop point = mListArray_around.get(i);
			ParcelableMapPointInfo info = new ParcelableMapPointInfo();
			// Distance is stored in meters; rounding gives whole meters, e.g. 349.6 shows as
			// "350m".
			long distance = Math.round(point.getDistance());
			info.id = point.getStopId();
			info.name = point.getStopName() + "(" + point.getStopId() + ")";
			info.direction = distance + "m";
			info.lon = point.getLon();
			info.lat = point.getLat();
			info.marker = StaticEnum.Markers.NORMAL.getValue();
			infoList.add(info);
		}

		Intent intent = new Intent(this, MapViewActivity.class);
		// CLEAR_TOP brings back a MapViewActivity already in the task and closes anything above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("point_data", infoList);
		intent.putExtra("title", "주변 정류장");
		startActivity(intent);
	}

	/*
		Description : 위치 기반 정류장 리스트
	 	Params :
	 	Returns :
 	*/
	public void refreshListViewAround() {
		// Reached on the main thread through CalculateHandler after the worker thread has assigned
		// mListArray_around.
		mNowlistView = "around";
		mMapButton.setVisibility(View.VISIBLE);
		mVoiceButton.setVisibility(View.GONE);
		mLocationButton.setVisibility(View.GONE);
		// A fresh adapter each time, because calculateDistance builds a new list object rather
		// than refilling the old one.
		mBusstopAdapterAround = new List_busstop_around(this, R.layout.busstop_listview_around, mListArray_around);
		mListView.setAdapter(mBusstopAdapterAround);
		// Replaces the listener set in InitListView; it stays after switching back to search, and
		// both return the tapped stop.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				HideKeyboard();
				ListBusStop item = (ListBusStop)parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("stopItem", item);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/*
		Description : ViewHolder for List
	 	Params :
	 	Returns :
 	*/
	private static class ViewHolder_busstop {
		public TextView stopName;
		public TextView stopDirection;
	}

	/*
	Description : 위치 기반 정류장 리스트 어댑터
	 Params :
	 Returns :
*/
	private class List_busstop_around extends ArrayAdapter<ListBusStop> {
		private final Context context;
		private final ArrayList<ListBusStop> items;
		private final int layoutResourceId;

		public List_busstop_around(Context context, int layoutResourceId, ArrayList<ListBusStop> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = data;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder_around holder;
			View row = convertView;
			// Rows are inflated and styled once, then reused through the tag holder, so only the
			// text is set on each bind.
			if (row == null) {
				holder = new ViewHolder_around();
				LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
				row = mInflater.inflate(layoutResourceId, parent, false);
				holder.stopName = row.findViewById(R.id.around_busstop_name);
				holder.distance = row.findViewById(R.id.around_busstop_distance);
				holder.stopName.setTypeface(getTypeFont());
				holder.distance.setTypeface(getTypeFont());
				// The "small" setting sets 18 and 14 sp; any other value keeps the layout's sizes.
				if(getConfigFontSize().equals("small")) {
					holder.stopName.setTextSize(18);
					holder.distance.setTextSize(14);
				}
				holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
				holder.distance.setTextColor(getResources().getColor(R.color.blue));
				row.setTag(holder);
			}
			else {
				holder = (ViewHolder_around)row.getTag();
			}

			ListBusStop object = items.get(position);

			if (object != null){
				if(StringUtil.isNotEmpty(object.getStopName()))
					holder.stopName.setText(object.getStopName() + "(" + object.getStopId() + ")");
				long distance = Math.round(object.getDistance());
				holder.distance.setText(distance + " 미터");
			}

			return row;


		}
	}


	/*
		Description : ViewHolder for List
	 	Params :
	 	Returns :
 	*/
	private static class ViewHolder_around {
		public TextView stopName;
		public TextView distance;
	}


	private class BusStopAdapter extends ArrayAdapter<ListBusStop> {
		private final Context context;
		private final ArrayList<ListBusStop> items;
		private final int layoutResourceId;

		public BusStopAdapter(Context context, int layoutResourceId, ArrayList<ListBusStop> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = data;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			ViewHolder_busstop holder;
			View row = convertView;
			// Same reuse pattern as the nearby adapter, keyed on convertView.
			if (convertView == null) {
				holder = new ViewHolder_busstop();
				LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
				row = mInflater.inflate(layoutResourceId, parent, false);
				holder.stopName = row.findViewById(R.id.busstop_name);
				holder.stopDirection = row.findViewById(R.id.busstop_direction);
				holder.stopName.setTypeface(getTypeFont());
				holder.stopDirection.setTypeface(getTypeFont());
				holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
				holder.stopDirection.setTextColor(getResources().getColor(R.color.blue));
				// Same styling rule as the around list.
				if(getConfigFontSize().equals("small")) {
					holder.stopName.setTextSize(18);
					holder.stopDirection.setTextSize(14);
				}
				row.setTag(holder);
			}
			else {
				holder = (ViewHolder_busstop)convertView.getTag();
			}

			ListBusStop object = items.get(position);

			if (object != null){
				if(StringUtil.isNotEmpty(object.getStopName()))
					holder.stopName.setText(object.getStopName());
				// The id text is cleared for an empty id so a reused row does not keep the
				// previous stop's id.
				if(StringUtil.isNotEmpty(object.getStopId()))
					holder.stopDirection.setText(object.getStopId());
				else holder.stopDirection.setText("");
			}

			return row;
		}
	}


	/*
		Description : 위도 경도 거리 계산
	 	Params :
	 	Returns :
 	*/
	private void calculateDistance() {
		// Runs only while the flag is set; clearing it before the thread starts keeps a second fix
		// from starting another calculation.
		if(mIsCalculate){
			try {
				mIsCalculate = false;
				new Thread() {
					public void run() {
						// The previous nearby list is dropped while the new one is computed.
						mListArray_around = null;
						mBusstopAdapterAround = null;
						// The database is read on this worker thread, off the main thread.
						mBusDB = new DBBusInfo(Context.MODE_PRIVATE, BusStopActivity.this);
						ArrayList<ListBusStop> tempList = mBusDB.select_busstop_list_all();
						for (int i = 0; i < tempList.size(); i++) {
							ListBusStop temp = tempList.get(i);
							// Distance from the last stored fix to each stop; the factor 1000
							// stores meters, so a result of 0.35 is kept as 350.
							double distance = CalculateDistance.calculateDistance(mLatPoint, mLonPoint, temp.getLat(), temp.getLon(), 0);
							temp.setDistance(distance * 1000);	//m로 저장
							tempList.set(i, temp);
						}
						//정렬
						Collections.sort(tempList, new Comparator<ListBusStop>() {
							//compare 로 비교
							public int compare(ListBusStop obj1, ListBusStop obj2) {
								// Ascending by distance; equal distances return 0, and
								// Collections.sort is stable, so ties keep database order.
								double distance1 = obj1.getDistance();
								double distance2 = obj2.getDistance();
								//거리 순서대로 오름차순 정렬
								//어떤 값이 더 크냐에 따라 순서를 결정하면 된다.
								if (distance1 > distance2)
									return 1;
								else if (distance1 < distance2)
									return -1;
								else
									return 0;
							}
						});
						mListArray_around = new ArrayList<>();
						for (int i = 0; i < tempList.size(); i++) {
							ListBusStop temp = tempList.get(i);
							// Inclusive cutoff: a stop at 1000.0 m stays and one at 1000.4 m goes;
							// since the list is sorted, the kept stops are a nearest-first prefix.
							if (temp.getDistance() <= 1000.0)
								mListArray_around.add(temp);
						}
						// Views may change only on the main thread, so the worker signals the
						// handler instead of calling refreshListViewAround itself.
						CalculateHandler.sendEmptyMessage(0);
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler CalculateHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			refreshListViewAround();
		}
	};

	@Override
	public void onLocationChanged(Location location) {	//현재 좌표 값 저장
			// A null fix is ignored.
			if (location == null) {
			} else {
				mLatPoint = location.getLatitude();
				mLonPoint = location.getLongitude();
				// Fixes that arrive with no pending search only update the stored position.
				if (mIsCalculate) {
					calculateDistance();
					// Listening stops after the first fix that starts a search; the next press of
					// the location button asks again.
					mLocationMgr.removeUpdates(this);
				}
			}
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "GPS 정보 수집 시작", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	protected void onResume() {
		// The full stop list is reloaded on every resume. The launch keyword, or the last voice
		// result, is then applied, and setting the text fires the watcher, which filters again.
		super.onResume();
		// Reading anew picks up any database change made while the screen was away.
		mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);
		mBusStopList = mBusDB.select_busstop_list_all();
		refreshListViewSearch(mKeyword);
		mSearchEdit.setText(mKeyword);
	}
}
