/*
 * Shows the saved favorites as a reorderable list and hands the tapped one back to the caller as a
 * bus stop. onResume reloads the favorites from DBFavorite into mFavoriteList, which the
 * BusFavoriteAdapter draws row by row. Tapping a row looks the stop up in DBBusInfo, returns it in
 * the result intent and closes the screen. A long press opens a dialog that renames or deletes the
 * favorite and then reloads the list. The ad manager is created in onCreate and follows the
 * activity's pause, resume and destroy calls.
 */
package com.dranonex.yeosubus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.beans.ListBusStop;
import com.dranonex.yeosubus.beans.ListFavorite;
import com.dranonex.yeosubus.database.DBBusInfo;
import com.dranonex.yeosubus.database.DBFavorite;
import com.dranonex.yeosubus.ui.widget.UpdateMessageBox;
import com.dranonex.yeosubus.utils.Convert;

import java.util.ArrayList;
import java.util.Objects;

public class BusFavoriteActivity extends BaseActivity {
    private AdlibManager mManager;
    private DragSortListView mDragView;
    /**
     * Filter passed to select_favorite on every refresh; onCreate sets it to 2 again before the
     * list is first loaded.
     */
    private int mSelectType = 2;

    private DBFavorite mFavoriteDB = null;
    private DBBusInfo mBusDB = null;
    /**
     * This one list instance is handed to the adapter, so refreshes and drops must change it in
     * place rather than replace it.
     */
    private ArrayList<ListFavorite> mFavoriteList = null;
    //Drag & Drop관련한 변수
    public boolean mDragEnabled = false;
    public boolean mRemoveEnabled = false;
    public boolean mSortEnabled = true;
    /**
     * Picks each row's icon, the drag image when true and the list arrow when false; onResume sets
     * it false before every reload.
     */
    private boolean mIsModify = false;
    /**
     * These mode and enable fields are read once, in onCreate, by buildController, so changing
     * them later does not reach the existing controller.
     */
    public int mDragStartMode = DragSortController.ON_DRAG;
    public int mRemoveMode = DragSortController.FLING_REMOVE;
    private BusFavoriteAdapter mFavoriteAdapter = null;

