/*
 * Owns the room's gift panel view, builds the list of people a gift can go to from the room data,
 * and keeps their follow state in step with the server. onCreate must run first: it registers this
 * holder on the event bus, looks up the panel, ties the gift model's readiness to panel visibility
 * and attaches the vote surface. onDestroy releases the panel and unregisters. The static
 * ProomData.isProomMode flag picks the recipient source: the room's users list in one mode, the
 * mic layout contents in the other. A recipient list goes through showGiftPanel to the panel, and
 * follow changes end in queryFollowStatus, which sends a uid-to-boolean map back to the panel.
 */
package com.bralefen.proom.holder;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.WishTodayListBean;
import com.bralefen.detail.gift.views.PRoomAuthorListener;
import com.bralefen.env.AppEnv;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.live.layout.bean.ContentBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomPlayActivity;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.model.GiftModel;
import com.bralefen.proom.page.ProomData;
import com.bralefen.proom.view.GiftListPagerView;
import com.bralefen.proom.view.ProomGiftPanelView;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.yuewan.bean.eventmessage.MicAnchorUpdateFollow;
import com.pelmevio.xinyuan.WishGiftEvent;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GiftPanelHolder extends BaseViewHolder {

    /**
     * Receives anchor selection and contents updates forwarded from authorListener. It may be
     * null, and every use checks for that first.
     */
    private OnInfoCardListener infoCardListener;

    public interface OnInfoCardListener {
        void onAnchorSelected(AuchorBean mAuchorBean);

        void onContentsUpdated(List<ContentsBean> mAuchorList);
    }

    /**
     * The listener may be null, in which case detail clicks and contents updates are dropped.
     */
    public GiftPanelHolder(OnInfoCardListener infoCardListener) {
        this.infoCardListener = infoCardListener;
    }

    /**
     * Null until onCreate runs. Most setters skip quietly when it is null, but showGiftPanel and
     * initVoteSurface use it without a check, so they must run after onCreate.
     */
    public ProomGiftPanelView giftPanel;
    private RelativeLayout voteContainer;
    private VoteSurface voteSurface;
    public static String TAG = "GiftPanelHolder";

    /**
     * Bridges author actions from the panel to this holder. Only follow clicks, detail clicks and
     * contents updates do anything.
     */
    PRoomAuthorListener authorListener = new PRoomAuthorListener() {
        @Override
        public void onAuthorClick(AuchorBean anchor) {
            // A logged-in user follows the anchor, and that needs both the anchor and the room
            // feed to be non-null. A guest is sent to login and a statistics event is recorded
            // instead.
            if (UserUtils.isLogin()) {
                if (anchor != null && getRoomData().feed != null) {
                    // The follow request carries the feed's relateid.
                    followAnchor(anchor.getUid(), getRoomData().feed.relateid);
                }
            } else {
                // The cast requires the holder's context to be an Activity.
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_register_room_click_follow");
            }
        }

        @Override
        public void onAuthorAvatarClick(AuchorBean anchor) {
        }

        @Override
        public void onAuthorDetail(AuchorBean anchor) {
            if (infoCardListener != null) {
                infoCardListener.onAnchorSelected(anchor);
            }
            // Forwards the detail request first, then hides the panel only if it is showing.
            if (giftPanel != null && giftPanel.isPanelVisible()) {
                giftPanel.hidePanel();
            }
        }

        @Override
        public void onAuthorSelected(AuchorBean anchor) {
        }

        @Override
        public void onAuthorFollowChanged(AuchorBean anchor, boolean isFollowed) {

        }

        @Override
        public void onContentsUpdated(List<ContentsBean> contents) {
            if (infoCardListener != null) {
                infoCardListener.onContentsUpdated(contents);
            }
        }

        @Override
        public void onClose() {
        }
    };

    @Override
    public void onCreate(int type) {

        // Checks before registering because EventBus rejects registering the same subscriber
        // twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // The panel must be found before the listener below and initVoteSurface, since both read
        // giftPanel.
        giftPanel = (ProomGiftPanelView) findView(R.id.py);
        giftPanel.setRelateId(getRoomData().relateId);
        // The gift model treats itself as ready only while the panel is visible. giftPanel is read
        // each time isReady is called, not captured once.
        getGiftModel().setMainListener(new GiftModel.GiftMainListener() {
            @Override
            public boolean isReady() {
                return giftPanel.isPanelVisible();
            }
        });

        voteContainer = (RelativeLayout) findView(R.id.tj);
        giftPanel.setAuthorListener(authorListener);

        // Runs last because it needs both voteContainer and giftPanel to be set.
        initVoteSurface();
    }


    /** The room's H5 panel, which may open this gift panel. */
    private H5WatchGroup watchGroup;

    public void setWatchGroup(H5WatchGroup watchGroup) {
        this.watchGroup = watchGroup;
    }

    /**
     * Before onCreate this does nothing, and a listener passed then is not kept for later.
     */
    public void setGiftPanelListener(ProomGiftPanelView.OnGiftPanelListener listener) {
        if (giftPanel != null) {
            giftPanel.setPanelListener(listener);
        }
    }

    public void setItemClickListener(GiftListPagerView.OnItemClickGiftListener listener) {
        if (giftPanel != null) {
            giftPanel.setItemClickListener(listener);
        }
    }

    /**
     * Dispatches room events by id: 1 pushes anchor and feed into the panel, 2 (with a Boolean
     * true payload) and 50 (only in proom mode) re-check the recipients, 44 releases panel views
     * and 45 applies gift tags. For every id other than 1 the payload is read first, so data must
     * be non-null there.
     */
    @Override
    public void onEvent(int eventId, EventData data) {
        if (eventId == 1) {
            if (giftPanel != null) {
                giftPanel.setAnchorAndFeed(getRoomData().anchor, getRoomData().feed);
            }
        } else if (data.data instanceof Boolean && (Boolean) data.data && eventId == 2) {
            List<ContentsBean> list = getContents();
            // In pr_mode 5 or 6 an empty recipient list returns at once and leaves the panel as it
            // is.
            if (list.size() == 0 && (getRoomData().feed != null && getRoomData().feed.pr_mode == 5 || getRoomData().feed != null && getRoomData().feed.pr_mode == 6)) {
                return;
            }
            // No recipients, or only the current user, closes a visible multi-anchor panel.
            // Example: list = [self] with the panel open and isShowOneAnchor false shows toast jg
            // and dismisses. A single-anchor panel stays open.
            if (list.size() == 0 || list.size() == 1 && list.get(0).getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                if (giftPanel != null && giftPanel.isPanelVisible() && !giftPanel.isShowOneAnchor) {
                    // Toasts only when the play activity is on top, compared by simple class name,
                    // so the panel can still be dismissed without a message.
                    if (AppPageManager.getInstance().getTopActivity().getClass().getSimpleName().equals(ProomPlayActivity.class.getSimpleName())) {
                        if (list.size() == 0) {
                            ToastUtils.showShortToast(getContext(), getContext().getString(R.string.jh));
                        } else if (list.size() == 1) {
                            ToastUtils.showShortToast(getContext(), getContext().getString(R.string.jg));
                        }
                    }
                    giftPanel.dismissPanel();

                    return;
                }
            } else {
                if (giftPanel != null) {
                    // The panel drops the current user and updates its recipients, then follow
                    // states are queried for a freshly built list.
                    giftPanel.removeSelfAndSend(list);
                    refreshFollowState(getContents());
                }
            }
        } else if (eventId == 50) {
            getRoomData();
            if (ProomData.isProomMode) {
                List<ContentsBean> list = getContents();
                if (list.size() == 0 && (getRoomData().feed != null && getRoomData().feed.pr_mode == 5 || getRoomData().feed != null && getRoomData().feed.pr_mode == 6)) {
                    return;
                }
                if (list.size() == 0 || list.size() == 1 && list.get(0).getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                    if (giftPanel != null && giftPanel.isPanelVisible() && !giftPanel.isShowOneAnchor) {
                        if (AppPageManager.getInstance().getTopActivity().getClass().getSimpleName().equals(ProomPlayActivity.class.getSimpleName())) {
                            if (list.size() == 0) {
                                ToastUtils.showShortToast(getContext(), getContext().getString(R.string.jh));
                            } else if (list.size() == 1) {
                                ToastUtils.showShortToast(getContext(), getContext().getString(R.string.jg));
                            }
                        }
                        giftPanel.dismissPanel();
                    }
                } else {
                    if (giftPanel != null) {
                        giftPanel.removeSelfAndSend(list);
                        refreshFollowState(getContents());
                    }
                }
            }
        } else if (eventId == 44) {
            if (giftPanel != null) {
                giftPanel.releaseViews();
            }
        } else if (eventId == 45) {
            if (giftPanel != null) {
                List<String> tags = getRoomData().giftTags;
                giftPanel.setGiftTags(tags);
            }
        }
    }

    public void setLinkVideoViews(List<LinkVideoView> linkVideoViewList) {
        if (giftPanel != null) {
            giftPanel.setLinkVideoViews(linkVideoViewList);
        }
    }

    /**
     * Clears every popup before showing. Outside proom mode, layout mode 4 or single-anchor mode
     * overrides the caller's flags to no link-mic time check and a single anchor. Example: a call
     * with (true, false) in layout mode 4 becomes (false, true).
     */
    public void showGiftPanel(AuchorBean toAuthor, List<ContentsBean> toMultiAuthor, ShowGiftPannelParams params, boolean isCheckLinkmicTime, boolean isShowOneAnchor) {
        getPopupManager().dismissAll();
        getRoomData();

        if (!ProomData.isProomMode) {
            if (getRoomData().micLayoutBean != null) {
                if (getRoomData().micLayoutBean.getLayout_mode() == 4 || getRoomData().isSingleAnchorMode()) {
                    isCheckLinkmicTime = false;
                    isShowOneAnchor = true;
                }
            }
        }
        logUserIds("showGiftPanel", getRoomData().micLayoutBean);
        // The gift model is handed to the panel again on every show, just before showPanel.
        giftPanel.setProomGiftModel(getGiftModel());
        giftPanel.showPanel(toAuthor, toMultiAuthor, params, isCheckLinkmicTime, isShowOneAnchor);
    }

    /**
     * Logs the uids in the mic layout other than the current user, joined with a trailing comma.
     * Example: authors a, b and the current user c log "a,b,". It reads only micLayoutBean,
     * whatever the mode.
     */
    private void logUserIds(String desc, LiveMicLayoutBean bean) {
        List<ContentsBean> contentBeenList = new ArrayList<>();
        if (bean != null && bean.getContents() != null) {
            for (ContentsBean temp : bean.getContents()) {
                if (temp.getContent() != null && temp.getContent().getAuthor() != null && !temp.getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                    contentBeenList.add(temp);
                }
            }
        }

        String userIds = "";
        if (contentBeenList.size() > 0) {
            for (ContentsBean contentsBean : contentBeenList) {
                if (contentsBean != null && contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null) {
                    userIds += contentsBean.getContent().getAuthor().getUid() + ",";
                }
            }
        }
        HLog.info(TAG, "GiftPanelHolder--" + desc + "--userids：" + userIds);
    }

    /**
     * Offers the full recipient list but fixes single-anchor mode and skips the link-mic time
     * check.
     */
    public void showGiftPanelForAuthor(AuchorBean toAuthor, ShowGiftPannelParams params) {
        showGiftPanel(toAuthor, getContents(), params, false, true);
    }

    /**
     * On errno 0, the toast text depends on whether the followed uid is the room owner. Follow
     * state is then re-queried and a MicAnchorUpdateFollow is posted for other listeners. On
     * failure the server's error text is toasted.
     */
    private void followAnchor(String anchorId, String relateId) {
        UserNetHelper.follow(anchorId, relateId, "", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean object) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, BaseBean errorBean) {
                ToastUtils.showToast(getContext(), error, false);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean.errno == 0) {
                    if (getRoomData().hasOwner() && getRoomData().feed != null && anchorId.equals(getRoomData().feed.owner_uid)) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.rk), false);
                    } else {
                        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.gV), false);
                    }
                    List<ContentsBean> contents = getOtherContents();
                    // In proom mode refreshFollowState ignores this list and re-queries the room's
                    // users.
                    refreshFollowState(contents);
                    EventBusManager.getInstance().getEventBus().post(new MicAnchorUpdateFollow(anchorId, true));
                }
            }
        });
    }

    /**
     * In proom mode this counts raw user entries, null entries included. Otherwise it is the built
     * contents size, which can include an injected host entry.
     */
    public int getUserCount() {
        getRoomData();
        if (ProomData.isProomMode) {
            if (getRoomData().users != null && getRoomData().users.getUsers() != null) {
                return getRoomData().users.getUsers().size();
            }
            return 0;
        } else {
            return getContents().size();
        }
    }

    //获取麦序用户列表
    public List<ContentsBean> getContents() {
        // Passing null makes pr_mode 4 build the host entry from the feed's owner fields.
        return buildContents(null);
    }

    //获取麦序用户列表
    public List<ContentsBean> buildContents(AuchorBean temp) {
        // Set while scanning when a recipient's uid equals the feed owner's, which stops a second
        // host entry from being added.
        boolean containHost = false;
        List<ContentsBean> contents = new ArrayList<>();
        getRoomData();

        if (ProomData.isProomMode) {
            // In pr_mode 4 the list holds only one host entry: the given author if there is one,
            // otherwise one built from the feed using owner_avatar.
            if (getRoomData().feed != null && getRoomData().feed.pr_mode == 4) {
                if (temp != null) {
                    ContentsBean hostContent = new ContentsBean();
                    hostContent.setRole("host");
                    ContentBean hostContentBean = new ContentBean();
                    hostContentBean.setAuthor(temp);
                    hostContent.setContent(hostContentBean);
                    contents.add(hostContent);
                } else {
                    ContentsBean hostContent = new ContentsBean();
                    hostContent.setRole("host");
                    ContentBean hostContentBean = new ContentBean();
                    AuchorBean auchorBean = new AuchorBean();
                    if (getRoomData().feed != null) {
                        auchorBean.uid = getRoomData().feed.owner_uid;
                        auchorBean.avatar = getRoomData().feed.owner_avatar;
                        auchorBean.followed = getRoomData().feed.is_followed;
                        auchorBean.nickname = getRoomData().feed.owner_nickname;
                    }

                    hostContentBean.setAuthor(auchorBean);
                    hostContent.setContent(hostContentBean);
                    // Index 0 on an empty list is the same as appending.
                    contents.add(0, hostContent);
                }
            } else {
                if (getRoomData().users != null && getRoomData().users.getUsers() != null) {
                    for (int i = 0; i < getRoomData().users.getUsers().size(); i++) {
                        ProomUser userBean = getRoomData().users.getUsers().get(i);
                        if (userBean != null && userBean.getUser() != null) {
                            ContentsBean contentsBean = new ContentsBean();

                            // Reads feed.owner_uid with no null check, so the feed must be present
                            // whenever users exist.
                            if (userBean.getUser().getUid().equals(getRoomData().feed.owner_uid)) {
                                containHost = true;
                            }
                            // Each non-null user is wrapped in a new ContentsBean that carries the
                            // user's role and seat.
                            contentsBean.setRole(userBean.getRole());

                            ContentBean contentBean = new ContentBean();
                            contentBean.setAuthor(userBean.getUser());
                            contentsBean.setContent(contentBean);
                            // 位置
                            contentsBean.setPosition(userBean.getSeat());
                            contents.add(contentsBean);
                        }

                    }
                }

                if (getRoomData().hasOwner()) {
                    // The owner is prepended only when missing from a non-empty list outside guest
                    // mode. Example: users [A, B] with owner O absent gives [host O, A, B]. An
                    // empty room stays empty, so callers can detect it.
                    if (!containHost && contents.size() != 0 && !getRoomData().isGuestMode()) {
                        // 如果主播不在连麦列表，则向列表中添加主播对象
                        ContentsBean hostContent = createHostContent();
                        contents.add(0, hostContent);
                    }
                }
            }
        } else {
            if (getRoomData().micLayoutBean != null && getRoomData().micLayoutBean.getContents() != null) {
                for (ContentsBean contentsBean : getRoomData().micLayoutBean.getContents()) {
                    if (contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null) {
                        // Reads feed.owner_uid with no null check, so the feed must be present
                        // whenever layout contents exist.
                        if (contentsBean.getContent().getAuthor().uid.equals(getRoomData().feed.owner_uid)) {
                            containHost = true;
                        }
                        // Layout entries are added as the same objects, but into a new list, so
                        // later removals here do not change the layout.
                        contents.add(contentsBean);
                    }

                }
            }

            if (getRoomData().hasOwner()) {
                if (!containHost && contents.size() != 0 && !getRoomData().isGuestMode()) {
                    // 如果主播不在连麦列表，则向列表中添加主播对象
                    ContentsBean hostContent = createHostContent();
                    contents.add(0, hostContent);
                }
            }
        }
        return contents;
    }

    /**
     * Builds the list whose follow state is refreshed after a follow. Outside proom mode it holds
     * layout authors other than the current user. In either mode an empty result becomes a single
     * host entry, so the list is never empty.
     */
    public List<ContentsBean> getOtherContents() {
        List<ContentsBean> contents = new ArrayList<>();
        getRoomData();
        if (ProomData.isProomMode) {
            if (getRoomData().users != null && getRoomData().users.getUsers() != null) {
                for (int i = 0; i < getRoomData().users.getUsers().size(); i++) {
                    ProomUser userBean = getRoomData().users.getUsers().get(i);
                    if (userBean != null && userBean.getUser() != null && userBean.getUser().getUid().equals(UserUtils.getUserId())) {
                        ContentsBean contentsBean = new ContentsBean();

                        contentsBean.setRole(userBean.getRole());

                        ContentBean contentBean = new ContentBean();
                        contentBean.setAuthor(userBean.getUser());
                        contentsBean.setContent(contentBean);

                        contents.add(contentsBean);
                    }
                }
            }
            if (contents.size() == 0) {
                ContentsBean contentsBean = createHostContent();
                contents.add(contentsBean);
            }
        } else {
            if (getRoomData().micLayoutBean != null && getRoomData().micLayoutBean.getContents() != null) {
                for (ContentsBean contentsBean : getRoomData().micLayoutBean.getContents()) {

                    if (contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null && !contentsBean.getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                        contents.add(contentsBean);
                    }

                }
            }
            if (contents.size() == 0) {
                ContentsBean contentsBean = createHostContent();
                contents.add(contentsBean);
            }
        }
        return contents;
    }

    /**
     * Builds a host entry from the feed, using pr_cover as the avatar, unlike the pr_mode 4
     * branch, which uses owner_avatar. With no feed, the author's fields stay unset.
     */
    private ContentsBean createHostContent() {
        ContentsBean hostContent = new ContentsBean();
        hostContent.setRole("host");
        ContentBean hostContentBean = new ContentBean();
        AuchorBean auchorBean = new AuchorBean();
        if (getRoomData().feed != null) {
            auchorBean.uid = getRoomData().feed.owner_uid;
            auchorBean.avatar = getRoomData().feed.pr_cover;
            auchorBean.followed = getRoomData().feed.is_followed;
            auchorBean.nickname = getRoomData().feed.owner_nickname;
        }
        hostContentBean.setAuthor(auchorBean);
        hostContent.setContent(hostContentBean);
        return hostContent;
    }

    /**
     * Does nothing without a feed. Modes 5 and 6 with no users either toast the owner (jg) or open
     * a single-anchor panel for the owner. Otherwise an empty list toasts jh, a list of only the
     * current user toasts jg, and any other list opens the panel without the current user.
     */
    public void openGiftPanel(AuchorBean temp, ShowGiftPannelParams params, boolean isFriendPage) {
        if (getRoomData().feed == null) {
            return;
        }
        List<ContentsBean> contents = buildContents(temp);
        // getUserCount counts room users in proom mode and built contents otherwise.
        if ((getRoomData().feed.pr_mode == 5 || getRoomData().feed.pr_mode == 6) && getUserCount() == 0) {
            if (getRoomData().feed.owner_uid.equals(UserUtils.getUserId())) {
                ToastUtils.showShortToast(BaseApplication.getContext(), getContext().getString(R.string.jg));
            } else {
                AuchorBean author = new AuchorBean();
                author.nickname = getRoomData().feed.owner_nickname;
                author.uid = getRoomData().feed.owner_uid;
                author.avatar = getRoomData().feed.pr_cover;
                author.followed = getRoomData().feed.is_followed;
                // This author is built from feed fields and uses pr_cover as the avatar.
                showGiftPanelForAuthor(author, new ShowGiftPannelParams(0));
            }

        } else {
            if (contents.size() == 0) {
                ToastUtils.showShortToast(BaseApplication.getContext(), getContext().getString(R.string.jh));
            } else if (contents.size() == 1 && contents.get(0).getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                //如果送礼面板此时只有自己这一个可以点击的用户时，弹toast提示,不打开送礼面板
                ToastUtils.showShortToast(BaseApplication.getContext(), getContext().getString(R.string.jg));
            } else {
                List<ContentsBean> contentsBeen = contents;
                // Removes only the first entry with the current uid. The break stops the loop
                // right after the removal, which avoids a ConcurrentModificationException from the
                // for-each iterator. Example: [host O, self S, A] becomes [O, A].
                for (ContentsBean mibuilder : contentsBeen) {
                    if (mibuilder.getContent().getAuthor().uid.equals(UserUtils.getUserId())) {
                        contents.remove(mibuilder);
                        break;
                    }
                }

                // isFriendPage is passed as isCheckLinkmicTime. showGiftPanel may still override
                // both flags.
                showGiftPanel(temp, contents, params, isFriendPage, false);
            }
            // Runs even after the toast-only branches, so follow state is refreshed whether or not
            // the panel opened.
            refreshFollowState(contents);

        }
    }

    /**
     * Outside proom mode this needs a non-empty list and an existing panel. Uids are joined with a
     * trailing comma, e.g. "a,b,", and are also kept as a list for reading the reply.
     */
    public void refreshFollowState(List<ContentsBean> listAudiences) {
        getRoomData();
        if (ProomData.isProomMode) {
            refreshFollowStateForUsers(getRoomData().users);
        } else {
            if (listAudiences == null || listAudiences.size() == 0) {
                return;
            }

            if (giftPanel == null) {
                return;
            }

            String userIds = "";
            List<String> uids = new ArrayList<>();
            for (ContentsBean model : listAudiences) {
                userIds += model.getContent().getAuthor().uid + ",";
                uids.add(model.getContent().getAuthor().uid);
            }
            queryFollowStatus(userIds, uids);
        }
    }

    /**
     * Returns without a query when there are no users or no panel. Null users and users without a
     * user object are skipped.
     */
    public void refreshFollowStateForUsers(ProomUsers users) {
        if (users == null || users.getUsers() == null || users.getUsers().size() == 0) {
            return;
        }

        if (giftPanel == null) {
            return;
        }

        String userIds = "";
        List<String> uids = new ArrayList<>();
        for (ProomUser user : users.getUsers()) {
            if (user == null || user.getUser() == null) {
                continue;
            }
            userIds += user.getUser().getUid() + ",";
            uids.add(user.getUser().getUid());
        }
        queryFollowStatus(userIds, uids);
    }

    /**
     * Expects baseBean.data to be JSON holding a "users" object keyed by uid. Each requested uid
     * maps to optBoolean, which gives false when the key is missing. Example: uids [a, b] with
     * {"a":true} gives {a=true, b=false}. An absent "users" object still sends an empty map to the
     * panel. Request failures are ignored, and parse errors are caught and printed.
     */
    public void queryFollowStatus(String userIds, List<String> uids) {
        UserNetHelper.getFollowStatus(userIds, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean object) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, BaseBean errorBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                try {
                    JSONObject json = new JSONObject(baseBean.data);
                    JSONObject userJson = json.optJSONObject("users");
                    HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                    if (userJson != null) {
                        for (String id : uids) {
                            map.put(id, userJson.optBoolean(id));
                        }
                    }

                    if (giftPanel != null) {
                        giftPanel.updateFollowState(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setPopupViewObserver(PopupViewObserver observer) {
        if (giftPanel != null) {
            giftPanel.setPopupObserver(observer);
        }
    }

    /**
     * Creates the surface only once. setZOrderOnTop and setZOrderMediaOverlay place the
     * SurfaceView's window above the window's other content. It fills the container, aligned right
     * and bottom, and the negative 16dp right margin pushes it past the container's right edge.
     */
    private void initVoteSurface() {
        if (voteSurface == null) {
            voteSurface = new VoteSurface(getContext());
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins(0, 0, DisplayUtils.dp2px(-16.0F), 0);
            voteSurface.setLayoutParams(lp);

            voteContainer.addView(voteSurface);
            // The panel gets the same surface instance that was added to the container.
            giftPanel.setVoteSurface(voteSurface);
        }
    }

    /**
     * Any follow event on the bus re-queries follow state for the current recipients on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNetHelper.Companion.FollowEvent event) {
        List<ContentsBean> contents = getContents();
        refreshFollowState(contents);
    }

    /**
     * Opens a single-anchor panel for the wish's receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WishGiftEvent event) {
        WishTodayListBean.GiftBean bean = event.gift;
        ShowGiftPannelParams params = new ShowGiftPannelParams(0);
        // Gift type goes in the title and gift id in the subtitle. The author has only the uid
        // set: the event carries no avatar.
        params.title = String.valueOf(bean.gift_type);
        params.subtitle = bean.gift_id;
        AuchorBean aucthor = new AuchorBean();
        aucthor.uid = event.receiverUid;
        showGiftPanelForAuthor(aucthor, params);
    }

    @Override
    public void onDestroy() {
        // The panel is released before the holder unregisters, and unregistering mirrors the
        // guarded register in onCreate.
        super.onDestroy();

        if (giftPanel != null) {
            giftPanel.release();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }
}
