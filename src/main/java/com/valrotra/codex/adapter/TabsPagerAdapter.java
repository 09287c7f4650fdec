/*
 * Keeps an action bar's tabs and a ViewPager in step. Each tab is added with a TabInfo naming the
 * fragment to show, and the pager builds each page's fragment from that list. Selecting a tab
 * moves the pager, and swiping the pager selects the tab at the same index, so the order of the
 * tabs and of tabInfos must match. The constructor registers the adapter before any tab exists, so
 * the pager starts with no pages.
 */
package com.valrotra.codex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public final class TabsPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	private final Context context;

	private final ActionBar actionBar;

	private final ViewPager viewPager;

	private final ArrayList tabInfos = new ArrayList();

	public TabsPagerAdapter(final SherlockFragmentActivity activity, final ViewPager pager) {
		super(activity.getSupportFragmentManager());

		context = activity;
		actionBar = activity.getSupportActionBar();
		viewPager = pager;

		// register as the pager's adapter and as its page change listener
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void selectTabByTag(final String tag) {
		// Every tab with a matching tag is selected in turn. With duplicate tags the last match is
		// the one left selected, and an unknown tag changes nothing.
		for (int i = 0; i < tabInfos.size(); i++) {
			if (((TabInfo) tabInfos.get(i)).getTag().equals(tag)) {
				actionBar.selectTab(actionBar.getTabAt(i));
			}
		}
	}

	public void addTab(final String tag, final Tab tab, final Class fragmentClass) {
		final TabInfo info = new TabInfo(tag, fragmentClass);
		tab.setTag(info);
		tab.setTabListener(this);

		// The info is appended in step with the action bar tab, so index i names the same tab in
		// both lists. The pager is then told that its page count changed.
		tabInfos.add(info);
		actionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public int getCount() {
		return tabInfos.size();
	}

	@Override
	public Fragment getItem(final int position) {
		final TabInfo info = (TabInfo) tabInfos.get(position);
		// The fragment is created anew from its class name each time the pager asks for this
		// position.
		return Fragment.instantiate(context, info.getFragmentClass().getName(), info.getArguments());
	}

	@Override
	public void onTabReselected(final Tab tab, final FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(final Tab tab, final FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(final Tab tab, final FragmentTransaction ft) {
	}
}
