package com.bralefen.profile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bralefen.base.BaseFragment;

import java.util.List;

/**
 * The caller's list owns the fragments; getItem hands back the same instances. pages must be
 * non-null, because only getPageTitle guards against null.
 */
public class FragmentsViewPagerAdapter extends FragmentStatePagerAdapter {
	private List<? extends BaseFragment> pages;

	public FragmentsViewPagerAdapter(FragmentManager fm,
			List<? extends BaseFragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Out-of-range or missing pages get an empty title instead of throwing.
		if (pages == null || position >= pages.size())
			return "";
		return pages.get(position).getTitle();
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}


	@Override
	public int getCount() {
		return pages.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}

}
