/*
 * Hosts a song-picking dialog whose pages are child fragments stacked in one frame layout, each
 * identified by an int index from 0 to 9. Child pages report events through the FragmentListener
 * methods, which build argument Bundles (live id, user id and a back index under BACK_INDEX_KEY)
 * and call showFragment with isPush true to put a new page on top. Going back, through
 * onIndexChanged or the back key in onKey, asks the top page for its back index and calls
 * showFragment with isPush false. That call removes the top page and re-shows the older one by
 * tag. currentIndex and currentFragment hold the shared stack state, and indices 0 and 5 close the
 * dialog instead.
 */
package com.bralefen.kmusic.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.chooseasong.bean.SongsCategoryBean;
import com.bralefen.music.chooseasong.catagory.catetorylist.CatetoryListFragment;
import com.bralefen.music.chooseasong.catagory.songs.CatetorySongsFragment;
import com.bralefen.music.chooseasong.choose.ChooseSongFragment;
import com.bralefen.music.chooseasong.choose.hotsong.HotSongsFragment;
import com.bralefen.music.chooseasong.singer.SingerFragment;
import com.bralefen.music.chooseasong.singer.singerlist.SingerListFragment;
import com.bralefen.music.chooseasong.singer.songs.SingerSongsFragment;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.LivingLog;

/**
 * userId and liveId are public and are read each time a Bundle is built, so values set later only
 * reach pages pushed afterwards. The view must contain R.id.choosedialogfragment_frame_layout,
 * because every pushed page is added into that container.
 */
public abstract class AudienceBaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, FragmentListener {

    /**
     * Key under which each pushed page receives the index of the page to return to; index 0 is the
     * ChooseSongFragment page.
     */
    public static final String BACK_INDEX_KEY = "fragmentBackIndex";
    /**
     * Sent as uid and as bundle_compereid; liveId goes out as liveid or bundle_liveid depending on
     * the target page.
     */
    public String userId;
    public String liveId;

    /**
     * Index last passed to showFragment. It is set even for values outside 0 to 9, and onKey
     * switches on it to decide where back leads.
     */
    protected int currentIndex = 0;
    /**
     * Page this dialog itself returns to. onPageLoaded, onItemRemoved and onRefresh pass it on
     * under BACK_INDEX_KEY, and any nonzero value makes hasBackIndex and isLoading true.
     */
    protected int backIndex = 0;
    /**
     * Top page of the stack: it is hidden when a new page is pushed and removed when going back.
     */
    protected BaseFragment currentFragment;
    /**
     * Set on the first, non-repeated back-key press; onKey ignores a back-key release until this
     * is true.
     */
    protected boolean keyPressed = false;
    /**
     * One reference per page type. Each is replaced on every push of its index and re-fetched by
     * tag on every pop, so it points at the latest instance, or stays null until that index is
     * first shown.
     */
    protected SearchFragment searchFragment;
    protected KMusicMainFragment kMusicMainFragment;

    protected ChooseSongFragment chooseSongFragment;
    protected SingerFragment singerFragment;
    protected SingerListFragment singerListFragment;
    protected SingerSongsFragment singerSongsFragment;
    private CatetoryListFragment categoryListFragment;
    private CatetorySongsFragment categorySongsFragment;
    private HotSongsFragment hotSongsFragment;
    protected SungMusicFragment sungMusicFragment;

    /**
     * The value given here becomes backIndex; 0 means there is no page to return to.
     */
    public AudienceBaseDialogFragment(int backIndex) {
        this.backIndex = backIndex;
    }

    public final int getBackIndex() {
        return backIndex;
    }

    public boolean hasBackIndex() {
        return backIndex != 0;
    }

