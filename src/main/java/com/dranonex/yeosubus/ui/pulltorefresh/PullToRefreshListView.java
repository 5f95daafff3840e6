/*
 * Supplies a ListView as the refreshable child and passes adapter, click and empty-view setup on
 * to it. A pull is allowed when the list shows its first row and that row's top has not scrolled
 * above the list's top padding.
 */
package com.dranonex.yeosubus.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 당겨서 새로고침하는 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // 구분선 등 ListView 속성은 레이아웃에서 그대로 받고, id 와 여백은 바깥 뷰의 것으로 둔다
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // A hidden or empty list counts as being at the top, so an empty screen can still be
        // pulled.
        if (listView.getVisibility() != VISIBLE || listView.getChildCount() == 0) return true;
        // For example, first visible position 0 with the first row's top at -5px means the list is
        // partly scrolled, so the pull is refused.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
