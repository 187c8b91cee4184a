/*
 * Wraps one SharePopupMenu and fills it with a live feed's share data. prepare() must be called
 * before show() or shareFeed(), because both dereference the popup that prepare creates. The
 * listener is the only source of the feed and of the share-enabled flag, and the popup also uses
 * it as its action callback. show() copies the feed into the popup first, then sets display flags
 * and opens the dialog. release() dismisses and destroys the popup and drops the listener.
 */
package com.bralefen.detail.refactor.livefeature.share;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.NobleInvisibleHelper;

/**
 * 管理直播间的分享弹窗
 */

public class WatchShareGroup {

    private SharePopupMenu popupMenu;
    private boolean watching = false;
    private boolean publicHouse = false;

    private WatchShareGroupListener listener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    public void prepare(Activity activity) {
        createPopup(activity);
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
    }

    public void setPublicHouse(boolean publicHouse) {
        this.publicHouse = publicHouse;
    }

    public void setListener(WatchShareGroupListener listener) {
        this.listener = listener;
        // If the popup already exists, the new listener replaces its action callback at once;
        // otherwise the listener is only stored.
        if (popupMenu != null) {
            popupMenu.setActionCallBack(this.listener);
        }
    }

    public void release() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu.onDestroy();
        }
        listener = null;
    }

    public void dismiss() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    public void setFullScreen(boolean horizontal) {
        if (popupMenu != null) {
            popupMenu.setListLayoutAndRefresh(horizontal);
        }
    }

    public boolean isShowing() {
        if (popupMenu != null && popupMenu.isShowing()) {
            return true;
        }
        return false;
    }

    public void show(SharePopupMenu.ShareDismissListener dismissListener) {
        // Of these arguments shareFeed reads only the dismiss listener, so the empty source, false
        // flag and null red packet have no effect.
        shareFeed("", false, null, dismissListener);
        popupMenu.handleFlag(true);
        // A missing listener counts as false here, through isShareAllowed.
        popupMenu.setUseListLayout(isShareAllowed());
        popupMenu.showDialog(false);
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    private void createPopup(Activity activity) {
        if (popupMenu == null) {
            popupMenu = new SharePopupMenu(activity);
        }
    }

    public void shareFeed(String shareFrom, boolean isInvisible,
                          RedPacketInfo redPacketInfo, SharePopupMenu.ShareDismissListener dismissListener) {
        popupMenu.setDismissListener(dismissListener);
        LiveFeed feed = getFeed();
        // Without a feed or an author, only the dismiss listener is updated and the popup keeps
        // any earlier share content.
        if (feed != null && feed.author != null) {
            AuchorBean auchorBean = feed.author;
            String uid = UserUtils.getUid();
            // isOwn is true only when a logged-in uid equals the author's uid; a null uid counts
            // as not own.
            boolean isOwn = true;
            if (uid == null || !uid.equals(auchorBean.uid)) {
                isOwn = false;
            }
            String verifiedName = auchorBean.getVerifiedName();
            String feedTitle = feed.title;
            // The raw title and a hashtag-stripped copy are both passed on; stripping is skipped
            // for null or empty titles.
            if (!TextUtils.isEmpty(feedTitle)) {
                feedTitle = StringUtils.stripHashtags(feedTitle);
            }
            popupMenu.setShareContent(auchorBean.uid, feed.relateid, feed.title, null,
                    feed.image, isOwn, verifiedName, feedTitle, auchorBean);
            // publicHouse chooses both the source tag here and the moments-first ordering two
            // lines below.
            popupMenu.setSourceInfo(auchorBean.uid, publicHouse? "public_house" : "live_play_user", "live");
            popupMenu.setShareFrom(true, 0);
            popupMenu.setTsId("");
            popupMenu.setMomentsFirst(publicHouse);
            popupMenu.enableInvisibleMode();
            popupMenu.setInvisibleCallBack(invisibleCallBack);
        }
    }

    private boolean isShareAllowed() {
        if (listener == null) {
            return false;
        }
        return listener.isShareEnabled();
    }

    /**
     * Returns null when no listener is set, which makes shareFeed skip the content setup.
     */
    private LiveFeed getFeed() {
        if (listener == null) {
            return null;
        }
        return listener.getFeed();
    }

}
