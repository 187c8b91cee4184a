/*
 * Pager adapter for profile tabs, backed by a fragment list the caller supplies. Three tab indices
 * and three titles are defined, but getCount reports PAGE_COUNT, which is one page, so only the
 * production tab appears. getPageTitle returns "" for any other position, and setProductionCount
 * rewrites the first title to include a count.
 */
package com.bralefen.profile.ta;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalPagerAdapter extends FragmentStatePagerAdapter {
	public static final int TAB_PRODUCTION = 0;
	public static final int TAB_DYNAMIC = 1;
	public static final int TAB_DATA = 2;

	private static final int PAGE_COUNT = 1;

	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private List<String> titles = Arrays.asList(
			StringUtils.getString(R.string.profile_production, new Object[0]),
			StringUtils.getString(R.string.profile_dynamic, new Object[0]),
			StringUtils.getString(R.string.profile_data, new Object[0])
			);
	
	private int currentPosition;

	public PersonalPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragmentList) {
		super(fm);

		fragments = fragmentList;

	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (isProductionTab(position) == false) {
			return "";
		}
		return titles.get(position);
	}

	/**
	 * Negative counts are ignored. Zero passes an empty string to the template, so no number
	 * appears, while 5 passes "5". titles comes from Arrays.asList, which supports set but not add
	 * or remove.
	 */
	public void setProductionCount(int count) {
		if (count < 0) {
			return;
		}
		final String number;
		if(count == 0) {
			number = "";
		}else {
			number = String.valueOf(count);
		}
		String tabTitle = StringUtils.getString(R.string.profile_production_with_count, number);
		titles.set(0, tabTitle);
	}

	/**
	 * True only when 0 <= position < PAGE_COUNT; with PAGE_COUNT equal to 1, that means position 0
	 * alone.
	 */
	private static boolean isProductionTab(int position) {
		return (position >= 0) && (position < 0 + PAGE_COUNT);
	}
}
