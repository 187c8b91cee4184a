/*
 * Supplies one fragment per page from an internal list, and page titles from TitleCategoryBean
 * names. Because getItemPosition always answers POSITION_NONE, each notifyDataSetChanged makes the
 * pager drop and re-instantiate every page. setData relies on this after removing the old
 * fragments from the FragmentManager. instantiateItem can also swap a single page's fragment when
 * its needsRecreate flag is set.
 */
package com.rallavel.lib.tabindiactorlib.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<TitleCategoryBean> titles;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<TitleCategoryBean> mtitles) {
        super(fm);
        fragmentManager = fm;
        fragments.clear();
        // The fragments are copied into this adapter's own list; the title list is kept by
        // reference.
        fragments.addAll(fragmentList);
        titles = mtitles;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
    	// Falls back to the base PagerAdapter title, which is null, when the bean is missing or
    	// its name is empty; TabPageIndicator then shows an empty title.
    	if(titles != null){
    		TitleCategoryBean tb = titles.get(position);
    		if(tb != null){
    			String name = tb.name;
    			if(!TextUtils.isEmpty(name)){
    				return name;
    			}
    		}
    	}
    	return super.getPageTitle(position);
    }
    
    private List<Boolean> needsRecreate;
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reuses a fragment already in the FragmentManager under this page's tag.
        // The flagged path replaces it with the list's fragment under the same tag and clears the
        // flag.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String tag = fragment.getTag();
        if(needsRecreate != null && needsRecreate.get(position)){
	        FragmentTransaction ft = fragmentManager.beginTransaction();
	        ft.remove(fragment);
	        fragment = fragments.get(position);
	        ft.add(container.getId(),fragment,tag);
	        ft.attach(fragment);
	        ft.commitAllowingStateLoss();
	        needsRecreate.set(position, false);
        }
        return fragment;
    }

    public void setData(List<Fragment> fragmentList, List<TitleCategoryBean> mtitles) {
        if (fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            // Runs the removal now, so the re-instantiation triggered by notifyDataSetChanged
            // finds no old fragment under the page tags and adds the new ones.
            fragmentManager.executePendingTransactions();
            fragments.clear();
            fragments.addAll(fragmentList);
        }
		titles = mtitles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