    /**
     * Handles indices 0 to 9, and any other value does nothing. Each case pops to the index that
     * the page itself reports, so the links between pages live in the Bundles built by the push
     * methods below. Case 1 asks SingerFragment for getFragmentIndex instead of a back index.
     */
    @Override
    public void onIndexChanged(int nowIndex) {
        // Go back from the given page to the page it was opened from
        switch (nowIndex) {
            case 1:
                if (singerFragment != null) {
                    showFragment(singerFragment.getFragmentIndex(), null, false);
                }
                break;
            case 2:
                if (singerListFragment != null) {
                    showFragment(singerListFragment.getBackIndex(), null, false);
                }
                break;
            case 3:
                if (singerSongsFragment != null) {
                    showFragment(singerSongsFragment.getBackIndex(), null, false);
                }
                break;
            case 4:
                Bundle bundle = new Bundle();
                bundle.putString("bundle_liveid", liveId);
                showFragment(searchFragment.getBackIndex(), bundle, false);
                break;
            // Index 5 and index 0 close the whole dialog instead of popping a page.
            case 5:
                dismiss();
                break;
            case 6:
                Bundle backArgs = new Bundle();
                backArgs.putString("bundle_liveid", liveId);
                showFragment(sungMusicFragment.getBackIndex(), backArgs, false);
                break;
            case 7:
                if (categoryListFragment != null) {
                    showFragment(categoryListFragment.getBackIndex(), null, false);
                }
                break;
            case 8:
                if (categorySongsFragment != null) {
                    showFragment(categorySongsFragment.getFragmentBackIndex(), null, false);
                }
                break;
            case 9:
                if (hotSongsFragment != null) {
                    showFragment(hotSongsFragment.getFragmentBackIndex(), null, false);
                }
                break;
            case 0:
                dismiss();
                break;
        }
    }

    /**
     * Turns a load event type into a push. Types 10, 11, 14, 15 and 16 are handled, and any other
     * type is ignored. Pages pushed here inherit this dialog's own backIndex, except the hot-songs
     * page, which gets 0. For example, type 10 with backIndex 6 calls showFragment(1,
     * {fragmentBackIndex: 6}, true), which adds a new SingerFragment over the current page.
     */
    @Override
    public void onPageLoaded(int type) {
        switch (type) {
            case 10:
                Bundle bdl = new Bundle();
                bdl.putInt(BACK_INDEX_KEY, backIndex);
                showFragment(1, bdl, true);
                break;
            case 11:
                Bundle bund = new Bundle();
                bund.putInt(BACK_INDEX_KEY, backIndex);
                showFragment(7, bund, true);
                break;
            case 14:
                Bundle searchArgs = new Bundle();
                searchArgs.putString("bundle_liveid", liveId);
                searchArgs.putInt(BACK_INDEX_KEY, backIndex);
                showFragment(4, searchArgs, true);
                break;
            case 15:
                // Type 15 does nothing until chooseSongFragment has been set, which happens only
                // when showFragment runs with index 0.
                if (chooseSongFragment != null) {
                    // In common mode the sung list is opened through onItemRemoved with type 2.
                    // Otherwise the hot-songs page is pushed with back index 0 plus the user and
                    // live ids.
                    if (chooseSongFragment.isCommonMode()) {
                        LivingLog.log("liming", "已经唱过");
                        onItemRemoved(2);
                    } else {
                        LivingLog.log("liming", "热门歌曲");
                        Bundle bundle = new Bundle();
                        bundle.putInt(BACK_INDEX_KEY, 0);
                        bundle.putString("uid", userId);
                        bundle.putString("liveid", liveId);
                        showFragment(9, bundle, true);
                    }
                }
                break;
            case 16:
                // Type 16 opens the same sung list as the common-mode branch, but with type 3.
                onItemRemoved(3);
                break;

        }
    }

    /**
     * Does nothing here; the method is not final, so a subclass can override it to act on a song
     * tap.
     */
    @Override
    public void onSongClicked(Songs songData, int fromType, int adapterPosition, boolean isSelectedSong) {
    }

