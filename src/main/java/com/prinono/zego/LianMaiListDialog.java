/*
 * Shows a dialog with three horizontal lists (apply, friend and suggest), a toggle for accepting
 * link applications and, in landscape, a PK button. showForLive opens the dialog, clears the
 * adapters and calls loadLinkList. loadLinkList fetches the apply and suggest lists into listLink
 * and then chains loadFriendLinks, which gathers friend pages into friendsLink. Each friends
 * response posts refreshRunnable, which copies both results into the adapters through
 * updateListViews. Row taps open an invite dialog. Its acceptance, together with kicks, PK taps
 * and toggle changes, is passed out through the listener interfaces declared at the end. The
 * toggle state is kept in preferences under the key isAllowLink.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewLoading;
import com.prinono.zego.bean.FriendsLinkBean;
import com.prinono.zego.bean.ListLinkBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.widgets.LianMaiInviteAnchorDialog;
import com.prinono.zego.widgets.LianMaiInviteDialog;
import com.prinono.zego.widgets.LianMaiListAdapter;

/**
 * Views and adapters are created in initViews during the first show. So loadLinkList, the list
 * updates and setItemListeners callers expect the dialog to have been shown once; only
 * updatePkButton checks for this.
 */
public class LianMaiListDialog extends Dialog {
    /**
     * These strings match the type strings that the invite callbacks pass to
     * OnInviteLinkListener.onInviteLink.
     */
    public static final String TYPE_FRIEND = "friend";
    public static final String TYPE_SUGGEST = "suggest";
    public static final String TYPE_APPLY = "apply";

    /**
     * Stays null unless the constructing context implements LianmaiPkManagerProvider. Without it a
     * PK tap does nothing, and updatePkButton always enables the button.
     */
    private LianmaiPkManager pkManager;

    private boolean isLandscape;
    /**
     * Whether applications are accepted. It is read from the isAllowLink preference (default true)
     * in initViews and again in each showForLive, and flipped by the toggle.
     */
    private boolean isAllowLink = true;

