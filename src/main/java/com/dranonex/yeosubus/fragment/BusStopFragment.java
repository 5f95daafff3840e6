/*
 * Lists the bus stops stored in the local database, filtered by the text in the search box, and
 * can switch to a list of stops within 1000 metres of the device. Typing, the search icon, a voice
 * result and onResume all end in getSearchResult, which refilters mBusStopList into
 * mListSearchResult and refreshes the list. The location button sets mIsCalculate and listens for
 * GPS and network fixes. The first fix runs calculateDistance on a worker thread, which posts to
 * CalculateHandler so refreshListViewAround swaps in the nearby adapter on the main thread.
 * mNowlistView records which adapter is showing, and the map button passes the nearby stops to a
 * map screen.
 */
package com.dranonex.yeosubus.fragment;

import android.Manifest;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.StaticEnum;
import com.dranonex.yeosubus.activity.BusStopTimeActivity;
import com.dranonex.yeosubus.activity.MapViewActivity;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.map.ParcelableMapPointInfo;
import com.dranonex.yeosubus.ui.widget.ButtonFloat;
import com.dranonex.yeosubus.utils.CalculateDistance;
import com.dranonex.yeosubus.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 정류장 정보화면 프래그먼트
 */
public class BusStopFragment extends BaseFragment implements LocationListener {
    /**
     * Recreated in onResume and again in each distance pass, so each reader opens its own
     * instance.
     */
    private DBBusInfo mBusDB = null;
    /**
     * Every stop, reloaded from the database on each onResume; the text filter always starts from
     * this list. It is empty until the first onResume, so an earlier refresh finds nothing.
     */
    private ArrayList<ListBusStop> mBusStopList = null;
    /**
     * This same instance is handed to BusStopAdapter, so refreshListViewSearch clears and refills
     * it in place and only needs notifyDataSetChanged; swapping in a new list would leave the
     * adapter showing the old one.
     */
    private ArrayList<ListBusStop> mListSearchResult = null;
    /**
     * Null until the first distance pass finishes; each pass replaces it with a new list of stops
     * within 1000 metres, nearest first.
     */
    private ArrayList<ListBusStop> mListArray_around = null;

    private BusStopAdapter mBusstopAdapter = null;
    private List_busstop_around mBusstopAdapterAround = null;
    protected LocationManager mLocationMgr = null;

    /**
     * Coordinates of the latest fix, written by onLocationChanged and read by the worker thread;
     * both stay at 0.0 until a fix arrives.
     */
    private double mLatPoint = 0.0d;
    private double mLonPoint = 0.0d;
    /**
     * True from a location-button press until the first fix is handled. calculateDistance clears
     * it, so later fixes only update the coordinates. onStart re-registers for updates while it is
     * still set.
     */
    private boolean mIsCalculate = false;

    private ListView mListView = null;
    private EditText mSearchEdit = null;
    private ButtonFloat mVoiceButton;
    private ButtonFloat mLocationButton;
    private ButtonFloat mMapButton;

    /**
     * Holds "around" while the nearby adapter is shown and "search" after switching back. The
     * initial empty string acts like "search", because only "around" is ever compared.
     */
    public String mNowlistView = "";

    public static BusStopFragment newInstance() {
        BusStopFragment fragment = new BusStopFragment();
        return fragment;
    }

