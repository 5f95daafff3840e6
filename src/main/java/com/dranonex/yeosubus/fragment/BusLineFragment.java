/*
 * Lists bus lines loaded from DBBusInfo, filters them by the search box text and opens
 * BusRouteActivity for a tapped line. onActivityCreated creates the lists and wires the search box
 * and list view; onResume then loads every line into mListBus and filters it. mListSearchResult
 * holds the matching subset that BusLineAdapter shows, and each text change or search-icon tap
 * reruns the filter.
 */
package com.dranonex.yeosubus.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.activity.BusRouteActivity;
import com.dranonex.yeosubus.beans.ListBusLine;
import com.dranonex.yeosubus.database.DBBusInfo;

import java.util.ArrayList;

public class BusLineFragment extends BaseFragment {
    private ListView mListView;
    private BusLineAdapter mBuslineAdapter = null;
    private EditText mSearchEditText;
    private ArrayList<ListBusLine> mListBus = null;
    /**
     * The adapter keeps a reference to this list, so filtering refills it in place rather than
     * replacing it.
     */
    private ArrayList<ListBusLine> mListSearchResult = null;

    public static BusLineFragment newInstance() {
        BusLineFragment fragment = new BusLineFragment();

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so the list reflects the database each time the fragment
        // returns to the foreground, and the filter is reapplied to whatever text is already
        // typed.
        DBBusInfo dbBusInfo = new DBBusInfo(Context.MODE_PRIVATE, getActivity());
        mListBus = dbBusInfo.select_busline_list("");    // 모든 항목 검색
        getSearchResult();
    }

    @Override
    protected void listViewReset() {
        // Replaces the adapter over the current result list; a fresh adapter makes the list view
        // build its rows again, reapplying the font settings that getView sets only on inflation.
        mBuslineAdapter = new BusLineAdapter(getActivity(), R.layout.busline_listview, mListSearchResult);
        mListView.setAdapter(mBuslineAdapter);
    }

    public void getSearchResult() {
        String strInput = mSearchEditText.getText().toString();
        refreshListView(strInput);
    }

    public void refreshListView(String strSearch)    {
        // Clearing the existing list keeps it the same object the adapter was built with; a new
        // list is created only if none exists yet.
        if (mListSearchResult != null) {
            mListSearchResult.clear();
        } else {
            mListSearchResult = new ArrayList<ListBusLine>();
        }

        // 찾고자 하는 문자열로 각 항목마다 포함되어 있는지 판단하여 포함하는 값만 표시
        for(int i = 0; i < mListBus.size(); i++) {
            ListBusLine busLine = mListBus.get(i);
            // Case-sensitive substring match on the bus name: with search "1", names "10" and "31"
            // pass and "20" does not; an empty search passes every line.
            if (busLine.getBusName().contains(strSearch)) {
                mListSearchResult.add(busLine);
            }
        }

        mBuslineAdapter.notifyDataSetChanged();
    }

    public void HideKeyboard() {
        mSearchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    /**
     * Caches a row's three text views in the row's tag so getView need not look them up again when
     * the row is reused.
     */
    private static class ViewHolder_busline {
        private TextView busType;
        private TextView busNo;
        private TextView busRoute;

        public TextView getBusType() {
            return busType;
        }
        public void setBusType(TextView busType) {
            this.busType = busType;
        }
        public TextView getBusNo() {
            return busNo;
        }
        public void setBusNo(TextView busNo) {
            this.busNo = busNo;
        }
        public TextView getBusRoute() {
            return busRoute;
        }
        public void setBusRoute(TextView busRoute) {
            this.busRoute = busRoute;
        }
    }

    private class BusLineAdapter extends ArrayAdapter<ListBusLine> {
        private final int layoutResourceId;
        private final ArrayList<ListBusLine> items;
        private final Context context;

        public BusLineAdapter(Context context, int layoutResourceId, ArrayList<ListBusLine> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            ViewHolder_busline holder;
            // Only newly inflated rows get their font, size and colors here; recycled rows keep
            // the styling from when they were created.
            if (convertView == null) {
                holder = new ViewHolder_busline();
                LayoutInflater inflater = requireActivity().getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder.setBusNo((TextView) row.findViewById(R.id.busline_busNo));
                holder.setBusType((TextView) row.findViewById(R.id.busline_busType));
                holder.setBusRoute((TextView) row.findViewById(R.id.busline_route));

                holder.getBusType().setTypeface(getTypeFont());
                holder.getBusRoute().setTypeface(getTypeFont());

                // Any size setting other than "small", including the default "big", leaves the
                // layout's own text sizes; these values are in sp.
                if(getConfigFontSize().equals("small")) {
                    holder.getBusNo().setTextSize(18);
                    holder.getBusType().setTextSize(13);
                    holder.getBusRoute().setTextSize(13);
                }
                holder.getBusType().setTextColor(Color.WHITE);
                holder.getBusRoute().setTextColor(Color.rgb(109, 109, 109));
                row.setTag(holder);
            } else {
                holder = (ViewHolder_busline) convertView.getTag();
            }

            ListBusLine busline = items.get(position);
            if (busline != null) {
                // Every row gets the same blue badge and the general-bus label regardless of the
                // line's data.
                holder.getBusType().setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.textview_round_blue));
                holder.getBusType().setText("일반");

                if (holder.getBusNo() != null) {
                    holder.getBusNo().setText(busline.getBusName());
                }
                if (holder.getBusRoute() != null) {
                    // Joins the start and end stop names with an arrow, e.g. start "A" and end "B"
                    // show as "A->B".
                    holder.getBusRoute().setText(busline.getStartStop() + "->" + busline.getEndStop());
                }
            }
            return row;
        }
    }

    private void InitSearchEditText() {
        mSearchEditText = requireView().findViewById(R.id.busline_edit_text);
        // The text is cleared before the listener is attached, so this reset does not trigger a
        // search.
        mSearchEditText.setText("");

        // 내용 변화가 있을 때 - 키 입력 및 돌비자판 등의 입력에 의한 것
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so the list filters as the user types without pressing the
                // search icon.
                OnSearchEditTextChanged();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        ImageView imageView = requireView().findViewById(R.id.busline_search_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon tap mainly dismisses the keyboard; the search it reruns matches what
                // the text watcher already applied.
                HideKeyboard();
                getSearchResult();
            }
        });
    }

    private void OnSearchEditTextChanged() {
        getSearchResult();
    }

    private void InitListView() {
        mListView = requireView().findViewById(R.id.busline_list_view);
        TextView emptyView = requireView().findViewById(R.id.busline_empty);
        // The empty view is shown automatically whenever the adapter has no items, e.g. when no
        // bus name matches.
        mListView.setEmptyView(emptyView);

        mBuslineAdapter = new BusLineAdapter(getActivity(), R.layout.busline_listview, mListSearchResult);
        mListView.setAdapter(mBuslineAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                HideKeyboard();

                // The item comes from the adapter, i.e. from mListSearchResult, so pos indexes the
                // filtered list, not mListBus.
                ListBusLine busline = (ListBusLine) parent.getItemAtPosition(pos);

                Intent intent = new Intent(getActivity(), BusRouteActivity.class);
                intent.putExtra("busId", busline.getBusId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListBus = new ArrayList<ListBusLine>();
        mListSearchResult = new ArrayList<ListBusLine>();

        InitSearchEditText();    // 검색창에 글이 바뀔때마다 동작하도록 한다.
        InitListView();        // 검색 결과 목록을 리스트뷰에 연결한다.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in onActivityCreated through
        // requireView.
        return inflater.inflate(R.layout.fragment_busline, container, false);
    }
}
