/*
 * Supplies one page fragment per party category to a ViewPager and keeps a map from position to
 * each page that is currently alive. getItem builds each page with its category id, its name and
 * the adapter's page type, then records it in the map; destroyItem removes it again, so
 * getFragment and selectPage reach only pages that exist. selectPage and getItem share
 * selectedPosition: a page that is already alive is told at once that it was selected, and a page
 * built later at that position is told when it is created. setPrimaryItem tracks the page on
 * screen and forwards its header selections to the registered page listener.
 */
package com.pelmevio.newparty;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bralefen.yuewan.party.bean.PartyCategoryBean;
import com.bralefen.yuewan.party.bean.PartyHeaderBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyNewPagerViewpagerAdapter extends FragmentStatePagerAdapter {

    private List<PartyCategoryBean> categories;
    public OnPageFragmentListener pageFragmentListener;

    private int pageType;

    /**
     * Keyed by pager position. getItem fills it and destroyItem empties it, so it holds only the
     * pages the pager currently keeps.
     */
    private Map<Integer, PartyNewPageFragment> fragments;
    private int selectedPosition;
    private PartyNewPageFragment currentFragment;

    public PartyNewPagerViewpagerAdapter(FragmentManager fm, List<PartyCategoryBean> categories, int type) {
        super(fm);
        this.categories = categories;
        this.pageType = type;
        fragments = new HashMap<>();
    }

    /**
     * Replaces only the list reference; getCount, getPageTitle and getItem read the new list on
     * their next call.
     */
    public void setCategories(List<PartyCategoryBean> params) {
        this.categories = params;
    }

    public List<PartyCategoryBean> getCategories() {
        return categories;
    }

    /**
     * When no page exists yet at this position, nothing is notified here; getItem notifies the
     * page once the pager builds it.
     */
    public void selectPage(int position) {
        selectedPosition = position;
        PartyNewPageFragment pageFragment = fragments.get(position);
        if (pageFragment != null) {
            pageFragment.onPageSelected();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null list, or a null or empty name, gives an empty title.
        return categories == null || TextUtils.isEmpty(categories.get(position).name) ? "" : categories.get(position).name;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        PartyCategoryBean category = categories.get(position);
        PartyNewPageFragment pageFragment = new PartyNewPageFragment();
        Bundle bunder = new Bundle();
        bunder.putString("category_id", category.id);
        bunder.putString("category_name", category.name);
        bunder.putInt("type", pageType);
        pageFragment.setArguments(bunder);
        fragments.put(position, pageFragment);
        // a page created at the selected position is notified right away
        if (position == selectedPosition) {
            pageFragment.onPageSelected();
        }
        return pageFragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Runs the base removal first, then forgets the position so that getFragment returns null
        // for it.
        super.destroyItem(container, position, object);
        if (fragments != null) {
            fragments.remove(position);
        }
    }

    public void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The listener is reinstalled each time a page becomes primary. It reads
        // pageFragmentListener when the callback fires, so a listener set later still receives
        // events.
        currentFragment = (PartyNewPageFragment) object;
        currentFragment.setOnFragmentListener(new PartyNewPageFragment.OnFragmentListener() {
            @Override
            public void onHeaderSelected(PartyHeaderBean partyHeaderBean) {
                if (pageFragmentListener != null) {
                    pageFragmentListener.onHeaderSelected(partyHeaderBean);
                }
            }
        });
    }

    public PartyNewPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public PartyNewPageFragment getFragment(int position) {
        return fragments.get(position);
    }

    public void setPageFragmentListener(OnPageFragmentListener listener) {
        this.pageFragmentListener = listener;
    }

    public interface OnPageFragmentListener {
        void onHeaderSelected(PartyHeaderBean header);
    }
}