    /**
     * Pushes the singer list (page 2) with back index 1, so going back from it targets the singer
     * page. Null data is ignored.
     */
    @Override
    public void onSingerCategoryClicked(SingerCatetory data) {
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putString("singerlistname", data.subCategoryName);
            bundle.putString("id", data.subCategoryId);
            bundle.putInt(BACK_INDEX_KEY, 1);
            showFragment(2, bundle, true);
        }
    }

    /**
     * Both handled fromType values push page 3 with the same singer data and isHead true. They
     * differ only in the back index: 1 (singer page) for fromType 1, and 2 (singer list) for
     * fromType 2. Other fromType values and null data do nothing.
     */
    @Override
    public void onSingerClicked(SingerBean data, int dataType, int fromType) {
        if (data != null) {
            // 由"歌手"点击跳转到对应歌手的歌曲
            if (fromType == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("singersongslistname", data.name);
                bundle.putInt(BACK_INDEX_KEY, 1);
                bundle.putString("uid", userId);
                bundle.putString("liveid", liveId);
                bundle.putString("singerid", data.singerid);
                bundle.putBoolean("isHead", true);
                bundle.putString("icon", data.icon);
                showFragment(3, bundle, true);
            } else if (fromType == 2) {
                Bundle bundle = new Bundle();
                bundle.putInt(BACK_INDEX_KEY, 2);
                bundle.putBoolean("isHead", true);
                bundle.putString("uid", userId);
                bundle.putString("liveid", liveId);
                bundle.putString("singerid", data.singerid);
                bundle.putString("icon", data.icon);
                bundle.putString("singersongslistname", data.name);
                // 由歌手向歌手曲目之间过渡
                showFragment(3, bundle, true);
            }
        }
    }

    /**
     * Pushes category songs (page 8) with back index 7, the category list it was opened from. Null
     * data is ignored.
     */
    @Override
    public void onSongsCategoryClicked(SongsCategoryBean data, int listType, int adapterPosition) {
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(BACK_INDEX_KEY, 7);
            bundle.putString("uid", userId);
            bundle.putString("liveid", liveId);
            bundle.putString("id", data.id);
            bundle.putString("name", data.name);
            showFragment(8, bundle, true);
        }
    }

    /**
     * Pushes the sung-music page (6) for any type. The type travels as bundle_is_compere and
     * userId as the compere id. onPageLoaded calls this with 2 or 3.
     */
    @Override
    public void onItemRemoved(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_is_compere", type);
        bundle.putString("bundle_liveid", liveId);
        bundle.putString("bundle_compereid", userId);
        bundle.putInt(BACK_INDEX_KEY, backIndex);
        showFragment(6, bundle, true);
    }

    /**
     * Returns true whenever a nonzero back index was given at construction; it does not look at
     * any page's state.
     */
    @Override
    public boolean isLoading() {
        return hasBackIndex();
    }

    /**
     * Pushes a new search page on top even when one is already showing; the previous page is only
     * hidden, not removed.
     */
    @Override
    public void onRefresh() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_liveid", liveId);
        bundle.putInt(BACK_INDEX_KEY, backIndex);
        showFragment(4, bundle, true);
    }

    /**
     * Handles only the back key. The press (ACTION_DOWN with repeat count 0) arms keyPressed and
     * is not consumed, and the release then navigates. Each back release returns true, so the
     * dialog's default back handling never runs for it, even when nothing was shown. Repeated
     * presses and other keys fall through to false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // A null activity means the fragment is detached, so no transaction is started.
            // keyPressed filters out a release whose press this listener did not see.
            if (getActivity() != null && keyPressed) {
                // Uses the same index-to-target mapping as onIndexChanged, driven by currentIndex.
                // Indices outside 0 to 9 reach default and only consume the key.
                switch (currentIndex) {
                    case 0:
                        dismiss();
                        break;
                    case 1:
                        if (singerFragment != null) {
                            showFragment(singerFragment.getFragmentIndex(), null, false);
                        }
                        break;
                    case 2:
                        if (singerListFragment != null) {
                            showFragment(singerListFragment.getBackIndex(), null, false);
                        }
                        break;
                    case 3:
                        if (singerSongsFragment != null) {
                            showFragment(singerSongsFragment.getBackIndex(), null, false);
                        }
                        break;
                    case 7:
                        if (categoryListFragment != null) {
                            showFragment(categoryListFragment.getBackIndex(), null, false);
                        }
                        break;
                    case 8:
                        if (categorySongsFragment != null) {
                            showFragment(categorySongsFragment.getFragmentBackIndex(), null, false);
                        }
                        break;
                    case 9:
                        if (hotSongsFragment != null) {
                            showFragment(hotSongsFragment.getFragmentBackIndex(), null, false);
                        }
                        break;
                    case 4:
                        showFragment(searchFragment.getBackIndex(), null, false);
                        break;
                    case 5:
                        dismiss();
                        break;
                    case 6:
                        showFragment(sungMusicFragment.getBackIndex(), null, false);
                        break;
                    default:
                        break;
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            keyPressed = true;
            return false;
        }

        return false;
    }

    /**
     * @param type 类型
     * @param args 参数
     */
    protected void showFragment(int type, Bundle args, boolean isPush) {
        // On a push, the method builds a new page from args via newInstance, adds it under its tag
        // and hides the old top page; args are read only on a push. On a pop, it looks the page up
        // by tag, removes the old top page and shows the found one. Either way the page becomes
        // currentFragment. For example, with page 2 pushed over page 1, showFragment(1, null,
        // false) removes the list and re-shows the hidden SingerFragment. currentIndex is set
        // before the switch, so an unknown type still changes it while the transaction stays
        // empty.
        currentIndex = type;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (currentIndex) {
            case 0:
                if (isPush) {
                    chooseSongFragment = ChooseSongFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, chooseSongFragment, ChooseSongFragment.TAG);
                    hideFragment(ft, chooseSongFragment);
                    setCurrentFragment(chooseSongFragment);
                } else {
                    // The old top page is removed before the lookup result is checked, and
                    // currentFragment is updated only when a page with this tag was found.
                    chooseSongFragment = (ChooseSongFragment) fm.findFragmentByTag(ChooseSongFragment.TAG);
                    removeFragment(ft, chooseSongFragment);
                    if (null != chooseSongFragment) {
                        ft.show(chooseSongFragment);
                        setCurrentFragment(chooseSongFragment);
                    }
                }
                break;

            case 5:
                if (isPush) {
                    kMusicMainFragment = KMusicMainFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, kMusicMainFragment, "KMusicMainFragment");
                    hideFragment(ft, kMusicMainFragment);
                    setCurrentFragment(kMusicMainFragment);
                } else {
                    kMusicMainFragment = (KMusicMainFragment) fm.findFragmentByTag("KMusicMainFragment");
                    removeFragment(ft, kMusicMainFragment);
                    if (null != kMusicMainFragment) {
                        ft.show(kMusicMainFragment);
                        setCurrentFragment(kMusicMainFragment);
                    }
                }
                break;
            case 6:
                if (isPush) {
                    sungMusicFragment = SungMusicFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, sungMusicFragment, "SungMusicFragment");
                    hideFragment(ft, sungMusicFragment);
                    setCurrentFragment(sungMusicFragment);
                } else {
                    sungMusicFragment = (SungMusicFragment) fm.findFragmentByTag("SungMusicFragment");
                    removeFragment(ft, sungMusicFragment);
                    if (null != sungMusicFragment) {
                        ft.show(sungMusicFragment);
                        setCurrentFragment(sungMusicFragment);
                    }
                }
                break;

            case 1:
                if (isPush) {
                    singerFragment = SingerFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, singerFragment, SingerFragment.TAG);
                    hideFragment(ft, singerFragment);
                    setCurrentFragment(singerFragment);
                } else {
                    singerFragment = (SingerFragment) fm.findFragmentByTag(SingerFragment.TAG);
                    removeFragment(ft, singerFragment);
                    if (null != singerFragment) {
                        ft.show(singerFragment);
                        setCurrentFragment(singerFragment);
                    }
                }
                break;

            case 2:
                if (isPush) {
                    singerListFragment = SingerListFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, singerListFragment, SingerListFragment.TAG);
                    hideFragment(ft, singerListFragment);
                    setCurrentFragment(singerListFragment);
                } else {
                    singerListFragment = (SingerListFragment) fm.findFragmentByTag(SingerListFragment.TAG);
                    removeFragment(ft, singerListFragment);
                    if (null != singerListFragment) {
                        ft.show(singerListFragment);
                        setCurrentFragment(singerListFragment);
                    }
                }
                break;

            case 3:
                if (isPush) {
                    singerSongsFragment = SingerSongsFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, singerSongsFragment, SingerSongsFragment.TAG);
                    hideFragment(ft, singerSongsFragment);
                    setCurrentFragment(singerSongsFragment);
                } else {
                    singerSongsFragment = (SingerSongsFragment) fm.findFragmentByTag(SingerSongsFragment.TAG);
                    removeFragment(ft, singerSongsFragment);
                    if (null != singerSongsFragment) {
                        ft.show(singerSongsFragment);
                        setCurrentFragment(singerSongsFragment);
                    }
                }
                break;

            case 4:
                if (isPush) {
                    searchFragment = SearchFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, searchFragment, "SearchFragment");
                    hideFragment(ft, searchFragment);
                    setCurrentFragment(searchFragment);
                } else {
                    searchFragment = (SearchFragment) fm.findFragmentByTag("SearchFragment");
                    removeFragment(ft, searchFragment);
                    if (null != searchFragment) {
                        ft.show(searchFragment);
                        setCurrentFragment(searchFragment);
                    }
                }
                break;

            case 7:
                if (isPush) {
                    categoryListFragment = CatetoryListFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, categoryListFragment, CatetoryListFragment.TAG);
                    hideFragment(ft, categoryListFragment);
                    setCurrentFragment(categoryListFragment);
                } else {
                    categoryListFragment = (CatetoryListFragment) fm.findFragmentByTag(CatetoryListFragment.TAG);
                    removeFragment(ft, categoryListFragment);
                    if (null != categoryListFragment) {
                        ft.show(categoryListFragment);
                        setCurrentFragment(categoryListFragment);
                    }
                }
                break;

            case 8:
                if (isPush) {
                    categorySongsFragment = CatetorySongsFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, categorySongsFragment, CatetorySongsFragment.TAG);
                    hideFragment(ft, categorySongsFragment);
                    setCurrentFragment(categorySongsFragment);
                } else {
                    categorySongsFragment = (CatetorySongsFragment) fm.findFragmentByTag(CatetorySongsFragment.TAG);
                    removeFragment(ft, categorySongsFragment);
                    if (null != categorySongsFragment) {
                        ft.show(categorySongsFragment);
                        setCurrentFragment(categorySongsFragment);
                    }
                }
                break;

            case 9:
                if (isPush) {
                    hotSongsFragment = HotSongsFragment.newInstance(args);
                    ft.add(R.id.choosedialogfragment_frame_layout, hotSongsFragment, HotSongsFragment.TAG);
                    hideFragment(ft, hotSongsFragment);
                    setCurrentFragment(hotSongsFragment);
                } else {
                    hotSongsFragment = (HotSongsFragment) fm.findFragmentByTag(HotSongsFragment.TAG);
                    removeFragment(ft, hotSongsFragment);
                    if (null != hotSongsFragment) {
                        ft.show(hotSongsFragment);
                        setCurrentFragment(hotSongsFragment);
                    }
                }
                break;
        }
        // commitAllowingStateLoss lets a page switch go through even after the host has saved its
        // state; a change made then may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides the previous top page unless it is the page being added. The page stays in the
     * manager, so a later pop can find it by tag.
     */
    private void hideFragment(FragmentTransaction ft, BaseFragment fg) {
        if (currentFragment != null && currentFragment != fg) {
            ft.hide(currentFragment);
        }
    }

    /**
     * Removes the previous top page unless it is the page being shown. Once removed, a page can no
     * longer be returned to, because pops look pages up by tag.
     */
    private void removeFragment(FragmentTransaction ft, BaseFragment fg) {
        if (currentFragment != null && currentFragment != fg) {
            ft.remove(currentFragment);
        }
    }

    /**
     * Within this class, this is the only place where currentFragment is written.
     */
    private void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }
}
