package com.bralefen.yuewan.message;

import android.text.TextUtils;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> tabList;
    private FragmentManager fm;
    private List<Boolean> fragmentsUpdateFlag;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> tabList) {
        super(fm);
        this.fm = fm;
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not affect the pages.
        this.fragmentList.clear();
        this.fragmentList.addAll(list);
        this.tabList = tabList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList != null ? fragmentList.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabList != null) {
            String title = tabList.get(position);
            if (title != null && !TextUtils.isEmpty(title)) {
                return title;
            }
        }
        // Missing or empty titles fall back to the default title.
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so a data-set change makes the pager re-instantiate
        // all pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Returns the fragment already held by the manager under its tag if there is one.
        // Otherwise it returns getItem(position).
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        String fragmentTag = fragment.getTag();

        // Swaps in the list's fragment under the same tag, so later lookups find the new one. The
        // flag is then cleared so the swap happens only once.
        if (fragmentsUpdateFlag != null && fragmentsUpdateFlag.get(position)) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragment = fragmentList.get(position);
            ft.add(container.getId(), fragment, fragmentTag);
            ft.attach(fragment);
            ft.commitAllowingStateLoss();
            fragmentsUpdateFlag.set(position, false);
        }
        return fragment;
    }
}
