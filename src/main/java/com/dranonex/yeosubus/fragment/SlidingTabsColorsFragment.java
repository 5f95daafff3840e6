/*
 * Hosts four tab fragments, each described by a PagerItem that holds its title, colours and the
 * fragment once one exists. The pager adapter gets new pages from createFragment, which records
 * them, and onCreate relinks children restored by the child fragment manager. mTabs is filled in
 * onCreate, before onViewCreated builds the adapter and colorizer that index it. sendResult,
 * refresh and reset reach the tab fragments only through the recorded references, so a tab whose
 * fragment was never created is skipped or left out.
 */
package com.dranonex.yeosubus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranonex.yeosubus.AppString;
import com.dranonex.yeosubus.R;
import com.dranonex.yeosubus.ui.layout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Hosts the favourites, line, stop and route-search tabs in a ViewPager with a sliding tab strip.
 */
public class SlidingTabsColorsFragment extends Fragment {
    /**
     * List order is page order; onPageSelected relies on index 0 being favourites and index 2
     * being stops.
     */
    private final List<SlidingTabsColorsFragment.PagerItem> mTabs = new ArrayList<>();
    public SlidingTabLayout mSlidingTabLayout;
    public SlidingTabsColorsFragment() {

    }

    static class PagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;

        /**
         * Set when the pager asks for this tab through createFragment, or from the restored
         * fragments in onCreate.
         */
        private Fragment mFragment;

        PagerItem(CharSequence title, int indicatorColor, int dividerColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        Fragment getFragment() {
            return mFragment;
        }

        Fragment createFragment() {
            // Compares by reference. This matches because onCreate passes these same string
            // literals, which Java interns; a title matching none leaves mFragment as it was and
            // returns it.
            if(mTitle == "즐겨찾기") mFragment = FavoriteFragment.newInstance();
            else if(mTitle == "노선") mFragment = BusLineFragment.newInstance();
            else if(mTitle == "정류장") mFragment = BusStopFragment.newInstance();
            else if(mTitle == "길찾기") mFragment = BusTransFragment.newInstance();
            return mFragment;
        }

        CharSequence getmTitle() {
            return mTitle;
        }

        int getmIndicatorColor() {
            return mIndicatorColor;
        }

        int getmDividerColor() {
            return mDividerColor;
        }
    }

    class SamplePagerAdapter extends FragmentPagerAdapter {

        SamplePagerAdapter(FragmentManager fm) {
            // FragmentPagerAdapter calls getItem only when no fragment with that page's tag exists
            // in the manager.
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds and records a new fragment for page i, so getFragment afterwards returns what
            // the pager shows.
            return mTabs.get(i).createFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getmTitle();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order fixes the page positions 0 to 3; every tab has the same light blue indicator and
        // divider colour 0.
        mTabs.add(new PagerItem("즐겨찾기", Color.argb(255, 227, 242, 253), 0));
        mTabs.add(new PagerItem("노선", Color.argb(255, 227, 242, 253), 0));
        mTabs.add(new PagerItem("정류장", Color.argb(255, 227, 242, 253), 0));
        mTabs.add(new PagerItem("길찾기", Color.argb(255, 227, 242, 253), 0));
        // Tabs restored with this fragment never pass createFragment. The pager tagged each one
        // with a name ending in its position, so they are put back in their items here.
        for(Fragment fragment : getChildFragmentManager().getFragments()) {
            // A restored tag ending in ":2", for example, parses to 2 and relinks the stop tab's
            // item.
            mTabs.get(Integer.parseInt(fragment.getTag().substring(fragment.getTag().lastIndexOf(':') + 1))).mFragment = fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        return view;
    }

    /**
     * Finds the target tab by title and casts its fragment, so that tab must have been created
     * before a result arrives.
     */
    public void sendResult(int requestCode, int resultCode, Intent data) {
        // Forwards voice-search results to the stop tab.
        if (AppString.ACTIVITY_STOP == requestCode) {
            for(int i = 0; i < mTabs.size(); i++) {
                if(mTabs.get(i).getmTitle().equals("정류장")) {
                    ((BusStopFragment)mTabs.get(i).getFragment()).sendVoiceResult(resultCode, data);
                }
            }
        }
        // Stop picker results go to the route-search tab.
        if (AppString.ACTIVITY_TRANS == requestCode) {
            for(int i = 0; i < mTabs.size(); i++) {
                if(mTabs.get(i).getmTitle().equals("길찾기")) {
                    ((BusTransFragment)mTabs.get(i).getFragment()).onReceivedResult(resultCode, data);
                }
            }
        }
    }

    public void refresh() {
        for(int i = 0; i < mTabs.size(); i++) {
            // Calls onResume directly on each created tab to make it reload; for the favourites
            // tab that rereads the database.
            if(mTabs.get(i).getFragment() != null) mTabs.get(i).getFragment().onResume();
        }
    }

    public void reset() {
        for(int i = 0; i < mTabs.size(); i++) {
            // Has each created tab rebuild its adapter through the BaseFragment hook.
            if(mTabs.get(i).getFragment() != null) ((BaseFragment)mTabs.get(i).getFragment()).listViewReset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Uses the child fragment manager, the same one onCreate searches for restored tabs.
        viewPager.setAdapter(new SamplePagerAdapter(getChildFragmentManager()));
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return mTabs.get(position).getmIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getmDividerColor();
            }

        });
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the favourites tab always reloads it; the stop tab reloads only when
                // its mNowlistView equals "around".
                if (position == 0) {
                    if (mTabs.get(0).getFragment() != null)
                        mTabs.get(0).getFragment().onResume();
                } else if (position == 2) {
                    if (mTabs.get(2).getFragment() != null) {
                        if (Objects.equals(((BusStopFragment) mTabs.get(2).getFragment()).mNowlistView, "around")) {
                            mTabs.get(2).getFragment().onResume();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        mSlidingTabLayout.setViewPager(viewPager);
    }
}
