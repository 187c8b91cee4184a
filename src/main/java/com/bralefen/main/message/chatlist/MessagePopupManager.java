/*
 * Shows a popup list of the user's message contacts over a live-room screen and routes taps to the
 * matching chat dialog or screen. show() builds the window lazily, registers for EventBus events
 * and starts an async contact load through ImApi. Each load result is stored in cachedContacts,
 * copied into displayedContacts and sorted newest first. Incoming message, push and unread events
 * only raise pendingCount. A one-second handler poll turns a non-zero count into another load, but
 * only while the popup is showing. The isStopped flag is set on dismiss and release and cleared by
 * show; it gates that polling, the event counting and late load results.
 */
package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.contacts.eventbus.ImChatCallBackModel;
import com.bralefen.contacts.ui.ContactsDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.focuslottery.LotteryProgressDialog;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.imchat.ui.OfficalMsgActivity;
import com.bralefen.main.message.UnFollowedMessageDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.secretlive.PwdApplyHelperManager;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and long-click listener, and as the WeakHandler target, so
 * every poll message lands in handleMessage.
 */
public class MessagePopupManager implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        WeakHandler.IHandler {

    /**
     * Compared against pageType: anchor mode enables pinning the anchor's chat, and audience mode
     * changes the flags passed to ImApi.
     */
    public static final int MODE_ANCHOR   = 1;
    public static final int MODE_AUDIENCE = 2;

    /**
     * Poll delay; startPolling and handleMessage send the same one-second value as a literal.
     */
    private static final int POLL_INTERVAL_MS = 1000;
    /**
     * The what code of the single self-rescheduling poll message.
     */
    private static final int MSG_POLL         = 100;

    private FragmentActivity        activity;
    private int                     pageType;
    /**
     * Forwarded to every dialog this class creates.
     */
    public  boolean                 isLive;
    /**
     * When true and the anchor's noble record has mystery_online set, the header tap shows a toast
     * instead of opening a chat.
     */
    private boolean                 mysteryOnline;

    private View                    rootLayout;
    private View                    popupView;
    private PopupWindow             popupWindow;
    private RefreshListView         listView;
    private TextViewWithBlodFont    horizontalTitleView;
    private TextViewWithBlodFont    prTitleView;
    private TextView                contactView;
    private ProomChatUserView       proomChatUserView;

    private QuickChatHeaderView     headerView;
    private TextView                emptyView;

    private TrendMessageListAdapter adapter;
    /**
     * Filled by loadConversations and requestAuthorGroups; refreshList builds the visible list
     * from cachedContacts only.
     */
    private ArrayList<MessageContactBean> conversationList;
    /**
     * The last load result, after moveAnchorToTop has reordered it; refreshList copies from it.
     */
    private List<MessageContactBean>      cachedContacts;
    /**
     * The list object the adapter was built on, so refreshList clears and refills it in place
     * instead of replacing it.
     */
    private List<MessageContactBean>      displayedContacts;

    private ImChatDialog            chatDialog;
    private ContactsDialog          contactsDialog;
    private UnFollowedMessageDialog unFollowedDialog;
    private PwdApplyHelperManager   pwdApplyHelper;
    private CustomDialogNew         confirmDialog;

    public  AuchorBean              anchor;
    private SecretLiveBean          secretLiveBean;
    /**
     * The contact opened last, returned by closeChatDialog so a caller can reopen it through show.
     */
    private MessageContactBean      selectedContact;

    /**
     * When true, moveAnchorToTop hides the header and skips pinning.
     */
    private boolean headerHidden;
    private boolean isHorizontal;
    /**
     * Set by the dismiss listener and release, cleared by show; it blocks event counting, polling
     * and the handling of late load results.
     */
    private boolean isStopped = false;

    /**
     * Counts events received since the last completed load; a poll tick reloads only when it is
     * above zero.
     */
    private int  pendingCount = 0;
    /**
     * Set by the footer's load-more once a full page is shown; loadContacts passes it to ImApi.
     */
    public  boolean loadMore;

    /**
     * Holds this object through WeakHandler and dispatches to handleMessage.
     */
    private Handler handler = new WeakHandler(this);
    private OnShowListener     showListener;
    private ProomSelectUserListener selectUserListener;
    private ProgressDialog progressDialog;

