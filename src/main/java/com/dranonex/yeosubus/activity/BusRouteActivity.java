/*
 * Shows the stops of one bus line, loaded from the local database by the "busId" intent extra, and
 * marks the stops where a bus is running now, using live positions fetched from the web. onCreate
 * reads the line record, fills the header, wires the buttons, then RefreshListView loads the stop
 * list, binds the adapter and starts the first fetch. A fetch runs GetDataTask, whose background
 * step rewrites the shared nBusRoute entries in place and posts to handler, which redraws the
 * rows, closes the progress dialog and shows the running-bus count. The buttons add a favorite,
 * open the map or timetable, or fetch again.
 */
package com.dranonex.yeosubus.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.StaticEnum;
import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.beans.ListBusRoute;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.beans.ListNowBusPosition;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshBase;
import com.dranonex.yeosubus.ui.pulltorefresh.PullToRefreshListView;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.dranonex.yeosubus.ui.widget.ButtonRectangle;
import com.dranonex.yeosubus.ui.widget.UpdateMessageBox;
import com.dranonex.yeosubus.utils.GetDataFromWeb;

import java.util.ArrayList;

public class BusRouteActivity extends BaseActivity {

	private Toolbar mToolbar;

	// DB
	private DBBusInfo bdb;

	// list
	private ArrayList<ListBusRoute> nBusRoute;
	/**
	 * Intent extra "busId"; the key for both the line lookup and the stop-list lookup in the
	 * database.
	 */
	private String busId;
	/**
	 * Line record read by the title, the header texts, the favorite dialog, the schedule and map
	 * screens, and the web fetch.
	 */
	private ListBusLine nBl;

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created on the first getData call and reused afterwards; dismissed by handler when a fetch
	 * ends and by onDestroy.
	 */
	private ProgressDialog pDialog;

	private TextView busCount;

	/**
	 * Running-bus count, written on the background thread in PullDownRefresh and read on the UI
	 * thread in handler after the message arrives.
	 */
	private int bsucCounts;

