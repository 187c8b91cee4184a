/*
 * Builds one PretendListFragment per category page by hand, without a FragmentManager. For each
 * page it inflates the fragment's layout into the pager and wires the fragment's callbacks to this
 * adapter's listeners, adding the page index. The adapter keeps the category list it is given and
 * tracks the live page fragments by position. Because getItemPosition always returns
 * POSITION_NONE, each setCategories call makes the pager drop and rebuild every page.
 */
package com.pelmevio.pretend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PretendPagerAdapter extends PagerAdapter {

    private List<PretendCategoryBean> categories = new ArrayList<>();
    private Map<Integer, PretendListFragment> fragments = new HashMap<>();
    private int type;
    private OnPageItemClickListener itemClickListener;
    private OnPageItemSelectedListener itemSelectedListener;
    private OnOperateListener operateListener;

    public void setType(int type) {
        this.type = type;
    }

    public PretendPagerAdapter() {

    }

    public void setCategories(List<PretendCategoryBean> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<PretendCategoryBean> getCategories() {
        return categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        if (o instanceof PretendListFragment) {
            // A page matches its fragment when the fragment's root view is the same object as the
            // pager's view. Any other object never matches.
            return view == ((PretendListFragment)o).getView();
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each call makes a fresh fragment from the category at that index and the adapter's type.
        // It binds the inflated view and adds it to the container before onCreate(0) is called.
        PretendListFragment fragment = PretendListFragment.newInstance(categories.get(position), type);
        View view = LayoutInflater.from(container.getContext()).inflate(fragment.getLayoutId(), container, false);
        fragment.bindView(view);
        container.addView(view);
        fragment.onCreate(0);
        fragment.setOnItemClickListener(new PretendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemPosition, PropBean prop) {
                if (itemClickListener != null) {
                    // The captured page index is added, so the host learns both which page and
                    // which item was clicked.
                    itemClickListener.onItemClick(position, itemPosition, prop);
                }
            }
        });
        fragment.setOnItemSelectedListener(new PretendListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemPosition, PropBean prop) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position, itemPosition, prop);
                }
            }
        });

        // Page events are renamed on the way up: a shop click becomes onBuyAction, a successful
        // purchase becomes onUseAction, and an equip change becomes onRefreshAction.
        fragment.setOnOperateListener(new PretendListFragment.OnOperateListener() {
            @Override
            public void onShopClick() {
                if (operateListener != null) {
                    operateListener.onBuyAction();
                }
            }

            @Override
            public void onBuySuccess() {
                if (operateListener != null) {
                    operateListener.onUseAction();
                }
            }

            @Override
            public void onEquipChanged() {
                if (operateListener != null) {
                    operateListener.onRefreshAction();
                }
            }
        });
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    @Deprecated
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes instantiateItem: the fragment is destroyed, its view is removed from the pager,
        // and it is dropped from the position map.
        PretendListFragment fragment = (PretendListFragment) object;
        fragment.onDestroy();
        container.removeView(fragment.getView());
        this.fragments.remove(position);
    }

    /**
     * Returns null for any page the pager has not created or has already destroyed.
     */
    public PretendListFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every existing page as stale, so notifyDataSetChanged in setCategories rebuilds
        // all pages with the new categories.
        return POSITION_NONE;
    }

    public void setItemClickListener(OnPageItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemSelectedListener(OnPageItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOperateListener(OnOperateListener listener) {
        operateListener = listener;
    }

    public interface OnPageItemClickListener {
        void onItemClick(int pageIndex, int position, PropBean prop);
    }

    public interface OnPageItemSelectedListener {
        void onItemSelected(int pageIndex, int itemIndex, PropBean prop);
    }

    public interface OnOperateListener {
        void onBuyAction();
        void onUseAction();
        void onRefreshAction();
    }
}
