/*
 * Drives the live-room chat panel. It builds the message list and its adapter, the text input and
 * the quick-speak row, and sends comments through the nested CommentMgr. Room events from
 * handleEvent and EventBus posts feed messages into a ChatPanelManager, which owns insertion and
 * scrolling, while this holder tracks the unread count behind a jump-to-bottom label. Keyboard and
 * panel height callbacks slide the input row and the texture view up together and report the
 * height to the IChatPanelListener. Noble status and the free floating-message count sit in fields
 * that initNobleState, noble pushes and comment responses update, and they choose the input hint,
 * the length limit and which send call runs. onCreate must run first, since it registers on the
 * bus and creates the views, the manager and the CommentMgr that the other methods use; onDestroy
 * undoes the registration and releases the manager.
 */
package com.bralefen.proom.holder;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatNotice;
import com.bralefen.detail.ProomViewEvent;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.event.EventData;
import com.bralefen.push.chat.ChatPanelManager;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.chatpanel.ChatPanelRecycleView;
import com.bralefen.views.chatpanel.viewholder.ChatHolder;
import com.bralefen.views.chatpanel.viewholder.EmptyHolder;
import com.bralefen.views.chatpanel.viewholder.ExpressionChatHolder;
import com.bralefen.views.chatpanel.viewholder.GiftHolder;
import com.bralefen.views.chatpanel.viewholder.MemberJoinHolder;
import com.bralefen.views.chatpanel.viewholder.NoticeHolder;
import com.bralefen.views.chatpanel.viewholder.PeopleUpHolder;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.DSTINDecoration;
import com.bralefen.yuewan.view.ChatQuickSpeakView;
import com.fentavex.noble.NoblePushBean;
import com.fentavex.piaoping.PiaopingTipDialog;
import com.prinono.zego.bean.CommentBean;
import com.prinono.zego.bean.MsgEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * State lives between onCreate and onDestroy; most public methods dereference views found in
 * onCreate, so they need onCreate to have run.
 */
public class ChatPanelHolder extends BaseViewHolder {
    private static final String TAG = "ChatPanelHolder";
    /**
     * Host callbacks; set to null in onDestroy, after which the null-checked call sites skip the
     * host.
     */
    private IChatPanelListener listener;
    public ChatQuickSpeakView chatQuickSpeakView;
    private FrameLayout chatContainer;
    private EditInputView editInputView;
    private ChatPanelRecycleView chatRecycleView;
    private LinearLayout inputLayout;
    private CommentMgr commentMgr;
    private ChatPanelManager chatPanelManager;
    private TextView scrollToBottomView;
    /**
     * Messages that arrived while the list was paused away from the bottom; reset to 0 when the
     * list reaches its end or the label is tapped, and rendered by refreshUnreadText.
     */
    private int unreadCount = 0;
    private HeaderEasyAdapter adapter;
    private TextureView textureView;
    /**
     * Last custom notice text added, so showCustomMessage can skip the same text when it arrives
     * again.
     */
    private String lastCustomMessage;
    /**
     * Pixel sizes read in onCreate; observeKeyboardHeight and updateChatHeight subtract the status
     * bar, the title and the bottom bar from the screen height to size the list.
     */
    private int bottomHeight;
    private int titleHeight;
    private int screenHeight;
    private int minListHeight;
    private int statusBarHeight;
    /**
     * Floor that updateChatHeight never goes below; read through the application context when the
     * holder is constructed, so it is ready before onCreate.
     */
    private int defaultListHeight = AppEnv.getContext().getResources().getDimensionPixelSize(R.dimen.aQ);
    /**
     * Noble flag and free floating-message count; set by initNobleState from the feed, by
     * onNobleStatus from a push, and by comment responses and failures.
     */
    private boolean isNoble = false;
    private int freeCount = 0;
    /**
     * Position and text of the comment being sent, saved in startComment so the tip dialog's
     * confirm click can send them later.
     */
    private int commentPosition;
    private String commentText;
    /**
     * At-target sent with every comment until atUser or a welcome event replaces it.
     */
    private String atUid;
    private String atNickname;
    /**
     * Login state seen last; onVisible compares it with the current state to refetch hot words
     * after a login or logout.
     */
    private boolean isLogin;
    private PiaopingTipDialog piaopingTipDialog;
    /**
     * Start state of the tip dialog's checkbox; follows the user's last choice and returns to true
     * in onDestroy.
     */
    private boolean piaopingTipChecked = true;
    /**
     * Preference key for the time the tip was last confirmed with its box checked; startComment
     * skips the tip while that time is today.
     */
    private static String PIAOPING_TIP_TIME_KEY = "key_piaoping_tip_time";
    /**
     * Prefix of a per-user key: the current user id is appended, so each account keeps its own
     * switch state.
     */
    private static String PIAOPING_OPEN_KEY = "key_is_open_piaoping";

    public ChatPanelHolder(IChatPanelListener listener) {
        this.listener = listener;
    }