	private AdlibManager mAdmanager;

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.start_left_to_right,
				R.anim.start_exit);
		setContentView(R.layout.activity_busroute);

		// Adlib
		mAdmanager = new AdlibManager(AppString.ADLIBKEY);
		mAdmanager.onCreate(this);
		AdlibConfig.getInstance().bindPlatform("ADAM",
				"com.dranonex.yeosubus.adlib.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("ADMOB",
				"com.dranonex.yeosubus.adlib.SubAdlibAdViewAdmob");
		this.setAdsContainer(R.id.ads);

		InitToolbar();
		// tool bar 셋팅

		Intent busintent = getIntent();
		busId = busintent.getStringExtra("busId");

		bdb = new DBBusInfo(Context.MODE_PRIVATE, BusRouteActivity.this);
		// nBl must be loaded here, because SetTitle and InitBusLineInfo below read it.
		nBl = bdb.select_busline_busId(busId);
		SetTitle(); // title 셋팅
		// InitListView must run before RefreshListView, which sets the adapter on the view it
		// finds, and InitBusLineInfo must set busCount before any fetch can reach handler.
		InitListView();
		InitBusLineInfo();
		InitButton();
		RefreshListView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Only request code 3 is handled; the map opens when the first result is a grant, and
			// a denial does nothing.
			case 3:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startMapView();
					// map view 시작
				}
		}
	}

	//adlib
	public void setAdsContainer(int containerId) {
		mAdmanager.setAdsContainer(containerId);
	}

	@Override
	protected void onResume() {
		mAdmanager.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mAdmanager.onDestroy(this);
		// A load still running when the screen closes leaves its dialog showing.
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mAdmanager.onPause(this);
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

	@SuppressWarnings("ConstantConditions")
	private void InitToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.busroute_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Builds one marker per stop, numbered by its position in the full route; stops with a zero
	 * latitude or longitude are skipped but keep their number, so if stop 3 lacks coordinates the
	 * map shows "1.", "2.", "4.".
	 */
	private void startMapView() {
		ArrayList<ParcelableMapPointInfo> mapdata = new ArrayList<>();
		for (int i = 0; i < nBusRoute.size(); i++) {
			ListBusRoute nodes = nBusRoute.get(i);
			ParcelableMapPointInfo data = new ParcelableMapPointInfo();
			data.id = String.valueOf(i + 1);
			data.name = (i + 1) + "." + nodes.getStopName();
			if (nodes.getLat() != 0 && nodes.getLon() != 0) {
				data.lon = nodes.getLon();
				data.lat = nodes.getLat();
				//노선도 마커 종류 설정
				data.marker = StaticEnum.Markers.NORMAL.getValue();
				mapdata.add(data);
			}
		}
		Intent mapIntent = new Intent(BusRouteActivity.this,
				MapViewActivity.class);
		// With CLEAR_TOP, an existing MapViewActivity in the task is brought forward and the
		// activities above it are closed.
		mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mapIntent.putExtra("point_data", mapdata);
		mapIntent.putExtra("title", nBl.getBusName());
		startActivity(mapIntent);
	}

	private void InitButton() {
		// 즐겨찾기
		ButtonRectangle favoriteBtn = (ButtonRectangle) findViewById(R.id.busroute_favorite_button);
		favoriteBtn.setOnClickListener(mButtonClickListener);

		// 맵뷰
		ButtonRectangle mapBtn = (ButtonRectangle) findViewById(R.id.busroute_map_button);
		mapBtn.setOnClickListener(mButtonClickListener);

		// 시간표 보기
		ButtonRectangle schedule = (ButtonRectangle) findViewById(R.id.busroute_schedule_button);
		schedule.setOnClickListener(mButtonClickListener);

		// 새로고침 버튼
		ButtonFloat refresh = (ButtonFloat) findViewById(R.id.busroute_refresh_button);
		refresh.setOnClickListener(mButtonClickListener);
	}

	/**
	 * Shared by all four buttons; the branch is chosen by the clicked view's id.
	 */
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.busroute_favorite_button:
					// 즐겨찾기 버튼
					String mess = nBl.getBusName() + " ("
							+ nBl.getStartStop() + " -> "
							+ nBl.getEndStop() + ")";
					UpdateMessageBox.show(BusRouteActivity.this,
							BusRouteActivity.this, "즐겨찾기 추가", mess,
							null, "추가", "취소",
							new UpdateMessageBox.iUpdateMessageBoxResult() {

								@Override
								public void OnPostiveListener(Object result,
															  String strResult) {
									// The favorite is stored as type 1 with the line's bus id, the
									// text returned by the message box as its title and the bus
									// name as its subtitle.
									ListFavorite li = new ListFavorite();
									li.setType(1);
									li.setId(nBl.getBusId());
									li.setTitle(strResult);
									li.setSubtitle(nBl.getBusName());
									Toast toast;
									DBFavorite fdb = new DBFavorite(0,
											BusRouteActivity.this);
									// The boolean from insert_favorite alone picks the success or
									// failure toast.
									if (fdb.insert_favorite(li)) {
										toast = Toast
												.makeText(
														BusRouteActivity.this,
														"즐겨찾기 등록 완료",
														Toast.LENGTH_LONG);

									} else {
										toast = Toast
												.makeText(
														BusRouteActivity.this,
														"즐겨찾기 등록 실패",
														Toast.LENGTH_LONG);
									}
									toast.show();
								}

								@Override
								public void OnNegativeListener(Object result,
															   String strResult) {
								}
							});
					break;
				case R.id.busroute_map_button:
					// 지도 시작버튼
					startMapView();
					break;
				case R.id.busroute_refresh_button:
					// 새로고침 버튼
					getData();
					break;
				case R.id.busroute_schedule_button:
					// 시간표 보기
					Intent i = new Intent(BusRouteActivity.this, ScheduleActivity.class);
					i.putExtra("title", nBl.getBusName());
					startActivity(i);
					break;
				default:
					break;
			}
		}
	};

	private void InitListView() {
		// 당겨서 refresh 하는 listView 설정
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.busroute_list_view);
		// A pull gesture stamps the label with the current date and time, then runs the same
		// GetDataTask as getData but without showing the progress dialog.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		TextView empty_txt = (TextView) findViewById(R.id.busroute_empty_text);
		mPullRefreshListView.setEmptyView(empty_txt);
	}

	/**
	 * The background step fetches and matches positions; onPostExecute only ends the
	 * pull-to-refresh animation, since the row redraw is posted through handler.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PullDownRefresh();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refreshComplete();
			// Call onRefreshComplete when the list has been refreshed.
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the buses now running on this line, clears every stop's bus marks, then marks each
	 * stop whose stop name and stop id equal a bus's current stop name and sub name. Each match
	 * adds one to the count, so two buses at one stop count as 2, and the stop keeps the number
	 * and handicap flag of the later one in the list.
	 */
	private void PullDownRefresh() {
		GetDataFromWeb mGDFW = new GetDataFromWeb();
		ArrayList<ListNowBusPosition> data = mGDFW.getNowBusrouteBus(nBl
				.getBusId());
		// Clearing first makes a stop that a bus has left lose its mark on this refresh.
		for (int i = 0; i < nBusRoute.size(); i++) {
			ListBusRoute li = nBusRoute.get(i);
			li.setIsNow(0);
			li.setBusNumber("");
			li.setIsHandicap(false);
			nBusRoute.set(i, li);
		}
		bsucCounts = 0;
		for (int i = 0; i < nBusRoute.size(); i++) {
			ListBusRoute buslist = nBusRoute.get(i);
			for (int j = 0; j < data.size(); j++) {
				ListNowBusPosition d = data.get(j);
				String stopname = d.getCurrStopName();
				String stopnamesub = d.getCurrStopSubName();
				if (buslist.getStopName().equals(stopname)
						&& buslist.getStopId().equals(stopnamesub)) {
					// stop name 과 stop id 가 동일하면 현재 운행중인 버스로 판정
					bsucCounts += 1;
					buslist.setIsNow(1);
					buslist.setBusNumber(d.getBusNumber());
					buslist.setIsHandicap(d.getIsHandicap());
					nBusRoute.set(i, buslist);
				}
			}
		}
		// This runs off the UI thread, so the view update is handed to handler instead of touching
		// views here.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created during the activity's construction on the main thread, so its messages are handled
	 * on the UI thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The adapter holds the same list objects that PullDownRefresh changed, so redrawing
			// the visible rows is enough to show the new marks; the list size does not change.
			mPullRefreshListView.getRefreshableView().invalidateViews();
			if (pDialog != null)
				pDialog.dismiss();
			busCount.setText("현재 운행 중인 버스는 총 " + bsucCounts + " 대 입니다.");
		}
	};

	private void refreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	@SuppressWarnings("ConstantConditions")
	private void SetTitle() {
		getSupportActionBar().setTitle(nBl.getBusName());
	}

	private void InitBusLineInfo() {
		busCount = (TextView) findViewById(R.id.busroute_count);
		busCount.setSelected(true);

		ButtonFloat refresh = (ButtonFloat)findViewById(R.id.busroute_refresh_button);
		mToolbar.setBackgroundColor(getResources().getColor(R.color.blue));
		refresh.setBackgroundColor(getResources().getColor(R.color.light_blue));

		TextView tv = (TextView) findViewById(R.id.busroute_start_end_text);
		tv.setText(nBl.getStartStop() + " \u2192 " + nBl.getEndStop());
		// 시작 끝 정류장 지정

		tv = (TextView) findViewById(R.id.busroute_start_time_text);
		tv.setText(nBl.getFirstTime());

		tv = (TextView) findViewById(R.id.busroute_end_time_text);
		tv.setText(nBl.getLastTime());

		tv = (TextView) findViewById(R.id.busroute_bus_period_text);
		tv.setText(nBl.getTerm());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		// Returns true for every item, including those not handled.
		return true;
	}

	/**
	 * custome adapter
	 */
	private class BusRouteAdapter extends ArrayAdapter<ListBusRoute> {
		private final int layoutResourceId;
		private final Context context;
		private final ArrayList<ListBusRoute> items;

		public BusRouteAdapter(Context context, int layoutResourceId,
							   ArrayList<ListBusRoute> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.items = data;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View row = convertView;
			ViewHolder_BusRoute viewHolder;
			// A new row is inflated and its three views looked up once and kept in a holder in the
			// row's tag; a recycled row reuses that holder.
			if (row == null) {
				viewHolder = new ViewHolder_BusRoute();
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				viewHolder.setName((TextView) row.findViewById(R.id.busroute_name));
				viewHolder.setBusNumber((TextView) row.findViewById(R.id.busroute_busno));
				viewHolder.setImg((ImageView) row.findViewById(R.id.busroute_img));

				viewHolder.getName().setTypeface(getTypeFont());
				viewHolder.getBusNumber().setTypeface(getTypeFont());

				// Background and default image are set once per inflated row; each bind below sets
				// the text, visibility and image that change per stop.
				viewHolder.getBusNumber().setBackgroundResource(R.drawable.now_bus_bg);
				viewHolder.getImg().setImageResource(R.drawable.bus_2);

				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder_BusRoute) row.getTag();
			}

			ListBusRoute busroute = items.get(position);
			if (busroute != null) {
				if (viewHolder.getName() != null)
					viewHolder.getName().setText(busroute.getStopName());
				// 현재 버스 위치 표시
				if (viewHolder.getBusNumber() != null && busroute.getBusNumber() != null) {
					if (busroute.getBusNumber() == null
							|| busroute.getBusNumber().isEmpty()) {
						viewHolder.getBusNumber().setVisibility(View.GONE);
					} else {
						viewHolder.getBusNumber().setVisibility(View.VISIBLE);
						viewHolder.getBusNumber().setText(busroute.getBusNumber());
					}
				}
				if (viewHolder.getImg() != null) {
					// A running bus shows bus_5 when the bus is flagged handicap-accessible and
					// bus_2 otherwise; stops without a bus hide the image.
					if (busroute.getIsNow() == 1) {
						if (busroute.getIsHandicap()) {
							viewHolder.getImg().setImageResource(
									R.drawable.bus_5);
						} else {
							viewHolder.getImg().setImageResource(
									R.drawable.bus_2);
						}
						viewHolder.getImg().setVisibility(View.VISIBLE);
					} else {
						viewHolder.getImg().setVisibility(View.GONE);
					}
				}
			}
			return row;
		}
	}

	public void RefreshListView() {
		// Replaces nBusRoute with a fresh database list and binds a new adapter to it, so later
		// fetches mark this list.
		nBusRoute = bdb.select_busroute_busId(busId);
		final BusRouteAdapter adapter = new BusRouteAdapter(BusRouteActivity.this,
				R.layout.busroute_listview, nBusRoute);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ListBusRoute value = (ListBusRoute) parent.getItemAtPosition(position);
				Intent busTime = new Intent(BusRouteActivity.this, BusStopTimeActivity.class);
				busTime.putExtra("stopId", value.getStopId());
				busTime.putExtra("title", value.getStopName());
				// The stop timetable is started with NEW_TASK, passing the stop id and name.
				busTime.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(busTime);
			}
		});

		// The first live fetch starts as soon as the list is bound.
		getData();
	}

	/**
	 * Shows the spinner, then starts the fetch; handler dismisses the spinner once matching is
	 * done.
	 */
	private void getData() {
		if (pDialog == null) {
			pDialog = new ProgressDialog(BusRouteActivity.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("버스 노선 정보를 가져오고 있습니다");
		}
		pDialog.show();
		new GetDataTask().execute();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter,
				R.anim.end_right_to_left);
	}

	/**
	 * Caches the three row views so getView does not look them up on every bind.
	 */
	private static class ViewHolder_BusRoute {

		private TextView name;

		private TextView busNumber;

		private ImageView img;

		public TextView getName() {
			return name;
		}

		public void setName(TextView name) {
			this.name = name;
		}

		public TextView getBusNumber() {
			return busNumber;
		}

		public void setBusNumber(TextView busNumber) {
			this.busNumber = busNumber;
		}

		public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}
	}

}
