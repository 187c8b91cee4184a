/*
 * Supplies three tabs, each with a fragment and title per position, built from the ids given
 * through setIds. FragmentStatePagerAdapter creates fragments on demand, so setIds must run before
 * the pager first asks for items.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupJinkuFragment;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupRenqiFragment;
import com.bralefen.fansgroup.grouplist.fragment.FansGroupScoreFragment;
import com.bralefen.utils.StringUtilsLite;

import java.util.Arrays;
import java.util.List;

public class FansGroupViewPagerAdapter extends FragmentStatePagerAdapter {

	private static final int PAGE_COUNT = 3;
	private String authorId;
	private String clubId;

	/**
	 * Titles are in tab order and must match getItem's positions.
	 */
	private List<String> pageTitles = Arrays.asList(StringUtilsLite.getString(R.string.fans_group_rank, new Object[0]),
			StringUtilsLite.getString(R.string.fans_renqi_rank, new Object[0]),
			StringUtilsLite.getString(R.string.fans_jinku_rank, new Object[0]));

	public FansGroupViewPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	public void setIds(String authorId, String clubId) {
		this.authorId = authorId;
		this.clubId = clubId;
	}


	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			//积分排行榜
			return FansGroupScoreFragment.newInstance(authorId, clubId);
		} else if (position == 1) {
			//人气排行榜
			return FansGroupRenqiFragment.newRenqiInstance(authorId, clubId);
		} else if (position == 2) {
			//金库榜
			return FansGroupJinkuFragment.newJinkuInstance(authorId, clubId);
		}
		// Any position outside 0 to 2 falls back to the score page.
		return FansGroupScoreFragment.newInstance(authorId, clubId);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Out-of-range positions get an empty title instead of an index error.
		if (!isValidPosition(position))
			return "";
		return pageTitles.get(position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	private static boolean isValidPosition(int position) {
		return (position >= 0 && position < PAGE_COUNT);
	}
}
