/*
 * Hosts one child fragment per ExploreVideoFragItem and a row of title views that switch between
 * them. On view creation it fetches the items from ExploreVideoItemManager, removes child
 * fragments still tagged with item names, adds one title view per item, restores the saved index
 * and adds the selected item's fragment. Title clicks and selectItem both go through selectIndex,
 * which updates title selection and currentIndex, then hides the old child and shows or creates
 * the new one in one transaction. Item names are the fragment tags, so every lookup depends on
 * them. Tab callbacks go to the current child when it implements TabFragListener.
 */
package com.bralefen.main.exploretag.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.BaseExploreFragment;

import java.util.List;

public class ExploreVideoMultiFragment extends BaseExploreFragment implements ExploreVideoMultiTitleView.Listener {
    /**
     * Same order as the title views in titleContainer, so item i belongs to child view i.
     */
    private List<ExploreVideoFragItem> fragItems;
    /**
     * Item whose child fragment is showing; the tab callbacks and isCurrentItem read it.
     */
    private ExploreVideoFragItem currentItem;
    /**
     * Index of the selected title, saved under "currentIndex" across recreation.
     */
    private int currentIndex = 0;

    private LinearLayout titleContainer;

    public static ExploreVideoMultiFragment newInstance() {
        Bundle args = new Bundle();

        ExploreVideoMultiFragment fragment = new ExploreVideoMultiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_explore_video_multi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragItems = ExploreVideoItemManager.getFragItems();

        // 移除之前创建的Frag
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // count stays 0 for a null or empty list, which later skips adding any child. Child
        // fragments restored by the FragmentManager still carry the item names as tags, so
        // removing them keeps the add below from putting a second fragment in the container.
        int count = 0;
        if (null != fragItems) {
            count = fragItems.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ExploreVideoFragItem item = fragItems.get(i);
                    String tag = item.getName();
                    Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                    if (null != fragment) {
                        transaction.remove(fragment);
                    }
                }
            }
        }
        transaction.commitAllowingStateLoss();

        titleContainer = (LinearLayout) view.findViewById(R.id.video_title_container);

        FragmentActivity activity = getActivity();
        for (ExploreVideoFragItem item : fragItems) {
            ExploreVideoMultiTitleView titleView = new ExploreVideoMultiTitleView(activity);
            titleView.bindItem(item);
            titleView.setListener(this);
            // Views are added in list order, which onTitleClick relies on to map a clicked view
            // back to its index.
            titleContainer.addView(titleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (null != savedInstanceState) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
        if (count > 0) {
            // A saved index past the end falls back to the first item; with 2 items a saved 3
            // shows item 0.
            if (currentIndex < count) {
                currentItem = fragItems.get(currentIndex);
            } else {
                currentItem = fragItems.get(0);
            }

            // The fragment is always created fresh here, because the earlier transaction removed
            // any fragment under that tag.
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            ExploreVideoBaseFrag fragment = this.currentItem.createFragment();
            trans.add(R.id.fragment_container, fragment, this.currentItem.getName());
            trans.show(fragment);
            trans.commitAllowingStateLoss();

            titleContainer.getChildAt(currentIndex).setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    public void onTitleClick(View view, ExploreVideoFragItem item) {
        // Taken before selectIndex overwrites currentIndex, so the slide direction can be chosen.
        int currentPosition = currentIndex;
        // A view not in the container leaves this at 0, selecting the first item.
        int targetPosition = 0;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (titleContainer.getChildAt(i) == view) {
                targetPosition = i;
                break;
            }
        }
        selectIndex(currentPosition, targetPosition);
    }

    /**
     * Does nothing for a null list or an out-of-range target. When the target is already current,
     * only the title selection is refreshed and no transaction is committed.
     */
    private void selectIndex(int currentPosition, int targetPosition) {
        if (null == fragItems) {
            return;
        }
        if (targetPosition < 0 || targetPosition >= fragItems.size()) {
            return;
        }

        // Only the target title is selected, and currentIndex changes only if the container has a
        // child at that position.
        int childCount = titleContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = titleContainer.getChildAt(i);
            if (i == targetPosition) {
                child.setSelected(true);
                currentIndex = i;
            } else {
                child.setSelected(false);
            }
        }

        ExploreVideoFragItem firstItem = fragItems.get(targetPosition);
        if (!isCurrentItem(firstItem)) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Moving from index 1 to 3 slides with the left animations, from 3 to 1 with the right
            // ones; equal indexes set no animation.
            if (currentIndex > currentPosition) {
                transaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
            } else if (currentIndex < currentPosition) {
                transaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
            }
            // The old child is hidden, not removed, so it keeps its state and showItem can find it
            // again by tag later.
            if (null != currentItem) {
                Fragment fragment = fragmentManager.findFragmentByTag(currentItem.getName());
                if (null != fragment) {
                    transaction.hide(fragment);
                }
            }

            // Updated before showItem so the tab callbacks already see the new item.
            this.currentItem = firstItem;
            showItem(firstItem, fragmentManager, transaction);
        }
    }

    /**
     * Reuses the fragment found under the item's name or creates and adds one, then commits the
     * caller's transaction, so the caller must not commit it again.
     */
    private void showItem(ExploreVideoFragItem item, FragmentManager fragmentManager, FragmentTransaction transaction) {
        final String tag = item.getName();
        ExploreVideoBaseFrag fragment = (ExploreVideoBaseFrag)fragmentManager.findFragmentByTag(tag);
        if (null == fragment) {
            fragment = item.createFragment();
            transaction.add(R.id.fragment_container, fragment, tag);
        }

        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * False when nothing is current, so the first selection always runs a transaction.
     */
    private boolean isCurrentItem(ExploreVideoFragItem item) {
        if (null != currentItem) {
            return currentItem.equals(item);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTabVisible(boolean show) {
    }

    @Override
    public void onTabHidden() {
    }

    @Override
    public void onTabRefresh() {
        // A refresh is handed to the current child as a selection.
        setTabSelected(false);
    }

    @Override
    public int getTabPosition() {
        // Returns 0 when there is no current item or its child does not implement TabFragListener.
        if (null != currentItem) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(currentItem.getName());
            if (null != fragment && fragment instanceof TabFragListener) {
                return ((TabFragListener)fragment).getTabPosition();
            }
        }
        return 0;
    }

    @Override
    public void setTabSelected(boolean clearUnreadNotices) {
        // The child always gets false, whatever value was passed in.
        if (null != currentItem) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(currentItem.getName());
            if (null != fragment && fragment instanceof TabFragListener) {
                ((TabFragListener)fragment).setTabSelected(false);
            }
        }
    }

    /**
     * Matches by reference with ==, not equals; an item not in the list changes nothing.
     */
    public void selectItem(ExploreVideoFragItem itemView) {
        if (null == fragItems) {
            return;
        }

        int size = fragItems.size();
        int currentPosition = currentIndex;
        for (int i = 0; i < size; i++) {
            ExploreVideoFragItem item = fragItems.get(i);
            if (itemView == item) {
                selectIndex(currentPosition, i);
                break;
            }
        }
    }
}