    public BusStopFragment() {
        // Empty constructor
        // required
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_busstop, container, false);
    }

    /**
     * Request code 1 comes from the map button and 3 from the location button; on a grant the
     * interrupted action runs, and a denial does nothing. Only the first permission's result is
     * checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OnClickAroundMapButton();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                break;
        }
    }

    /**
     * Uses requireView, so it must run once the view exists; onActivityCreated calls it after
     * creating mListSearchResult so the adapter wraps that list.
     */
    private void InitListView() {
        mMapButton = requireView().findViewById(R.id.busstop_map_button);
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 런타임 퍼미션 확인
                if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    OnClickAroundMapButton();
                } else {
                    // Code 1 brings a grant back to OnClickAroundMapButton through
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 1);
                }
            }
        });

        // 음성 버튼 선언
        mVoiceButton = requireView().findViewById(R.id.busstop_voice_button);
        mVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartRecognitionActivity();
            }
        });

        // 현재위치 버튼 선언
        mLocationButton = requireView().findViewById(R.id.busstop_station_button);
        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the text watcher, which refilters with "" (every stop
                // matches) and switches a showing nearby list back to the full list until the new
                // fix arrives.
                mSearchEdit.setText("");
                // Set before the permission check so the code-3 grant path also computes distances
                // on the first fix.
                mIsCalculate = true;
                if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 3);
                }
            }
        });

        TextView emtpyTextView = requireView().findViewById(R.id.busstop_empty);
        emtpyTextView.setText("검색 결과가 없습니다");

        mListView = (ListView) requireView().findViewById(R.id.busstop_list_view);
        // The list view shows this text itself whenever the adapter has no rows.
        mListView.setEmptyView(emtpyTextView);
        mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview, mListSearchResult);
        mListView.setAdapter(mBusstopAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                HideKeyboard();

                final ListBusStop item = (ListBusStop) listView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), BusStopTimeActivity.class);
                intent.putExtra("stopId", item.getStopId());
                intent.putExtra("title", item.getStopName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The voice and location buttons hide while the list moves and fade back in when
                // it stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mVoiceButton.setVisibility(View.VISIBLE);
                    mLocationButton.setVisibility(View.VISIBLE);
                    mVoiceButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                    mLocationButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                } else {
                    mVoiceButton.setVisibility(View.GONE);
                    mLocationButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Builds one map point per nearby stop, labelled "name(id)" with the rounded distance, e.g.
     * 123.6 becomes "124m". It reads mListArray_around, which only a finished distance pass fills;
     * the map button is made visible only in refreshListViewAround, after that pass.
     */
    private void OnClickAroundMapButton() {
        ArrayList<ParcelableMapPointInfo> map_points = new ArrayList<>();
        for (int i = 0; i < mListArray_around.size(); i++) {
            ListBusStop item = mListArray_around.get(i);
            ParcelableMapPointInfo point_info = new ParcelableMapPointInfo();
            long distance = Math.round(item.getDistance());
            point_info.id = item.getStopId();
            point_info.name = item.getStopName() + "(" + item.getStopId() + ")";
            point_info.direction = distance + "m";
            point_info.lon = item.getLon();
            point_info.lat = item.getLat();
            point_info.marker = StaticEnum.Markers.NORMAL.getValue();
            map_points.add(point_info);
        }
        Intent mapViewIntent = new Intent(getActivity(), MapViewActivity.class);
        // If a map screen is already in the back stack, the screens above it are closed and it is
        // reused.
        mapViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mapViewIntent.putExtra("point_data", map_points);
        mapViewIntent.putExtra("title", "주변 정류장");
        startActivity(mapViewIntent);
    }

    /**
     * Registers on both providers with zero minimum time and distance, so whichever answers first
     * reaches onLocationChanged. A missing permission throws SecurityException, which is logged,
     * and then the toast is skipped.
     */
    private void requestLocation() {
        try {
            mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            Toast.makeText(getActivity(), "현재 위치 정보를 확인하고 있습니다", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one free-form Korean result. The request goes through the hosting activity with
     * AppString.ACTIVITY_STOP, so the result arrives there and not in this fragment;
     * sendVoiceResult is the public entry for passing it in. The catch shows a toast if no
     * recognizer can be started.
     */
    private void StartRecognitionActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "정류장 음성 검색");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            requireActivity().startActivityForResult(intent, AppString.ACTIVITY_STOP);
        } catch (Exception e) {
            // No speech recognizer on the phone.
            Toast.makeText(getActivity(), "음성 인식을 사용할 수 없습니다", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only RESULT_OK is passed on; any other code, and any exception, is silently ignored.
     */
    public void sendVoiceResult(int resultCode, Intent data) {
        try {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    handleActivityResult(resultCode, data);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the first recognition, removes spaces and upper-cases it, e.g. "시청 앞" becomes "시청앞".
     * Null data or a missing result list throws, and the exception is swallowed.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        try {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    ArrayList<String> thingsYouSaid = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (thingsYouSaid.size() > 0) {
                        String searchText = StringUtil.upperCase(thingsYouSaid.get(0).replace(" ", ""));
                        // Setting the text already refilters through the text watcher, so the
                        // explicit call below filters a second time with the same text.
                        mSearchEdit.setText(searchText);
                        getSearchResult();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The search icon, the text watcher and the voice path all lead to getSearchResult; the touch
     * listener only manages focus and the keyboard.
     */
    private void InitSearchControl() {
        mSearchEdit = (EditText) requireView().findViewById(R.id.busstop_edit_text);
        mSearchEdit.setText("");
        ImageView serchImageView = (ImageView) requireView().findViewById(R.id.busstop_search_image);
        serchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideKeyboard();
                OnClickSearchButton();
            }
        });
        // Returning false lets the EditText still handle the touch itself, so a touch on a focused
        // field hides the keyboard and the same touch can focus it again.
        mSearchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mSearchEdit.isFocused()) {
                    mSearchEdit.clearFocus();
                    HideKeyboard();
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke refilters the full stop list.
                OnSearchEditTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * The lists are created before InitListView so the search adapter wraps the live list. The
     * LocationManager fetched here is also used by onStop.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBusStopList = new ArrayList<>();
        mListSearchResult = new ArrayList<>();
        mLocationMgr = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);

        InitListView();
        InitSearchControl();
    }

    private void OnSearchEditTextChanged() {
        getSearchResult();
    }

    private void OnClickSearchButton() {
        getSearchResult();
    }

    /**
     * Clears focus first, then hides the soft keyboard through the field's window token.
     */
    private void HideKeyboard() {
        mSearchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A nearby search still waiting for its first fix listens again.
        if (mIsCalculate) requestLocation();
    }

    @Override
    public void onStop() {
        // No fixes are taken while the screen is away; onStart asks again if a search waits.
        mLocationMgr.removeUpdates(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every stop on each resume and resets the buttons to search mode. mNowlistView is
        // left alone, so if it was "around", getSearchResult swaps back to the search list;
        // returning to the screen always ends on the filtered list.
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, getActivity());
        mBusStopList = mBusDB.select_busstop_list_all();

        mVoiceButton.setVisibility(View.VISIBLE);
        mLocationButton.setVisibility(View.VISIBLE);
        mMapButton.setVisibility(View.GONE);

        getSearchResult();
    }

    /**
     * Builds a fresh adapter for whichever list mNowlistView names, so every visible row is
     * inflated and styled again by getView.
     */
    @Override
    protected void listViewReset() {
        if (mNowlistView.equals("around")) {
            mBusstopAdapterAround = new List_busstop_around(getActivity(), R.layout.busstop_listview_around, mListArray_around);
            mListView.setAdapter(mBusstopAdapterAround);
        } else {
            mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview, mListSearchResult);
            mListView.setAdapter(mBusstopAdapter);
        }
    }

    /**
     * Filters with the current text, then marks the field for a new layout pass.
     */
    public void getSearchResult() {
        refreshListViewSearch(mSearchEdit.getText().toString());
        mSearchEdit.forceLayout();
    }

    /**
     * Runs on the main thread from CalculateHandler. It hides the voice and location buttons and
     * shows the map button. The new click listener reads the row through the list view, so it
     * keeps working after refreshListViewSearch puts the search adapter back.
     */
    public void refreshListViewAround() {
        mNowlistView = "around";
        mMapButton.setVisibility(View.VISIBLE);
        mVoiceButton.setVisibility(View.GONE);
        mLocationButton.setVisibility(View.GONE);
        mBusstopAdapterAround = new List_busstop_around(getActivity(), R.layout.busstop_listview_around, mListArray_around);
        mListView.setAdapter(mBusstopAdapterAround);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                HideKeyboard();

                final ListBusStop item = (ListBusStop) listView.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), BusStopTimeActivity.class);
                intent.putExtra("stopId", item.getStopId());
                intent.putExtra("title", item.getStopName());
                startActivity(intent);
            }
        });
    }

    /**
     * contains is a case-sensitive substring test, so empty text matches every stop. If the nearby
     * list is showing, the search adapter is reattached and the method returns; otherwise the
     * current adapter is notified.
     */
    public void refreshListViewSearch(String search_text) {
        if (mListSearchResult != null) {
            mListSearchResult.clear();
        } else {
            mListSearchResult = new ArrayList<>();
        }
        for (ListBusStop item : mBusStopList) {
            if (item.getStopName().contains(search_text)) {
                mListSearchResult.add(item);
            }
        }
        if (mNowlistView.equals("around")) {
            mNowlistView = "search";
            mBusstopAdapter = new BusStopAdapter(getActivity(), R.layout.busstop_listview, mListSearchResult);
            mListView.setAdapter(mBusstopAdapter);
            mVoiceButton.setVisibility(View.VISIBLE);
            mLocationButton.setVisibility(View.VISIBLE);
            mMapButton.setVisibility(View.GONE);
            return;
        }
        mBusstopAdapter.notifyDataSetChanged();
    }

    /**
     * Null fixes are ignored, and the coordinates are always stored. Only while mIsCalculate is
     * set does a fix start a distance pass and unregister, so one button press gives one pass.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLatPoint = location.getLatitude();
            mLonPoint = location.getLongitude();
            if (mIsCalculate) {
                calculateDistance();
                mLocationMgr.removeUpdates(this);
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
        Toast.makeText(getActivity(), "GPS 정보 수집 시작", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * The flag is cleared before the thread starts, so a repeat call before removeUpdates takes
     * effect starts no second pass. Each stop's distance is scaled by 1000 into metres, sorted
     * ascending and cut off at 1000 inclusive: 999.6 stays (shown as "1000 미터"), 1000.4 is
     * dropped.
     */
    private void calculateDistance() {
        if (mIsCalculate) {
            try {
                mIsCalculate = false;
                new Thread() {
                    @Override
                    public void run() {
                        mListArray_around = null;
                        mBusstopAdapterAround = null;

                        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, getActivity());
                        ArrayList<ListBusStop> stop_list = mBusDB.select_busstop_list_all();
                        for (int i = 0; i < stop_list.size(); i++) {
                            ListBusStop item = stop_list.get(i);
                            item.setDistance(CalculateDistance.calculateDistance(mLatPoint, mLonPoint,
                                    item.getLat(), item.getLon(), 0) * 1000.0d);
                            stop_list.set(i, item);
                        }
                        // Ascending by distance; equal distances compare as 0, so their order
                        // follows the stable sort.
                        Collections.sort(stop_list, new Comparator<ListBusStop>() {
                            public int compare(ListBusStop s1, ListBusStop s2) {
                                double d1 = s1.getDistance();
                                double d2 = s2.getDistance();
                                if (d1 > d2)
                                    return 1;
                                if (d1 < d2) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        mListArray_around = new ArrayList<ListBusStop>();
                        for (int i = 0; i < stop_list.size(); i++) {
                            ListBusStop item = stop_list.get(i);
                            // The cutoff is inclusive.
                            if (item.getDistance() <= 1000.0d) {
                                mListArray_around.add(item);
                            }
                        }
                        // Views may only be touched on the main thread, so the worker just posts a
                        // message and CalculateHandler does the list swap.
                        CalculateHandler.sendEmptyMessage(0);
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Any
     * message it receives switches the list to the nearby adapter.
     */
    private final Handler CalculateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshListViewAround();
        }
    };

    /**
     * Shows each stop's name and id, reusing convertView and caching its two text views in the
     * row's tag.
     */
    private class BusStopAdapter extends ArrayAdapter<ListBusStop> {

        private final Context context;
        private final int layoutResourceId;
        private final ArrayList<ListBusStop> items;

        public BusStopAdapter(Context context, int layoutResourceId, ArrayList<ListBusStop> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder_busstop holder = null;

            if (row == null) {
                holder = new ViewHolder_busstop();
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder.stopName = row.findViewById(R.id.busstop_name);
                holder.stopDirection = row.findViewById(R.id.busstop_direction);

                holder.stopName.setTypeface(getTypeFont());
                holder.stopDirection.setTypeface(getTypeFont());

                holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
                holder.stopDirection.setTextColor(getResources().getColor(R.color.blue));
                // Only "small" changes sizes, to 18 for the name and 14 for the id; any other
                // setting keeps the layout's sizes.
                if (getConfigFontSize().equals("small")) {
                    holder.stopName.setTextSize(18);
                    holder.stopDirection.setTextSize(14);
                }
                row.setTag(holder);
            } else {
                holder = (ViewHolder_busstop) row.getTag();
            }

            // The id line is blanked when the id is empty, so a recycled row does not keep a
            // previous stop's id.
            ListBusStop item = items.get(position);
            if (item != null) {
                if (StringUtil.isNotEmpty(item.getStopName()))
                    holder.stopName.setText(item.getStopName());
                if (StringUtil.isNotEmpty(item.getStopId()))
                    holder.stopDirection.setText(item.getStopId());
                else
                    holder.stopDirection.setText("");
            }
            return row;
        }
    }

    private static class ViewHolder_busstop {
        public TextView stopName;
        public TextView stopDirection;
    }

    /**
     * Shows "name(id)" and the rounded distance for each nearby stop, with the same recycling and
     * font rules as BusStopAdapter.
     */
    private class List_busstop_around extends ArrayAdapter<ListBusStop> {

        private final Context context;
        private final int layoutResourceId;
        private final ArrayList<ListBusStop> items;

        public List_busstop_around(Context context, int layoutResourceId, ArrayList<ListBusStop> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder_around holder = null;

            if (row == null) {
                holder = new ViewHolder_around();
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder.stopName = row.findViewById(R.id.around_busstop_name);
                holder.distance = row.findViewById(R.id.around_busstop_distance);

                holder.stopName.setTypeface(getTypeFont());
                holder.distance.setTypeface(getTypeFont());

                if (getConfigFontSize().equals("small")) {
                    holder.stopName.setTextSize(18);
                    holder.distance.setTextSize(14);
                }
                holder.stopName.setTextColor(getResources().getColor(R.color.dark_grey));
                holder.distance.setTextColor(getResources().getColor(R.color.blue));

                row.setTag(holder);
            } else {
                holder = (ViewHolder_around) row.getTag();
            }

            ListBusStop item = items.get(position);
            if (item != null) {
                if (StringUtil.isNotEmpty(item.getStopName())) {
                    holder.stopName.setText(item.getStopName() + "(" + item.getStopId() + ")");
                }
                // Math.round gives whole metres, e.g. 12.4 shows "12 미터" and 12.5 shows "13 미터".
                long distance = Math.round(item.getDistance());
                holder.distance.setText(distance + " 미터");
            }
            return row;
        }
    }

    private static class ViewHolder_around {
        public TextView stopName;
        public TextView distance;
    }
}