    private ConversationChangedListener conversationListener = new ConversationChangedListener() {
        @Override
        public void onChanged(Long aLong) {
            // The change callback may arrive off the main thread, so the reload is posted to the
            // UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadConversations();
                }
            });
        }
    };

    /**
     * Runs for every dismissal, including outside touches and taps on the root layout. It stops
     * polling, event counting and pending load results, then reports the hidden state.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            isStopped = true;
            if (showListener != null) showListener.onShow(false);
        }
    };

    /**
     * Attached to the user view only while setUserViewVisible(true) is in effect. It switches this
     * popup to the chosen anchor before telling the outside listener.
     */
    private ProomChatUserView.ProomChatUserSelectListener userSelectListener = new ProomChatUserView.ProomChatUserSelectListener() {
        @Override
        public void onUserSelected(AuchorBean user) {
            if (user != null) {
                switchAnchor(user);
                if (selectUserListener != null) selectUserListener.onUserSelected(user);
            }
        }
    };

    /**
     * Only stores settings; no views exist until the first show. pageType and isHorizontal are
     * first set to defaults and then overwritten by the arguments.
     */
    public MessagePopupManager(FragmentActivity activity, int pageType,
                               boolean isLive, boolean isHorizontal) {
        this.adapter      = null;
        this.isStopped    = false;
        this.pageType     = 2;
        this.pendingCount = 0;
        this.anchor       = null;
        this.secretLiveBean = null;
        this.chatDialog   = null;
        this.contactsDialog = null;
        this.pwdApplyHelper = null;
        this.confirmDialog  = null;
        this.headerHidden   = false;
        this.isLive         = isLive;
        this.isHorizontal   = false;
        this.selectedContact = null;
        this.activity = activity;
        this.pageType = pageType;
        this.isHorizontal = isHorizontal;
    }

    /**
     * Returns the contact whose chat was open, or null when no chat dialog is showing. A caller
     * can hand that contact back to show to reopen it.
     */
    public MessageContactBean closeChatDialog() {
        if (chatDialog != null && chatDialog.isShowing()) {
            chatDialog.dismiss();
            return selectedContact;
        }
        return null;
    }

    public void setAnchor(AuchorBean user) {
        this.anchor = user;
    }

    public void setSecretLiveBean(SecretLiveBean bean) {
        this.secretLiveBean = bean;
    }

    /**
     * Builds the popup, list, adapter and header. It runs on the first show and again whenever the
     * orientation changes. Each run creates a new popupWindow and a new displayedContacts list.
     * Cached contacts survive because show calls refreshList afterwards. On a 1080x1920 screen in
     * landscape, the panel is 540 px wide and full height.
     */
    private void initPopupView(boolean isHorizontal) {
        LayoutInflater inflater  = LayoutInflater.from(this.activity);
        DisplayMetrics metrics   = this.activity.getResources().getDisplayMetrics();
        int screenHeight         = metrics.heightPixels;
        int screenWidth          = metrics.widthPixels;
        LivingLog.log("gaodu", "height2===" + screenHeight + "   whidth2==" + screenWidth);

        this.popupView            = inflater.inflate(R.layout.popup_message_manager, null);
        this.horizontalTitleView  = (TextViewWithBlodFont) this.popupView.findViewById(R.id.tv_title_horizonta);
        this.prTitleView          = (TextViewWithBlodFont) this.popupView.findViewById(R.id.tv_title_pr);
        this.contactView          = (TextView) this.popupView.findViewById(R.id.tv_contact);
        this.contactView.setOnClickListener(this);
        this.proomChatUserView    = (ProomChatUserView) this.popupView.findViewById(R.id.proom_chat_user);

        // Landscape uses a right-side panel at half the screen width, portrait uses the full
        // width.
        if (isHorizontal) {
            this.popupWindow = new PopupWindow(this.popupView,
                    (int) (screenWidth * 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setAnimationStyle(R.style.dialog_share_land);
            this.horizontalTitleView.setVisibility(View.VISIBLE);
            this.prTitleView.setVisibility(View.GONE);
            this.contactView.setVisibility(View.GONE);
        } else {
            this.popupWindow = new PopupWindow(this.popupView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            this.popupWindow.setAnimationStyle(R.style.DataSheetAnimation200);
            this.horizontalTitleView.setVisibility(View.VISIBLE);
            this.prTitleView.setVisibility(View.GONE);
            this.contactView.setVisibility(View.GONE);
        }

        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.listView = (RefreshListView) this.popupView.findViewById(R.id.popup_listview);
        this.rootLayout = this.popupView.findViewById(R.id.layout_root);
        this.emptyView  = (TextView) this.popupView.findViewById(R.id.tv_empty);

        // A fresh list per build; the adapter keeps this reference, so later code must mutate it
        // rather than reassign it.
        this.displayedContacts = new ArrayList<MessageContactBean>();
        this.adapter = new TrendMessageListAdapter(this.activity, this.displayedContacts);
        this.adapter.setAnchor(this.anchor);
        this.adapter.setUnreadStyle(2);

        this.headerView = new QuickChatHeaderView(this.activity);
        this.headerView.getContainer().setOnClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        this.listView.addHeaderView(this.headerView);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // The load-more flag is raised only when at least a full page is already
                // displayed; a short list keeps loading the first page.
                int count = displayedContacts != null ? displayedContacts.size() : 0;
                if (count >= ImConst.MESSAGE_PAGE_SIZE) loadMore = true;
                loadContacts();
            }

            @Override
            public void onRefresh() {}
        });
        // Only footer load-more is used; pull-to-refresh at the top is disabled.
        this.listView.setHeaderRefreshEnable(false);
        this.listView.setFooterRefreshEnable(true);
        this.listView.setFooterRefreshNoMore(true);

        this.popupWindow.setOnDismissListener(this.dismissListener);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.rootLayout.setOnClickListener(this);
        this.popupView.findViewById(R.id.tv_ignore_message).setOnClickListener(this);

        // Landscape gives the empty view half the width and full height; portrait gives full width
        // and half height. For example, 1080x1920 in portrait gives 1080x960.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.emptyView.getLayoutParams();
        if (isHorizontal) {
            params.width  = (int) (screenWidth * 0.5);
            params.height = screenHeight;
        } else if (params == null) {
            params = new RelativeLayout.LayoutParams(screenWidth, screenHeight / 2);
        } else {
            params.width  = screenWidth;
            params.height = screenHeight / 2;
        }
        this.emptyView.setLayoutParams(params);

        // Both modes start with the header hidden; moveAnchorToTop decides after the first load
        // whether to show it.
        if (this.pageType == MODE_ANCHOR) {
            updateHeader(false);
        } else {
            updateHeader(false);
        }

        // Clears the empty-state text so nothing shows before the first load finishes.
        showEmptyView(false);

        // Guarded because show registers as well, and greenrobot EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            LivingLog.e("evbus", "registerEventBus");
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    /**
     * Shows the quick-chat header only when asked to, an anchor is set and that anchor is not the
     * logged-in user. Otherwise it hides the header.
     */
    private void updateHeader(boolean show) {
        if (show && this.anchor != null && !TextUtils.equals(this.anchor.getUid(), UserUtils.getUserId())) {
            this.headerView.setShow(true);
            this.headerView.bindData(this.anchor);
        } else {
            this.headerView.setShow(false);
        }
    }

    /**
     * Toggles the text rather than the visibility, so the view keeps its size either way.
     */
    public void showEmptyView(boolean show) {
        if (show) {
            this.emptyView.setText(StringUtils.getString(R.string.message_have_not_received_msg, new Object[0]));
        } else {
            this.emptyView.setText("");
        }
    }

    /**
     * Handles a follow or unfollow result for the current anchor. Type 3 marks the anchor followed
     * and requests a reload; type 4 clears the flag. Unlike the other handlers, it runs even while
     * stopped and checks only that the activity is alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean response) {
        if (isActivityGone()) return;
        if (response != null && response.errno == 0) {
            if (this.anchor != null && TextUtils.equals(this.anchor.uid, response.mUserId)) {
                switch (response.type) {
                    case 3:
                        this.anchor.followed = true;
                        incrementPending();
                        break;
                    case 4:
                        this.anchor.followed = false;
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean message) {
        if (this.isStopped) return;
        incrementPending();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        if (this.isStopped) return;
        int type = message.mType;
        // Only these push types trigger a reload; all others are ignored.
        if (type == 25 || type == 26 || type == 28 || type == 118) {
            incrementPending();
        }
    }

    /**
     * Unread-count, deletion and draft events below follow the same pattern: count, and let the
     * poll reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUnReadNumBean message) {
        if (this.isStopped) return;
        incrementPending();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatContentDeleteBean message) {
        if (this.isStopped) return;
        incrementPending();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DraftBean message) {
        if (this.isStopped) return;
        incrementPending();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImChatCallBackModel model) {
        // Only reads the callback type when the popup is hidden; no state changes here.
        if (isActivityGone()) return;
        if ((this.popupWindow == null || !this.popupWindow.isShowing())
                && model.callBackType != 3) {
            int callBackType = model.callBackType;
        }
    }

    /**
     * Public so outside code can force a reload on the next poll tick.
     */
    public void incrementPending() {
        this.pendingCount++;
    }

    public void resetPending() {
        this.pendingCount = 0;
    }

    /**
     * One poll cycle. A pending count triggers loadContacts, whose success path restarts polling.
     * Otherwise the same message is re-armed one second later. If the popup is stopped or hidden,
     * the cycle returns without re-arming, so the chain ends until the next load. Example: a
     * message event sets the count to 1, the next tick loads, and onContactsLoaded resets the
     * count to 0.
     */
    @Override
    public void handleMessage(Message msg) {
        if (this.isStopped) return;
        if (!isPopupShowing()) return;
        if (msg.what == MSG_POLL) {
            // Removes any duplicate so at most one poll message stays queued.
            this.handler.removeMessages(MSG_POLL);
            if (this.pendingCount > 0) {
                loadContacts();
            } else {
                this.handler.sendEmptyMessageDelayed(MSG_POLL, 1000L);
            }
        }
    }

    private boolean isActivityGone() {
        return this.activity == null || this.activity.isFinishing();
    }

    /**
     * Toggles the popup: a second call while it is showing dismisses it. A logged-out user is sent
     * to the login screen instead. The steps run in order: lazy build, display, clear isStopped,
     * register, start the async load, notify the listener, open the optional contact, then show
     * cached contacts right away.
     */
    public void show(boolean isHorizontal, MessageContactBean targetContact) {
        if (isActivityGone()) return;
        // Compared before assigning, because the window's width and animation are fixed when it is
        // built.
        boolean orientationChanged = isHorizontal != this.isHorizontal;
        this.isHorizontal = isHorizontal;

        // The new orientation is already recorded, so a later show after login still builds the
        // right layout.
        if (!UserUtils.isLogin()) {
            Intent loginIntent = new Intent();
            loginIntent.putExtra("dialog", true);
            LoginAndRegisterActivity.start(this.activity, loginIntent);
            return;
        }

        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            dismissPopup();
            return;
        }

        if (this.popupView == null || orientationChanged) {
            this.isHorizontal = isHorizontal;
            initPopupView(isHorizontal);
        }

        if (isHorizontal) {
            LivingLog.log("change", "horizonta");
            // Landscape anchors the half-width panel to the right edge; portrait slides it up from
            // the bottom.
            this.popupWindow.showAtLocation(this.popupView, Gravity.RIGHT, 0, 0);
        } else {
            this.popupWindow.showAtLocation(this.popupView, Gravity.BOTTOM, 0, 0);
        }

        // Cleared only after the window is up, so the load started below is not discarded by
        // onPostExecute.
        this.isStopped = false;
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            LivingLog.e("evbus", "registerEventBus");
            EventBusManager.getInstance().getEventBus().register(this);
        }

        loadContacts();

        if (this.showListener != null) this.showListener.onShow(true);

        // Opens a contact directly on top of the list, for example the one closeChatDialog
        // returned.
        if (targetContact != null) {
            openContact(targetContact);
        }

        // Fills the new or reused list from cachedContacts while the fresh load is still running.
        refreshList();
    }

    public void dismissPopup() {
        if (isPopupShowing()) this.popupWindow.dismiss();
    }

    /**
     * Fetches the anchor's fan group and may add a group-invite entry of type 9. The anchor uid is
     * captured when the request is made, so a response that arrives after the anchor has been
     * switched is dropped. Both the success path and the failure path end in refreshList.
     */
    private void requestAuthorGroups() {
        JsonRequest request = new JsonRequest(0,
                "http://" + HttpConstant.GROUP_HOST + "/group/getAuthorGroup",
                new JsonRequestListener() {
                    private String authorUid;

                    @Override
                    public void onResponse(JSONObject rawJson) {
                        try {
                            JSONObject data = rawJson.optJSONObject("data");
                            Gson gson = new Gson();
                            List<AuthorGroupBean> groups = (List<AuthorGroupBean>) gson.fromJson(
                                    data.getString("groups"),
                                    new TypeToken<List<AuthorGroupBean>>() {}.getType());

                            AuthorGroupBean group = null;
                            if (groups != null && groups.size() > 0) {
                                group = groups.get(0);
                            }

                            MessageContactBean contactBean = new MessageContactBean();
                            contactBean.type = 9;
                            contactBean.authorGroupBean = group;
                            // Long.MAX_VALUE makes this entry sort first under the newest-first
                            // ordering.
                            contactBean.time = Long.MAX_VALUE;
                            contactBean.unReadNum = 0;

                            // An anchor viewing their own page gets no invite entry.
                            if (pageType == MODE_ANCHOR && TextUtils.equals(authorUid, UserUtils.getUserId())) {
                                refreshList();
                                return;
                            }
                            // The anchor changed while the request was in flight, so the response
                            // no longer applies.
                            if (!TextUtils.isEmpty(authorUid) && anchor != null
                                    && !TextUtils.equals(authorUid, anchor.getUid())) {
                                return;
                            }

                            if (conversationList == null) {
                                conversationList = new ArrayList<MessageContactBean>();
                            }
                            boolean alreadyJoined = false;
                            // Looks for a normal group conversation (type 8) whose group is active
                            // and has the same gid, which means the user is already in the group.
                            for (MessageContactBean bean : conversationList) {
                                if (bean.type == 8) {
                                    QHGroup qhGroup = QChatKitAgent.getQHGroup(bean.conversationBean.getConversationId());
                                    if (qhGroup != null
                                            && qhGroup.getGroupStatus() == QHGroup.GroupStatus.NORMAL
                                            && group != null
                                            && qhGroup.getId() == group.getGid()) {
                                        alreadyJoined = true;
                                    }
                                }
                            }
                            // The invite is added only when no joined conversation matched and the
                            // server reports the user is not in the group.
                            if (!alreadyJoined && !group.isIn()) {
                                conversationList.add(contactBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        refreshList();
                    }

                    @Override
                    public void onFailure(HttpError error, int statusCode, String responseString, JSONObject rawJson) {
                        refreshList();
                    }

                    public JsonRequestListener setAuthorUid(String uid) {
                        this.authorUid = uid;
                        return this;
                    }
                }.setAuthorUid(this.anchor != null ? this.anchor.getUid() : ""));

        // Without an anchor uid, no request is sent and the list is simply redrawn.
        if (this.anchor != null && !TextUtils.isEmpty(this.anchor.getUid())) {
            request.addGetParameter("author", this.anchor.getUid());
            HttpClient.addRequest(request);
        } else {
            refreshList();
        }
    }

    public boolean isPopupShowing() {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_container:
                if (this.anchor != null) {
                    // Opens a chat with the anchor unless mystery mode is on and the anchor's
                    // noble record also has it set; in that case only a toast is shown.
                    if (!this.mysteryOnline || this.anchor.noble == null
                            || !this.anchor.noble.mystery_online) {
                        startAnchorChat(this.anchor);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "主播为神秘人期间,不接收私信");
                    }
                }
                break;

            case R.id.layout_root:
                dismissPopup();
                break;

            case R.id.tv_contact:
                // The contacts dialog is created once. Its onReturn reopens this popup in the
                // current orientation, and the popup is dismissed while the dialog is up.
                if (this.contactsDialog == null) {
                    this.contactsDialog = new ContactsDialog(this.activity, 1, this.pageType, this.isLive);
                    this.contactsDialog.setCallback(new ContactsDialog.OpenChatListCallBack() {
                        @Override
                        public void onReturn() {
                            show(isHorizontal, null);
                        }

                        @Override
                        public void onClose() {}
                    });
                }
                this.contactsDialog.show();
                dismissPopup();
                break;

            case R.id.tv_ignore_message:
                // Zeroes the unread counts on the visible entries and clears the stored unread
                // chats. The list itself is kept.
                for (MessageContactBean item : this.displayedContacts) {
                    item.unReadNum = 0;
                }
                this.adapter.notifyDataSetChanged();
                MessageUtils.clearUnreadChats();
                ToastUtils.showToast(BaseApplication.getContext(),
                        StringUtils.getString(R.string.message_ignored_all_msg, new Object[0]));
                break;
        }
    }

    private void markAllMsgRead() {
        QChatKitAgent.asyncSetAllMsgRead();
    }

    /**
     * Removing first guarantees exactly one queued poll message, however often this is called.
     */
    private void startPolling() {
        stopPolling();
        this.handler.sendEmptyMessageDelayed(MSG_POLL, 1000L);
    }

    private void stopPolling() {
        this.handler.removeMessages(MSG_POLL);
    }

    /**
     * Fetches the contact list on a background thread. Audience mode passes true for the second
     * and third flags, and anchor mode passes false for both. The current loadMore flag is sent
     * along. If the popup stopped while the fetch ran, the result is discarded; otherwise it goes
     * to onContactsLoaded on the main thread.
     */
    public void loadContacts() {
        new AsyncTask<Void, Void, List<MessageContactBean>>() {
            @Override
            protected List<MessageContactBean> doInBackground(Void... args) {
                boolean isDynamic = false;
                if (pageType == MODE_AUDIENCE) isDynamic = true;
                return pageType == MODE_AUDIENCE
                        ? ImApi.getInstance().getMessageContactList(false, true, isDynamic, "dialog", loadMore)
                        : ImApi.getInstance().getMessageContactList(false, false, isDynamic, "dialog", loadMore);
            }

            @Override
            protected void onPostExecute(List<MessageContactBean> result) {
                super.onPostExecute(result);
                if (MessagePopupManager.this.isStopped) {
                    cancel(true);
                    return;
                }
                MessagePopupManager.this.onContactsLoaded(result);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Converts every IM SDK conversation into a list entry: group notices get type 7 and normal
     * groups type 8. Other kinds keep the bean's default type. The list is rebuilt on the UI
     * thread.
     */
    private void loadConversations() {
        QChatKitAgent.asyncGetAllConversations(new QChatCallback() {
            @Override
            public void onSuccess(final Object result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Conversation> conversations = (List<Conversation>) result;
                        conversationList = new ArrayList<MessageContactBean>();
                        for (Conversation conv : conversations) {
                            MessageContactBean bean = new MessageContactBean();
                            switch (conv.getConversationType()) {
                                case GroupNotice:
                                    bean.type = 7;
                                    break;
                                case Normal:
                                    bean.type = 8;
                                    break;
                                default:
                                    break;
                            }
                            bean.conversationBean = conv;
                            bean.time = conv.getOrderTime();
                            // order time may come in seconds; convert to milliseconds
                            if (bean.time < 9999999999L) {
                                bean.time *= 1000L;
                            }
                            bean.unReadNum = conv.getUnreadMessageCount();
                            conversationList.add(bean);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // Errors leave conversationList as it was.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {}
                });
            }
        });
    }

    /**
     * Rebuilds the visible list from the cache and sorts it by time, newest first. For example,
     * times 5, 9 and 7 become 9, 7 and 5. Collections.sort is stable, so entries with equal times
     * keep their cached order. It also sets the empty-state text and hides the progress dialog.
     */
    private void refreshList() {
        this.displayedContacts.clear();
        if (this.cachedContacts != null && this.cachedContacts.size() > 0) {
            this.displayedContacts.addAll(this.cachedContacts);
        }
        Collections.sort(this.displayedContacts, new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean a, MessageContactBean b) {
                return compareByTime(a, b);
            }

            public int compareByTime(MessageContactBean a, MessageContactBean b) {
                // The first two checks settle every unequal pair in descending order; equal times
                // return 0.
                if (a.time < b.time) return 1;
                if (a.time > b.time) return -1;
                if (a.time < b.time) return -1;
                if (a.time != b.time) return 1;
                return 0;
            }
        });

        if (this.displayedContacts.size() == 0) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }

        this.adapter.notifyDataSetChanged();
        showProgress(false);
    }

    /**
     * A null result is treated as an empty list. The anchor's chat is pinned before caching, the
     * list is redrawn, and the pending count is reset. Polling restarts last, so the next tick
     * measures events from this point on.
     */
    private void onContactsLoaded(List<MessageContactBean> list) {
        if (list == null) list = new ArrayList<MessageContactBean>();
        moveAnchorToTop(list);
        this.cachedContacts = list;
        refreshList();
        resetPending();
        startPolling();
    }

    /**
     * Runs only in anchor mode. It moves the first one-to-one chat (type 1) with the anchor to
     * index 0. When such a chat exists, the header is hidden to avoid a duplicate; otherwise the
     * header is shown, and updateHeader still hides it when there is no anchor or the anchor is
     * the user.
     */
    private void moveAnchorToTop(List<MessageContactBean> list) {
        if (this.pageType != MODE_ANCHOR) return;
        if (this.headerHidden) {
            updateHeader(false);
            return;
        }
        boolean needsHeader = false;
        if (this.anchor != null) {
            for (int i = 0, size = list.size(); i < size; i++) {
                MessageContactBean bean = list.get(i);
                if (bean.type == 1 && bean.contactBean != null
                        && TextUtils.equals(this.anchor.uid, bean.contactBean.getUserid())) {
                    // The break right after this move keeps the loop from continuing over the
                    // shifted indices.
                    list.remove(i);
                    list.add(0, bean);
                    needsHeader = true;
                    break;
                }
            }
        }
        if (needsHeader) {
            updateHeader(false);
        } else {
            updateHeader(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is used as the index into displayedContacts. Header rows in a ListView wrapper
        // report -1, so the bounds check skips them.
        int idx = (int) id;
        if (idx >= 0 && idx < this.displayedContacts.size()) {
            openContact(this.displayedContacts.get(idx));
        }
    }

    /**
     * Dispatches on the entry type. Type 3 opens the official message screen, type 1 a one-to-one
     * chat, type 5 the unfollowed dialog and type 6 the password-apply helper. Type 7 opens a
     * group-notice chat and type 8 a group chat. Any other type does nothing. The contact is
     * recorded first so closeChatDialog can return it.
     */
    private void openContact(MessageContactBean contact) {
        if (contact == null) return;
        this.selectedContact = contact;

        switch (contact.type) {
            case 3:
                if (this.activity instanceof FragmentActivity) {
                    Intent intent = new Intent(this.activity, OfficalMsgActivity.class);
                    intent.putExtra("showType", 2);
                    intent.putExtra("isZhubo", this.pageType);
                    if (this.isHorizontal) {
                        intent.putExtra("horizonta", 1);
                    }
                    this.activity.startActivity(intent);
                    // Unread state is cleared only when there is something to clear, which avoids
                    // needless redraws.
                    if (contact.unReadNum > 0) {
                        contact.unReadNum = 0;
                        this.adapter.notifyDataSetChanged();
                        MessageUtils.clearUnreadDots();
                    }
                }
                break;

            case 1:
                if (contact.contactBean != null) {
                    startChat(contact.contactBean.getUserid(), 0, -1L);
                    if (contact.unReadNum > 0) {
                        contact.unReadNum = 0;
                        this.adapter.notifyDataSetChanged();
                        MessageUtils.markMessagesRead(contact.contactBean.getUserid());
                    }
                }
                break;

            case 5:
                if (this.unFollowedDialog == null) {
                    this.unFollowedDialog = new UnFollowedMessageDialog(this.activity, 1, this.pageType, this.isLive);
                }
                this.unFollowedDialog.show();
                break;

            case 6:
                // The helper is created once with the secretLiveBean current at that moment and
                // reused after that.
                if (this.pwdApplyHelper == null) {
                    this.pwdApplyHelper = new PwdApplyHelperManager(this.activity, this.secretLiveBean);
                }
                this.pwdApplyHelper.show();
                contact.unReadNum = 0;
                this.adapter.notifyDataSetChanged();
                MessageUtils.markMessagesRead(contact.contactBean.getUserid());
                break;

            case 7:
                if (contact != null && contact.conversationBean != null) {
                    startChat(null, 2,
                            contact.conversationBean.getConversationId());
                    // Group notices are marked read on the conversation itself; type 8 chats are
                    // not marked here.
                    contact.conversationBean.setRead();
                }
                break;

            case 8:
                if (contact != null && contact.conversationBean != null) {
                    startChat(null, 1,
                            contact.conversationBean.getConversationId());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only types 1, 2, 3, 6, 7 and 8 offer deletion. Returning true consumes the long press,
        // so no item click follows it.
        int idx = (int) id;
        if (idx >= 0 && idx < this.displayedContacts.size()) {
            MessageContactBean contact = this.displayedContacts.get(idx);
            if (contact.type == 1
                    || contact.type == 3
                    || contact.type == 2
                    || contact.type == 6
                    || contact.type == 8
                    || contact.type == 7) {
                showDeleteConfirm(contact);
            }
        }
        return true;
    }

    /**
     * Builds a new confirm dialog on each call. On OK, it deletes through the store call that
     * matches the type, then removes the entry from the visible list only, showing the empty text
     * if that list is now empty.
     */
    public void showDeleteConfirm(final MessageContactBean contact) {
        this.confirmDialog = new CustomDialogNew(this.activity);
        this.confirmDialog.setContent(StringUtils.getString(R.string.comfirm_delete_msg, new Object[0]));
        this.confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {}

            @Override
            public void Trigger(Object obj) {}

            @Override
            public void onCLickOk() {
                if (contact.type == 1) {
                    MessageUtils.deleteChat(contact.contactBean.getUserid());
                } else if (contact.type == 3) {
                    MessageUtils.clearOfficeMessages();
                } else if (contact.type == 2) {
                    MessageUtils.clearSecretaryMessages();
                } else if (contact.type == 6) {
                    MessageUtils.deleteChat(contact.contactBean.getUserid());
                } else if (contact.type == 7) {
                    removeConversation(contact.conversationBean.getConversationId(),
                            Conversation.ConversationType.GroupNotice);
                } else if (contact.type == 8) {
                    removeConversation(contact.conversationBean.getConversationId(),
                            Conversation.ConversationType.Normal);
                }
                if (MessagePopupManager.this.displayedContacts.contains(contact)) {
                    MessagePopupManager.this.displayedContacts.remove(contact);
                    MessagePopupManager.this.adapter.notifyDataSetChanged();
                    if (MessagePopupManager.this.displayedContacts.size() == 0) {
                        MessagePopupManager.this.showEmptyView(true);
                    }
                }
            }
        });
        this.confirmDialog.show();
    }

    private void removeConversation(long conversationId, Conversation.ConversationType type) {
        // Intentionally empty
    }

    /**
     * Closes any showing chat dialog first, so only one is open at a time. chatType 0 opens a user
     * chat. Types 1 and 2 open conversation chats, passing the conversation id as a string and
     * half the screen height.
     */
    private void startChat(String userId, int chatType, long conversationId) {
        if (this.chatDialog != null && this.chatDialog.isShowing()) {
            this.chatDialog.dismiss();
            this.chatDialog = null;
        }
        LivingLog.d("imchat", "startChat" + DisplayUtils.getScreenHeight() / 2);
        switch (chatType) {
            case 0:
                this.chatDialog = new ImChatDialog(this.activity, 4,
                        userId, this.pageType, this.isLive, this.isHorizontal);
                break;
            case 1:
                this.chatDialog = new ImChatDialog(this.activity, 4,
                        userId, this.pageType, this.isLive, this.isHorizontal,
                        1, String.valueOf(conversationId),
                        DisplayUtils.getScreenHeight() / 2);
                break;
            case 2:
                this.chatDialog = new ImChatDialog(this.activity, 4,
                        userId, this.pageType, this.isLive, this.isHorizontal,
                        2, String.valueOf(conversationId),
                        DisplayUtils.getScreenHeight() / 2);
                break;
            default:
                break;
        }
        this.chatDialog.setFrom(3);
        this.chatDialog.show();
    }

    /**
     * Same as chatType 0 of startChat, opening a chat by user id.
     */
    private void startChatWithUser(String userId) {
        if (this.chatDialog != null && this.chatDialog.isShowing()) {
            this.chatDialog.dismiss();
            this.chatDialog = null;
        }
        this.chatDialog = new ImChatDialog(this.activity, 4,
                userId, this.pageType, this.isLive, this.isHorizontal);
        this.chatDialog.setFrom(3);
        this.chatDialog.show();
    }

    /**
     * Opens the chat from the anchor bean itself rather than a user id, which is the path the
     * header tap takes.
     */
    private void startAnchorChat(AuchorBean anchor) {
        if (this.chatDialog != null && this.chatDialog.isShowing()) {
            this.chatDialog.dismiss();
            this.chatDialog = null;
        }
        this.chatDialog = new ImChatDialog(this.activity, 1, anchor, this.pageType,
                this.isLive, this.isHorizontal, 0);
        this.chatDialog.setFrom(3);
        this.chatDialog.show();
    }

    /**
     * Dismissing the popup fires the dismiss listener, which sets isStopped. Every dialog that is
     * showing is then closed, and the contacts dialog uses close() rather than dismiss().
     */
    public void closeAll() {
        dismissPopup();
        if (this.chatDialog != null && this.chatDialog.isShowing()) this.chatDialog.dismiss();
        if (this.contactsDialog != null && this.contactsDialog.isShowing()) this.contactsDialog.close();
        if (this.unFollowedDialog != null && this.unFollowedDialog.isShowing()) this.unFollowedDialog.dismiss();
        if (this.confirmDialog != null && this.confirmDialog.isShowing()) this.confirmDialog.dismiss();
        showProgress(false);
    }

    public void setCurrentChatCallBack(CurrentChatCallBack callback) {
    }

    /**
     * Stored for the header-tap check and also forwarded to the adapter, which exists only after
     * the first show.
     */
    public void setMysteryOnline(boolean mystery) {
        this.mysteryOnline = mystery;
        if (this.adapter != null) this.adapter.setAnchorSecret(mystery);
    }

    /**
     * The view exists only after initPopupView. The select listener is attached only while the
     * view is visible, so a hidden view cannot switch anchors.
     */
    public void setUserViewVisible(boolean visible) {
        if (this.proomChatUserView != null) {
            if (visible) {
                this.proomChatUserView.setVisibility(View.VISIBLE);
                this.proomChatUserView.setSelectListener(this.userSelectListener);
            } else {
                this.proomChatUserView.setVisibility(View.GONE);
                this.proomChatUserView.setSelectListener(null);
            }
        }
    }

    /**
     * Does nothing before the popup has been built.
     */
    public void setAnchorData(List<AuchorBean> list, AuchorBean current) {
        if (this.proomChatUserView != null) {
            this.proomChatUserView.setData(list, current);
        }
    }

    /**
     * Clears every list so no contacts from the previous anchor remain, then starts a load for the
     * new one. Progress is shown after refreshList because refreshList hides it; the refresh after
     * the load completes closes it again.
     */
    private void switchAnchor(AuchorBean user) {
        setAnchor(user);
        if (this.adapter != null) {
            if (this.displayedContacts != null) this.displayedContacts.clear();
            if (this.conversationList != null) this.conversationList.clear();
            if (this.cachedContacts != null) this.cachedContacts.clear();
            this.adapter.setAnchor(user);
            this.adapter.notifyDataSetChanged();
        }
        loadContacts();
        refreshList();
        showProgress(true);
    }

    /**
     * Created lazily, and only while the activity is alive, because a dialog needs a live window.
     */
    private void ensureProgressDialog() {
        if (this.progressDialog == null
                && this.activity != null
                && !this.activity.isFinishing()) {
            this.progressDialog = new ProgressDialog(this.activity);
        }
    }

    public void showProgress(boolean show) {
        if (show) {
            ensureProgressDialog();
            if (this.progressDialog != null) this.progressDialog.show();
        } else if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Marks the popup stopped so queued polls and late results are ignored, unregisters from
     * EventBus and closes every window. The user-view listener is detached last.
     */
    public void release() {
        this.isStopped = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            LivingLog.e("evbus", "unregister-eventbus");
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        closeAll();
        if (this.proomChatUserView != null) {
            this.proomChatUserView.setSelectListener(null);
        }
    }

    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    public void setSelectUserListener(ProomSelectUserListener listener) {
        this.selectUserListener = listener;
    }

    /**
     * Called after this popup has already switched to the selected anchor.
     */
    public interface ProomSelectUserListener {
        void onUserSelected(AuchorBean user);
    }

    /**
     * Receives true after show and false from the dismiss listener.
     */
    public interface OnShowListener {
        void onShow(boolean show);
    }

    public interface CurrentChatCallBack {
        void onChatChanged(String uid);
    }

    /**
     * A progress dialog in the IM room style with a fixed window height of 362 dp, converted to
     * pixels.
     */
    static class ProgressDialog extends LotteryProgressDialog {
        public ProgressDialog(Context context) {
            super(context, R.style.imchatRoomDialog);
        }

        @Override
        protected int getWindowHeight() {
            return DisplayUtils.dip2px(362.0f);
        }
    }
}
