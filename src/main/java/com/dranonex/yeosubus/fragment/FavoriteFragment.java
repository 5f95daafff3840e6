/*
 * Shows saved favourites from DBFavorite in a drag-sortable list that the segmented buttons filter
 * to all entries, route entries or stop entries. onActivityCreated wires the list, its empty view
 * and the buttons once. After that, onResume and each filter press call RefreshListView, which
 * refills the one shared mFavoriteList in place so the adapter bound to it sees the new rows.
 * Tapping a row opens the route or stop-time screen, and a long press opens an edit/delete dialog.
 * The order button toggles a reorder mode: drops rearrange mFavoriteList, and a second press
 * writes that order back through UpdateFavoriteSeq.
 */
package com.dranonex.yeosubus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.activity.BusRouteActivity;
import com.dranonex.yeosubus.activity.BusStopTimeActivity;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.ui.widget.ButtonRectangle;
import com.dranonex.yeosubus.ui.widget.UpdateMessageBox;

import java.util.ArrayList;

public class FavoriteFragment extends BaseFragment {
    /**
     * Filter value handed to select_favorite on every refresh; the total, line and stop buttons
     * set it to 0, 1 and 2, and onActivityCreated resets it to 0.
     */
    private int mSelectType = 0;
    private DragSortListView mDragView;
    private DBFavorite mFavoriteDB = null;
    private BusFavoriteAdapter mFavoriteAdapter = null;
    /**
     * True only while reorder mode is on; getView reads it to choose the drag icon over the arrow
     * icon, and onResume clears it.
     */
    private boolean mIsModify = false;
    /**
     * The single list object shared with every adapter this fragment builds. It is created once in
     * InitListView and then only mutated, by RefreshListView and by drops, never replaced, so the
     * bound adapter keeps reflecting it.
     */
    private ArrayList<ListFavorite> mFavoriteList = null;


    private ButtonRectangle mTotalButton = null;
    private ButtonRectangle mLineButton = null;
    private ButtonRectangle mStopButton = null;
    private ButtonRectangle mOrderButton = null;

    /**
     * Settings read by buildController; mDragEnabled starts false, so dragging stays off until
     * reorder mode turns it on.
     */
    public boolean mRemoveEnabled = false;
    public boolean mSortEnabled = true;
    public boolean mDragEnabled = false;
    public int mDragStartMode = DragSortController.ON_DRAG;
    public int mRemoveMode = DragSortController.FLING_REMOVE;
    public static FavoriteFragment newInstance() {
        FavoriteFragment fragmentFirst = new FavoriteFragment();
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    /**
     * Needs the inflated view through requireView, so it runs from onActivityCreated after
     * onCreateView; it must also precede InitTextView and RefreshListView, which use mDragView,
     * mFavoriteList and mFavoriteAdapter.
     */
    private void InitListView() {
        mFavoriteList = new ArrayList<>();

        mDragView = (DragSortListView) requireView().findViewById(R.id.fav_drag_list);
        mDragView.setDropListener(onDrop);
        // The same controller serves as float view manager and touch listener, so drags start from
        // the handle set in buildController.
        DragSortController controller = buildController(mDragView);
        mDragView.setFloatViewManager(controller);
        mDragView.setOnTouchListener(controller);
        mDragView.setDragEnabled(mDragEnabled);

        mFavoriteAdapter = new BusFavoriteAdapter(
                getActivity(),
                R.layout.favorite_listview,
                mFavoriteList);
        mDragView.setAdapter(mFavoriteAdapter);

        mDragView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {
                ListFavorite info = (ListFavorite) parent.getItemAtPosition(position);

                if (info != null) {
                    // A type above zero is a route entry whose subtitle may carry the direction
                    // before a comma. When the split gives exactly two parts, a first part of "-1"
                    // gives direction -1 and anything else gives 1. Any other part count keeps the
                    // default of 1.
                    if (info.getType() > 0) {
                        String[] tmp;
                        int direction = 1;
                        final String divider = ",";
                        tmp = info.getSubtitle().split(divider);

                        if (tmp.length == 2) {
                            if (tmp[0].equals("-1")) direction = -1;
                            else direction = 1;
                        }
                        Intent intent = new Intent(getActivity(), BusRouteActivity.class);
                        intent.putExtra("busId", info.getId());
                        intent.putExtra("direction", direction);

                        startActivity(intent);
                    } else if (info.getType() == 0) {
                        Intent intent = new Intent(getActivity(), BusStopTimeActivity.class);
                        intent.putExtra("stopId", info.getId());
                        intent.putExtra("title", info.getTitle());
                        startActivity(intent);
                    }
                }
            }
        });

