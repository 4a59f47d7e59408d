/*
 * Keeps a TabHost and a ViewPager in step, with one fragment page per tab. addTab records each
 * tab's fragment class and arguments in two parallel lists, in the same order as the tabs. The
 * pager asks getItem for a page, and instantiateItem caches whatever fragment it ends up with, so
 * getFragment can hand out the live one. A tab change moves the pager, and a page change moves the
 * tab. The constructor wires up the listeners and sets this adapter on the pager, so it has to run
 * before any addTab.
 */
package de.solrodor.solrodor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Joins the TabHost and the ViewPager: each tab has one fragment page, and choosing a tab shows
 * its page.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * Index for index with mArgs and with the tab and page positions; its size is the page count.
     */
    private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();
    /**
     * Filled by instantiateItem, so it holds the fragment actually in use, whether getItem made it
     * or the fragment manager brought back an earlier one.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    /** The TabHost needs a content view per tab; the pages are the real content. */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        mClasses.add(clss);
        mArgs.add(args);
        mTabHost.addTab(tabSpec);
        // The pager has to be told every time getCount changes; here it grows by one.
        notifyDataSetChanged();
    }

    /** The fragment of the page at this position, or null before it was made. */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager has no fragment for the
        // position yet; the stored Bundle becomes the new fragment's arguments.
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Selecting the page that is already current fires no onPageSelected, and setCurrentTab
        // ignores the current tab, so these two listeners stop after one round instead of calling
        // each other forever.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
