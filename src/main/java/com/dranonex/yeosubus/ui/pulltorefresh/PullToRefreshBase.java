/*
 * Stacks a hidden TextView header above a view made by the subclass and turns a downward drag from
 * the top into a refresh. The touch handlers record the start Y and declare a drag once the finger
 * moves down past the touch slop while the subclass reports that it is at the top. During the drag
 * the header grows to the pulled distance, and releasing past the threshold enters the refreshing
 * state and calls the listener. While refreshing, both handlers pass every touch through until
 * onRefreshComplete hides the header again.
 */
package com.dranonex.yeosubus.ui.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 맨 위에서 아래로 당기면 새로고침하는 레이아웃. 위에는 안내 글, 아래에는 새로고침할 뷰가 있다.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 안내 글의 마지막 갱신 시각 */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final TextView mHeader;
    private final T mRefreshableView;
    /**
     * The minimum downward movement in pixels before a pull counts, so taps and small jitters
     * still reach the child view.
     */
    private final int mTouchSlop;
    private final int mThreshold;      // 이만큼 당긴 뒤 놓으면 새로고침 (60dp)

    private OnRefreshListener<T> mOnRefreshListener;
    private CharSequence mLastUpdatedLabel;
    /**
     * True from setRefreshing until onRefreshComplete. Both touch handlers return false while it
     * is set, and setRefreshing ignores repeated calls.
     */
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    /**
     * Pixels pulled below the start point, never negative. It is reset to 0 after each release.
     */
    private int mPullDistance;

    private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            // Updates the visible header at once only while refreshing; otherwise the label
            // appears on the next pull.
            if (mRefreshing) showHeader("새로고침 중...", LayoutParams.WRAP_CONTENT);
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHeader.setTextColor(Color.GRAY);
        // One sixth of the threshold, which is 10dp, for example 30px of padding at density 3
        // where the threshold is 180px.
        int pad = mThreshold / 6;
        mHeader.setPadding(pad, pad, pad, pad);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        // A height of 0 with weight 1 gives the child whatever height the header leaves, so a
        // growing header pushes the child down.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Called once from the base constructor, before any subclass field initialisers have run, so
     * the subclass's own instance fields are still unset when it executes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 새로고침할 뷰가 맨 위에 있어 당길 수 있는지 */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** 새로고침 중 상태로 바꾸고 바로 리스너를 부른다 */
    public void setRefreshing() {
        if (mRefreshing) return;
        mRefreshing = true;
        mBeingDragged = false;
        showHeader("새로고침 중...", LayoutParams.WRAP_CONTENT);
        // The listener runs synchronously inside this call, which can be inside a touch event.
        // Only onRefreshComplete clears the refreshing state afterwards.
        if (mOnRefreshListener != null) mOnRefreshListener.onRefresh(this);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    private void showHeader(String state, int height) {
        mHeader.setText(mLastUpdatedLabel == null ? state : state + "\n마지막 업데이트: " + mLastUpdatedLabel);
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        mHeader.setVisibility(VISIBLE);
    }

    // 당긴 거리만큼 안내 글을 키운다
    private void onPull(float y) {
        // For example, a drag that starts at y 100 and reaches 250 gives 150px. With a 180px
        // threshold the header shows the pull prompt until the distance reaches 180px, then the
        // release prompt. Moving above the start point clamps the distance to 0.
        mPullDistance = Math.max(0, (int) (y - mInitialY));
        showHeader(mPullDistance >= mThreshold ? "놓으면 새로고침" : "당겨서 새로고침", mPullDistance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes over the event stream only once a drag has been declared, while the
        // child keeps all other events.
        if (mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts, and isReadyForPull is asked only after the slop
                // has been passed.
                if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 목록이 비어 자식이 터치를 받지 않을 때도 당길 수 있게
                mInitialY = ev.getY();
                mBeingDragged = false;
                // Claiming DOWN only when the view is at the top keeps the following MOVE events
                // coming to this view for a possible pull.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) onPull(ev.getY());
                return mBeingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag is not consumed.
                if (!mBeingDragged) return false;
                mBeingDragged = false;
                // CANCEL never starts a refresh, even past the threshold. mPullDistance holds the
                // value from the last MOVE.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mThreshold) {
                    setRefreshing();
                } else {
                    mHeader.setVisibility(GONE);
                }
                mPullDistance = 0;
                return true;
        }
        return mBeingDragged;
    }
}