    /**
     * Moves an item by removing it and then inserting it at the target slot. With [A,B,C], from 0
     * and to 2, removal gives [B,C] and insertion at 2 gives [B,C,A]. Because the adapter wraps
     * mFavoriteList, the list itself is reordered.
     */
    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // from/to가 다를 경우에만 항목을 옮김
            if (from != to) {
                ListFavorite item = mFavoriteAdapter.getItem(from);
                mFavoriteAdapter.remove(item);
                mFavoriteAdapter.insert(item, to);
            }
        }
    };

    /*
    * Activity 시작 시
    */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_busfavorite);

        mManager = new AdlibManager(AppString.ADLIBKEY);
        mManager.onCreate(this);

        // Maps each ad network name to the view class the ad library should instantiate for it.
        AdlibConfig.getInstance().bindPlatform("ADAM", "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("ADMOB", "com.dranonex.yeosubus.adlib.SubAdlibAdViewAdmob");
        setAdsContainer(R.id.ads);

        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, this);
        mBusDB = new DBBusInfo(Context.MODE_PRIVATE, this);

        mSelectType = 2;

        // InitListView must come first, because InitTextView attaches the empty view to mDragView,
        // which InitListView assigns.
        InitListView();
        InitTextView();
        InitToolbar();

        // The favorites menu bar stays hidden for the whole life of this screen.
        LinearLayout layout = (LinearLayout) findViewById(R.id.fav_menu_layout);
        layout.setVisibility(View.GONE);     // 메뉴 안보이게 하기
    }

    public void setAdsContainer(int nContainerId) {
        mManager.setAdsContainer(nContainerId);
    }

    private void InitToolbar() {
        Toolbar toolbar = findViewById(R.id.busfavorite_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("즐겨찾기");
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home arrow does something, which is
        // to close the screen without a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    /*
    *즐겨찾기 리스트 순서 변경(Drag&Drop)
     */
    private void UpdateFavoriteList(){
        // Saves the current order of mFavoriteList, which drops rearrange through the adapter, and
        // reports success or failure in a short toast.
        if(mFavoriteDB.UpdateFavoriteSeq(mFavoriteList))
            Toast.makeText(this, "즐겨찾기 순서변경 완료", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "즐겨찾기 순서변경 실패", Toast.LENGTH_SHORT).show();
    }

    /*
    * 즐겨찾기 리스트뷰 초기화 및 이벤트 관리
     */
    private void InitListView(){
        mFavoriteList = new ArrayList<ListFavorite>();
        mDragView = (DragSortListView) findViewById(R.id.fav_drag_list);

        mDragView.setDropListener(onDrop);
        DragSortController controller = buildController(mDragView);
        mDragView.setFloatViewManager(controller);
        mDragView.setOnTouchListener(controller);
        // Dragging follows mDragEnabled, which starts false, so the list opens with dragging off
        // even though the controller is already installed.
        mDragView.setDragEnabled(mDragEnabled);

        mFavoriteAdapter = new BusFavoriteAdapter(this, R.layout.favorite_listview, mFavoriteList);
        mDragView.setAdapter(mFavoriteAdapter);

        mDragView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                ListFavorite item = (ListFavorite) adapterView.getItemAtPosition(position);
                // The favorite's id is turned into a string and used as the stop id for the bus
                // database lookup.
                ListBusStop stopItem = mBusDB.select_busstop_stopId(Convert.ToString(item.getId()));

                Intent intent = new Intent();
                intent.putExtra("stopItem", stopItem);
                // The caller receives RESULT_OK with the stop under the key stopItem, and finish
                // closes this screen right after.
                setResult(Activity.RESULT_OK, intent);
                finish();  // 선택한 정류장을 돌려주고 닫음
            }
        });

        mDragView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mDragView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                ListFavorite item = (ListFavorite) adapterView.getItemAtPosition(position);

                // The dialog's positive button renames the favorite to the entered text, and its
                // negative button deletes the favorite.
                UpdateMessageBox.show(BusFavoriteActivity.this, BusFavoriteActivity.this, "즐겨찾기 수정",
                        item.getTitle(), item, "수정", "삭제", new UpdateMessageBox.iUpdateMessageBoxResult() {
                            @Override
                            public void OnPostiveListener(Object selectItem, String value) {
                                ListFavorite item = (ListFavorite) selectItem;
                                DBFavorite favDB = new DBFavorite(Context.MODE_PRIVATE, BusFavoriteActivity.this);
                                // The rename goes through a newly built DBFavorite, using the
                                // favorite's row id and the value typed in the dialog.
                                if (favDB.update_favorite(item.getRowid(), value))
                                    Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 수정 완료", Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 수정 실패", Toast.LENGTH_LONG).show();
                                // The list is reloaded whether the update worked or not, so the
                                // rows always match what the database now holds.
                                RefreshListView();
                            }

                            @Override
                            public void OnNegativeListener(Object selectItem, String value) {
                                ListFavorite item = (ListFavorite) selectItem;
                                if (mFavoriteDB.delete_favorite(item.getRowid()))
                                    Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 삭제완료", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(BusFavoriteActivity.this, "즐겨찾기 삭제실패", Toast.LENGTH_SHORT).show();

                                RefreshListView();
                            }
                        });
                // Returning true consumes the long press, so the same touch does not also fire the
                // item click that returns a stop.
                return true;
            }
        });
    }

    /*
    * 빈 목록 텍스트뷰 초기화
     */
    private void InitTextView(){
        TextView emptyList = (TextView)findViewById(R.id.fav_empty);
        emptyList.setTypeface(getTypeFont());
        // The list shows this text view in place of rows whenever the adapter holds no items.
        mDragView.setEmptyView(emptyList);
    }

    /*
    * 즐겨찾기 목록 갱신
     */
    public void RefreshListView(){
        // Clearing and refilling the shared list keeps the adapter bound to the same instance;
        // notifyDataSetChanged then redraws the rows.
        ArrayList<ListFavorite> list = mFavoriteDB.select_favorite(mSelectType);
        mFavoriteList.clear();
        mFavoriteList.addAll(list);
        mFavoriteAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause(){
        // The ad manager is paused and destroyed before the superclass call, and resumed before
        // super.onResume as well.
        mManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        mManager.onResume(this);
        super.onResume();
        // The favorites database helper is rebuilt on every resume, before the reload that
        // follows.
        mFavoriteDB = new DBFavorite(Context.MODE_PRIVATE, this);
        mIsModify = false;
        RefreshListView();
    }

    /**
     * Sets up drag and remove behaviour for the list from the activity's mode fields. The drag
     * handle is the row's favorite_img image, the same view the adapter switches between the drag
     * and arrow icons. A click-remove id of 0 names no view, and removal by fling stays off while
     * mRemoveEnabled is false.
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
     * Stored as each row's tag, so a recycled row reuses its four child views instead of looking
     * them up again.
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
        public TextView getType(){
            return type;
        }
        public void setType(TextView type){
            this.type = type;
        }
        public ImageView getDrag() {
            return drag;
        }
        public void setDrag(ImageView drag) {
            this.drag = drag;
        }
    }

    private class BusFavoriteAdapter extends ArrayAdapter<ListFavorite> {
        private final int layoutResourceId;
        private final Context context;
        private final ArrayList<ListFavorite> items;
        /**
         * Badge backgrounds indexed by favorite type, with index 0 for plain round and index 1 for
         * blue round; getView fills this list.
         */
        private ArrayList<Drawable> type_colors = null;
        /**
         * Badge labels indexed by item.getType(), so a type must be 0 or 1 to index both this
         * array and type_colors.
         */
        private final String[] type = {"정류장", "일반"};

        public BusFavoriteAdapter(Context context, int layoutResourceId, ArrayList<ListFavorite> items) {
            super(context, layoutResourceId, items);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.items = items;
        }

        @Override
        public @NonNull View getView(int position , View convertView , @NonNull ViewGroup parent) {
            View rowView;
            ViewHolder_favorite holder;

            // The first call always takes this branch, since there is no view to recycle yet, so
            // type_colors is filled before any recycled row reads it.
            if (convertView == null) {
                holder = new ViewHolder_favorite();
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(layoutResourceId, parent, false);

                holder.setTitle((TextView) rowView.findViewById(R.id.favorite_title));
                holder.setSubtitle((TextView) rowView.findViewById(R.id.favorite_subtitle));
                holder.setType((TextView)rowView.findViewById(R.id.favorite_type));
                holder.setDrag((ImageView) rowView.findViewById(R.id.favorite_img));
                holder.getTitle().setTypeface(getTypeFont());
                holder.getSubtitle().setTypeface(getTypeFont());
                holder.getType().setTypeface(getTypeFont());

                // With the small font setting, title, subtitle and badge use sizes 18, 14 and 13;
                // otherwise the sizes from the layout stay.
                if(getConfigFontSize().equals("small")) {
                    holder.getTitle().setTextSize(18);
                    holder.getSubtitle().setTextSize(14);
                    holder.getType().setTextSize(13);
                }
                holder.getSubtitle().setTextColor(Color.rgb(109, 109, 109));
                // A fresh pair of drawables is built on each inflation and replaces the list the
                // adapter held.
                type_colors = new ArrayList<Drawable>();
                type_colors.add(context.getResources().getDrawable(R.drawable.textview_round));
                type_colors.add(context.getResources().getDrawable(R.drawable.textview_round_blue));

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder_favorite) convertView.getTag();
            }

            ListFavorite item = items.get(position);
            if(item != null) {
                if (holder.getTitle() != null) {
                    holder.getTitle().setText(item.getTitle());
                }
                if (holder.getSubtitle() != null) {
                    // Only the part after the comma is shown: "a,b" shows "b" and "a" shows "a",
                    // while any other part count sets no text.
                    String[] subTitle = item.getSubtitle().split(",");
                    if(subTitle.length == 2){
                        holder.getSubtitle().setText(subTitle[1]);
                    } else {
                        if(subTitle.length == 1){
                            holder.getSubtitle().setText(subTitle[0]);
                        }
                    }
                }
                if (holder.getType() != null) {
                    // Type 0 gets black text on the plain badge, and any other type gets white
                    // text on the blue badge.
                    if (item.getType() == 0) {
                        holder.getType().setTextColor(Color.BLACK);
                    } else {
                        holder.getType().setTextColor(Color.WHITE);
                    }
                    holder.getType().setText(type[item.getType()]);
                    holder.getType().setBackgroundDrawable(type_colors.get(item.getType()));
                }
                if (holder.getDrag() != null) {
                    // mIsModify decides whether the row shows the drag icon or the list arrow, and
                    // onResume resets it to false.
                    if (mIsModify) {
                        holder.getDrag().setImageResource(R.drawable.drag);
                    } else {
                        holder.getDrag().setImageResource(R.drawable.list_arrow);
                    }
                }
            }
            return rowView;
        }
    }
}
