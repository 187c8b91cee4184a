/*
 * Bottom dialog in which a host picks a friend for a PK, asks for a random match, or shares a QR
 * card image to WeChat. showForLink shows it and pages friends from LinkNetUtils.getLinkFriends by
 * relateId and offset, and loadingFriends keeps at most one request in flight. Further pages are
 * fetched when a scroll comes to rest away from the list's left edge. Each page is deduplicated by
 * author uid before it reaches the PKSelectUserListView. The start button hands the first selected
 * link and the preloaded competition options to a GiftPkInviteConfirmDialog, which reports to the
 * same PKLinkInviteListener.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.dialog.BottomShowDialog;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.FriendsLinkBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GiftPkInviteDialog extends BottomShowDialog implements View.OnClickListener, PkDialogTopBar.DialogTopbarCallback,
        PKSelectUserListAdapter.PKUsersClickListener {
    public static final String TAG = "GiftPkInviteDialog";

    private PKSelectUserListView userListView;
    private RelativeLayout qrLayout;
    private Button startButton;
    private TextView tipText;
    private ProgressBar loadingBar;

    /**
     * Paging cursor sent with the friends request; it is replaced by the offset in each successful
     * response and reset to 0 on show and on dismiss.
     */
    private int offset;
    private String relateId;

    private FriendsLinkBean friendsBean;
    private PKCompetitionOptionsManager optionsManager = PKCompetitionOptionsManager.newInstance();

    private ShareOperation shareOperation;
    /**
     * Path of the rendered QR card; once it is set, later shares reuse that file instead of
     * rendering again.
     */
    private String qrImagePath;

    /**
     * First selected friend; it is kept after the selection empties, and the start button is
     * disabled while the selection is empty.
     */
    private SlaveLink selectedLink;
    /**
     * Set by loadFriends and cleared in both response callbacks; it stops scroll events from
     * starting a second request.
     */
    private boolean loadingFriends;
    private PKLinkInviteListener inviteListener;

    public void setInviteListener(PKLinkInviteListener listener) {
        inviteListener = listener;
    }

    public interface PKLinkInviteListener {
        void onRandomMatch();

        void onInviteConfirmed(SlaveLink slaveLink, PKCompetitionInviteInfo inviteInfo);
    }

    /**
     * The options are requested here so that getOptions can supply them when the confirm dialog is
     * built.
     */
    public GiftPkInviteDialog(@NonNull Context context) {
        super(context, R.style.GiftPkDialog);

        // 预加载比赛选项
        optionsManager.requestOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareOperation = new ShareOperation();
        shareOperation.setShareListener(new ShareListener() {
            @Override
            public void onSuccess(Object o, ShareManager.ShareChannel shareChannel) {
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lvv_invited_friend));
            }

            @Override
            public void onError(String code, String message) {

                // An error with code "401" returns here without a toast; any other code shows the
                // failure toast.
                if ("401".equals(code)) {
                    return;
                }
                ToastUtils.showToast(getContext(), StringUtils.getString(R.string.lvv_invite_friend_fail));

            }

            @Override
            public void onCancel() {

            }
        });

        initViews();

        // Each dismiss empties the list and resets the cursor, so the next showForLink starts from
        // the first page; it also posts the player-chosen event.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                userListView.clearData();
                offset = 0;
                PkCompetitionUtils.postPlayerChosenEvent();
            }
        });
    }

    @Override
    protected void initWindow(Context context) {
        super.initWindow(context);
        if (getWindow() == null) {
            return;
        }
        // Lets the window resize when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift_pk_invite;
    }

    private void initViews() {
        PkDialogTopBar topBar = (PkDialogTopBar) findViewById(R.id.dialog_topbar);
        topBar.setBackVisible(false);
        topBar.setTitle(StringUtils.getString(R.string.link_pk_friends_gift));
        topBar.setRightIconVisible(false);
        topBar.setRightText(StringUtils.getString(R.string.link_pk_income));
        topBar.setTopbarCallback(this);

        tipText = (TextView) findViewById(R.id.tv_invite_tip);

        userListView = (PKSelectUserListView) findViewById(R.id.userlist_pk_players);
        userListView.setup(true, 1, this);
        userListView.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LivingLog.d(TAG, "-----------onScrollStateChanged-----------");
                LivingLog.d(TAG, "SCROLL_STATE_IDLE: " + newState);
                LivingLog.d(TAG, "canScrollHorizontally: " + recyclerView.canScrollHorizontally(-1));
                LivingLog.d(TAG, "mIsLoadingFriends: " + loadingFriends);

                // canScrollHorizontally(-1) is true once the list has scrolled away from its left
                // edge, so each idle stop past the start asks for the next page unless one is
                // already loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollHorizontally(-1) && !loadingFriends) {
                    LivingLog.d(TAG, "loadFriendsRequest()");
                    loadFriends();
                }
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        qrLayout = (RelativeLayout) findViewById(R.id.pk_qr_image_layout);
        ((TextView) findViewById(R.id.pk_qr_nick_name)).setText(UserUtils.getUserNickname());
        SimpleDraweeView headIcon = (SimpleDraweeView) findViewById(R.id.pk_qr_head_icon);
        int dimen = DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.link_pk_invite_wechat_avatarwidth);
        FrescoImageLoader.getInstance().displayImage(headIcon, UserUtils.getUserAvatar());

        startButton = (Button) findViewById(R.id.btn_start_pk);
        // Stays disabled until onSelectionChanged reports at least one selected user.
        startButton.setEnabled(false);
        startButton.setOnClickListener(this);

        findViewById(R.id.gift_pk_random_match_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_pk:
                // Dismissing first runs the dismiss listener, which clears the list, but
                // selectedLink is a field and is still there for setData below.
                dismiss();
                GiftPkInviteConfirmDialog dialog = new GiftPkInviteConfirmDialog(getOwnerActivity());
                dialog.setInviteListener(inviteListener);
                dialog.setData(optionsManager.getOptions(), selectedLink);
                dialog.show();
                break;
            case R.id.gift_pk_random_match_btn:
                // With no listener the dialog stays open and no event is logged.
                if (inviteListener == null) {
                    return;
                }
                EventAgentWrapper.onEvent(getContext(), "live_pk_random_match");
                inviteListener.onRandomMatch();
                dismiss();
                break;
        }
    }

    public void showForLink(String relateId) {
        // show() comes first so the dialog is created and its views exist before they are used
        // below.
        super.show();
        this.relateId = relateId;
        offset = 0;
        loadingFriends = false;

        loadingBar.setVisibility(View.VISIBLE);
        userListView.setVisibility(View.INVISIBLE);
        // Enables start only if the list still reports a selection.
        startButton.setEnabled(Utils.isNotEmpty(userListView.getSelectedItems()));
        loadFriends();
    }

    private void loadFriends() {
        // Only one request runs at a time; a call made while one is pending is ignored.
        if (loadingFriends) return;
        loadingFriends = true;

        LinkNetUtils.getLinkFriends(relateId, offset, true, new ModelRequestListener<FriendsLinkBean>() {
            @Override
            public void onResponse(FriendsLinkBean modelRequest) {
                friendsBean = modelRequest;
                loadingFriends = false;
                // Only a successful response moves the cursor; a failure keeps the old offset, so
                // the next load asks for the same page again.
                offset = friendsBean.getOffset();
                refreshFriendList();
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, FriendsLinkBean data) {
                // The failure path renders whatever data came with the error, which may be null.
                friendsBean = data;
                loadingFriends = false;
                refreshFriendList();
            }

            @Override
            public void onAsyncResponse(FriendsLinkBean modelRequest) {

            }
        });
    }

    private void refreshFriendList() {
        loadingBar.setVisibility(View.GONE);
        userListView.setVisibility(View.VISIBLE);

        // A null or empty page keeps any rows already shown; only when the list has no rows is it
        // set to empty and the no-friends tip shown.
        if (friendsBean == null || Utils.isEmpty(friendsBean.getFriends())) {
            if (userListView.getItemCount() <= 0) {
                userListView.setDatas(new ArrayList<SlaveLink>());
                tipText.setText(R.string.link_pk_invite_nofriends_tip);
            } else {
                tipText.setText(R.string.link_pk_invite_friends_tip);
            }
            return;
        }

        tipText.setText(R.string.link_pk_invite_friends_tip);
        // Later pages first go through mergeFriends, which drops authors already listed, and are
        // then appended; the first page is only deduplicated against itself.
        if (userListView.getItemCount() > 0) {
            List<SlaveLink> items = userListView.getItems();
            List<SlaveLink> newFriends = friendsBean.getFriends();
            mergeFriends(items, newFriends);
            userListView.addData(newFriends);
        } else {
            List<SlaveLink> newFriends = friendsBean.getFriends();
            removeDuplicates(newFriends);
            userListView.setDatas(newFriends);
        }

    }

    /**
     * Matches by author uid: rows in source whose uid appears again in target take the new
     * watching count, and those target entries are removed, so target ends up holding only authors
     * not yet in source. Example: source uids A,B and target B (watching 9),C leave B in source
     * with 9 and target as just C. Links with no author or an empty uid are never matched and stay
     * in target.
     */
    private void mergeFriends(List<SlaveLink> source, List<SlaveLink> target) {
        if (source == null || Utils.isEmpty(target)) {
            return;
        }
        if (source.size() == 0) {
            source.addAll(target);
            return;
        }

        Map<String, SlaveLink> mergeMap = new HashMap<>();
        for (SlaveLink link : source) {
            if (isInvalidLink(link)) {
                continue;
            }
            String uid = link.author.getUid();
            mergeMap.put(uid, link);
        }

        List<SlaveLink> overlapping = new ArrayList<>();
        for (SlaveLink link : target) {
            if (isInvalidLink(link)) {
                continue;
            }
            String uid = link.author.getUid();
            if (mergeMap.containsKey(uid)) {
                // 更新观看人数
                mergeMap.get(uid).watching = link.watching;
                // 如果在新数据中的数据中找到重复项,记录下来.
                overlapping.add(link);
            }
        }

        // 把在source 中找到的重复项从新数据中删除
        target.removeAll(overlapping);
    }

    private boolean isInvalidLink(SlaveLink link) {
        return link == null || link.author == null || TextUtils.isEmpty(link.author.getUid());
    }

    /**
     * Keeps the first link for each uid and removes later ones in place through the iterator;
     * links with no author or a null uid are kept. Example: uids A,B,A,C become A,B,C.
     */
    private static void removeDuplicates(List<SlaveLink> links) {
        if (links == null || links.size() == 0) {
            return;
        }
        Iterator<SlaveLink> iterator = links.iterator();
        Map<String, Object> map = new HashMap<>();
        Object placeHolder = new Object();
        while (iterator.hasNext()) {
            SlaveLink link = iterator.next();
            if (link == null || link.author == null) {
                continue;
            }
            String uid = link.author.getUid();
            if (uid == null) {
                continue;
            }
            if (map.containsKey(uid)) {
                iterator.remove();
            } else {
                map.put(uid, placeHolder);
            }
        }
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onRightTextClick() {
        PkCompetitionUtils.showAwardList(getOwnerActivity());
    }

    @Override
    public void onInviteClick() {
        shareToWechat();
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        startButton.setEnabled(selectedCount >= 1);
        // One selection is enough; the first of the selected items becomes the link handed to the
        // confirm dialog.
        if (selectedCount >= 1) {
            selectedLink = userListView.getSelectedItems().get(0);
        }
    }

    private void shareToWechat() {
        EventAgentWrapper.onEvent(getContext(), "live_pk_invite_wechat");
        // The image is saved before sharing because shareQrImage sends qrImagePath.
        saveQrImage();
        shareQrImage();
    }

    private void saveQrImage() {
        // Renders the QR layout to a bitmap only once per dialog; if rendering returns null the
        // path is cleared so the next share tries again.
        if (qrImagePath != null) {
            return;
        }
        qrImagePath = FileUtils.getTempImagePath(BaseApplication.getContext());
        Bitmap bitmap = BitmapUtils.getViewBitmap(qrLayout);
        if (bitmap == null) {
            qrImagePath = null;
            return;
        }

        File file = new File(qrImagePath);
        // Written as a JPEG at quality 100.
        BitmapUtils.saveBitmap(bitmap, file, 100, Bitmap.CompressFormat.JPEG);
    }

    private void shareQrImage() {
        // Shares only the saved image to WeChat, tagged with relateId, the current user's id and
        // page "pk"; the result comes back through the ShareListener set in onCreate.
        ShareInfo info = new ShareInfo();
        info.releateId = relateId;
        info.author = UserUtils.getUserId();
        info.channel = ShareManager.ShareChannel.WEIXIN;
        info.page = "pk";
        info.resourceType = "pic";
        info.imageUrl = qrImagePath;
        info.from = 4;
        info.onlyImage = true;

        shareOperation.setShareInfo(info);
        shareOperation.doSocialShare(getContext(), false, false);
    }
}
