/*
 * Runs the public chat hall screen, which shows a chat list in a refreshable RecyclerView hosted
 * by a GroupKeyboardHolder, with a headline card above it. The list is filled once from a
 * recent-messages request, which either fills an empty list or prepends to it. After that,
 * EventBus events update, append, trim or remove rows, and each path that inserts rows reruns
 * preProcessMessage to recompute timestamp flags. The headline card is fed by a static handoff
 * from start, by a request on every onStart and by push events, and all three call
 * updateToutiaoLayout. While a keyboard panel is open, a spacer footer and a tap-catching
 * eventView are added to the list.
 */
package com.bralefen.yuewan.message.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.dialog.user.UserProfileManager;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.dialog.BindPhoneTipsDialog;
import com.bralefen.proom.dialog.OnClickBtnListener;
import com.bralefen.push.bean.PushHeadlineUpdateBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.danmaku.TouTiaoManager;
import com.bralefen.yuewan.message.chat.group.Bean.GroupListBean;
import com.bralefen.yuewan.message.chat.group.Bean.GroupMessageBean;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.bralefen.yuewan.message.chat.text.TipViewHolder;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;
import com.bralefen.yuewan.widget.StatusBarUtil;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupChatActivity extends BaseFragmentActivity {
    public static final String FROM_ACT_TAG = "FROM_ACT_TAG";
    public static final int MESSAGECONTENT = 10;
    /**
     * Static handoff from start to the next onCreate. updateHeadLayout reads it and clears it, so
     * a recreated activity or a later plain start never shows an older headline.
     */
    private static HeadLineInfoBean.HeadlineBean crossInstance;
    /**
     * Overlay taken from the refresh widget. It is visible only while a keyboard panel is open,
     * and a tap on it calls resetKeyboard.
     */
    protected View eventView;
    protected HeaderEasyAdapter<CommonMessage> adapter;
    protected LinearLayoutManager layoutManager;
    protected GroupKeyboardHolder messageKeyboardHolder;
    /**
     * 键盘高度的view
     */
    private View footerSoftView;
    private RefreshListWidget<CommonMessage> refreshListWidget;
    private TextView titleTv;
    private View topBg;
    private ViewGroup toutiaoLayout;
    private RoundedImageView userAvator;
    private ImageView userLiveState;
    private TextView userName;
    private TextView userDesc;
    private ViewGroup toutiaoNoDataLayout;
    private UserProfileManager userProfileManager;
    private TouTiaoManager manager;
    /**
     * Set by the first recent-messages response that arrives while the activity is not finishing.
     * From then on, getMessageList only shows the no-more-messages toast, so later page requests
     * load nothing.
     */
    private boolean hasGetDataFromNet;
    private BindPhoneTipsDialog mBindPhoneDialog;
    /**
     * Taken from the latest BindPhoneBean event. The dialog's OK listener reads this field at
     * click time, so a newer event changes the forced extra sent to BindMobileActivity.
     */
    private boolean mIsForce;
    private TextView unread_tip;
    /**
     * Counts others' messages appended while the list was not near its end. It is reset to zero
     * when scrolling reaches the bottom.
     */
    private int unreadNum;

    /**
     * Time of the last message that was given a visible timestamp during preProcessMessage. It is
     * set to zero at the start of each pass.
     */
    private long curRecordTime;
    public static final String TAG = "GroupChatActivity";

    /**
     * A logged-out user is sent to login instead. Without the extra, FROM_ACT_TAG reads as 0 in
     * onViewCreated, so no roll notice view is added.
     */
    public static void start(Activity context) {
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only a non-null headline is stored, so onCreate can fill the card before requestHeadlineInfo
     * answers. A FROM_TAG of 1 makes onViewCreated add the roll notice view.
     */
    public static void start(Activity context, int FROM_TAG, @Nullable HeadLineInfoBean.HeadlineBean headline) {
        if (!UserUtils.isLoggedIn()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        if (headline != null) {
            crossInstance = headline;
        }
        intent.putExtra(FROM_ACT_TAG, FROM_TAG);
        context.startActivity(intent);
    }

    private RollNoticeView mRollNoticeView;
    /**
     * Passed to the roll notice view when it is created and again on every onResume.
     */
    private final String[] channel_mode = {"channel.discover", "world"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check. The three
        // @Subscribe methods below all run on the main thread.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.activity_group_chat);
        // Builds the views and the adapter that updateHeadLayout writes into, so it must run
        // before the headline card is filled.
        onViewCreated();
        StatusBarUtil.immersive(this);
        StatusBarUtil.setMarginSmart(this, findViewById(R.id.top_bar));
        updateHeadLayout();
        UserHttpManager httpManager = new UserHttpManager();
        // Refreshes the current user's own info with no callback. Nothing in this class waits on
        // the result.
        httpManager.getSelfInfo(null);
    }

    private void updateHeadLayout() {
        //重建的时候crossInstance不用了
        HeadLineInfoBean.HeadlineBean headlineBean = crossInstance;
        crossInstance = null;
        // A uid of "0" counts as no headline, so the no-data layout is shown.
        if (headlineBean != null && TextUtils.equals(headlineBean.getUid(), "0")) {
            updateToutiaoLayout(null);
        } else {
            updateToutiaoLayout(headlineBean);
        }
    }

    public void onViewCreated() {
        // initKeyboard must run first. The message list is inflated against
        // messageKeyboardHolder.keyboard and handed to addContent, and the listeners below call
        // into the holder.
        initKeyboard();
        View messageListView = LayoutInflater.from(this).inflate(R.layout.group_chat_message_list, messageKeyboardHolder.keyboard, false);
        messageKeyboardHolder.addContent(messageListView);
        // The roll notice view is bound here on creation. onResume binds it again and onPause
        // unbinds it.
        if (getIntent().getIntExtra(FROM_ACT_TAG, 0) == 1) {
            mRollNoticeView = RollNoticeManager.getInstance().addRollNoticeView(this, (ViewGroup) messageListView);
            mRollNoticeView.bindView(channel_mode);
        }
        // Creates the refresh widget, the layout manager and the adapter. Every later line that
        // touches adapter depends on this call.
        initRefreshListWidget(findViewById(R.id.refresh_list_container));
        eventView = refreshListWidget.getEventView();
        eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageKeyboardHolder.resetKeyboard();
            }
        });
        // Hidden until onListPageShow makes it visible.
        ViewUtils.hideView(eventView);

        topBg = findViewById(R.id.top_bg);
        View footerView = new View(this);
        // A blank footer 104 dp tall, converted to pixels, that pads the end of the list.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 104f)));
        adapter.addFooterView(footerView);

        titleTv = findViewById(R.id.title_tv);
        titleTv.setText("公聊大厅");
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTv.getPaint().setFakeBoldText(true);

        toutiaoLayout = (ViewGroup) findViewById(R.id.toutiao_layout);
        userAvator = findViewById(R.id.user_avatar);
        userLiveState = findViewById(R.id.user_live_state);
        userName = findViewById(R.id.user_name);
        userName.getPaint().setFakeBoldText(true);
        userDesc = findViewById(R.id.user_desc);

        toutiaoNoDataLayout = (ViewGroup) findViewById(R.id.toutiao_no_data_layout);

        unread_tip = findViewById(R.id.unread_tip);
        unread_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBottom();
            }
        });

        // Loads the first page at once. Pulling the list calls getMessageList again through
        // requestPageIndex.
        getMessageList(1);

        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<CommonMessage>() {
            @Override
            public void onItemClick(int position, CommonMessage value) {
                // Taps do nothing unless the holder's del_msg is positive, in which case the
                // delete dialog opens for the tapped message.
                if (messageKeyboardHolder.del_msg > 0) {
                    ChatGroupDeleteDialog.start(GroupChatActivity.this, value);
                }
            }
        });
        adapter.setListener(new ChatCommonViewHolder.MyListener() {
            @Override
            public void reSendMessage(CommonMessage commonMessage) {
                // If the top option is selected and headline_beans exceeds the wallet balance (for
                // example 50 against a balance of 30), the no-money flow runs and nothing is
                // resent.
                if (messageKeyboardHolder != null && messageKeyboardHolder.controlHolder.isTopSelect()
                        && messageKeyboardHolder.headline_beans > WalletManager.getBalance(UserUtils.getUserId())) {
                    messageKeyboardHolder.resolveNoMoneyEvent();
                    return;
                }
                // The status is reset to 0 before resending, and startSendRequest gets the same
                // top flag that was used in the balance check.
                commonMessage.sendStatus = 0;
                messageKeyboardHolder.startSendRequest(commonMessage, messageKeyboardHolder.controlHolder.isTopSelect());
            }

            @Override
            public void onUserClicEvent(String uid, boolean isPrivateRoom) {
                // userProfileManager is assigned near the end of this method, after these
                // listeners, hence the null check.
                if (userProfileManager != null) {
                    userProfileManager.showProfile(uid, isPrivateRoom);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseEasyRecyclerAdapter.OnItemLongClickListener<CommonMessage>() {
            @Override
            public void onItemLongClick(int position, CommonMessage object) {
                // Types 4, 5 and 6 get no long-press menu. Every other type opens the choose
                // dialog.
                if (object.type != 4 && object.type != 5 && object.type != 6) {
                    ChatGroupChooseDialog.start(GroupChatActivity.this, object);
                }
            }
        });
        userProfileManager = new UserProfileManager(this, new UserProfileManager.OnProfileCallbck() {
            @Override
            public void onClickToSay(String user) {
                // Appends an @-mention to the input. For example, user "abc" gives "@abc，", ending
                // with a full-width comma.
                messageKeyboardHolder.appendContent(String.format("@%s，", user));
            }
        });
        // Created last. requestHeadlineInfo does nothing while this is null, but onStart runs
        // after onCreate, so it is set by then.
        manager = new TouTiaoManager();
    }

    private void initRefreshListWidget(@NonNull View rootView) {
        // Every page the widget asks for is routed to getMessageList, which ignores the page
        // number.
        refreshListWidget = new RefreshListWidget<CommonMessage>() {
            @Override
            protected void requestPageIndex(int page) {
                getMessageList(page);
            }

            @Override
            public int getDefaultRefreshLayout() {
                return R.layout.group_chat_refresh_layout;
            }
        };
        refreshListWidget.bindView((ViewGroup) rootView);
        // The list and the refresh layout share one background so the gap shown during a pull
        // matches the list.
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F7F6F9"));
        refreshListWidget.getController().getSmartRefreshLayout().setBackgroundColor(Color.parseColor("#F7F6F9"));

        layoutManager = new LinearLayoutManager(GroupChatActivity.this, RecyclerView.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HeaderEasyAdapter<CommonMessage>(this) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // view types of messages from others are offset by 1000
                int tip = viewType >= 1000 ? viewType - 1000 : viewType;
                // Tip types 5 and 6 use TipViewHolder whichever side they came from. For example,
                // 1005 becomes 5 and gets a tip row.
                if (tip == 5 ||
                        tip == 6) {
                    return new TipViewHolder();
                }
                ChatCommonViewHolder<CommonMessage> viewHolder = new GroupTextViewHolder();
                boolean xiexiexie = viewType >= 1000;
                // Others' messages (view type at or above 1000) use the left-side layout. For
                // example, 1002 maps to type 2 in a left-aligned GroupTextViewHolder.
                viewHolder.setIsLeft(xiexiexie);
                return viewHolder;
            }

            @Override
            protected int getMyItemViewType(int position) {
                // Indexes the item list directly with position. Own messages keep their type and
                // others get 1000 added, so type 2 from another user becomes 1002.
                CommonMessage message = adapter.getItems().get(position);
                int type = message.type;
                if (message.isSelf()) {
                    return type;
                }
                return type + 1000;

            }
        };
        refreshListWidget.setAdapter(adapter, false);
        refreshListWidget.getController().disableOverDrag();
        refreshListWidget.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom counts as having seen every new message, so the unread badge
                // is cleared.
                if (isInBottom()) {
                    ViewUtils.hideView(unread_tip);
                    unreadNum = 0;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard holder handles back first, for example to close an open panel. The activity
        // closes only if the holder returns false.
        if (messageKeyboardHolder != null
                && messageKeyboardHolder.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRollNoticeView != null) {
            mRollNoticeView.bindView(channel_mode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRollNoticeView != null) {
            mRollNoticeView.unBindView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested on every onStart, so the card refreshes each time the screen becomes visible
        // again.
        requestHeadlineInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void getMessageList(int page) {
        // After one loaded batch, a pull ends at once with a toast and no request is made.
        if (hasGetDataFromNet) {
            ToastUtils.showToastText(BaseApplication.getContext(), "没有更多消息了嗷");
            refreshListWidget.refreshComplete();
            return;
        }
        ModelRequest requestRecentMsg = new ModelRequest(0, HttpConstant.AreaController.recentMsgUrl, new ModelRequestListener<GroupListBean>() {
            @Override
            public void onAsyncResponse(GroupListBean bean) {
            }

            @Override
            public void onResponse(GroupListBean recentMessageBean) {
                // A response arriving after finish is dropped, so views of a closing activity are
                // never touched.
                if (isFinishing()) {
                    return;
                }
                hasGetDataFromNet = true;
                List<CommonMessage> commonMessages = new ArrayList<>();
                if (recentMessageBean != null && recentMessageBean.recent_msg != null) {
                    for (GroupMessageBean opt : recentMessageBean.recent_msg) {
                        commonMessages.add(CommonMessage.obtainMessage(opt));
                    }
                }
                // Reversed so the adapter holds the messages in the opposite order of recent_msg.
                Collections.reverse(commonMessages);
                boolean needBottom = false;
                // For an empty list the batch fills it and the list jumps to the bottom. Otherwise
                // the batch is prepended and notified right after the headers; for example, 2
                // headers and 15 new messages notify positions 2 through 16.
                if (adapter.getRealItemCount() == 0) {
                    adapter.getItems().addAll(commonMessages);
                    adapter.notifyDataSetChanged();
                    needBottom = true;
                } else {
                    adapter.getItems().addAll(0, commonMessages);
                    adapter.notifyItemRangeInserted(adapter.getHeaderViewsCount(), commonMessages.size());
                }

                // Recomputed over the whole list, because prepending changes which message starts
                // each time gap.
                preProcessMessage();
                refreshListWidget.refreshComplete();

                // A first fill jumps to the newest message. A prepend instead nudges the list so
                // some older rows come into view.
                if (needBottom) {
                    toBottom();
                } else {
                    smoothScrollLittle();
                }

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMessage, GroupListBean bean) {
                if (isFinishing()) {
                    return;
                }
                // Ends the pull indicator even though nothing was added.
                refreshListWidget.refreshComplete();
            }
        });
        HttpClient.enqueue(requestRecentMsg);
    }

    public void requestHeadlineInfo() {
        if (manager != null) {
            manager.requestHeadlineInfo(new ModelRequestListener<HeadLineInfoBean>() {
                @Override
                public void onAsyncResponse(HeadLineInfoBean headLineInfoBean) {
                }

                @Override
                public void onResponse(HeadLineInfoBean headLineInfoBean) {
                    // Only errno 0 counts as success. Any other answer, like a failure, shows the
                    // no-data layout.
                    if (headLineInfoBean != null && headLineInfoBean.errno == 0) {
                        updateToutiaoLayout(headLineInfoBean.getHeadline());
                    } else {
                        updateToutiaoLayout(null);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String errorMessage, HeadLineInfoBean baseBean) {
                    updateToutiaoLayout(null);
                }
            });
        }

    }

    public void removeChatMsg(final CommonMessage message) {
        ModelRequestListener<BaseBean> deleteListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Rows are removed only on errno 0. A response with another errno shows nothing.
                if (baseBean != null && baseBean.errno == 0) {
                    ToastUtils.showToastText(BaseApplication.getContext(), "删除成功");
                    // The message is looked up again at response time because the list may have
                    // changed while the request was in flight. If there is no match, nothing is
                    // removed.
                    int index = adapter.getItems().indexOf(message);
                    if (index >= 0) {
                        adapter.getItems().remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMessage, BaseBean baseBean) {
                // The server's error text is toasted only when it is non-empty.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), errorMessage);
                }
            }
        };
        // The message's msgId is sent as the only parameter, msg_id.
        ModelRequest request = new ModelRequest(1, HttpConstant.HeadLine.deleteMsgUrl, deleteListener);
        request.addPostParameter("msg_id", message.msgId);
        HttpClient.enqueue(request);

    }

    protected void smoothScrollLittle() {
        // A negative dy scrolls toward the top: the list moves 230 pixels smoothly, after a
        // prepend has added older rows above.
        refreshListWidget.getRecyclerView().smoothScrollBy(-80, -230);
    }

    protected boolean isInBottom() {
        // True once the last visible position reaches the message count. For example, with no
        // headers and 20 messages, position 20 (past the last message) must be visible.
        return layoutManager.findLastVisibleItemPosition() >= adapter.getRealItemCount();
    }

    private void initKeyboard() {
        // Soft-keyboard height changes are forwarded to onSoftHeightChangeActivity.
        messageKeyboardHolder = new GroupKeyboardHolder() {
            @Override
            public void onSoftHeightChangeHolder(int showHeight) {
                onSoftHeightChangeActivity(showHeight);
            }
        };
        messageKeyboardHolder.bindView(findViewById(R.id.keyboard_layout));
        messageKeyboardHolder.onCreate(0);
        messageKeyboardHolder.setOnEventListener(new GroupKeyboardHolder.OnEventListener() {
            @Override
            public void onSendClick() {
                // Sending always jumps to the newest item, whatever the current scroll position.
                toBottom();
            }

            @Override
            public void onPageShow(int height, int softHeight) {
                onListPageShow(height, softHeight);
            }

            @Override
            public void onPageDismiss() {
                onListPageDismiss();
            }
        });
    }

    /**
     * Empty hook called from the holder's height callback; a subclass can override it.
     */
    protected void onSoftHeightChangeActivity(int showHeight) {

    }

    protected void onListPageShow(int curKeyboardHeight, int triggerHeight) {
        // The spacer is created lazily at the panel height. On later shows it is resized and the
        // list rebuilt only when that height changed.
        if (footerSoftView == null) {
            footerSoftView = new View(this);
            footerSoftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerHeight));
        } else {
            ViewGroup.LayoutParams layoutParams = footerSoftView.getLayoutParams();
            if (triggerHeight != layoutParams.height) {
                layoutParams.height = triggerHeight;
                footerSoftView.setLayoutParams(layoutParams);
                adapter.notifyDataSetChanged();
            }
        }
        // The spacer is added as a footer, then the list jumps to its last item so the newest rows
        // stay above the panel.
        adapter.addFooterView(footerSoftView);
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
        // The overlay catches taps on the list while the panel is open.
        ViewUtils.showView(eventView);
    }

    protected void onListPageDismiss() {
        if (footerSoftView != null) {
            // Removes the spacer added by onListPageShow, if one was ever made.
            adapter.removeFooterView(footerSoftView);
        }
        ViewUtils.hideView(eventView);
    }

    private void toBottom() {
        // Uses getItemCount, not getRealItemCount, so the target is the adapter's last position.
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is not passed to the keyboard holder at all.
        if (data == null) {
            return;
        }
        messageKeyboardHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate before the holders are torn down.
        EventBusManager.getInstance().getEventBus().unregister(this);
        if (messageKeyboardHolder != null) {
            messageKeyboardHolder.onDestroy();
        }
        if (userProfileManager != null) {
            userProfileManager.release();
        }
    }

    private int findMessageIdIndex(CommonMessage message) {
        // Linear search by msgId. Entries with an empty msgId never match, so a message without an
        // id falls through to the equals lookup in onProviderEvent.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            CommonMessage itme = adapter.getItems().get(i);
            if (!TextUtils.isEmpty(itme.msgId) && TextUtils.equals(itme.msgId, message.msgId)) {
                return i;
            }
        }
        return -1;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(ChatCommonEvent event) {
        // Only events with conversationType 2 are handled here. A refresh event is tried by msgId
        // first, then by equals, and is appended if neither matches.
        if (event.refreshEvent != null && event.refreshEvent.conversationType == 2) {
            int messageIndex = findMessageIdIndex(event.refreshEvent);
            if (messageIndex >= 0) {
                // A msgId match only redraws the row at that index. The stored object is not
                // replaced.
                adapter.notifyItemChanged(messageIndex);
            } else {
                // An equals match replaces the stored object and notifies its position offset by
                // the header count.
                int index = adapter.getItems().indexOf(event.refreshEvent);
                if (index >= 0) {
                    adapter.getItems().set(index, event.refreshEvent);
                    adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
                } else {
                    // At 500 or more messages, the first 100 (the oldest) are dropped before
                    // appending. For example, 500 become 400, then 401 after the add.
                    if (adapter.getItems().size() >= 500) {
                        List<CommonMessage> subLisy = adapter.getItems().subList(100, adapter.getItems().size());
                        adapter.setItems(subLisy);
                    }
                    // The insert position is computed after the trim, as the position just past
                    // the last message row.
                    int insertIndex = adapter.getHeaderViewsCount() + adapter.getRealItemCount();
                    adapter.getItems().add(event.refreshEvent);
                    preProcessMessage();
                    adapter.notifyItemRangeInserted(insertIndex, 1);
                    // Own messages always jump to the bottom.
                    if (event.refreshEvent.isSelf()) {
                        toBottom();
                    } else {
                        // Others' messages jump to the bottom only if the view was within two
                        // positions of the end. Otherwise the unread badge counts them.
                        if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                            toBottom();
                        } else {
                            unreadNum++;
                            // Capped text: a count of 100 shows "99+".
                            unread_tip.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
                            ViewUtils.showView(unread_tip);
                            // Counts of two or more digits (10 and up) get the wider badge
                            // background.
                            if (unreadNum >= 10) {
                                unread_tip.setBackground(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.unread_tip_wide_bg));
                            } else {
                                unread_tip.setBackground(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.unread_tip_bg));
                            }
                        }
                    }
                }
            }

        } else if (event.deleteEvent != null && event.deleteEvent.conversationType == 2) {
            // Delete events remove the one equal entry, offset by the header count.
            int index = adapter.getItems().indexOf(event.deleteEvent);
            if (index >= 0) {
                adapter.getItems().remove(index);
                adapter.notifyItemRemoved(index + adapter.getHeaderViewsCount());
            }
        } else if (!TextUtils.isEmpty(event.removeId)) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                CommonMessage message = adapter.getItems().get(i);
                // Removes every entry with that id. i-- keeps the element that shifted into slot i
                // from being skipped.
                if (TextUtils.equals(message.msgId, event.removeId)) {
                    adapter.getItems().remove(i);
                    adapter.notifyItemRemoved(i + adapter.getHeaderViewsCount());
                    i--;
                }
            }
        } else {
            // Any other event only ends a pending refresh.
            refreshListWidget.refreshComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushHeadlineUpdateBean headline) {
        if (headline != null) {
            // Push payloads are converted to the same bean type the request path uses.
            updateToutiaoLayout(HeadLineInfoBean.HeadlineBean.transform(headline));
        } else {
            updateToutiaoLayout(null);
        }
    }

    private void updateToutiaoLayout(final HeadLineInfoBean.HeadlineBean bean) {
        // A null bean or uid "0" selects the no-data branch.
        if (bean != null && !TextUtils.equals(bean.getUid(), "0")) {
            ViewUtils.showView(toutiaoLayout);
            ViewUtils.hideView(toutiaoNoDataLayout);
            ViewUtils.showView(userAvator);

            NewNobleBean newNoble = bean.getNew_noble();
            // The shader is cleared first so a gradient from an earlier headline does not carry
            // over to this name.
            userName.getPaint().setShader(null);
            userName.setText(bean.getNickname());

            FrescoImageLoader.getInstance().loadRoundedImage(userAvator, bean.getAvatar());
            if (newNoble != null && newNoble.my_privilege != null) {
                // The gradient is applied only when privilege "9" is present and "12" is absent.
                NewNobleBean.PrivilegeBean hasConcealGhost = newNoble.my_privilege.get("12");
                NewNobleBean.PrivilegeBean ghostPrivBean = newNoble.my_privilege.get("9");
                if (ghostPrivBean != null && hasConcealGhost == null) {
                    int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                    float positions[] = {0.0f, 0.5f, 1.0f};
                    float tsize = userName.getPaint().getTextSize();
                    // Width is estimated as character count times text size. For example, 4
                    // characters at 42 px give 168 px, and CLAMP extends the end color past that.
                    float width = userName.getText().length() * tsize;
                    LinearGradient linearGradient = new LinearGradient(0, 0, width, 0, colors, positions, Shader.TileMode.CLAMP);
                    userName.getPaint().setShader(linearGradient);
                }
            }
            userAvator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A jump_data of type "live" with data opens that live room and logs a click
                    // event. Anything else opens the user's profile.
                    if (bean.getJump_data() != null && bean.getJump_data().data != null
                            && TextUtils.equals("live", bean.getJump_data().type)) {
                        String liveid = bean.getJump_data().data.get("liveid");
                        String userName = bean.getNickname();
                        ActivityJumpCenter.jumpWithDefaults(GroupChatActivity.this, liveid, "headline", userName);
                        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_headline_click_room");
                    } else {
                        // isConceal is true exactly when privilege "12" is present.
                        NewNobleBean newNoble = bean.getNew_noble();
                        boolean isConceal = false;
                        if (newNoble != null && newNoble.my_privilege != null) {
                            NewNobleBean.PrivilegeBean hasConcealGhost = newNoble.my_privilege.get("12");
                            if (hasConcealGhost != null) {
                                isConceal = true;
                            }
                        }
                        userProfileManager.showProfile(String.valueOf(bean.getUid()), isConceal);
                    }
                }
            });
            // The live-state icon shows only when isIs_linking is true.
            userLiveState.setVisibility(bean.isIs_linking() ? View.VISIBLE : View.GONE);
            userDesc.setText(bean.getContent());
            // Lets long headline text scroll inside its view.
            userDesc.setMovementMethod(ScrollingMovementMethod.getInstance());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBg.getLayoutParams();
            // The top background's height comes from a dimension resource, chosen by whether a
            // headline is shown.
            params.height = getResources().getDimensionPixelSize(R.dimen.top_bg_height_headline);
        } else {
            // Hides the avatar and live icon as well, so they do not stay visible from a previous
            // headline.
            ViewUtils.showView(toutiaoNoDataLayout);
            ViewUtils.hideView(toutiaoLayout);
            ViewUtils.hideView(userAvator);
            ViewUtils.hideView(userLiveState);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBg.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.top_bg_height_no_headline);
        }
    }

    private void preProcessMessage() {
        // Restarting from 0 means the first message always shows its time when mTime is above
        // 300000.
        curRecordTime = 0;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            CommonMessage message = adapter.getItems().get(i);
            // The gap is measured from the last stamped message, not the previous one. For
            // example, times 1000000, 1200000 and 1350000 give true, false, true, since 1350000 -
            // 1000000 = 350000 > 300000.
            if (message.mTime - curRecordTime > 5 * 60 * 1000) {
                message.showTime = true;
                curRecordTime = message.mTime;
            } else {
                message.showTime = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindPhoneBean bindPhoneBean) {
        // Only an event with jump data and nested data opens the dialog. A force value of 1 makes
        // the bind forced.
        if (bindPhoneBean != null && bindPhoneBean.getJump_data() != null
                && bindPhoneBean.getJump_data().getData() != null) {
            mIsForce = bindPhoneBean.getJump_data().getData().getForce() == 1;
            showBindPhoneDialog();
        }
    }

    private void showBindPhoneDialog() {
        // The soft keyboard is closed before the dialog is shown.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        // The dialog is built once and reused for every later event.
        if (mBindPhoneDialog == null) {
            mBindPhoneDialog = new BindPhoneTipsDialog(this);
            mBindPhoneDialog.setOnClickBtnListener(new OnClickBtnListener() {
                @Override
                public void onClickOk() {
                    Intent intent = new Intent(GroupChatActivity.this, BindMobileActivity.class);
                    intent.putExtra("forced", mIsForce);
                    startActivity(intent);
                }

                @Override
                public void onClickCancel() {
                }
            });
        }

        /**
         * 设置dialog宽高
         */
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current window attributes are copied, then the width is set to 240 dp and the height
        // to wrap content on every show.
        params.copyFrom(mBindPhoneDialog.getWindow().getAttributes());
        params.width = DensityUtil.dip2px(240f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBindPhoneDialog.getWindow().setAttributes(params);

        mBindPhoneDialog.show();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