    private Button toggleButton;
    private Button pkButton;
    private TextView hintText;
    private RecyclerView friendList;
    private TextView friendTips;
    private RecyclerView applyList;
    private TextView applyTips;
    private RecyclerView suggestList;
    private TextView suggestTips;
    private LianMaiListAdapter friendAdapter;
    private LianMaiListAdapter applyAdapter;
    private LianMaiListAdapter suggestAdapter;
    private LianMaiInviteDialog inviteDialog;
    private RelativeLayout friendLayout;
    private RelativeLayout applyLayout;
    private RelativeLayout suggestLayout;
    private RelativeLayout listLoading;
    private ViewLoading loadingView;
    private LinearLayout loadFailView;
    private TextView refreshView;
    /**
     * Set while a friends request is in flight, so the scroll listener does not start another one.
     * Each of the three friends callbacks clears it.
     */
    private boolean loadingFriends;
    /**
     * Count of friends held at the last refresh, sent with the next friends request; dismiss
     * resets it to 0. Example: a first page of 20 sets it to 20. After a second page of 20 is
     * appended, the next refresh sets it to 40.
     */
    private int friendsLoaded;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that built
     * the dialog. Network callbacks reach the views through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Kept as a single instance so dismiss can remove a queued refresh with removeCallbacks.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateListViews();
        }
    };
    private OnKickLinkListener kickListener;

    private OnAllowLinkListener allowListener;
    private OnInviteLinkListener inviteListener;
    private OnConfirmLinkListener confirmListener;
    private OnLinkPkPrepareListener pkPrepareListener;
    /**
     * Latest apply and suggest result. Item and kick taps index into it by adapter position, so it
     * must hold the same lists the adapters were filled from.
     */
    private ListLinkBean listLink;
    /**
     * Friends gathered across pages; handleFriendsLoaded appends each further page to it.
     */
    private FriendsLinkBean friendsLink;
    private String liveId;
    private CustomDialogNew confirmDialog;
    /**
     * Read only by updateListViews. While false, the suggest section stays hidden whatever the
     * server returned.
     */
    private boolean showSuggests;
    private LianMaiInviteAnchorDialog inviteAnchorDialog;

    /**
     * Picks the landscape or portrait dialog style. The owner activity is set only when the
     * context is also a LianmaiPkManagerProvider.
     */
    public LianMaiListDialog(Context context, boolean isLandscape) {
        super(context, isLandscape ? R.style.UserMiniDialog_land : R.style.UserMiniDialog);
        this.isLandscape = isLandscape;
        if (context instanceof LianmaiPkManagerProvider) {
            pkManager = ((LianmaiPkManagerProvider) context).getPkManager();
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }
    }

    /**
     * super.show() must come first: the first show runs onCreate, which creates the adapters
     * cleared below. Cached results are dropped so rows from an earlier live are not used while
     * the new lists load.
     */
    public void showForLive(String liveid) {
        super.show();
        isAllowLink = PreferenceManager.getBoolean("isAllowLink", true);
        liveId = liveid;
        listLink = null;
        friendsLink = null;
        applyAdapter.clearItems();
        friendAdapter.clearItems();
        suggestAdapter.clearItems();
        loadLinkList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lianmai_list);

        // Landscape gives a right-hand panel of link_sidebar_width at full height. Portrait gives
        // a full-width panel 348 dp tall, anchored at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isLandscape) {
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.link_sidebar_width);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = DeviceUtils.dip2px(getContext(), 348.0f);
            params.gravity = Gravity.BOTTOM;
        }
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initViews();
    }

    /**
     * Only the toggle background depends on isOn; the hint text gets the same string in both
     * states.
     */
    private void updateToggleButton(boolean isOn) {
        if (isOn) {
            toggleButton.setBackgroundResource(R.drawable.icon_toggle_lianmai_on_bingbing);
        } else {
            toggleButton.setBackgroundResource(R.drawable.icon_toggle_lianmai_off_bingbing);
        }

        hintText.setText(StringUtils.getString(R.string.link_recept_connect_apply, new Object[0]));
    }

    /**
     * The confirm dialog is built on first use and reused afterwards. OK turns linking off through
     * disableAllowLink, while Cancel only closes the dialog.
     */
    private void showCloseConfirm() {
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(getContext());
            confirmDialog.setTitleText(StringUtils.getString(R.string.hint, new Object[0]));
            confirmDialog.setContentText(StringUtils.getString(R.string.link_never_receive_msg_when_close, new Object[0]));
            confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    disableAllowLink();
                }

                @Override
                public void onClickCancel() {
                    confirmDialog.dismiss();
                }

                @Override
                public void Trigger(Object data) {

                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Runs from the confirm dialog's OK, which the toggle opens only while linking is allowed, so
     * the flip turns linking off. It then informs allowListener (which must already be set), shows
     * the "off" tip in the apply row and stores false.
     */
    private void disableAllowLink() {
        isAllowLink = !isAllowLink;
        updateToggleButton(isAllowLink);
        allowListener.onAllowLinkChanged(isAllowLink);
        applyTips.setText(StringUtils.getString(R.string.link_open_line_video_with_friends, new Object[0]));
        applyTips.setVisibility(View.VISIBLE);
        confirmDialog.dismiss();
        PreferenceManager.putBoolean("isAllowLink", false);
    }


    /**
     * Runs when the toggle is tapped while linking is off, so the flip turns it on without asking
     * for confirmation. allowListener must already be set.
     */
    private void enableAllowLink() {
        isAllowLink = !isAllowLink;
        updateToggleButton(isAllowLink);
        allowListener.onAllowLinkChanged(isAllowLink);
        PreferenceManager.putBoolean("isAllowLink", true);
    }

    /**
     * Runs once, from onCreate. It wires the toggle, PK, refresh and scroll handlers, then creates
     * the three adapters and both invite dialogs.
     */
    private void initViews() {
        isAllowLink = PreferenceManager.getBoolean("isAllowLink", true);
        hintText = (TextView) findViewById(R.id.txt_hint);
        toggleButton = (Button) findViewById(R.id.btn_trigger);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllowLink) {
                    showCloseConfirm();
                } else {
                    enableAllowLink();
                }
            }
        };
        toggleButton.setOnClickListener(listener);

        pkButton = (Button) findViewById(R.id.btn_pk);
        if (isLandscape) {
            // The PK button shows only in landscape, and only when the user's level reaches the
            // privilege manager's linkmic level 2 or the user is verified.
            if (UserUtils.getLevel() >= PrivilegeManager.getInstance().getLinkmicLevel2() || UserUtils.isVerified()) {
                pkButton.setVisibility(View.VISIBLE);
            } else {
                pkButton.setVisibility(View.GONE);
            }
        } else {
            pkButton.setVisibility(View.GONE);
        }

        // Sets the enabled state from pkManager's loading and vote state as soon as the button
        // exists.
        updatePkButton();

        pkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pk manager the tap is ignored. Otherwise pkPrepareListener must be set,
                // and the list dialog closes only when it reports that PK can start.
                if (pkManager == null) {
                    return;
                }

                if (pkPrepareListener.canStartPk()) {
                    dismiss();
                }
            }
        });

        updateToggleButton(isAllowLink);

        applyLayout = (RelativeLayout) findViewById(R.id.apply_layout);
        friendLayout = (RelativeLayout) findViewById(R.id.friend_layout);
        suggestLayout = (RelativeLayout) findViewById(R.id.suggest_layout);
        applyList = (RecyclerView) findViewById(R.id.apply_list);
        friendList = (RecyclerView) findViewById(R.id.friend_list);
        suggestList = (RecyclerView) findViewById(R.id.suggest_list);
        applyTips = (TextView) findViewById(R.id.apply_list_tips);
        friendTips = (TextView) findViewById(R.id.friend_list_tips);
        suggestTips = (TextView) findViewById(R.id.suggest_list_tips);
        listLoading = (RelativeLayout) findViewById(R.id.lianmai_list_loading);
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        loadFailView = (LinearLayout) findViewById(R.id.lianmai_list_load_fail);
        refreshView = (TextView) findViewById(R.id.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the whole load after the fail view was shown.
                loadLinkList();
            }
        });

        setHorizontalLayoutManager(applyList);
        setHorizontalLayoutManager(friendList);
        setHorizontalLayoutManager(suggestList);

        // canScrollHorizontally(-1) is true once the list is scrolled away from its start. So each
        // time scrolling stops there, a further friends page is requested, unless one is already
        // running.
        friendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.canScrollHorizontally(-1) && !loadingFriends) {
                    loadFriendLinks();
                }
            }
        });

        // list types: 0 = apply, 1 = friend, 2 = suggest
        applyAdapter = new LianMaiListAdapter(getContext(), 0);
        friendAdapter = new LianMaiListAdapter(getContext(), 1);
        suggestAdapter = new LianMaiListAdapter(getContext(), 2);

        setItemListeners(applyAdapter);
        setItemListeners(friendAdapter);
        setItemListeners(suggestAdapter);

        applyList.setAdapter(applyAdapter);
        friendList.setAdapter(friendAdapter);
        suggestList.setAdapter(suggestAdapter);

        initInviteAnchorDialog();
        initInviteDialog();
    }

    /**
     * Wires item and kick taps for one adapter. The list type passed back picks the cached list
     * that the position indexes.
     */
    public void setItemListeners(LianMaiListAdapter adapter) {
        adapter.setOnItemClickListener(new LianMaiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final int type) {
                // Every case stops when its cached list is missing or empty. It also skips rows
                // whose linking flag is "Y" or that carry a link id, so invites are offered only
                // for rows not already in a link.
                SlaveLink linkData = null;
                switch (type) {
                    case 0:
                        // Apply rows do nothing while linking is switched off.
                        if (!isAllowLink) {
                            return;
                        }
                        if (listLink == null || listLink.getApplies() == null || listLink.getApplies().size() <= 0) {
                            return;
                        }

                        linkData = listLink.getApplies().get(position);

                        if ("Y".equals(linkData.getLinking()) || !TextUtils.isEmpty(linkData.getLinkid())) {
                            return;
                        }

                        // Apply rows open the viewer invite dialog; friend and suggest rows open
                        // the anchor invite dialog.
                        if (inviteDialog != null) {
                            inviteDialog.showInvite(type, linkData);
                        }
                        EventAgentWrapper.onEvent(getContext(), "invitation_viewer");
                        break;
                    case 1:
                        if (friendsLink == null || friendsLink.getFriends() == null || friendsLink.getFriends().size() <= 0) {
                            return;
                        }

                        linkData = friendsLink.getFriends().get(position);

                        if ("Y".equals(linkData.getLinking()) || !TextUtils.isEmpty(linkData.getLinkid())) {
                            return;
                        }
                        // The row's author is copied into its guest field before inviting, as for
                        // suggest rows, so the invite dialog and later listeners receive it as the
                        // guest.
                        linkData.setGuest(linkData.getAuthor());
                        if (inviteAnchorDialog != null) {
                            inviteAnchorDialog.showInvite(type, linkData);
                        }
                        EventAgentWrapper.onEvent(getContext(), "invitation_friend");
                        break;
                    case 2:
                        if (listLink == null || listLink.getSuggests() == null || listLink.getSuggests().size() <= 0) {
                            return;
                        }

                        linkData = listLink.getSuggests().get(position);
                        if ("Y".equals(linkData.getLinking()) || !TextUtils.isEmpty(linkData.getLinkid())) {
                            return;
                        }
                        linkData.setGuest(linkData.getAuthor());
                        if (inviteAnchorDialog != null) {
                            inviteAnchorDialog.showInvite(type, linkData);
                        }
                        EventAgentWrapper.onEvent(getContext(), "invitation_recommend");
                        break;
                }
            }
        });

        // Reports the tapped row to kickListener, copying author into guest for friend and suggest
        // rows as the invite path does. If the matching list is empty, null is passed on.
        adapter.setOnKickLinkItemClickListener(new LianMaiListAdapter.OnKickLinkItemClickListener() {
            @Override
            public void onKickLinkItemClick(int position, int listType) {
                EventAgentWrapper.onEvent(getContext(), "visual_telephone_close");

                SlaveLink slaveLink = null;
                switch (listType) {
                    case 0:
                        if (listLink.getApplies() != null && listLink.getApplies().size() > 0) {
                            slaveLink = listLink.getApplies().get(position);
                        }
                        break;
                    case 1:
                        if (friendsLink.getFriends() != null && friendsLink.getFriends().size() > 0) {
                            slaveLink = friendsLink.getFriends().get(position);
                            slaveLink.setGuest(slaveLink.getAuthor());
                        }
                        break;
                    case 2:
                        if (listLink.getSuggests() != null && listLink.getSuggests().size() > 0) {
                            slaveLink = listLink.getSuggests().get(position);
                            slaveLink.setGuest(slaveLink.getAuthor());
                        }
                        break;
                }
                if (kickListener != null) {
                    kickListener.onKickLink(slaveLink);
                }
            }
        });
    }


    /**
     * Routes acceptance by list type: 0 goes to confirmListener; 1 and 2 go to inviteListener with
     * "friend" or "suggest". Each path also records its own event. Item taps open this dialog only
     * for types 1 and 2.
     */
    private void initInviteAnchorDialog() {
        inviteAnchorDialog = new LianMaiInviteAnchorDialog(getContext(), isLandscape);
        inviteAnchorDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
            @Override
            public void onInviteAccepted(int type, SlaveLink linkData) {
                switch (type) {
                    case 0:
                        EventAgentWrapper.onEvent(getContext(), "invitation_viewer_invit");
                        if (confirmListener != null) {
                            confirmListener.onConfirmLink(linkData);
                        }
                        break;
                    case 1:
                        EventAgentWrapper.onEvent(getContext(), "invitation_friend_invit");
                        if (inviteListener != null) {
                            inviteListener.onInviteLink("friend", linkData);
                        }
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(getContext(), "invitation_recommend_invit");
                        if (inviteListener != null) {
                            inviteListener.onInviteLink("suggest", linkData);
                        }
                        break;
                }
            }
        });

    }


    /**
     * Same routing as the anchor invite dialog but without events. Item taps open this dialog only
     * for apply rows (type 0), so acceptance reaches confirmListener.
     */
    private void initInviteDialog() {

        inviteDialog = new LianMaiInviteDialog(getContext(), isLandscape);
        inviteDialog.setInviteListener(new LianMaiInviteDialog.OnInviteListener() {
            @Override
            public void onInviteAccepted(int type, SlaveLink linkData) {
                switch (type) {
                    case 0:
                        if (confirmListener != null) {
                            confirmListener.onConfirmLink(linkData);
                        }
                        break;
                    case 1:
                        if (inviteListener != null) {
                            inviteListener.onInviteLink("friend", linkData);
                        }
                        break;
                    case 2:
                        if (inviteListener != null) {
                            inviteListener.onInviteLink("suggest", linkData);
                        }
                        break;
                }
            }
        });
    }

    /**
     * All three lists scroll sideways. The friends scroll listener relies on this orientation for
     * its canScrollHorizontally check.
     */
    private void setHorizontalLayoutManager(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
    }

    /**
     * Copies the cached results into the adapters and tips, then hides the loading views. It runs
     * through refreshRunnable after each friends response.
     */
    private void updateListViews() {
        if (listLink != null) {
            // With linking off, the apply adapter is not refilled and the "off" tip is shown
            // instead.
            if (isAllowLink) {
                if (listLink.getApplies() == null || listLink.getApplies().size() <= 0) {
                    applyAdapter.clearItems();
                    applyTips.setText(StringUtils.getString(R.string.link_have_no_audience_apply, new Object[0]));
                    applyTips.setVisibility(View.VISIBLE);
                } else {
                    applyAdapter.setItems(listLink.getApplies());
                }
            } else {
                applyTips.setText(StringUtils.getString(R.string.link_open_line_video_with_friends, new Object[0]));
                applyTips.setVisibility(View.VISIBLE);
            }

            // The suggest layout shows only when showSuggests is set and the list is non-empty. An
            // empty list hides the layout and sets its tip text.
            if (showSuggests) {
                if (listLink.getSuggests() == null || listLink.getSuggests().size() <= 0) {
                    suggestTips.setText(StringUtils.getString(R.string.link_have_no_audience_apply, new Object[0]));
                    suggestTips.setVisibility(View.VISIBLE);
                    suggestLayout.setVisibility(View.GONE);
                } else {
                    suggestLayout.setVisibility(View.VISIBLE);
                    suggestAdapter.setItems(listLink.getSuggests());
                }
            } else {
                suggestLayout.setVisibility(View.GONE);
            }
        }

        // friendsLoaded comes from the whole accumulated list, so the next page request follows
        // every row already held. With no friends held, only the tip is made visible.
        if (friendsLink != null && friendsLink.getFriends() != null && friendsLink.getFriends().size() > 0) {
            friendsLoaded = friendsLink.getFriends().size();
            friendAdapter.setItems(friendsLink.getFriends());
        } else {
            friendTips.setVisibility(View.VISIBLE);
        }

        // All three adapters are notified on every pass, covering paths that only cleared items or
        // changed nothing.
        applyAdapter.notifyDataSetChanged();
        friendAdapter.notifyDataSetChanged();
        suggestAdapter.notifyDataSetChanged();

        listLoading.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Asks for the next friends page of liveId, passing the count held so far. It is called after
     * the main list succeeds or fails, and by the scroll listener.
     */
    private void loadFriendLinks() {
        loadingFriends = true;

        LinkNetUtils.getLinkFriends(liveId, friendsLoaded, false, new ModelRequestListener<FriendsLinkBean>() {
            @Override
            public void onAsyncResponse(FriendsLinkBean modelInfo) {
                handleAsyncFriends(modelInfo);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FriendsLinkBean modelInfo) {
                handleFriendsFailure(error, errno, errmsg, modelInfo);
            }

            @Override
            public void onResponse(FriendsLinkBean modelInfo) {
                handleFriendsLoaded(modelInfo);
            }

            public void handleFriendsLoaded(FriendsLinkBean linkBean) {
                loadingFriends = false;
                // A further page is added after the friends already held, so the rows shown and
                // the rows a tap reads stay the same list.
                if (friendsLink == null || friendsLink.getFriends() == null) {
                    friendsLink = linkBean;
                } else if (linkBean != null && linkBean.getFriends() != null) {
                    friendsLink.getFriends().addAll(linkBean.getFriends());
                }

                // Views are not touched in the callback itself; the refresh runs later through
                // mainHandler.
                mainHandler.post(refreshRunnable);
            }

            // The async callback only clears the loading flag; the list is taken from onResponse.
            public void handleAsyncFriends(FriendsLinkBean linkBean) {
                loadingFriends = false;
            }

            // Also shows the fail view and hides the loading views and every tip, matching the
            // main list's failure handling.
            public void handleFriendsFailure(HttpError error, int errno, String errmsg, FriendsLinkBean linkBean) {
                loadingFriends = false;
                // A failed further page keeps the friends already held.
                if (friendsLink == null) {
                    friendsLink = linkBean;
                }

                // The posted refresh runs after the visibility changes below, so it can show
                // friendTips again when no friends are held.
                mainHandler.post(refreshRunnable);

                listLoading.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.VISIBLE);
                applyTips.setVisibility(View.GONE);
                friendTips.setVisibility(View.GONE);
                suggestTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the loading views and hides the fail view and tips, then requests the apply and
     * suggest lists. With an empty liveId no request is made, and the loading views stay up.
     */
    public void loadLinkList() {
        listLoading.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadFailView.setVisibility(View.GONE);
        applyTips.setVisibility(View.GONE);
        friendTips.setVisibility(View.GONE);
        suggestTips.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(liveId)) {
            LinkNetUtils.getLinkList(liveId, new ModelRequestListener<ListLinkBean>() {
                @Override
                public void onAsyncResponse(ListLinkBean modelInfo) {
                    handleAsyncList(modelInfo);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, ListLinkBean modelInfo) {
                    handleListFailure(error, errno, errmsg, modelInfo);
                }

                @Override
                public void onResponse(ListLinkBean modelInfo) {
                    handleListLoaded(modelInfo);
                }

                // The list is stored before friends are requested, so the single refresh after the
                // friends response draws both.
                public void handleListLoaded(ListLinkBean linkBean) {
                    listLink = linkBean;

                    loadFriendLinks();
                }

                public void handleAsyncList(ListLinkBean linkBean) {

                }

                // Friends are still requested after a failure, so they can appear even when the
                // main list failed. listLink keeps whatever it held before.
                public void handleListFailure(HttpError error, int errno, String errmsg, ListLinkBean linkBean) {
                    listLoading.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.VISIBLE);
                    applyTips.setVisibility(View.GONE);
                    friendTips.setVisibility(View.GONE);
                    suggestTips.setVisibility(View.GONE);

                    loadFriendLinks();
                }
            });
        }
    }

    /**
     * Resets the friends count so the next show starts from the first page. It also removes a
     * refresh already queued, so the closed dialog's views are not redrawn by it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        friendsLoaded = 0;
        mainHandler.removeCallbacks(refreshRunnable);
    }

    public void setOnConfirmLinkListener(OnConfirmLinkListener listener) {
        confirmListener = listener;
    }

    /**
     * Public so callers can refresh the button as PK state changes. It returns early before
     * initViews has created the button.
     */
    public void updatePkButton() {

        if (pkButton == null) {
            return;
        }
        // 发起pk按钮是否禁用
        if (pkManager != null && (pkManager.isPkLoading() || pkManager.isVoteOpen())) {
            pkButton.setEnabled(false);
        } else {
            pkButton.setEnabled(true);
        }
    }

    /**
     * Takes effect on the next updateListViews.
     */
    public void setShowSuggests(boolean showSuggests) {
        this.showSuggests = showSuggests;
    }

    /**
     * Drops cached results without touching the adapters. Item taps then return early until new
     * results load.
     */
    public void resetData() {
        listLink = null;
        friendsLink = null;
    }

    /**
     * Receives an accepted apply row (list type 0).
     */
    public interface OnConfirmLinkListener {
        public void onConfirmLink(SlaveLink linkData);
    }

    public void setOnInviteLinkListener(OnInviteLinkListener listener) {
        inviteListener = listener;
    }

    /**
     * type is "friend" or "suggest", matching TYPE_FRIEND and TYPE_SUGGEST.
     */
    public interface OnInviteLinkListener {
        public void onInviteLink(String type, SlaveLink linkData);
    }

    public void setOnKickLinkListener(OnKickLinkListener listener) {
        kickListener = listener;
    }

    /**
     * linkData is null when the list matching the tapped row is empty.
     */
    public interface OnKickLinkListener {
        public void onKickLink(SlaveLink linkData);
    }

    public void setOnAllowLinkListener(OnAllowLinkListener listener) {
        allowListener = listener;
    }

    /**
     * Receives the new allow state after each toggle.
     */
    public interface OnAllowLinkListener {
        public void onAllowLinkChanged(boolean isAllow);
    }

    public void setOnLinkPkPrepareListener(OnLinkPkPrepareListener listener) {
        this.pkPrepareListener = listener;
    }

    /**
     * Returning true lets the list dialog close on a PK tap.
     */
    public interface OnLinkPkPrepareListener {
        public boolean canStartPk();
    }
}
