/*
 * Supplies a fragment pager with one page per category, working from its own copy of the category
 * list. getItem picks the fragment class from the category's flags and passes the category in a
 * bundle; city pages also get the city last given to setSelectedCity. updateCategories replaces
 * the list, and since getItemPosition returns POSITION_NONE, every live page is then dropped and
 * rebuilt. A city chosen with setSelectedCity only reaches city pages created after the call.
 */
package com.bralefen.main.exploretag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.main.exploretag.city.ExploreCityFragment;
import com.bralefen.main.exploretag.classify.ExploreClassifyFeedFragment;
import com.bralefen.main.exploretag.hot.ExploreHotFragment;
import com.bralefen.main.exploretag.hotnewfeeds.ExploreHotnewfeedsFragment;
import com.bralefen.main.exploretag.nearby.CityIconManager;
import com.bralefen.main.exploretag.nearby.ExploreNearbyFragment;
import com.bralefen.main.exploretag.video.ExploreVideoMultiFragment;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class ExploreTagPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A private copy, so later changes to the caller's list do not reach the pages until
     * updateCategories is called; it starts empty, so a null list gives a count of zero.
     */
    private List<TitleCategoryBean> categories = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Null until setSelectedCity is called; read only when a city page is built.
     */
    private CityIconManager.CityIconBean selectedCity;

    public ExploreTagPagerAdapter(FragmentManager fm, List<TitleCategoryBean> categories) {
        super(fm);
        fragmentManager = fm;
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }

    @Override
    public Fragment getItem(int position) {
        LivingLog.e("dev-explore", "ExploreTagPagerAdapter getItem:" + position);
        // A position outside the list yields null instead of a fragment.
        if (position >= 0 && position < categories.size()) {
            TitleCategoryBean category = categories.get(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable("category", category);

            // The checks run in order: a category flagged both hot and video gets the hot page,
            // and any video or video-multi category gets ExploreVideoMultiFragment, which is built
            // without the bundle.
            if (category.isHot()) {
                return ExploreHotFragment.newInstance(bundle, position);
            } else if (!category.isVideo() && !category.isVideoMulti()){
                if (category.isCity()) {
                    bundle.putParcelable("selectedCity", selectedCity);
                    return ExploreCityFragment.newInstance(bundle, position);
                } else if (category.isNearby()) {
                    return createNearbyFragment(bundle, position);
                } else if (category.isHotnewfeeds()) {
                    return ExploreHotnewfeedsFragment.newInstance(bundle, position);
                } else if (category.isLatest() || category.isSchool_RankName() || category.isGuessLike()) {
                    return ExploreTagFragment.newInstance(bundle, position);
                } else {
                    return ExploreClassifyFeedFragment.newInstance(category, position);
                }
            } else {
                return ExploreVideoMultiFragment.newInstance();
            }
        }

        return null;
    }

    private Fragment createNearbyFragment(Bundle bundle, int position) {
        return ExploreNearbyFragment.newInstance(bundle, position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null) {
            TitleCategoryBean bean = categories.get(position);
            if (bean != null) {
                // An empty displayName falls back to name.
                return TextUtils.isEmpty(bean.displayName) ? bean.name : bean.displayName;
            }
        }
        return "";
    }

    /**
     * Returns the index of the first nearby category, or -1 if there is none; for example [hot,
     * nearby, city] gives 1.
     */
    public int getNearbyPosition() {
        int num = categories.size();
        for (int i = 0; i < num; ++i) {
            TitleCategoryBean bean = categories.get(i);
            if (bean != null && bean.isNearby()) {
                return i;
            }
        }

        return -1;
    }

    // Always recreate pages when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LivingLog.e("dev-explore", "instantiateItem, position:" + position);
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LivingLog.e("dev-explore", "destroyItem, position:" + position);
    }

    public void updateCategories(List<TitleCategoryBean> categories) {
        // A null or empty list is ignored and the current pages stay, so the pager is never
        // emptied this way.
        if (categories != null && categories.size() > 0) {
            LivingLog.e("dev-explore", "old size:" + this.categories.size() + ", new Size:" + categories.size());

            this.categories.clear();
            this.categories.addAll(categories);
            // Makes the pager call getItemPosition for each live page, which forces every one to
            // be recreated.
            notifyDataSetChanged();
        }
    }

    public void setSelectedCity(CityIconManager.CityIconBean selectedCity) {
        this.selectedCity = selectedCity;
    }
}
