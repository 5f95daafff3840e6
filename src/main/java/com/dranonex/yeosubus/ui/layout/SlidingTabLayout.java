/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout that this scroll view
 * hosts. setViewPager attaches an internal page listener. On each scroll or selection that
 * listener marks the selected tab, records the position and offset, scrolls the strip and
 * invalidates. dispatchDraw then paints the dividers and the sliding indicator from that recorded
 * state, with colours from an optional TabColorizer. An outside OnPageChangeListener set here
 * receives each pager event after the strip has handled it.
 */
package com.dranonex.yeosubus.ui.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 위의 탭 줄. 페이지 제목으로 탭을 만들고, 선택된 탭 아래에 표시줄을 그린다.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies colours per tab position. Without a colorizer the indicator is white and the
     * dividers are painted with colour 0.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final LinearLayout mTabStrip;
    private final Paint mPaint = new Paint();
    /**
     * Converts the 12dp padding, the 24dp scroll margin, the 1dp divider and the 3dp indicator
     * into pixels.
     */
    private final float mDensity;
    // 선택된 탭은 흰색, 나머지는 조금 흐리게
    private final ColorStateList mTabTextColors = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}},
            new int[]{Color.WHITE, Color.argb(180, 255, 255, 255)});

    private ViewPager mViewPager;
    private TabColorizer mTabColorizer;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * moveIndicator writes this and mSelectionOffset before it invalidates, and dispatchDraw reads
     * both to place the indicator.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // The blue background is applied only when the layout supplied none.
        if (getBackground() == null) setBackgroundColor(Color.parseColor("#1565C0"));

        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip fills the scroll view, and with setFillViewport(true) tabs that fit on screen
        // stretch to the full width instead of bunching to the left.
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    /** 호출 순서는 ViewPager 에서 받은 그대로 넘겨준다 */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removing the listener from the old pager first stops a replaced pager from still moving
        // this strip.
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPagerListener);
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(mPagerListener);

        PagerAdapter adapter = viewPager.getAdapter();
        int pad = (int) (12 * mDensity);
        // A pager without an adapter yields no tabs. The calls after the loop then change nothing
        // visible, and dispatchDraw returns early when there are no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(mTabTextColors);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(mTabClickListener);
            // 폭 0 으로 두면 스크롤뷰의 첫 측정에서 글자가 세로로 접히므로 글자 폭 + 남는 폭을 나눠 갖게 한다
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Syncs the tab selection and the indicator with the page that is already showing when the
        // pager is attached.
        selectTab(viewPager.getCurrentItem());
        moveIndicator(viewPager.getCurrentItem(), 0f);
    }

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tabs are added in page order, so a tab's index in the strip is its page index.
            mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
        }
    };

    // ViewPager 의 움직임을 받아 표시줄을 옮기고, 등록된 리스너에 넘긴다
    private final ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        // Holds the last state from onPageScrollStateChanged. onPageSelected uses it to tell a
        // jump while idle from a drag or a settle in progress.
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            moveIndicator(position, positionOffset);
            if (mPageChangeListener != null)
                mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // 탭을 눌러 바로 넘어간 경우에는 onPageScrolled 가 없을 수 있다
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) moveIndicator(position, 0f);
            if (mPageChangeListener != null) mPageChangeListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mPageChangeListener != null) mPageChangeListener.onPageScrollStateChanged(state);
        }
    };

    /**
     * Sets the selected state on the tab at position and clears it on all others, which switches
     * the text colour through mTabTextColors. An out-of-range position clears every tab.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls so that the tab, shifted by offset times its width, lands 24dp from the left edge.
     * For example, with left 300px, width 200px, offset 0.5 and density 2, x is 300 + 100 - 48 =
     * 352.
     */
    private void moveIndicator(int position, float offset) {
        mSelectedPosition = position;
        mSelectionOffset = offset;
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // 탭이 화면보다 많을 때 선택된 탭이 보이도록 (앞 탭도 조금 보이게)
            int x = tab.getLeft() + (int) (offset * tab.getWidth());
            // The margin is skipped only for the first tab at rest, so that case scrolls to
            // exactly 0.
            if (position > 0 || offset > 0) x -= (int) (24 * mDensity);
            scrollTo(x, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = mTabStrip.getChildCount();
        if (count == 0) return;
        int left0 = mTabStrip.getLeft();
        int height = mTabStrip.getHeight();

        // 탭 사이 구분선 (1dp, 색이 0 이면 투명)
        float dividerWidth = Math.max(1f, mDensity);
        // A divider is drawn at the right edge of every tab except the last, spanning the middle
        // half of the strip's height.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabStrip.getChildAt(i);
            mPaint.setColor(mTabColorizer != null ? mTabColorizer.getDividerColor(i) : 0);
            // Tab coordinates are relative to the strip, so left0 shifts them into this view's
            // coordinates.
            float x = left0 + tab.getRight();
            canvas.drawRect(x - dividerWidth / 2, height * 0.25f, x + dividerWidth / 2, height * 0.75f, mPaint);
        }

        // 선택된 탭 아래 표시줄 (3dp), 스크롤 중이면 다음 탭 쪽으로 옮겨 그린다
        View selected = mTabStrip.getChildAt(Math.min(mSelectedPosition, count - 1));
        // The min keeps a stale position beyond the current tab count on the last tab.
        float left = selected.getLeft();
        float right = selected.getRight();
        int color = indicatorColor(mSelectedPosition);
        // Slides both edges and the colour toward the next tab. For example, at offset 0.25 from
        // tab 1 (left 200, right 400) toward tab 2 (left 400, right 560), the bar spans 250 to 440
        // and its colour is one quarter tab 2's and three quarters tab 1's.
        if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
            View next = mTabStrip.getChildAt(mSelectedPosition + 1);
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
            color = blend(indicatorColor(mSelectedPosition + 1), color, mSelectionOffset);
        }
        mPaint.setColor(color);
        // A 3dp bar flush with the bottom edge of the strip.
        canvas.drawRect(left0 + left, height - 3 * mDensity, left0 + right, height, mPaint);
    }

    private int indicatorColor(int position) {
        return mTabColorizer != null ? mTabColorizer.getIndicatorColor(position) : Color.WHITE;
    }

    /**
     * Mixes the colours channel by channel, with ratio weighting color1. Results are truncated, so
     * ratio 0.5 between 255 and 0 gives 127.
     */
    private static int blend(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        return Color.argb((int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse),
                (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
