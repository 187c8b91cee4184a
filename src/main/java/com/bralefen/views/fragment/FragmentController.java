/*
 * Keeps a list of fragments added through one FragmentManager and shows or hides them by their
 * position in that list. Add, show, hide and remove steps all go into one shared pending
 * transaction, which is opened on first use. addFragment only queues its steps, while start, stop
 * and clear commit them through finishUpdate, so a fragment that was just added reaches the
 * manager with the next commit. The indices taken by start, stop and isShow follow the order of
 * the addFragment calls.
 */
package com.bralefen.views.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.List;

public class FragmentController {
    private static final String TAG = "FragmentController";
    protected List<FragmentInfo> mFragments;
    /**
     * The one open transaction shared by every queued step; null means nothing is pending, and
     * finishUpdate sets it back to null after committing.
     */
    private FragmentTransaction mCurTransaction = null;
    private final FragmentManager mFragmentManager;

    /**
     * Default container for the one-argument addFragment; 0 adds fragments without a container
     * view.
     */
    private int mContainerViewId = 0;

    public FragmentController(FragmentManager fragmentManager) {
        this(fragmentManager, 0);
    }

    public FragmentController(FragmentManager fragmentManager, int viewId) {
        this.mFragmentManager = fragmentManager;
        this.mContainerViewId = viewId;
        mFragments = new ArrayList<FragmentInfo>();
    }

    public <T extends Fragment> T addFragment(Class<T> clazz) {
        // The tag comes from the next list index, e.g. with two fragments already held it is
        // "android:fragment:manager:2".
        return addFragment(clazz, getFragmentTag(mFragments.size()), mContainerViewId);
    }

    public <T extends Fragment> T addFragment(Class<T> clazz, int resViewId) {
        return addFragment(clazz, getFragmentTag(mFragments.size()), resViewId);
    }

    public <T extends Fragment> T addFragment(Class<T> clazz, String tag, int contanerID) {
        int index = mFragments.size();
        FragmentInfo fi = new FragmentInfo();

        boolean isRemove = false;
        //先清掉 同名的fragment
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The tag argument is used only here, to find an existing fragment and queue its removal;
        // the new fragment is tagged from its list index below.
        Fragment fg = getFragmentFromActivity(tag);
        if (fg != null) {
            mCurTransaction.remove(fg);
            isRemove = true;
            LivingLog.e("fragment_tag","remove: " + tag);
        }
        Fragment item = ClassUtils.newInstance2(clazz);
        String add_tag = getFragmentTag(index);
        // Through the shorter overloads the removed fragment held exactly the index tag, so the
        // hash code suffix keeps the new tag apart from it in the same transaction.
        if (isRemove) {
            add_tag = add_tag + "_" + item.hashCode();
        }
        if (contanerID != 0) {
            mCurTransaction.add(contanerID, item, add_tag);
        } else {
            mCurTransaction.add(item, add_tag);
        }
        LivingLog.e("fragment_tag","add: " + add_tag);
        fi.fragment = item;
        mFragments.add(fi);
        fi.hasAdded = true;

        return (T) item;
    }

    public void start(int index) {
        // List.get throws for an index outside 0..size-1; isShow becomes true only after the
        // commit.
        FragmentInfo fi = mFragments.get(index);
        showFragment(fi.fragment);
        finishUpdate();
        fi.isShow = true;
    }

    public void stop(int index) {
        FragmentInfo fi = mFragments.get(index);
        hideFragment(fi.fragment);
        finishUpdate();
        fi.isShow = false;
    }

    public boolean isShow(int index) {
        FragmentInfo fi = mFragments.get(index);
        return fi.isShow;
    }

    /**
     * Commits once per fragment rather than in a single transaction.
     */
    public void stop() {
        for (int i = 0; i < mFragments.size(); i++) {
            stop(i);
        }
    }

    public void onStart() {
    }

    /**
     * Only forgets the entries; the fragments stay in the manager.
     */
    public void onDestroy() {
        mFragments.clear();
    }

    protected void showFragment(Fragment fragment) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Animations apply only when both resource ids are positive, so the default 0 leaves them
        // off; they are set before each show or hide.
        if (enterAnim > 0 && exitAnim > 0) {
            mCurTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        mCurTransaction.show(fragment);
    }

    protected void hideFragment(Fragment fragment) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (enterAnim > 0 && exitAnim > 0) {
            mCurTransaction.setCustomAnimations(enterAnim, exitAnim);
        }
        mCurTransaction.hide(fragment);
    }

    /**
     * Removes every fragment in one commit but keeps the entries in the list, marked hidden.
     */
    public void clear() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        for (FragmentInfo fg : mFragments) {
            fg.isShow = false;
            mCurTransaction.remove(fg.fragment);
        }
        finishUpdate();
    }

    protected void finishUpdate() {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss allows the commit after the host state is saved, and
            // executePendingTransactions applies the change at once so callers see it on return.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    public Fragment getFragmentFromActivity(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    public static String getFragmentTag(long id) {
        return "android:fragment:manager:" + id;
    }

    private int enterAnim;
    private int exitAnim;

    public void setAnim(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }


    protected class FragmentInfo {
        Fragment fragment;
        boolean isShow;
        boolean hasAdded;
    }
}