        mDragView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int arg2, long arg3) {
                // The dialog receives this row object and hands it back as obj to whichever
                // callback fires.
                final ListFavorite mFavoriteInfo = (ListFavorite) parent.getItemAtPosition(arg2);

                UpdateMessageBox.show(
                        requireActivity(),
                        requireActivity(),
                        "즐겨찾기 수정",
                        mFavoriteInfo.getTitle(),
                        mFavoriteInfo,
                        "수정",
                        "삭제",
                        new UpdateMessageBox.iUpdateMessageBoxResult() {
                            @Override
                            public void OnPostiveListener(Object obj, String txt) {
                                // 수정
                                ListFavorite info = (ListFavorite) obj;
                                // The edit path opens its own DBFavorite instance and stores txt
                                // as the new text for the row id.
                                DBFavorite dbFavorite = new DBFavorite(Context.MODE_PRIVATE, getActivity());
                                boolean ret = dbFavorite.update_favorite(info.getRowid(), txt);

                                if (ret == true) {
                                    Toast.makeText(getActivity(), "즐겨찾기 수정 완료", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "즐겨찾기 수정 실패", Toast.LENGTH_LONG).show();
                                }

                                // Reloads from the database whatever the outcome, so the list
                                // shows the stored state.
                                RefreshListView();
                            }

                            @Override
                            public void OnNegativeListener(Object obj, String txt) {
                                // 삭제
                                ListFavorite info = (ListFavorite) obj;

                                Toast toast = null;
                                // Deletes by row id through the shared mFavoriteDB, then reloads
                                // so the row disappears.
                                if (mFavoriteDB.delete_favorite(info.getRowid()) == true) {
                                    toast = Toast.makeText(getActivity(), "즐겨찾기 삭제완료", Toast.LENGTH_SHORT);

                                } else {
                                    toast = Toast.makeText(getActivity(), "즐겨찾기 삭제실패", Toast.LENGTH_SHORT);
                                }

                                toast.show();

                                RefreshListView();
                            }
                        }
                );
                // Returning true consumes the long press, so the item click listener does not also
                // open a screen.
                return true;
            }
        });
    }

    /**
     * Makes favorite_img the drag handle, sets click-remove id 0, and takes the remove, sort and
     * start modes from the public fields above.
     */
    private DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.favorite_img);
        controller.setClickRemoveId(0);
        controller.setRemoveEnabled(mRemoveEnabled);
        controller.setSortEnabled(mSortEnabled);
        controller.setDragInitMode(mDragStartMode);
        controller.setRemoveMode(mRemoveMode);
        return controller;
    }

    /**
     * Runs after InitListView because it attaches the label as mDragView's empty view, which the
     * list shows whenever the adapter has no rows.
     */
    private void InitTextView() {
        TextView empty = (TextView) requireView().findViewById(R.id.fav_empty);
        empty.setTypeface(getTypeFont());
        mDragView.setEmptyView(empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is not filled here; onResume, which follows, performs the first
        // RefreshListView.
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, getActivity());
        mSelectType = 0;
        InitListView();
        InitTextView();
        InitSegmentedButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaves reorder mode without saving. Because RefreshListView reloads from the database,
        // any drops not yet committed with the order button are discarded.
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, getActivity());
        mIsModify = false;
        mDragView.setDragEnabled(false);
        RefreshListView();
    }

    /**
     * One listener serves all four buttons and branches on view id. Each filter branch colours the
     * chosen button blue with white text, greys the other two, sets mSelectType and reloads.
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();

            if (id == R.id.fav_total_button) {
                mSelectType = 0;
                // Total Button
                mLineButton.setBackgroundColor(Color.WHITE);
                mStopButton.setBackgroundColor(Color.WHITE);
                mTotalButton.setBackgroundColor(getResources().getColor(R.color.blue));
                mTotalButton.setTextColor(Color.WHITE);
                mLineButton.setTextColor(getResources().getColor(R.color.dark_grey));
                mStopButton.setTextColor(getResources().getColor(R.color.dark_grey));
                RefreshListView();
            } else if (id == R.id.fav_line_button) {
                mSelectType = 1;
                mLineButton.setBackgroundColor(getResources().getColor(R.color.blue));
                mStopButton.setBackgroundColor(Color.WHITE);
                mTotalButton.setBackgroundColor(Color.WHITE);
                mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
                mLineButton.setTextColor(Color.WHITE);
                mStopButton.setTextColor(getResources().getColor(R.color.dark_grey));
                RefreshListView();
            } else if (id == R.id.fav_stop_button) {
                mSelectType = 2;
                mLineButton.setBackgroundColor(Color.WHITE);
                mStopButton.setBackgroundColor(getResources().getColor(R.color.blue));
                mTotalButton.setBackgroundColor(Color.WHITE);
                mTotalButton.setTextColor(getResources().getColor(R.color.dark_grey));
                mLineButton.setTextColor(getResources().getColor(R.color.dark_grey));
                mStopButton.setTextColor(Color.WHITE);
                RefreshListView();
            } else if (id == R.id.fav_order_button) {
                // Starting to reorder needs at least two rows. This returns before the views are
                // invalidated; in reorder mode the press always ends it.
                if (mFavoriteList.size() < 2 && !mIsModify) {
                    Toast.makeText(getActivity(), "순서를 변경할 즐겨찾기 목록이 없습니다", Toast.LENGTH_LONG).show();
                    return;
                } else if (mIsModify == false) {
                    Toast.makeText(getActivity(), "오른쪽 위아래 화살표를 드래그하여 순서를 변경할 수 있습니다.", Toast.LENGTH_LONG).show();
                    Toast.makeText(getActivity(), "완료시에는 순서 버튼을 한번 더 클릭해 주셔야 적용이 됩니다.", Toast.LENGTH_LONG).show();
                    mIsModify = true;
                    mDragView.setDragEnabled(true);
                } else {
                    // The second press ends reorder mode and saves the current order of
                    // mFavoriteList.
                    mIsModify = false;
                    mDragView.setDragEnabled(false);
                    UpdateFavoriteList();
                }

                // Redraws the visible rows so getView swaps the drag and arrow icons to match
                // mIsModify.
                mDragView.invalidateViews();
            }
        }
    };

    /**
     * Passes the whole in-memory list, whose order now reflects the drops, to UpdateFavoriteSeq.
     * Only rows under the current filter are in that list, and the result decides which toast is
     * shown.
     */
    private void UpdateFavoriteList() {
        boolean ret = false;

        ret = mFavoriteDB.UpdateFavoriteSeq(mFavoriteList);

        Toast toast = null;

        if (ret == true) {
            toast = Toast.makeText(getActivity(), "즐겨찾기 순서변경 완료", Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(getActivity(), "즐겨찾기 순서변경 실패", Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    @Override
    protected void listViewReset() {
        mFavoriteAdapter = new BusFavoriteAdapter(
                getActivity(),
                R.layout.favorite_listview,
                mFavoriteList);
        mDragView.setAdapter(mFavoriteAdapter);
    }

    private class BusFavoriteAdapter extends ArrayAdapter<ListFavorite> {
        private final int layoutResourceId;
        private final Context context;
        private final ArrayList<ListFavorite> items;
        private ArrayList<Drawable> type_colors = null;
        /**
         * Labels indexed by getType(), as type_colors is; a row's type must be 0 or 1 to index
         * these two-entry arrays.
         */
        private final String[] type = {"정류장", "일반"};

        public BusFavoriteAdapter(Context context
                , int layoutResourceId
                , ArrayList<ListFavorite> items) {
            super(context, layoutResourceId, items);

            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder_favorite holder = null;

            // Only a newly inflated row gets its holder, typeface, optional small text sizes and
            // grey subtitle colour; recycled rows reuse these through the tag.
            if (row == null) {
                holder = new ViewHolder_favorite();

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder.setTitle((TextView) row.findViewById(R.id.favorite_title));
                holder.setSubtitle((TextView) row.findViewById(R.id.favorite_subtitle));
                holder.setType((TextView) row.findViewById(R.id.favorite_type));
                holder.setDrag((ImageView) row.findViewById(R.id.favorite_img));
                holder.getTitle().setTypeface(getTypeFont());
                holder.getSubtitle().setTypeface(getTypeFont());
                holder.getType().setTypeface(getTypeFont());

                if (getConfigFontSize().equals("small")) {
                    holder.getTitle().setTextSize(18);
                    holder.getSubtitle().setTextSize(14);
                    holder.getType().setTextSize(13);
                }
                holder.getSubtitle().setTextColor(Color.rgb(109, 109, 109));

                // Rebuilt on every inflation and shared by all rows. Index 0 is the plain rounded
                // background and index 1 the blue one.
                type_colors = new ArrayList<>();
                type_colors.add(context.getResources().getDrawable(R.drawable.textview_round));
                type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_blue));

                row.setTag(holder);
            } else {
                holder = (ViewHolder_favorite) row.getTag();
            }

            // Reads the backing list directly, so it sees the same in-place changes as the
            // adapter.
            ListFavorite data = items.get(position);

            if (data != null) {
                if (holder.getTitle() != null) {
                    holder.getTitle().setText(data.getTitle());
                }

                if (holder.getSubtitle() != null) {
                    final String divider = ",";
                    // Mirrors the click handler's format. With two parts only the text after the
                    // comma is shown, so a route subtitle never displays its direction; with one
                    // part the whole string is shown; other counts leave the text untouched.
                    String[] values = data.getSubtitle().split(divider);

                    if (values.length == 2) {
                        holder.getSubtitle().setText(values[1]);
                    } else if (values.length == 1) {
                        holder.getSubtitle().setText(values[0]);
                    }
                }

                if (holder.getType() != null) {
                    // Stop entries get black text on the plain background; other types get white
                    // text on the blue one.
                    if (data.getType() == 0) {
                        holder.getType().setTextColor(Color.BLACK);
                    } else {
                        holder.getType().setTextColor(Color.WHITE);
                    }

                    holder.getType().setText(type[data.getType()]);
                    holder.getType().setBackgroundDrawable(type_colors.get(data.getType()));
                }

                // The handle view doubles as the row arrow, so toggling reorder mode and calling
                // invalidateViews changes which icon is shown.
                if (holder.getDrag() != null) {
                    if (mIsModify == true) {
                        holder.getDrag().setImageResource(R.drawable.drag);
                    } else {
                        holder.getDrag().setImageResource(R.drawable.list_arrow);
                    }
                }
            }

            return row;
        }
    }

    /**
     * Caches a row's four child views on the row through setTag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder_favorite {

        private TextView title;
        private TextView subtitle;
        private TextView type;
        private ImageView drag;

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public TextView getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(TextView subtitle) {
            this.subtitle = subtitle;
        }

        public TextView getType() {
            return type;
        }

        public void setType(TextView type) {
            this.type = type;
        }

        public ImageView getDrag() {
            return drag;
        }

        public void setDrag(ImageView drag) {
            this.drag = drag;
        }

    }

    /**
     * All four buttons share mButtonClickListener; this requires the view created in onCreateView.
     */
    public void InitSegmentedButtons() {
        mTotalButton = (ButtonRectangle) requireView().findViewById(R.id.fav_total_button);
        mLineButton = (ButtonRectangle) requireView().findViewById(R.id.fav_line_button);
        mStopButton = (ButtonRectangle) requireView().findViewById(R.id.fav_stop_button);
        mOrderButton = (ButtonRectangle) requireView().findViewById(R.id.fav_order_button);

        mTotalButton.setOnClickListener(mButtonClickListener);
        mLineButton.setOnClickListener(mButtonClickListener);
        mStopButton.setOnClickListener(mButtonClickListener);
        mOrderButton.setOnClickListener(mButtonClickListener);
    }

    /**
     * Queries by mSelectType, then uses clear and addAll so the list object bound to the adapter
     * stays the same. It needs mFavoriteDB and InitListView to have run first.
     */
    public void RefreshListView() {
        ArrayList<ListFavorite> mList = mFavoriteDB.select_favorite(mSelectType);

        mFavoriteList.clear();
        mFavoriteList.addAll(mList);
        mFavoriteAdapter.notifyDataSetChanged();
    }

    /**
     * The drag list reports start and end positions. Removing and reinserting through the
     * ArrayAdapter edits mFavoriteList itself, since the adapter wraps that list. Nothing is
     * stored until the order button is pressed again, and equal positions are skipped.
     */
    private final DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from != to) {
                        ListFavorite item = mFavoriteAdapter.getItem(from);
                        mFavoriteAdapter.remove(item);
                        mFavoriteAdapter.insert(item, to);
                    }
                }
            };
}