    /**
     * Reacts to room events by number: 1 retries noble setup and reapplies the feed's custom
     * message and ids, 14 reapplies the room-info message, 31 refetches hot words and 33 adds
     * fetched history.
     */
    @Override
    public void handleEvent(int event, EventData data) {
        if (event == 1) {
            // initNobleState sets the edit listener only when the feed and its author exist, so a
            // null listener means setup found no feed earlier and is retried here.
            if (editInputView != null && editInputView.getIEditListener() == null) {
                initNobleState();
            }
            if (getRoomData().feed != null) {
                // showCustomMessage drops empty and repeated text, so calling it on every event 1
                // adds the notice once.
                showCustomMessage(getRoomData().feed.custom_message);
                if (chatQuickSpeakView != null) {
                    chatQuickSpeakView.setLiveId(getRoomData().feed.relateid);
                    chatQuickSpeakView.setProomId(getRoomData().feed.publicroom);
                }
            }
        } else if (event == 14) {
            if (getRoomData().roomInfo != null && !TextUtils.isEmpty(getRoomData().roomInfo.custom_message)) {
                showCustomMessage(getRoomData().roomInfo.custom_message);
            }
        } else if (event == 31) {
            // 热词
            if (chatQuickSpeakView != null) {
                chatQuickSpeakView.requestGetHotWords();
            }
        } else if (event == 33) {
            //拉取聊天信息
            if (data.data != null) {
                // Unchecked cast: the payload of this event must be a list of chat texts.
                final List<BaseChatText> list = (List<BaseChatText>) data.data;
                if (list != null && list.size() > 0) {
                    try {
                        // Walks from the end of the list to its start, so for three items index 2
                        // goes in first and index 0 last, each flagged as history.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            addChatText(list.get(i), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(int requestCode) {
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        // Saved for onVisible, which refetches hot words when this value changes.
        isLogin = UserUtils.isLogin();
        this.screenHeight = DisplayUtils.getScreenHeight();
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.aR);
        bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.aM);
        minListHeight = getContext().getResources().getDimensionPixelSize(R.dimen.aN);

        textureView = (TextureView) findView(R.id.To);
        this.chatContainer = (FrameLayout) getView().findViewById(R.id.tk);
        this.editInputView = (EditInputView) getView().findViewById(R.id.lZ);
        this.inputLayout = (LinearLayout) getView().findViewById(R.id.hE);
        chatQuickSpeakView = (ChatQuickSpeakView) findView(R.id.hF);

        // Quick-speak taps send through commentMgr with type "1", which logs the quick-chat event
        // and is not held back by the one-second throttle in doSendComment.
        chatQuickSpeakView.setIEditListener(new EditInputView.IEditListener() {
            @Override
            public void startComment(int position, String content) {
                if (getRoomData().feed != null && getRoomData().feed.author != null) {
                    commentMgr.sendComment(getRoomData().feed.publicroom, getRoomData().feed.relateid, getRoomData().feed.author.uid, content, atUid, atNickname, position, "1", getRoomData().source);
                }
            }
        });
        // The quick-speak callback above reads commentMgr only when tapped, after this line. bind
        // must run before addInitTips and before any send, because CommentMgr reads holder and
        // context from it.
        this.commentMgr = new CommentMgr();
        // Needs editInputView, found above; it also installs the input's edit listener when the
        // feed is present.
        initNobleState();
        this.commentMgr.bind(this);

        this.editInputView.setLiveRoomKeyBroadCallBack(new LiveRoomKeyBroadCallBack() {
            // Last height applied, -1 until the first change; both callbacks share it, so a
            // keyboard and a panel of the same height don't animate twice.
            private int lastValue = -1;

            @Override
            public void onKeyboardHeightChanged(boolean canShowQuickWord, int currentHeight) {
                // Ignores the first report while nothing is open, so the row doesn't animate to
                // where it already sits.
                if (!canShowQuickWord && currentHeight == 0 && lastValue == -1) {
                    return;
                }
                if (lastValue != currentHeight) {
                    lastValue = currentHeight;
                    // Adds a 12dp gap above an open keyboard: for a 700px keyboard at density 3
                    // the row moves to -736px, and back to 0 when it closes.
                    int offset = (currentHeight == 0) ? 0 : DisplayUtils.dip2px(12.0f);
                    inputLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only the end of a closing animation tells the input it has finished.
                            if (editInputView != null && currentHeight == 0) {
                                editInputView.setFinalEnd(true);
                            }
                            if (chatRecycleView != null) {
                                // Scrolls after the move so the newest message stays in view above
                                // the raised input.
                                chatRecycleView.scrollToLastPosition();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).translationY(-currentHeight - offset).setInterpolator(new InterJ()).setDuration(300).start();
                    if (textureView != null) {
                        // Moved by the same amount, curve and duration so it stays aligned with
                        // the input row.
                        textureView.animate().translationY(-currentHeight - offset).setInterpolator(new InterJ()).setDuration(300).start();
                    }
                    if (listener != null) {
                        listener.onKeyboardChanged(canShowQuickWord, currentHeight);
                    }
                }
                // Runs on every report, even an unchanged height, so the quick-speak row always
                // follows canShowQuickWord.
                chatQuickSpeakView.setVisibility(canShowQuickWord ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPanelHeightChanged(boolean canShowQuickWord, int currentHeight) {
                // Same steps as onKeyboardHeightChanged for changes in the input's panel height;
                // since lastValue is shared, switching from the keyboard to a panel of equal
                // height moves nothing.
                if (!canShowQuickWord && currentHeight == 0 && lastValue == -1) {
                    return;
                }
                if (lastValue != currentHeight) {
                    lastValue = currentHeight;
                    int offset = (currentHeight == 0) ? 0 : DisplayUtils.dip2px(12.0f);
                    inputLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (editInputView != null && currentHeight == 0) {
                                editInputView.setFinalEnd(true);
                            }
                            if (chatRecycleView != null) {
                                chatRecycleView.scrollToLastPosition();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).translationY(-currentHeight - offset).setInterpolator(new InterJ()).setDuration(300).start();
                    if (textureView != null) {
                        textureView.animate().translationY(-currentHeight - offset).setInterpolator(new InterJ()).setDuration(300).start();

                    }
                    if (listener != null) {
                        listener.onKeyboardChanged(canShowQuickWord, currentHeight);
                    }
                }
                chatQuickSpeakView.setVisibility(canShowQuickWord ? View.GONE : View.VISIBLE);
            }


            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onWordClick(String word) {

            }
        });

        chatRecycleView = (ChatPanelRecycleView) findView(R.id.hG);
        // The list's height is only changed through setChatRecycleHeight, so item changes need not
        // re-measure it.
        chatRecycleView.setHasFixedSize(true);
        chatRecycleView.addItemDecoration(new DSTINDecoration(chatRecycleView));
        List<BaseChatText> old = new ArrayList<>();
        // Starts empty; ChatPanelManager fills it, and the click listener turns a notice or
        // message into a user id for the host.
        adapter = new HeaderEasyAdapter<BaseChatText>(getContext(), old, new ChatItemListener() {
            @Override
            public void onItemClick(BaseChatText baseChat) {
                if (baseChat == null) {
                    return;
                }
                // True when the clicked user's privilege map holds key "12"; passed to the host
                // with the uid.
                boolean isNoble = false;
                if (baseChat instanceof ChatNotice) {
                    ChatNotice notice = (ChatNotice) baseChat;
                    if (!TextUtils.isEmpty(notice.uid) && listener != null) {
                        int type = notice.noticeType;
                        if (notice != null && notice.new_noble != null && notice.new_noble.my_privilege != null && notice.new_noble.my_privilege.get("12") != null
                                ) {
                            isNoble = true;
                        }
                        // A type-2 notice about another user goes to onAtNotice with 4; other
                        // types, or one's own notice, open the user.
                        if (type == 2 && !UserUtils.getUserId().equals(notice.uid)) {
                            listener.onAtNotice(notice.uid, 4, isNoble);
                        } else {
                            listener.onUserClick(notice.uid, isNoble);
                        }
                    }
                } else if (baseChat instanceof ChatMsg) {
                    ChatMsg chatMsg = (ChatMsg) baseChat;
                    // Message taps count only when the message belongs to the current room's
                    // relateId and has an author uid.
                    if (getRoomData().relateId.equals(chatMsg.mRelateId) && chatMsg.mAuthorBean != null && !TextUtils.isEmpty(chatMsg.mAuthorBean.uid)) {
                        isNoble = (chatMsg != null && chatMsg.mAuthorBean != null && chatMsg.mAuthorBean.new_noble != null && chatMsg.mAuthorBean.new_noble.my_privilege != null
                                && chatMsg.mAuthorBean.new_noble.my_privilege.get("12") != null
                                );
                        listener.onUserClick(chatMsg.mAuthorBean.uid, isNoble);
                    }
                }
            }
        }) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // Picks a row view by message type; unknown types fall back to ChatHolder, so a
                // new type still shows as a text row.
                switch (viewType) {
                    case 0:
                        return new EmptyHolder();
                    case 9://	用户聊天文字消息
                        return new ChatHolder();
                    case 10://	用户加入讨论组消息
                        return new MemberJoinHolder();
                    case 308://表情聊天
                        return new ExpressionChatHolder();
                    case 36://  上麦
                        return new PeopleUpHolder();
                    case 237:
                    case 238:
                    case 240:
                    case 246:
                    case 247:
                    // 99998 is also the type updateChatText looks for to replace a notice in
                    // place.
                    case 99998: // 房间的自定义公告
                    case -101:
                    case -102:
                        return new NoticeHolder();
                    case 60://礼物
                        return new GiftHolder();
                    default:
                        return new ChatHolder();
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The view type is the item's own type field, so every type either has a case
                // above or uses the default.
                return getItems().get(position).type;
            }
        };
        chatRecycleView.setAdapter(adapter);
        // Keeps the label in step with scrolling: reaching the end clears the count and hides it,
        // leaving the end shows it only while messages are unread.
        chatRecycleView.setIChatPanelRecycleView(new ChatPanelRecycleView.IChatPanelRecycleView() {
            @Override
            public void onScrollToEnd(boolean isEnd) {
                if (isEnd) {
                    if (scrollToBottomView.getVisibility() != View.GONE) {
                        unreadCount = 0;
                        scrollToBottomView.setVisibility(View.GONE);
                    }
                } else {
                    if (unreadCount > 0) {
                        if (scrollToBottomView.getVisibility() != View.VISIBLE) {
                            scrollToBottomView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                refreshUnreadText();
            }
        });
        // Found after the scroll callback is installed; that callback reads it only on a later
        // scroll.
        scrollToBottomView = (TextView) findView(R.id.hL);
        scrollToBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unpauses auto-scroll before jumping, so later messages keep the list at the
                // bottom.
                chatRecycleView.isPauseScroll = false;
                chatRecycleView.scrollToTarget(adapter.getItemCount() - 1, 0);
                unreadCount = 0;
                scrollToBottomView.setVisibility(View.GONE);
                refreshUnreadText();
            }
        });

        // Built after the list and the adapter exist; addChatText does nothing before this line.
        chatPanelManager = new ChatPanelManager(chatRecycleView, adapter, this);
        // Seeds the list with a blank row and the safety tip before any room message arrives.
        this.commentMgr.addInitTips();
        if (getRoomData().feed != null) {
            commentMgr.addLiveTitleTip(getRoomData().feed.title);
            // Adds the room's custom notice and records it in lastCustomMessage.
            showCustomMessage(getRoomData().feed.custom_message);
        }
        // Built last; showPiaopingTip checks for null, so a tip asked for earlier simply doesn't
        // show.
        initPiaopingTipDialog();
    }

    /**
     * Wires the tip dialog shown before a noble's floating message: the message view only
     * dismisses, while the title view confirms and sends the saved comment with count 1.
     */
    private void initPiaopingTipDialog() {
        piaopingTipDialog = new PiaopingTipDialog(getContext());
        piaopingTipDialog.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Remembered so the next showPiaopingTip restores the box as the user left it.
                piaopingTipChecked = isChecked;
            }
        });
        piaopingTipDialog.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piaopingTipDialog.dismiss();
            }
        });
        piaopingTipDialog.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the time marks today as confirmed, so startComment sends directly until
                // the day changes; left unchecked, the tip shows again on the next send.
                if (piaopingTipDialog.checkBox.isChecked()) {
                    PreferenceManager.putLong(PIAOPING_TIP_TIME_KEY, System.currentTimeMillis());
                }
                if (getRoomData().feed != null && getRoomData().feed.author != null) {
                    // Uses commentText and commentPosition saved by startComment, since the click
                    // itself carries no content.
                    commentMgr.sendCommentWithCount(getRoomData().feed.publicroom, getRoomData().feed.relateid, getRoomData().feed.author.uid, commentText, atUid, atNickname, commentPosition, "0", getRoomData().source, 1);
                }
                piaopingTipDialog.dismiss();
            }
        });
    }

    //首次布局完成后按容器高度调整聊天列表高度
    public void observeKeyboardHeight() {
        // Does nothing until onCreate has found the container.
        if (chatContainer != null) {
            chatContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int chatContainerHeight = chatContainer.getMeasuredHeight();
                    // List height is what the screen leaves after the status bar, the container,
                    // the title and the bottom bar: a 2000px screen with 60, 900, 120 and 100
                    // gives 820.
                    int height = screenHeight - statusBarHeight - chatContainerHeight - titleHeight - bottomHeight;
                    // At or below the minimum the list keeps its current height.
                    if (height > minListHeight) {
                        setChatRecycleHeight(height);
                    }
                    // removeOnGlobalLayoutListener exists only from API 16; below it the listener
                    // stays and resizes on every layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        chatContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    //按传入高度调整聊天列表高度，不低于默认高度
    public void updateChatHeight(int heightDifference) {
        // Same subtraction with the given height in place of the container: 2000 - 60 - 1100 - 120
        // - 100 = 620, and a result not above defaultListHeight uses the default instead.
        int height = screenHeight - statusBarHeight - heightDifference - titleHeight - bottomHeight;
        if (height > defaultListHeight) {
            setChatRecycleHeight(height);
        } else {
            setChatRecycleHeight(defaultListHeight);
        }
    }


    private void setChatRecycleHeight(int height) {
        if (chatRecycleView != null) {
            ViewGroup.LayoutParams chatRecycleLayoutParams = chatRecycleView.getLayoutParams();
            // Skips setLayoutParams when the height is unchanged, which avoids another layout
            // pass, including from inside the global layout listener.
            if (chatRecycleLayoutParams != null && chatRecycleLayoutParams.height != height) {
                chatRecycleLayoutParams.height = height;
                chatRecycleView.setLayoutParams(chatRecycleLayoutParams);
            }
        }
    }

    // 更新未读计数
    public void updateUnreadCount(int addUnreadCount) {
        // While the list follows new messages nothing counts as unread; while paused, added counts
        // build up and the label shows whenever the total isn't 0.
        if (!chatRecycleView.isPauseScroll) {
            unreadCount = 0;
            scrollToBottomView.setVisibility(View.GONE);
        } else {
            // A negative argument lowers the total; reaching exactly 0 hides the label.
            unreadCount += addUnreadCount;
            if (unreadCount == 0) {
                scrollToBottomView.setVisibility(View.GONE);
            } else {
                scrollToBottomView.setVisibility(View.VISIBLE);
            }
        }
        refreshUnreadText();
    }

    // 刷新未读计数文字
    public void refreshUnreadText() {
        // An empty label at zero, so no count is left on screen.
        if (unreadCount == 0) {
            scrollToBottomView.setText("");
            return;
        }
        // The count goes before a resource string: 5 unread gives "5" followed by that text.
        String text = unreadCount + StringUtils.getFormattedString(R.string.tA);
        scrollToBottomView.setText(text);
    }

    public void showCustomMessage(String customMessage) {
        // Skips empty text and text equal to the last one added, so repeated room events don't
        // duplicate the notice.
        if (!TextUtils.isEmpty(customMessage) && !TextUtils.equals(lastCustomMessage, customMessage)) {
            ChatLocalTips tips = (ChatLocalTips) ChatLocalTips.createLocalCustomMsg(customMessage);
            // Goes to index 2: replaced in place or inserted there, as updateChatText decides.
            updateChatText(tips, 2);
            lastCustomMessage = customMessage;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering events to a destroyed holder.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (chatRecycleView != null) {
            chatRecycleView.reset();
        }
        if (chatPanelManager != null) {
            chatPanelManager.release();
        }
        // The tip box starts checked next time, and nulling listener makes the guarded callbacks
        // skip the host.
        piaopingTipChecked = true;
        listener = null;
    }

    /**
     * Applies a noble push: status "1" marks the user noble and takes the free count from
     * privilege "4"; any other status clears both and turns the switch off.
     */
    public void onNobleStatus(NoblePushBean event) {
        if (event == null) {
            return;
        }
        if (TextUtils.equals(event.noble_status, "1")) {
            final NewNobleBean nobleBean = event.noble_user;
            if (nobleBean != null && nobleBean.my_privilege != null) {
                NewNobleBean.PrivilegeBean freePP = nobleBean.my_privilege.get("4");
                if (freePP != null) {
                    // Without privilege "4" in the push the earlier free count is kept.
                    freeCount = freePP.free_count;
                }
            }
            isNoble = true;
        } else {
            isNoble = false;
            freeCount = 0;
            editInputView.piaopingSwitchView.setChecked(false);
        }

        // The free-count hint shows only for a noble with a positive count; this method, unlike
        // showInput, doesn't check the switch.
        if (isNoble && freeCount > 0) {
            editInputView.setEditTextHintText("可用免费飘屏 x" + freeCount);
        } else {
            editInputView.setEditTextHintText("说点什么吧...");
        }
    }

    /**
     * Forwards any anchor object posted on the bus to the host, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuchorBean authorBean) {
        if (listener != null) {
            listener.onAnchorEvent(authorBean);
        }
    }

    /**
     * A welcome tap on a join row: the joined user becomes the at-target, that row is redrawn and
     * its welcome text is sent with position 9 and type "2", which logs neither chat event and is
     * not throttled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberJoinHolder.WelcomeEvent welcomeMessageEvent) {
        atUid = welcomeMessageEvent.chatMsg.mAuthorBean.uid;
        atNickname = welcomeMessageEvent.chatMsg.mAuthorBean.nickname;
        if (getRoomData().feed != null)
            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_room_welcome_fast", "roomID", getRoomData().feed.publicroom);
        // pos is the row's adapter index, -1 when unknown.
        if (welcomeMessageEvent.chatMsg != null && welcomeMessageEvent.chatMsg.pos != -1) {
            adapter.notifyItemChanged(welcomeMessageEvent.chatMsg.pos);
        }
        if (commentMgr != null && welcomeMessageEvent != null && welcomeMessageEvent.chatMsg != null && getRoomData().feed != null && getRoomData().feed.author != null) {
            // A welcome from another room's relateid is not sent, though the at-target was already
            // set above.
            if (!getRoomData().feed.relateid.equals(welcomeMessageEvent.chatMsg.mRelateId)) {
                return;
            }
            commentMgr.sendComment(getRoomData().feed.publicroom, getRoomData().feed.relateid, getRoomData().feed.author.uid, welcomeMessageEvent.chatMsg.welcome_msg, atUid, atNickname, 9, "2", getRoomData().source);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProomViewEvent event) {
        // Only events that ask for a refresh reach the manager.
        if (event != null && event.needRefresh) {
            if (chatPanelManager != null) {
                chatPanelManager.refresh();
            }
        }
    }

    /**
     * Plain string events act as commands: one starts the quick-speak row's first-item animation,
     * the other hides the input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (TextUtils.equals(event, "start_first_item_anim")) {
            chatQuickSpeakView.startFirstItemAnim();
        } else if (TextUtils.equals(event, "hide_key_bord")) {
            if (editInputView != null) {
                editInputView.hideEditFragment();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentBean commentBean) {
        chatQuickSpeakView.stopFirstAnim();
    }

    /**
     * Opens the input with content for a logged-in user the host lets send, otherwise goes to
     * login; it also picks the hint and the length limit from noble state and the saved switch.
     */
    public void showInput(String content) {
        if (UserUtils.isLogin()) {
            if (listener.canSend()) {
                if (editInputView != null) {
                    editInputView.showEditBar(true);
                    editInputView.show(false, content);
                }
                // The saved switch is read per user and ignored for non-nobles.
                boolean isOpen = PreferenceManager.getBoolean(PIAOPING_OPEN_KEY + UserUtils.getUserId(), false);
                if (!isNoble) {
                    isOpen = false;
                }
                if (isNoble && isOpen && freeCount > 0) {
                    editInputView.setEditTextHintText("可用免费飘屏 x" + freeCount);
                } else {
                    editInputView.setEditTextHintText("说点什么吧...");
                }
                // Floating messages are capped at 30 characters, ordinary comments at 140.
                if (isNoble && isOpen) {
                    editInputView.setInputLength(30, "飘屏字数已达上限30个字");
                } else {
                    editInputView.setInputLength(140, "最多输入140个字符");
                }
                if (chatRecycleView != null) {
                    // Unpausing makes the list follow new messages while typing.
                    chatRecycleView.isPauseScroll = false;
                }
            }
        } else {
            ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
        }
    }

    public void atUser(String nickName, String uid) {
        atUid = uid;
        // Stored with the @ and a trailing space, so "nick" becomes "@nick ", which goes into the
        // text box and into every later send.
        atNickname = "@" + nickName + " ";
        if (editInputView != null) {
            editInputView.setAtUserEditTextText(atNickname);
            editInputView.showEditBar(true);
            editInputView.show(false, "");
        }
    }

    @Deprecated
    public void addBaseChat(BaseChat baseChat) {

    }

    /**
     * Needs the feed and its author; without them nothing is set, not even the edit listener, so
     * handleEvent retries on event 1.
     */
    private void initNobleState() {
        if (getRoomData().feed != null && (getRoomData().feed.author != null)) {
            if (getRoomData().feed.is_noble == 1) {
                isNoble = true;
            } else {
                isNoble = false;
            }
            // Later refreshed from each comment response.
            freeCount = getRoomData().feed.free_count;

            boolean isOpen = PreferenceManager.getBoolean(PIAOPING_OPEN_KEY + UserUtils.getUserId(), false);
            if (!isNoble) {
                isOpen = false;
            }
            if (isNoble && isOpen && freeCount > 0) {
                editInputView.setEditTextHintText("可用免费飘屏 x" + freeCount);
            } else {
                editInputView.setEditTextHintText("说点什么吧...");
            }

            // On the first call no change listener is attached yet, so restoring the saved state
            // logs nothing and stores nothing.
            editInputView.piaopingSwitchView.setChecked(isOpen);
            editInputView.setInfo(getRoomData().feed.relateid, getRoomData().feed.author.uid, UserUtils.getUserId());
            editInputView.piaopingSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is logged with the uid, success or fail, and the time in
                    // seconds.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", UserUtils.getUserId());
                    map.put("openstatus", isChecked ? "success" : "fail");
                    map.put("time", System.currentTimeMillis() / 1000 + "");
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_noble_piaoping", map);
                    // Non-nobles are switched back off and logged as close; setChecked(false)
                    // re-enters this listener with false, which logs fail, stores false and sets
                    // the 140 limit.
                    if (!isNoble && isChecked) {
                        ToastUtils.showToastText(getContext(), "贵族身份才可使用哦~");
                        HashMap<String, String> closeMap = new HashMap<>();
                        closeMap.put("uid", UserUtils.getUserId());
                        closeMap.put("openstatus", "close");
                        closeMap.put("time", System.currentTimeMillis() / 1000 + "");
                        EventAgentWrapper.onEvent(AppEnv.getContext(), "huazhinew_noble_piaoping", closeMap);
                        editInputView.piaopingSwitchView.setChecked(false);
                        return;
                    }
                    // Saved under the per-user key so showInput and initNobleState restore it.
                    PreferenceManager.putBoolean(PIAOPING_OPEN_KEY + UserUtils.getUserId(), isChecked);
                    if (isNoble && isChecked && freeCount > 0) {
                        editInputView.setEditTextHintText("可用免费飘屏 x" + freeCount);
                    } else {
                        editInputView.setEditTextHintText("说点什么吧...");
                    }
                    if (isNoble && isChecked) {
                        editInputView.setInputLength(30, "飘屏字数已达上限30个字");
                        Editable editable = editInputView.editInput.getEditableText();
                        // Turning on with more than 30 characters cuts the text to 30 and rebuilds
                        // the emoji spans from the trimmed text before setting it back.
                        if (editable != null && editable.length() > 30) {
                            editable.delete(30, editable.length());
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSequenceSpannable(editable);
                            editInputView.editInput.setText(spannableString);
                            // Leaves the cursor at the end of the trimmed text.
                            editInputView.editInput.setSelection(30);
                            editInputView.editInput.setSelection(editable.length());
                        }
                    } else {
                        editInputView.setInputLength(140, "最多输入140个字符");
                    }
                }
            });
            // Entry for typed sends: text and position are saved first so the tip dialog can send
            // them later.
            this.editInputView.setmIEditListener(new EditInputView.IEditListener() {
                @Override
                public void startComment(int position, String content) {
                    commentText = content;
                    commentPosition = position;
                    // A noble with the switch on sends a floating message with count 1, but first
                    // sees the tip unless it was confirmed today.
                    if (isNoble && editInputView.piaopingSwitchView.isChecked()) {
                        long lastTime = PreferenceManager.getLong(PIAOPING_TIP_TIME_KEY, 0L);
                        if (!MessageUtils.isToday(lastTime)) {
                            showPiaopingTip();
                        } else {
                            if (getRoomData().feed != null && getRoomData().feed.author != null) {
                                commentMgr.sendCommentWithCount(getRoomData().feed.publicroom, getRoomData().feed.relateid, getRoomData().feed.author.uid, content, atUid, atNickname, position, "0", getRoomData().source, 1);
                            }
                        }
                    } else {
                        // Everything else goes out as an ordinary comment with type "0", the only
                        // type the throttle applies to.
                        if (getRoomData().feed != null && getRoomData().feed.author != null) {
                            commentMgr.sendComment(getRoomData().feed.publicroom, getRoomData().feed.relateid, getRoomData().feed.author.uid, content, atUid, atNickname, position, "0", getRoomData().source);
                        }
                    }

                }
            });
        }
    }

    private void showPiaopingTip() {
        if (piaopingTipDialog != null) {
            // Restores the box to the user's last choice before showing.
            piaopingTipDialog.checkBox.setChecked(piaopingTipChecked);
            piaopingTipDialog.show();
        }
    }

    public void addChatText(BaseChatText chat, boolean isHistory) {
        // Join or quit rows are marked with whether the current user is among the room's link
        // members.
        if (chat instanceof ChatJoinQuit) {
            ((ChatJoinQuit) chat).isAuthorLinking = getRoomData().getLinkMember(UserUtilsLite.getUid()) != null;
        }
        // Before onCreate builds the manager, chats are dropped without error.
        if (chatPanelManager != null) {
            chatPanelManager.addChat(chat, isHistory);
        }
    }

    public void updateChatText(BaseChatText chat, int position) {
        if (chatPanelManager != null) {
            // Replaces the text in place when the item at position is a local tip and the new chat
            // has type 99998; otherwise inserts at position. The cast needs chat to be a
            // ChatLocalTips.
            if (adapter.getItem(position) instanceof ChatLocalTips && ((ChatLocalTips) chat).type == 99998) {
                ((BaseChatText) adapter.getItem(position)).text = chat.text;
                adapter.notifyItemChanged(position);
            } else {
                chatPanelManager.insertChat(chat, position);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refetches hot words only when login state changed since onCreate or the last visible
        // call.
        if (isLogin != UserUtils.isLogin()) {
            chatQuickSpeakView.requestGetHotWords();
            isLogin = UserUtils.isLogin();
        }
    }

    /**
     * Handles the result of one comment send, holding the holder, anchor uid and the pending
     * message used for a 1606 retry.
     */
    private static class CommentModelRequestListener implements ModelRequestListener {
        private CustomDialogNew noEnoughDialog;
        private int position;
        private ChatMsg pendingMsg;
        private ChatPanelHolder holder;
        /**
         * Counts 1606 retries made by this listener; each send creates a new listener starting at
         * 0.
         */
        private int retryCount;
        private boolean shouldHandleError;
        private String anchorUid;
        private String sendType;

        public CommentModelRequestListener(ChatPanelHolder holder, boolean shouldFailToUpdateLayoutChatInput, String anchorUid, ChatMsg chat, int pos, String type, int count) {
            this.shouldHandleError = shouldFailToUpdateLayoutChatInput;
            this.pendingMsg = chat;
            this.position = pos;
            this.sendType = type;
            this.holder = holder;
            this.retryCount = count;
            this.anchorUid = anchorUid;
        }

        @Override
        public void onAsyncResponse(Object response) {
            // Nothing runs for the async callback.
            onAsyncComment((CommentBean) response);
        }

        public void onAsyncComment(CommentBean response) {
        }

        @Override
        public void onResponse(Object response) {
            onCommentResponse((CommentBean) response);
        }

        public void onCommentResponse(CommentBean response) {
            // Responses with a message are posted on the bus, where the CommentBean subscriber
            // stops the quick-speak animation.
            if (!TextUtils.isEmpty(response.getMsg())) {
                EventBusManager.getInstance().getBus().post(response);
            }

            final int subErrno = response.getSubErrno();
            // Sub-error 1201 with a bind_mobile jump posts MsgEvent 601 carrying the force value
            // from the jump data.
            if (subErrno == 1201 && subErrno == 1201
                    && response.getJumpData() != null && TextUtils.equals(response.getJumpData().getType(),
                    "bind_mobile") && response.getJumpData().getData() != null) {
                int force = response.getJumpData().getData().getForce();
                MsgEvent msgEvent = new MsgEvent<>(601, force);
                EventBusManager.getInstance().getBus().post(msgEvent);
            }
            if (holder != null) {
                if (holder.editInputView != null) {
                    //更新可用飘屏数
                    holder.freeCount = response.free_count;
                    boolean isChecked = holder.editInputView.piaopingSwitchView.isChecked();
                    if (holder.isNoble && isChecked && response.free_count > 0) {
                        holder.editInputView.setEditTextHintText("可用免费飘屏 x" + response.free_count);
                    } else {
                        holder.editInputView.setEditTextHintText("说点什么吧...");
                    }
                }
            }

        }

        @Override
        public void onFailure(HttpError error, int errno, String errstr, Object response) {
            onCommentFailure(error, errno, errstr, (CommentBean) response);
        }

        /**
         * Acts only for listeners built with shouldHandleError. Any error but 1606 starts the
         * input's send cooldown with -1; 1606 gets up to three retries per listener.
         */
        public void onCommentFailure(HttpError error, int errno, String errstr, CommentBean response) {
            if (!this.shouldHandleError) {
                return;
            }
            if (errno != 1606) {
                holder.editInputView.startSendCooling(-1, this.anchorUid);
            } else {
                // Below three tries, a logged-in user triggers the push manager's notify and
                // others go to login, then the pending message is added as a new, non-history
                // chat; from the third on, the code falls through to the toast.
                if (this.retryCount < 3) {
                    if (UserUtils.isLogin()) {
                        PushInitManager.getInstance().notifyListener();
                    } else {
                        ActivityJumpUtils.jumpLoginActivity((Activity) holder.getContext());
                    }
                    retryCount++;
                    if (holder != null) {
                        holder.addChatText(pendingMsg, false);
                    }
                    return;
                }
            }
            // 2202 opens the recharge dialog; 4200 clears noble state and the switch and shows the
            // server message or a default.
            if (errno == 2202) {
                showNoEnoughDialog();
            } else if (errno == 4200) {
                holder.freeCount = 0;
                holder.isNoble = false;
                holder.editInputView.piaopingSwitchView.setChecked(false);
                // Both fields were just cleared, so this picks the default hint.
                if (holder.isNoble && holder.freeCount > 0) {
                    holder.editInputView.setEditTextHintText("可用免费飘屏 x" + holder.freeCount);
                } else {
                    holder.editInputView.setEditTextHintText("说点什么吧...");
                }
                ToastUtils.showToastText(holder.getContext(), TextUtils.isEmpty(errstr) ? StringUtils.getFormattedString(R.string.gb) : errstr);
            } else {
                ToastUtils.showToastText(holder.getContext(), TextUtils.isEmpty(errstr) ? StringUtils.getFormattedString(R.string.gb) : errstr);
            }
        }

        /**
         * Built once per listener and reused; the show event is logged only on creation.
         */
        private void showNoEnoughDialog() {
            if (noEnoughDialog == null) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
                noEnoughDialog = new CustomDialogNew(holder.getContext());
                noEnoughDialog.setCanceledOnTouchOutside(false);
                noEnoughDialog.setTitleText(StringUtils.getFormattedString(R.string.eh));
                noEnoughDialog.setMessageText("当前余额不足，充值才可以继续守护，是否去充值");
                noEnoughDialog.setOkText(StringUtils.getFormattedString(R.string.el));
                noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void Trigger(Object para) {
                    }

                    @Override
                    public void onCLickOk() {
                        EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                        // OK opens the payment screen; cancel only logs.
                        PaymentDialogActivity.start(holder.getContext());
                    }

                    @Override
                    public void onClickCancel() {
                        EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                    }
                });
                noEnoughDialog.show();
            } else {
                if (!noEnoughDialog.isShowing()) {
                    noEnoughDialog.show();
                }
            }
        }
    }

    /**
     * Click callback the adapter receives for a chat row.
     */
    public interface ChatItemListener {
        void onItemClick(BaseChatText baseChatText);
    }

    /**
     * Host callbacks for keyboard height, user and at-notice taps and anchor events; canSend is
     * asked by showInput before the input opens.
     */
    public interface IChatPanelListener {
        void onKeyboardChanged(boolean showQuickWord, int keyboardHeight);

        void onUserClick(String uid, boolean isNoble);

        void onAnchorEvent(AuchorBean anchorEvent);

        void onAtNotice(String uid, int count, boolean isNoble);

        boolean canSend();
    }

    /**
     * Sends comments for the holder it is bound to and adds the first local tips; bind must come
     * before any other call.
     */
    public static class CommentMgr {
        /**
         * Time of the last accepted send, shared by both doSendComment forms for the one-second
         * throttle.
         */
        private long lastSendTime;

        @NonNull
        private ChatPanelHolder holder;

        @NonNull
        private Context context;

        public void bind(@NonNull ChatPanelHolder holder) {
            this.holder = holder;
            this.context = holder.getContext();
        }

        /**
         * Logs the quick or regular chat event by type, sends logged-out users to login, and
         * toasts on empty text before sending; liveId, not mRelateId, is what doSendComment
         * receives as its room id, while mRelateId is only logged.
         */
        public void sendComment(String mRelateId, String liveId, String anchorUid, String content, String aitUid, String atNickname, int position, String type, String sendType) {
            if (type.equals("1")) {
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_quickchat", "roomID", mRelateId, "liveID", liveId);
            } else if (type.equals("0")) {
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_chat");
            }
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
                return;
            }
            if (content != null && content.length() > 0) {
                // Text that is empty after stripNewlines gets the same toast as empty input.
                content = GlobalFunctions.stripNewlines(content);
                if (content == null || content.length() <= 0) {
                    ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.ga));
                } else {
                    doSendComment(liveId, anchorUid, content, aitUid, atNickname, position, type, sendType);
                }
            } else {
                ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.ga));
            }
        }

        /**
         * Same checks as sendComment, then sends as a floating message carrying count.
         */
        public void sendCommentWithCount(String mRelateId, String liveId, String anchorUid, String content, String aitUid, String atNickname, int position, String type, String sendType, int count) {
            if (type.equals("1")) {
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_quickchat", "roomID", mRelateId, "liveID", liveId);
            } else if (type.equals("0")) {
                EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_chat");
            }
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
                return;
            }
            if (content != null && content.length() > 0) {
                content = GlobalFunctions.stripNewlines(content);
                if (content == null || content.length() <= 0) {
                    ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.ga));
                } else {
                    doSendComment(liveId, anchorUid, content, aitUid, atNickname, position, type, sendType, count);
                }
            } else {
                ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.ga));
            }
        }

        /**
         * Builds a local type-9 message for the current user; it isn't added to the list here,
         * only kept by the response listener for a 1606 retry.
         */
        private void doSendComment(String mRelateId, String anchorUid, String content, String aitUid, String atNickname, int position, String type, String sendType) {
            ChatMsg chat = new ChatMsg();
            chat.type = 9;
            chat.mRelateId = mRelateId;
            chat.roomId = mRelateId;
            chat.text = content;
            chat.isSender = true;
            chat.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true);
            chat.mAuthorBean.role_icon = UserUtilsLite.getCachedUserKey();
            if (TextUtils.equals(type, "0")) {
                // Only type "0" is throttled: a second regular send 400ms after the last toasts
                // and returns without touching lastSendTime, while other types still update it, so
                // a regular send within a second of a quick one is refused too.
                if (System.currentTimeMillis() - lastSendTime < 1000) {
                    ToastUtils.showToastText(context, "操作太快啦，休息一下吧");
                    return;
                }
            }
            lastSendTime = System.currentTimeMillis();
            // The listener is told to handle failures and starts its retry count at 0.
            holder.getHttpModel().sendFeedMessage(mRelateId, anchorUid, content, aitUid, atNickname, type, sendType, new CommentModelRequestListener(holder, true, anchorUid, chat, position, "1", 0));
        }

        private void doSendComment(String mRelateId, String anchorUid, String content, String aitUid, String atNickname, int position, String type, String sendType, int count) {
            ChatMsg chat = new ChatMsg();
            chat.type = 9;
            chat.mRelateId = mRelateId;
            chat.roomId = mRelateId;
            chat.text = content;
            chat.isSender = true;
            chat.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true);
            chat.mAuthorBean.role_icon = UserUtilsLite.getCachedUserKey();
            if (TextUtils.equals(type, "0")) {
                if (System.currentTimeMillis() - lastSendTime < 1000) {
                    ToastUtils.showToastText(context, "操作太快啦，休息一下吧");
                    return;
                }
            }
            lastSendTime = System.currentTimeMillis();

            // Same as the other form, with the floating count passed to the request.
            holder.getHttpModel().sendFeedMessageWithFloating(mRelateId, anchorUid, content, aitUid, atNickname, type, sendType, count, new CommentModelRequestListener(holder, true, anchorUid, chat, position, "1", 0));
        }

        /**
         * Adds a blank type-0 row, which the adapter draws with EmptyHolder, then the safety tip.
         */
        public void addInitTips() {
            ChatLocalTips chat = new ChatLocalTips();
            chat.type = 0;
            chat.text = "  ";
            holder.addChatText(chat, false);
            ChatLocalTips safeTips = (ChatLocalTips) ChatLocalTips.createSafeTip();
            holder.addChatText(safeTips, false);
        }

        public void addLiveTitleTip(String title) {
            // Empty titles add nothing.
            if (TextUtils.isEmpty(title)) {
                return;
            }
            holder.addChatText(ChatLocalTips.createLiveTitleTip(title), false);
        }
    }
}
