/*
 * Builds and runs a one-to-one chat screen as a plain object that inflates its own layout, which a
 * host activity or dialog embeds through getRootLayout. The constructors set the peer uid and
 * title. initViews then wires the message list, the input bar with its send and more buttons, and
 * a ViewFlipper whose more, gift and emoji panels trade places with the soft keyboard. onStart
 * registers with the event bus and starts a HandlerThread whose ChatThreadHandler loads history;
 * the results come back through the WeakHandler to handleMessage, which fills ChatAdapter.
 * Event-bus callbacks then append messages and update send status, upload progress and follow
 * state, and onDestroy quits the thread and unregisters.
 */
package com.bralefen.imchat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.contacts.eventbus.ImChatCallBackModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ProcessBean;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.chatadapter.ChatAdapterHelp;
import com.bralefen.imchat.chatadapter.MessageCallBack;
import com.bralefen.imchat.chatadapter.holder.ChatHolder;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.gift.ui.ImGiftView;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.imchat.pickimage.TakePicActivity;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.imchat.ui.chatview.KeyBoardLayout;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.main.message.chatlist.DraftBean;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.RefreshAbsListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天主视图，作为独立 View 可嵌入到任意 Activity / Dialog 中使用。
 */
public class ImChatView implements View.OnClickListener, WeakHandler.IHandler, CloseListener {

    // ── Constants ────────────────────────────────────────────────────────────

    public static final boolean DEBUG = false;

    /** 底部面板索引：更多 */
    private static final int PANEL_MORE  = 0;

    /** 底部面板索引：礼物 */
    private static final int PANEL_GIFT  = 1;

    /** 底部面板索引：表情 */
    private static final int PANEL_FACE  = 2;

    // ── Views ────────────────────────────────────────────────────────────────

    private ViewFlipper contentFlipper;
    /** 聊天输入框 */
    private BackEditText inputEditText;
    /**
     * Region above the chat list. It is looked up in initViews and handed out through
     * getUpperLayout; nothing else in this class touches it.
     */
    private View upperLayout;
    /**
     * Root of the inflated layout. As a KeyBoardLayout it reports each soft-keyboard show or hide
     * with a height, and setDispatch lets the long-press dialog listener pause touch dispatch.
     */
    private KeyBoardLayout rootLayout;
    private RelativeLayout chatLayout;
    /**
     * Whole bottom input area, hidden for chatType 2 so that type has no input bar.
     */
    private LinearLayout bottomBar;
    private RelativeLayout inputBar;
    private TopBarView topBarView;
    /**
     * Top bar for chatType 1 and 4, holding return, close and title; topBarView serves types 0, 2
     * and 3 instead.
     */
    private RelativeLayout dialogTopBar;
    private RelativeLayout inputLayout;
    private FrameLayout gifLayout;
    private GifImageView gifImageView;
    /**
     * Follow prompt that holds addFriendButton; UserBean events hide it once the peer is followed
     * and show it otherwise.
     */
    private RelativeLayout friendLayout;
    private TextView isFriendText;

    // ── Input bar views ──────────────────────────────────────────────────────

    private ImageView moreButton;
    private ImGiftView giftView;
    private Button cameraButton;
    private Button photoButton;
    private Button sendButton;

    /**
     * Divider that applyBarStyle hides.
     */
    private View dividerLine;

    // ── Dialog-only views ────────────────────────────────────────────────────

    private ImageButton returnButton;
    private ImageButton closeButton;
    /** 对话框模式下的标题 */
    private TextView titleView;

    // ── Chat list ────────────────────────────────────────────────────────────

    /** 聊天列表适配器 */
    private ChatAdapter chatAdapter;
    private Button addFriendButton;

    private ImChatListview chatListView;

    /** 聊天记录加载与转换 */
    private ChatAdapterHelp chatAdapterHelp;

    // ── Chat state ───────────────────────────────────────────────────────────

    private int chatType = 0;

    /** 软键盘显隐状态 */
    private boolean softKeyboardShown;

    /** 当前底部面板（0=更多/1=礼物/2=表情）*/
    private int currentPanel = PANEL_MORE;

    /**
     * Peer uid. It stays an empty string until a constructor sets it, and sendTextMessage refuses
     * to send while it is empty.
     */
    private String uid = "";
    private String title = "";

    /**
     * 聊天输入模式
     */
    private int chatMode = 1;

    /**
     * Set by onDestroy; applyBarStyle returns early once it is true.
     */
    private boolean destroyed = false;

    // ── Keyboard ─────────────────────────────────────────────────────────────

    private final String hoKeyboardHeightKey = "ho_chat_keyboard_Height";
    /**
     * Preference keys for the last measured keyboard height. The ho key is used when isCompact is
     * true and the pr key otherwise, so the two layouts keep separate heights.
     */
    private final String prKeyboardHeightKey = "pr_chat_keyboard_Height";

    /** 底部面板默认高度 */
    private int keyboardHeight = 0;

    /**
     * Reused by updateViewportBottom, so no new Rect is created per call.
     */
    private Rect visibleRect = new Rect();

    /**
     * Bottom of rootLayout's visible rectangle in screen coordinates. It is captured once, on the
     * first global layout, and stays 0 until then.
     */
    private int visibleBottom;
    private int screenWidth = 0;

    private FragmentActivity activity;
    private boolean isCompact;
    /**
     * Time of the newest entry that showed a time header. buildEntry receives it to judge each
     * following entry, and it drops back to 0 when a deletion empties the list.
     */
    private long lastMessageTime = 0L;
    /**
     * Pixel offset from the list top used to restore the scroll position after history is
     * prepended. It starts at 20 and is overwritten with the top of the row that was on screen
     * just before each load.
     */
    private int headerOffset = 20;
    /**
     * Height handed in by the host. For chatType 1 and 4, when it is above 1 and not compact, it
     * sets the chat area height.
     */
    private int containerHeight;

    private AuchorBean anchor;
    /**
     * Background looper for history loading. It is replaced on every onStart and quit in
     * onDestroy, and chatHandler stays null until the first onStart.
     */
    private HandlerThread chatThread;
    private ChatThreadHandler chatHandler;

    /**
     * Host callback: onClick(0) for close (the close button or a ColoseEventBusModel of type 1)
     * and onClick(1) for the back and return buttons.
     */
    private ChatClickListerner clickListener = null;


    public void setClickListener(ChatClickListerner listerner) {
        clickListener = listerner;
    }

    /**
     * Carries loader results back to handleMessage as 1203 or 1220; that is the only path by which
     * loaded history reaches the adapter.
     */
    private WeakHandler handler = new WeakHandler(this);

    public boolean enabled = false;

    /**
     * Copied into the ImChatCallBackModel that is posted when the return button is pressed.
     */
    private int callBackType = 0;

    public void setCallBackType(int type) {
        callBackType = type;
    }

    public View getUpperLayout() {
        return upperLayout;
    }
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Runs on chatThread's looper and maps message 301 to loadMessages and 302 to
     * loadMoreMessages. It holds the view weakly, so queued messages are dropped silently once the
     * view has been collected.
     */
    static class ChatThreadHandler extends Handler {

        private WeakReference<ImChatView> viewRef;

        public ChatThreadHandler(ImChatView view, Looper looper) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ImChatView chatView = viewRef.get();
            if (chatView == null) {
                return;
            }
            if (msg.what == 301) {
                // 加载聊天记录
                chatView.loadMessages();
            }
            if (msg.what == 302) {
                // 下拉加载更多聊天记录
                chatView.loadMoreMessages();
            }
        }
    }

    /**
     * Constructor for chatType 0 and 1, where the peer comes from an AuchorBean. For those types,
     * uid and title come from the bean when it is non-null, and the bean is passed to saveContact.
     * For any other type, uid and title stay empty. initViews must run last because it reads uid,
     * title, chatType, chatMode, isCompact and containerHeight.
     */
    public ImChatView(int type, AuchorBean anchorBean,
                      FragmentActivity activity, int ChatMode, boolean enabled,
                      boolean isCompact, final int containerHeight) {
        this.activity = activity;

        this.chatType = type;
        this.chatMode = ChatMode;
        this.isCompact = isCompact;
        this.enabled = enabled;

        this.containerHeight = containerHeight;

        if (chatType == 0) {
            this.anchor = anchorBean;
            if (anchor != null) {
                this.uid = anchor.getUid();
                this.title = anchor.getVerifiedName();
            }
            // saveContact is called here even when anchorBean is null.
            ImApi.getInstance().saveContact(anchor);

        } else if(chatType == 1) {
            this.anchor = anchorBean;
            if (anchor != null) {
                this.uid = anchor.getUid();
                this.title = anchor.getVerifiedName();
            }
            ImApi.getInstance().saveContact(anchor);

        }

        initViews();
    }

    /**
     * Constructor for chatType 2, 3 and 4, keyed by a uid string. Type 2 takes a fixed
     * string-resource title. Types 3 and 4 use another fixed title for uid 26398756 and otherwise
     * the stored contact's verified name; the title stays empty when no contact is stored. Any
     * other type keeps an empty title.
     */
    public ImChatView(int type, String userId, FragmentActivity activity,
                      int chatMode, boolean enabled, boolean isCompact, final int containerHeight) {

        this.activity = activity;

        this.chatType = type;
        this.uid = userId;
        this.chatMode = chatMode;
        this.isCompact = isCompact;
        this.enabled = enabled;

        this.containerHeight = containerHeight;

        if (chatType == 2) {
            this.title = StringUtilsLite.getString(R.string.imchat_offical_msg);
        } else if (chatType == 3) {
            if ("26398756".equals(userId)) {
                this.title =  StringUtilsLite.getString(R.string.imchat_bralefen_tiny_kefu);
            } else {
                ContactBean contact = ImApi.getInstance().getContact(this.uid);
                if (contact != null) {
                    this.title = contact.getVerifiedName();
                }
            }
        } else if (chatType == 4) {
            if ("26398756".equals(userId)) {
                this.title =  StringUtilsLite.getString(R.string.imchat_bralefen_tiny_kefu);
            } else {
                ContactBean contact = ImApi.getInstance().getContact(this.uid);
                if (contact != null) {
                    this.title = contact.getVerifiedName();
                }
            }
        }
        initViews();
    }

    /**
     * Restyles the input bar, the top-bar icon, the edit-text background and padding, the send
     * width and the follow button, and switches the adapter to display mode 1. It needs the views
     * found by initViews, so it is skipped once destroyed or while inputBar is still null.
     */
    private void applyBarStyle() {
        if(destroyed){
            return;
        }
        if(inputBar == null){
            return;
        }
        inputBar.setBackgroundResource(R.drawable.fanbingbing_chat_bar);
        moreButton.setImageResource(R.drawable.fanbingbing_chat_icon_plus);
        Drawable drawable = activity.getApplicationContext().getResources().getDrawable(R.drawable.ren);
        topBarView.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (chatAdapter != null) {
            this.chatAdapter.setDisplayMode(1);
        }
        dividerLine.setVisibility(View.GONE);
        inputEditText.setBackgroundResource(R.drawable.fanbingbing_chat_edittext_back);
        // 5dp vertical and 12dp horizontal padding; at density 3 that is 15 and 36 pixels.
        int paddingTopBottom = ImChatUitl.dip2px(AppEnvLite.getContext(), 5);
        int paddingLeftRight = ImChatUitl.dip2px(AppEnvLite.getContext(), 12);
        inputEditText.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        // Send button fixed at 54dp wide, whatever the layout declares.
        layoutParams.width = DisplayUtils.dp2px(54);
        sendButton.setLayoutParams(layoutParams);
        addFriendButton.setBackgroundResource(R.drawable.follow_btn_selector_bingbing);
        ViewGroup.LayoutParams layoutParams1 = addFriendButton.getLayoutParams();
        // Follow button sized to its content in both directions after its background is swapped.
        layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        addFriendButton.setLayoutParams(layoutParams1);
    }

    /**
     * Inflates the layout and wires every view and listener. Order matters: inputEditText,
     * moreButton, sendButton and contentFlipper are found before the watchers and callbacks that
     * use them, chatAdapter is built before setAdapter and applyBarStyle, and restoreDraft runs
     * last so the draft lands in a ready edit text.
     */
    private void initViews() {
        // Marks the peer's messages read as soon as the view is built; loadMessages and onStart
        // mark them again.
        ImApi.getInstance().setMsgRead(this.uid);

        DisplayMetrics dm = new DisplayMetrics();
        dm = AppEnvLite.getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        // Inflated with a null parent, so the host must attach rootLayout itself.
        rootLayout = (KeyBoardLayout) android.widget.LinearLayout.inflate
                (activity, R.layout.activity_imchatactivity, null);
        // 最外层布局(rootLayout) - 聊天布局(chatLayout) - [聊天列表上方阴影、聊天列表]
        chatLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_chat_layout);

        dividerLine = rootLayout.findViewById(R.id.chatactivity_view_line);

        topBarView = (TopBarView) rootLayout.findViewById(R.id.chatactivity_barlayout_activitytype);

        dialogTopBar = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_barlayout_dialogtype);

        // 最底部输入布局
        bottomBar = (android.widget.LinearLayout) rootLayout.findViewById(R.id.chatactivity_linearlayout_bar);

        inputBar = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_linearlayout_barinput);

        gifLayout = (FrameLayout) rootLayout.findViewById(R.id.chatactivity_giflayout);

        gifImageView = (GifImageView) rootLayout.findViewById(R.id.chatactivity_gifimageview);

        friendLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_layout_isfriend);

        isFriendText = (TextView) rootLayout.findViewById(R.id.chatactivity_textview_isfriend);

        addFriendButton = (Button) rootLayout.findViewById(R.id.chatactivity_image_addfriend);
        addFriendButton.setOnClickListener(this);

        photoButton = (Button) rootLayout.findViewById(R.id.chatactivity_button_photo);
        photoButton.setOnClickListener(this);
        // 输入
        inputLayout = (RelativeLayout) rootLayout.findViewById(R.id.chatactivity_linearlayout_input);
        // 相机
        cameraButton = (Button) rootLayout.findViewById(R.id.chatactivity_button_camera);
        cameraButton.setOnClickListener(this);
        /** 聊天列表上方布局 */
        upperLayout = rootLayout.findViewById(R.id.chatactivity_chat_layout_upp);
        /** 聊天列表 */
        chatListView = (ImChatListview) rootLayout.findViewById(R.id.chatactivity_listview);

        // Loader and converter for entries; loadMessages, loadMoreMessages and every buildEntry
        // call go through it.
        chatAdapterHelp = new ChatAdapterHelp(activity, chatType);

        // The list passes each touch's y to interceptTouch, so a tap above the list's bottom edge
        // can dismiss the keyboard or panel and consume the touch.
        chatListView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchY(int y){
                return interceptTouch(y);
            }
        });

        // Types 1 and 4 get the dialog top bar and a fixed chat height; types 0, 2 and 3 get the
        // full top bar.
        if (chatType == 1 || chatType == 4) {
            RelativeLayout.LayoutParams chatLayoutParam = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();

            if (!isCompact) {
                // Height is containerHeight when above 1, else half the screen height, minus 48dp.
                // Example: containerHeight 0 on a 1920-pixel-high screen at density 3 gives 960 -
                // 144 = 816 pixels. In compact mode the layout keeps its own height.
                chatLayoutParam.height = (containerHeight > 1 ? containerHeight : (dm.heightPixels / 2))
                        - ImChatUitl.dip2px(AppEnvLite.getContext(), 48);
            }
            chatLayout.setLayoutParams(chatLayoutParam);

            dialogTopBar.setVisibility(View.VISIBLE);
            returnButton = (ImageButton) rootLayout
                    .findViewById(R.id.chatactivity_imagebutton_left_return);
            closeButton = (ImageButton) rootLayout
                    .findViewById(R.id.chatactivity_imagebutton_right_close);
            titleView = (TextView) rootLayout
                    .findViewById(R.id.chatactivity_textview_title);
            returnButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            // Scroll friction set to 60% of the platform default, so flings in this list travel
            // farther.
            chatListView.setFriction((float) (ViewConfiguration.getScrollFriction() * 0.6));
        } else if (chatType == 0 || chatType == 3 || chatType == 2) {
            topBarView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                topBarView.titleView.setText(title);
            }
            // Uid 26398756 gets no profile button; for every other peer, the right button opens
            // that uid's personal page.
            if ("26398756".equals(uid)) {
                topBarView.rightButton.setVisibility(View.GONE);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.ren);
                topBarView.rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                topBarView.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpHelper.openPersonalPage(activity, uid, "", 0);
                    }
                });
            }
            // Back in the full top bar closes keyboard and panel before telling the host with code
            // 1.
            topBarView.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏键盘
                    hideKeyboard(inputEditText);
                    // 隐藏面板
                    onHidePanel();
                    // 关闭回调
                    if (null != clickListener) {
                        clickListener.onClick(1);
                    }
                }
            });
            // chatType 2 shows the conversation without any input bar.
            if (chatType == 2) {
                bottomBar.setVisibility(View.GONE);
            }
        }
        // 底部输入栏：[更多按钮 输入框 发送按钮]
        inputEditText = (BackEditText) rootLayout.findViewById(R.id.chatactivity_edittext_input);

        moreButton = (ImageView) rootLayout.findViewById(R.id.chatactivity_imagebutton_keymore);

        contentFlipper = (ViewFlipper) rootLayout.findViewById(R.id.chatactivity_content_viewflipper);

        moreButton.setOnClickListener(this);
        rootLayout.findViewById(R.id.chatactivity_imagebutton_keybroadface).setOnClickListener(this);
        rootLayout.findViewById(R.id.chatactivity_imagebutton_keybroad).setOnClickListener(this);
        rootLayout.findViewById(R.id.chatactivity_imagebutton_gift).setOnClickListener(this);
        // The gift view gets the peer uid and this object as its CloseListener, so closing it
        // reaches onClose.
        giftView = (ImGiftView) rootLayout.findViewById(R.id.chatactivity_gift_layout);
        giftView.setmAnchorUid(uid);
        giftView.setCloseListener(this);
        giftView.setActivity(activity, false);
        ((FaceView) rootLayout.findViewById(R.id.chatactivity_emoji_layout)).setSendListener(new EmojiOnSendListener() {
            @Override
            public void addEmoji(EmojiModel model) {
                // Inserts the emoji span at the selection start; buildResourceSpan receives both
                // the emoji code and its image resource.
                inputEditText.getText().insert(inputEditText.getSelectionStart(),
                        EmojiHelper.getInstance().buildResourceSpan(model.code, model.imageResId));
            }

            @Override
            public void deleteEmoji(EmojiModel model) {
                // Deletes the character before the cursor, or the whole bracketed emoji text when
                // that character is ']'. Example: text ab[x] with the cursor at 5 sees ']' at
                // index 4, finds '[' at 2 and deletes 2..5, leaving ab. With no earlier '[',
                // lastIndexOf gives -1 and only one character goes. A cursor at 0 deletes nothing.
                int cursor = inputEditText.getSelectionStart();
                String beforeString = inputEditText.getText().toString();
                if (cursor > 0) {
                    // an emoji is stored as "[...]", so delete it as a whole
                    int index = "]".equals(beforeString.substring(cursor - 1, cursor)) ? beforeString.lastIndexOf("[", cursor - 1) : -1;
                    inputEditText.getText().delete(index >= 0 ? index : cursor - 1, cursor);
                }
            }

            @Override
            public void sendGif(EmojiModel model) {
            }
        });
        sendButton = (Button) rootLayout.findViewById(R.id.chatactivity_button_send);
        sendButton.setOnClickListener(this);
        // With the feature flag on, chatMode 2 shows a send button that starts disabled, and
        // chatMode 1 shows the more button and hides send until text is typed. With the flag off,
        // only send shows, disabled, and the input takes a 12dp left margin in place of the more
        // button.
        if (PreferenceManagerIM.isSixinFeatureEnabled()) { // 显示更多按钮
            if (chatMode == 2) {
                moreButton.setVisibility(View.GONE);
                if (sendButton.getVisibility() == View.GONE) {
                    sendButton.setVisibility(View.VISIBLE);
                }
                // Tag 1 marks send as disabled and tag 0 as enabled; the text watcher compares the
                // tag so the button only changes on a real transition.
                sendButton.setTag(Integer.valueOf(1));
                sendButton.setEnabled(false);

            } else if (chatMode == 1) {
                moreButton.setVisibility(View.VISIBLE);
                if (sendButton.getVisibility() == View.VISIBLE) {
                    sendButton.setVisibility(View.GONE);
                }
                sendButton.setEnabled(true);
                sendButton.setTextColor(activity.getApplicationContext().getResources()
                        .getColor(R.color.white));
            }
        } else {// 仅显示发送按钮
            moreButton.setVisibility(View.GONE);
            if (sendButton.getVisibility() == View.GONE) {
                sendButton.setVisibility(View.VISIBLE);
            }
            sendButton.setTag(Integer.valueOf(1));
            sendButton.setEnabled(false);
            RelativeLayout.LayoutParams editViewParm = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
            editViewParm.leftMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 12);
            inputLayout.setLayoutParams(editViewParm);
        }
        // Default panel height is 170dp compact or 240dp otherwise, which is 510 or 720 pixels at
        // density 3.
        keyboardHeight = ImChatUitl.dip2px(AppEnvLite.getContext(), isCompact ? 170 : 240);
        int keyboardHeight = this.keyboardHeight;

        ViewGroup.LayoutParams layoutParams = contentFlipper.getLayoutParams();
        if (layoutParams != null) {
            int h = keyboardHeight;
            // A saved height for this mode wins over the default; saveKeyboardHeight writes it
            // after the keyboard closes.
            h = isCompact ?
                    PreferenceManagerLite.getInt(hoKeyboardHeightKey, h) : PreferenceManagerLite.getInt(prKeyboardHeightKey, h);
            layoutParams.height = h;
            contentFlipper.setLayoutParams(layoutParams);
        }
        // New entries only follow the bottom when the list is already there; elsewhere the code
        // calls scrollToBottom itself.
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);//列表在底部时新消息自动滚到底部
        // Keeps the send control in step with the text. In the tag-based modes, empty or
        // whitespace-only text sets tag 1 and disables send, and anything else sets tag 0 and
        // enables it. For chatMode 1 with the flag on, non-empty text swaps the more button for
        // send and empty text swaps it back; whitespace counts as non-empty there, and
        // sendTextMessage rejects it.
        inputEditText.addTextChangedListener(new TextWatcher() { // 当输入框内容不为空时,显示发送按钮
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceManagerIM.isSixinFeatureEnabled()) {
                    if (chatMode == 2) {
                        if (TextUtils.isEmpty(s.toString())) {
                            if (((Integer) sendButton.getTag()).intValue() != 1) {
                                sendButton.setTag(Integer.valueOf(1));
                                sendButton.setEnabled(false);
                                sendButton
                                        .setTextColor(activity.getApplicationContext().getResources()
                                                .getColor(R.color.white));
                            }
                        } else {
                            if (TextUtils.isEmpty(s.toString().trim())) {
                                if (((Integer) sendButton.getTag()).intValue() != 1) {
                                    sendButton.setTag(Integer.valueOf(1));
                                    sendButton.setEnabled(false);
                                    sendButton
                                            .setTextColor(activity.getApplicationContext()
                                                    .getResources().getColor(R.color.white));
                                }
                            } else {
                                if (((Integer) sendButton.getTag()).intValue() != 0) {
                                    sendButton.setTag(Integer.valueOf(0));
                                    sendButton.setEnabled(true);
                                    sendButton
                                            .setTextColor(activity.getApplicationContext()
                                                    .getResources().getColor(R.color.white));
                                }
                            }
                        }
                    } else if (chatMode == 1) {
                        // This chatMode 1 branch never reads the tag, which is only set in the
                        // other two branches.
                        if (TextUtils.isEmpty(s.toString())) {
                            if (moreButton.getVisibility() == View.VISIBLE) {
                                if (sendButton.getVisibility() == View.VISIBLE) {
                                    sendButton.setVisibility(View.GONE);
                                }
                            } else {
                                moreButton.setVisibility(View.VISIBLE);
                                if (sendButton.getVisibility() == View.VISIBLE) {
                                    sendButton.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (moreButton.getVisibility() == View.VISIBLE) {
                                moreButton.setVisibility(View.GONE);
                                if (sendButton.getVisibility() == View.GONE) {
                                    sendButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (sendButton.getVisibility() == View.GONE) {
                                    sendButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(s.toString())) {
                        if (((Integer) sendButton.getTag()).intValue() != 1) {
                            sendButton.setTag(Integer.valueOf(1));
                            sendButton.setEnabled(false);
                            sendButton
                                    .setTextColor(activity.getApplicationContext().getResources()
                                            .getColor(R.color.white));
                        }
                    } else {
                        if (TextUtils.isEmpty(s.toString().trim())) {
                            if (((Integer) sendButton.getTag()).intValue() != 1) {
                                sendButton.setTag(Integer.valueOf(1));
                                sendButton.setEnabled(false);
                                sendButton
                                        .setTextColor(activity.getApplicationContext().getResources()
                                                .getColor(R.color.white));
                            }
                        } else {
                            if (((Integer) sendButton.getTag()).intValue() != 0) {
                                sendButton.setTag(Integer.valueOf(0));
                                sendButton.setEnabled(true);
                                sendButton
                                        .setTextColor(activity.getApplicationContext().getResources()
                                                .getColor(R.color.white));
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs once on the first layout to record the visible bottom, then removes itself; the
        // branch before JELLY_BEAN calls the older name of the removal method.
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateViewportBottom(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    chatLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    chatLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // When the keyboard opens, any panel is hidden and the list scrolls to the bottom. When it
        // closes, the panel in currentPanel takes its place and the measured keyboard height
        // becomes the panel height, unless suppressKeyboardHide was set by a dismissal meant to
        // leave nothing open. In chatMode 2 only the gift or emoji panel replaces the keyboard,
        // and the gift view is refreshed.
        rootLayout.setmOnSoftKeyboardStateChangedListener(new KeyBoardLayout.OnSoftKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(boolean show, int height) {
                softKeyboardShown = show;
                if (show) {
                    if (isPanelShowing()) {
                        hidePanel();
                    }
                    chatListView.notifyWindowUnfocused();
                    chatListView.scrollToBottomDelayed();
                } else {
                    if (!suppressKeyboardHide) {
                        if (chatMode == 2) {
                            if (currentPanel == PANEL_GIFT || currentPanel == PANEL_FACE) {
                                showPanel(currentPanel);
                                saveKeyboardHeight(height);
                                if (currentPanel == PANEL_GIFT) {
                                    onGiftShown();
                                }
                            }
                        } else {
                            showPanel(currentPanel);
                            saveKeyboardHeight(height);
                        }
                    }
                }
                // Cleared after every state change, so one suppression covers exactly one keyboard
                // event.
                suppressKeyboardHide = false;
            }
        });

        // Back first closes a visible panel, then a visible keyboard (suppressing the panel swap),
        // and only otherwise returns false so the host handles it.
        inputEditText.setOnBackPressedListener(new BackEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                if (isPanelShowing()) {
                    hidePanel();
                    return true;
                } else if (softKeyboardShown) {
                    suppressKeyboardHide = true;
                    hideKeyboard(inputEditText);
                    onHidePanel();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDeletePressed() {
                return false;
            }
        });
        // The adapter gets chatType and chatMode and shares chatAdapterHelp with the loaders.
        chatAdapter = new ChatAdapter(chatType, activity, chatAdapterHelp, chatMode);
        chatAdapter.setDeleteListener(new ChatAdapter.DeleteImMsgChangeTimeListener() {
            @Override
            public void onMessageDeleted() {
                // When a deletion empties the list, lastMessageTime restarts at 0 for the next
                // buildEntry.
                if (chatAdapter.entries == null || chatAdapter.entries.size() == 0) {
                    lastMessageTime = 0;
                }
            }
        });

        chatListView.setAdapter(chatAdapter);
        // Loads the peer's and the current user's AuchorBean into the adapter; each callback is
        // dropped when the activity is gone or finishing.
        LaShouBorderMedalAuchorBeanHelper.getInstance().loadAuchorBean(this.uid, true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onAuchorBeanLoaded(AuchorBean bean) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                chatAdapter.setAnchorBean(bean);
            }
        });
        LaShouBorderMedalAuchorBeanHelper.getInstance().loadAuchorBean(UserUtils.getUserId(), true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
            @Override
            public void onAuchorBeanLoaded(AuchorBean bean) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                chatAdapter.setHostBean(bean);
            }
        });
        // 设置:可以主动刷新、不可以自动刷新
        chatListView.setHeaderRefreshEnable(true);
        chatListView.setFooterRefreshEnable(false);
        chatListView.setScrollBackTime(200);
        chatListView.setFinishStayTime(0);
        chatListView.setRefreshMinTime(0);
        // Pull-to-refresh schedules 302 on chatHandler 400 ms later, so loadMoreMessages runs on
        // the background thread.
        chatListView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                chatHandler.sendEmptyMessageDelayed(302, 400);
            }

            @Override
            public void footerRefresh() {

            }
        });
        // 长按弹框弹出时停止分发触摸事件，取消后恢复
        chatAdapter.setLongDialogListener(new ChatAdapter.LongDialogLister() {
            @Override
            public void onDialogShow() {
                // Touch dispatch stays off while a long-press dialog is open and comes back on
                // dismiss.
                rootLayout.setDispatch(false);
            }

            @Override
            public void onDialogDismiss() {
                rootLayout.setDispatch(true);
            }

        });
        // Styling and draft restore come after every view and the adapter exist.
        applyBarStyle();
        restoreDraft();
    }

    // ── Panel management ─────────────────────────────────────────────────────

    @Override
    public void onClick(View v) {
        // Handles every click this class registers. The ids are tested in separate ifs, and each
        // view has one id, so one branch runs per click.
        int id = v.getId();
        // 点击图标
        // 更多
        if (id == R.id.chatactivity_imagebutton_keymore) {
            // The more button toggles. With the more panel shown it brings the keyboard back, and
            // with another panel shown it switches to more. With the keyboard open it sets
            // currentPanel and hides the keyboard, so the keyboard-hide callback opens the panel;
            // otherwise it opens the panel directly.
            if (isPanelShowing()) {
                if (isMorePanelShowing()) {
                    showKeyboard(inputEditText);
                } else {
                    showPanel(PANEL_MORE);
                }
            } else {
                if (softKeyboardShown) {
                    currentPanel = PANEL_MORE;
                    hideKeyboard(inputEditText);
                } else {
                    showPanel(PANEL_MORE);
                }
            }
            onHidePanel();
        }
        // 表情
        if (id == R.id.chatactivity_imagebutton_keybroadface) {
            // The emoji button follows the same pattern as more, using PANEL_FACE.
            onFaceButtonClick();
            if (isPanelShowing()) {
                if (isFacePanelShowing()) {
                    showKeyboard(inputEditText);
                } else {
                    currentPanel = PANEL_FACE;
                    showPanel(PANEL_FACE);
                }
            } else {
                if (softKeyboardShown) {
                    currentPanel = PANEL_FACE;
                    hideKeyboard(inputEditText);
                } else {
                    showPanel(PANEL_FACE);
                }
            }
            onHidePanel();
        }
        // 礼物
        if (id == R.id.chatactivity_imagebutton_gift) {
            // The gift view is refreshed first. Unlike more and emoji, a second tap while the gift
            // panel shows keeps it instead of returning to the keyboard.
            onGiftShown();
            if (isPanelShowing()) {
                currentPanel = PANEL_GIFT;
                showPanel(currentPanel);
            } else {
                if (softKeyboardShown) {
                    currentPanel = PANEL_GIFT;
                    hideKeyboard(inputEditText);
                } else {
                    showPanel(PANEL_GIFT);
                }
            }
        }
        // 输入
        if (id == R.id.chatactivity_imagebutton_keybroad) {
            onHidePanel();
            showKeyboard(inputEditText);
        }
        // 发送
        if (id == R.id.chatactivity_button_send) {
            // Sends, then in compact mode also closes panel and keyboard.
            sendTextMessage();
            collapseIfCompact();
        }
        // 关闭
        if (id == R.id.chatactivity_imagebutton_right_close) {
            hideKeyboard(inputEditText);
            onHidePanel();
            if (null != clickListener) {
                clickListener.onClick(0);
            }
        }
        // 返回
        if (id == R.id.chatactivity_imagebutton_left_return) {
            hideKeyboard(inputEditText);
            onHidePanel();
            if (null != clickListener) {
                clickListener.onClick(1);
            }

            // Return, unlike close, also posts an ImChatCallBackModel carrying callBackType.
            ImChatCallBackModel imChatCallBackModel = new ImChatCallBackModel();
            imChatCallBackModel.callBackType = callBackType;
            EventBusManager.getInstance().getEventBus().post(imChatCallBackModel);
        }
        if(id == R.id.chatactivity_image_addfriend) { // 加关注
            addFriend();
        }
        if (id == R.id.chatactivity_button_photo) {
            hidePanel();
            // The image picker receives the peer uid as the uid extra.
            Intent intent = new Intent(activity, PickImageActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
        if (id == R.id.chatactivity_button_camera) {
            if (activity != null) {
                // The camera opens only after the permission is granted; a denial does nothing.
                new PermissionManager().requestCameraPermission(activity, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onGranted() {
                        hidePanel();
                        Intent intent = new Intent(activity, TakePicActivity.class);
                        intent.putExtra("uid", uid);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        }
    }

    /**
     * Makes the panel height match the keyboard that just closed and remembers it per mode. Zero
     * or negative heights and an unchanged height are ignored, so the preference is only written
     * when the value changes.
     */
    private void saveKeyboardHeight(int height) {
        if (height <= 0) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = contentFlipper.getLayoutParams();
        if (layoutParams == null || layoutParams.height == height) {
            return;
        }

        layoutParams.height = height;
        contentFlipper.setLayoutParams(layoutParams);

        if (isCompact) {
            PreferenceManagerLite.setInt(hoKeyboardHeightKey, height);
        } else {
            PreferenceManagerLite.setInt(prKeyboardHeightKey, height);
        }
    }

    /** 将历史记录插入列表顶部 */
    private void appendHistory(final ArrayList<MessageChatEntry> list) {
        // Prepends older entries and keeps the reading position. It acts only when the list
        // already has entries, so an empty conversation gets neither history nor the no-more
        // toast. An empty page toasts that nothing more exists. Example: 15 entries prepended
        // above LOLLIPOP select position 16 at headerOffset pixels; older versions select position
        // 15 with no offset.
        if (chatAdapter.entries != null && chatAdapter.entries.size() > 0) {
            if (list != null && list.size() > 0) {
                chatAdapter.prependEntries(list);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    chatListView.setSelectionFromTop(list.size() + 1, headerOffset);
                } else {
                    chatListView.setSelection(list.size());
                }
            } else {
                chatListView.setHeaderRefreshFinish(true);
                ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_no_more));
            }
        }
    }

    // ── Message loading ──────────────────────────────────────────────────────

    /** 更新历史记录 */
    private void onHistoryLoaded(ArrayList<MessageChatEntry> list) {
        // Child 1 supplies the offset, in line with the +1 position used in appendHistory; with no
        // such child the previous offset is kept.
        View topRow = chatListView.getChildAt(1);
        if (topRow != null) {
            headerOffset = topRow.getTop();
        }
        appendHistory(list);
        // The refresh indicator is finished whether or not anything was loaded.
        chatListView.setHeaderRefreshFinish(true);
    }

    /**
     * Closes both panel and keyboard; suppressKeyboardHide stops the keyboard-hide callback from
     * opening a panel in the keyboard's place.
     */
    private void hideAllPanels() {
        if (isPanelShowing()) {
            hidePanel();
        }
        if (softKeyboardShown) {
            suppressKeyboardHide = true;
            hideKeyboard(inputEditText);
        }
        onHidePanel();
    }

    private void collapseIfCompact() {
        if (isCompact) {
            hideAllPanels();
        }
    }

    /**
     * 1203 carries a history page from loadMoreMessages. 1220 means loadMessages has stored
     * pendingEntries, which replace the adapter's entries and scroll to the bottom only when
     * non-empty. Other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1203: {
                onHistoryLoaded((ArrayList<MessageChatEntry>) msg.obj);
                break;
            }
            case 1220: {
                if (pendingEntries != null && pendingEntries.size() > 0) {
                    chatAdapter.replaceEntries(pendingEntries);
                    chatListView.scrollToBottom();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClose() {
        // Reached from the gift view's close; it collapses everything only in compact mode.
        collapseIfCompact();
    }

    // ── Chat logic ───────────────────────────────────────────────────────────

    /** 首次加载的聊天记录 */
    private ArrayList<MessageChatEntry> pendingEntries;

    /**
     * Runs on chatThread through message 301. It reads the conversation, takes lastMessageTime
     * from the callback, marks messages read, then posts 1220 so the result reaches the adapter
     * through handleMessage.
     */
    public void loadMessages() {
        pendingEntries = chatAdapterHelp
                .loadMessages(uid, new MessageCallBack() {
                    @Override
                    public void onMessageTime(long messagetime) {
                        lastMessageTime = messagetime;
                    }
                });

        ImApi.getInstance().setMsgRead(uid);

        handler.sendEmptyMessage(1220);
    }

    /** 加载更多历史记录 */
    public void loadMoreMessages() {
        // Uses the msgId of the oldest loaded entry as the paging anchor, or 0 when the list is
        // empty, and posts the page as 1203.
        int lastId = 0;
        if (chatAdapter.entries.size() > 0) {
            lastId = chatAdapter.entries.get(0).msgId;
        }
        postHandlerMessage(1203,
                chatAdapterHelp.loadMoreMessages(uid, lastId));
    }

    /** 标记已读信息 */
    private synchronized void markMessagesRead() {
        // An empty uid skips the call.
        if (!TextUtils.isEmpty(uid)) {
            MessageUtils.markMessagesRead(uid);
        }
    }

    /** 收到新消息或消息状态更新 */
    private synchronized void onMessageReceived(MessageBean messageBean) {
        // A matching sent entry has its status and error code updated in place. Otherwise a new
        // entry is built against lastMessageTime and appended, and the list scrolls down when it
        // is already at the bottom or the entry was sent by this user. The tip check runs in both
        // cases.
        if (messageBean == null) {
            return;
        }
        int index = findSentEntryIndex(messageBean.getId());
        if (index >= 0) {
            if (index >= 0 && index < chatAdapter.entries.size()) {
                MessageChatEntry entry = chatAdapter.entries.get(index);
                chatAdapter.updateEntryStatus(index, messageBean.getStatus(),
                        messageBean.getErrorcode());
            }
            chatAdapter.notifyDataSetChanged();
        } else {
            // buildEntry may return null; then nothing is appended, but the tip check still runs.
            MessageChatEntry entry = chatAdapterHelp.buildEntry(messageBean, lastMessageTime);

            if (entry != null) {
                if (entry.showTime) {
                    lastMessageTime = entry.time;
                }
                chatAdapter.appendEntry(entry);
                if (chatListView.isAtBottom() || entry != null && entry.isSend) {
                    chatListView.scrollToBottom();
                }
            }
        }
        notifyIncomingMessage(messageBean);
    }

    /** 收到对方消息时插入可拉黑或举报的提示，每个用户一天最多一次 */
    private void notifyIncomingMessage(MessageBean messageBean) {
        // Inserts the block-or-report tip at most once per peer in any 24-hour window. It applies
        // only to incoming text, image or type-8 messages from a peer that is not blocked, and
        // only when chatAdapter.isBurstIncoming returns true.
        if (messageBean == null) {
            return;
        }
        if (messageBean.isOutgoing()) {
            return;
        }
        // Only TYPE_TEXT, TYPE_IMAGE and type 8 messages can trigger the tip.
        boolean isCalled = messageBean.getType() == MessageBean.TYPE_TEXT
                || messageBean.getType() == MessageBean.TYPE_IMAGE || messageBean.getType() == 8;

        if (!isCalled) {
            return;
        }
        boolean isBlocked = ImApi.getInstance().isBlocked(
                messageBean.getUid());
        if (isBlocked) {
            return;
        }
        // The preference keyed by the peer uid holds the date of the last tip, and a missing key
        // reads 0; 86400000 ms is 24 hours. Example: with a tip at date T, a message at T + 10
        // hours is skipped and one at T + 25 hours passes.
        long currentTime = PreferenceManagerLite.getLong(
                messageBean.getUid(), 0L);
        if (Math.abs(currentTime - messageBean.getDate()) < 86400000L) {
            return;
        }
        boolean sounded = false;
        if (chatAdapter != null) {
            sounded = chatAdapter.isBurstIncoming(messageBean);
        } else {
            sounded = false;
        }
        if (!sounded) {
            return;
        }

        // The date is stored before the tip is inserted, so further messages in the same window
        // stop at the check above.
        PreferenceManagerLite.setLong(messageBean.getUid(),
                messageBean.getDate());
        MessageBean callMsg = ImApi
                .getInstance().insertTipMessage(messageBean.getUid(), StringUtilsLite.getString(R.string.imchat_can_black_or_report));
        // post message
        Object e = callMsg.clone();

        // A clone of the inserted tip, not the returned instance, is posted on the event bus.
        EventBusManager.getInstance().getEventBus().post(e);

    }

    /**
     * Searches newest-first for an entry this user sent with the given message id and returns -1
     * if there is none; recent sends sit at the end, so they are found quickly.
     */
    private synchronized int findSentEntryIndex(int id) {
        for (int i = chatAdapter.entries.size() - 1; i >= 0; i--) {
            MessageChatEntry e = chatAdapter.entries.get(i);
            if (e.isSend && e.msgId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same backward search without the sent-only filter, used for image thumbnail updates.
     */
    private synchronized int findEntryIndex(int id) {
        for (int i = chatAdapter.entries.size() - 1; i >= 0; i--) {
            MessageChatEntry e = chatAdapter.entries.get(i);
            if (e.msgId == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps a loaded page in a handler message so it reaches handleMessage.
     */
    private synchronized void postHandlerMessage(int what, ArrayList<MessageChatEntry> list) {
        Message msg = handler.obtainMessage(what);
        msg.obj = list;
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatImageMgUpdateBean chatImageMgUpdateBean) {
        if (chatImageMgUpdateBean == null) {
            return;
        }
        // Thumbnail URLs are updated on the matching entry of either direction, then the whole
        // list is refreshed.
        int index = findEntryIndex(chatImageMgUpdateBean.messgeID);
        if (index >= 0) {
            if (index >= 0 && index < chatAdapter.entries.size()) {
                chatAdapter.updateThumbUrls(index, chatImageMgUpdateBean);
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles single messages for this conversation only. Outgoing ones are routed by status, and
     * incoming ones mark the conversation read before going to onMessageReceived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean message) {
        if (message == null) {
            return;
        }
        // 收到私信
        String peerUid = message.getUid(); // 会话对方
        if (peerUid.equals(uid)) {
            // 自己发出
            if (message.isOutgoing()) {
                switch (message.getStatus()) {
                    // Every outgoing status from STATUS_SENDING to STATUS_RECALL goes through
                    // onMessageReceived. Only STATUS_SUCCESS also shows the open-notification prompt.
                    case MessageBean.STATUS_SENDING:
                        LivingLog.debug("chat", "\u6d88\u606f\u5e7f\u64ad--\u6536\u5230\u81ea\u5df1\u6d88\u606f\u72b6\u6001--\u53d1\u9001\u4e2d---" + message.getId());
                        onMessageReceived(message);
                        message.getType();
                        break;
                    // 消息发送成功
                    case MessageBean.STATUS_SUCCESS: {
                        // After a successful send, notifyIfNeeded is called with the activity
                        // whether or not the follow prompt is visible.
                        onMessageReceived(message);
                        if (friendLayout.getVisibility() == View.VISIBLE) {
                            OpenAppNotificationApi.getInstance().notifyIfNeeded(activity);
                        } else {
                            OpenAppNotificationApi.getInstance().notifyIfNeeded(activity);
                        }
                        message.getType();
                        break;
                    }
                    case MessageBean.STATUS_FAIL:
                        onMessageReceived(message);
                        break;
                    case MessageBean.STATUS_RECALL:
                        onMessageReceived(message);
                        break;
                    default:
                        break;
                }
            } else {
                markMessagesRead();
                onMessageReceived(message);
                message.getType();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProcessBean processbean) {
        // Drops progress for other conversations and any report that carries an error text.
        if (processbean == null || TextUtils.isEmpty(processbean.uid)
                || !processbean.uid.equals(uid) || !TextUtils.isEmpty(processbean.error)) {
            return;
        }

        updateUploadProgress(processbean);
    }

    /**
     * Only entries whose status is 4 take progress. When setEntryState reports a change, only the
     * on-screen row is rebound through its ChatHolder, with no full notify.
     */
    private synchronized void updateUploadProgress(ProcessBean processbean) {
        if (processbean == null) {
            return;
        }
        int index = findSentEntryIndex(processbean.messageId);
        if (index >= 0) {
            if (index >= 0 && index < chatAdapter.entries.size()) {
                MessageChatEntry entry = chatAdapter.entries.get(index);

                if (entry.status == 4) {
                    // The percentage is progress * 100 / total; the 100L literal makes the product
                    // a long before the division. Example: 512 of 2048 gives 25.
                    int pos = (int) (processbean.progress * 100L / processbean.total);
                    if (chatAdapter.setEntryState(index, pos)) {
                        int firstVisiblePosition = chatListView
                                .getFirstVisiblePosition();
                        int lastVisiblePositon = chatListView
                                .getLastVisiblePosition();
                        int headerViewCount = chatListView.getHeaderViewsCount();
                        // Child index is adapter index minus first visible position plus header
                        // count. Example: index 30, first visible 25 and one header give child 6;
                        // rows off screen return null and are skipped.
                        View visibleView = chatListView.getChildAt(index
                                - firstVisiblePosition + headerViewCount);
                        if (visibleView != null) {
                            ChatHolder vc = (ChatHolder) visibleView.getTag();
                            if (vc != null) {
                                vc.bindEntry(entry);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Batch variant. It keeps only messages for this uid, builds each one against the running
     * lastMessageTime so time headers chain across the batch, and appends them in one call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<MessageBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        MessageBean m = list.get(0);
        ArrayList<MessageChatEntry> entries = new ArrayList<MessageChatEntry>();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.equals(uid, list.get(i).getUid())) {
                continue;
            }
            MessageChatEntry mce = chatAdapterHelp.buildEntry(list.get(i), lastMessageTime);
            if (mce != null) {
                if (mce.showTime) {
                    lastMessageTime = mce.time;
                }
                entries.add(mce);
            }
        }
        chatAdapter.appendEntries(entries);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColoseEventBusModel model) {
        if (null == model) {
            return;
        }
        // Type 1 closes the chat the same way the close button does, with code 0.
        if (model.type == 1) {
            if (null != clickListener) {
                clickListener.onClick(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Ignored entirely for uid 26398756.
        if ("26398756".equals(uid)) {
            return;
        }
        // Type 3 is a follow result: success toasts and hides the follow prompt, and failure
        // toasts errmsg or a generic text. Type 33 runs only when errno is 0 and shows the prompt
        // exactly when anchorBean.followed is false.
        switch (userBean.type) {
            case 3:
                if (userBean.errno == 0) {
                    ToastUtils.showToast(activity, R.string.toast_focus_success);
                    friendLayout.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(),userBean.errmsg);
                    }
                }
                break;
            case 33:
                if(userBean.errno == 0){
                    if(userBean.anchorBean.followed){
                        friendLayout.setVisibility(View.GONE);
                    } else {
                        friendLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** 刷新关注状态 */
    private void refreshUserState(String userId) {
        // Called from onStart and onResume to refresh the peer's follow state.
        UserNetHelper.refreshUser(userId, null);
    }

    private void addFriend() {
        // Follow request for the peer with a fixed second argument of 0; the result arrives as a
        // UserBean event.
        UserNetHelper.follow(String.valueOf(uid), "0");
    }

    /** 发送文字消息**/
    private void sendTextMessage() {
        // Rejects an empty uid and empty or whitespace-only text with toasts. Otherwise it hands
        // the raw, untrimmed text to ImApi and clears the input, which lets the text watcher reset
        // the send control.
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_receiver_uid_empty));
            return;
        }

        String text = inputEditText.getText().toString();

        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
            return;
        }
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_conent_cant_empty));
            return;
        }
        ImApi.getInstance().sendTextMessage(uid, text);
        inputEditText.setText("");
    }

    // Lifecycle

    public void onStart() {
        // Registers only once, since onStart can run repeatedly.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // A new thread and handler are created on each onStart, replacing the earlier thread,
        // and onDestroy quits the last one.
        // The header-refresh listener relies on chatHandler, so onStart must run before a pull
        // refresh.
        if (chatThread != null) {
            chatThread.quit();
        }
        chatThread = new HandlerThread("imchatThread");
        chatThread.start();
        chatHandler = new ChatThreadHandler(this, chatThread.getLooper());
        refreshUserState(uid);
        // 301 starts the first history load on the new thread.
        chatHandler.sendEmptyMessage(301);
        MessageUtils.markMessagesRead(uid);
    }

    public void onResume() {
        // Refreshes follow state again each time the host resumes.
        refreshUserState(uid);
    }

    public void onDestroy() {
        // Sets destroyed first, then hides the keyboard, quits the loader thread, unregisters from
        // the bus, dismisses adapter dialogs and releases the gift view.
        destroyed = true;
        if (inputEditText != null) {
            hideKeyboard(inputEditText);
        }
        onHidePanel();
        if (chatThread != null) {
            chatThread.quit();
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

        if (chatAdapter != null) {
            chatAdapter.dismissDialogs();
        }
        giftView.release();
    }

    /** 保存输入草稿并通知聊天列表更新 */
    public void saveDraft() {
        // Non-blank input is stored as the draft. Blank input clears it, passing the newest
        // entry's msgId or -1 when the list is empty. A DraftBean is posted in both cases.
        if (inputEditText != null) {
            String draft = inputEditText.getText().toString();
            if (!TextUtils.isEmpty(draft.trim())) {
                ImApi.getInstance().saveDraft(uid, draft);
            } else {
                MessageChatEntry last = null;
                if (chatAdapter.entries != null
                        && chatAdapter.entries.size() > 0) {
                    // The newest entry is the last one in the list, because history is prepended
                    // and new messages are appended.
                    last = chatAdapter.entries.get(chatAdapter.entries.size() - 1);
                }
                ImApi.getInstance().clearDraft(uid, (last == null ? -1 : last.msgId));
            }
            EventBusManager.getInstance().getEventBus().post(new DraftBean());
        }
    }

    /** 恢复输入草稿 */
    private void restoreDraft() {
        // Rebuilds emoji spans from the draft text and puts the cursor at the end; no draft, or
        // empty content, leaves the input untouched.
        MessageBean msg = ImApi.getInstance().getDraft(uid);
        if (msg != null) {
            String content = msg.getContent();
            if (!TextUtils.isEmpty(content) && inputEditText != null) {
                SpannableString sp = EmojiHelper.getInstance().buildInlineSpannable(content);
                inputEditText.setText(sp);
                inputEditText.setSelection(inputEditText.length());
            }
        }
    }

    private void updateViewportBottom(boolean keyboardHeightAvailable) {
        // Records the bottom only once; later calls do nothing while visibleBottom is positive.
        if (keyboardHeightAvailable && visibleBottom <= 0) {
            rootLayout.getGlobalVisibleRect(visibleRect);
            visibleBottom = visibleRect.bottom;
        }
    }

    /**
     * Set just before a keyboard hide that nothing should replace; the keyboard-state listener
     * reads it and then clears it.
     */
    private boolean suppressKeyboardHide = false;

    private void showPanel(int index) {
        // Making the flipper visible also unfocuses the list and scrolls it to the bottom. Index
        // -1 keeps both the current child and currentPanel. Indexes are the PANEL constants, which
        // select flipper children by position.
        if (contentFlipper.getVisibility() != View.VISIBLE) {
            contentFlipper.setVisibility(View.VISIBLE);
            chatListView.notifyWindowUnfocused();
            chatListView.scrollToBottom();
        }
        if (index != -1) {
            currentPanel = index;
            contentFlipper.setDisplayedChild(index);
        }
    }

    private void hidePanel() {
        // currentPanel is kept, so the next keyboard hide reopens the same panel.
        if (contentFlipper.getVisibility() != View.GONE) {
            contentFlipper.setVisibility(View.GONE);
        }
        onHidePanel();
    }

    private void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Asks the view's InputMethodManager to show the keyboard with flags 0.
        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides through the view's window token, so the view must be attached for this to act.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        switch (chatMode) {
            case 1:
            case 2:
                break;
        }
    }

    private boolean isPanelShowing() {
        return contentFlipper.getVisibility() == View.VISIBLE;
    }

    private boolean isMorePanelShowing() {
        // These checks read the displayed child even while the flipper is hidden, so callers test
        // isPanelShowing first.
        return contentFlipper.getDisplayedChild() == PANEL_MORE;
    }

    private boolean isGiftPanelShowing() {
        return contentFlipper.getDisplayedChild() == PANEL_GIFT;
    }

    private boolean isFacePanelShowing() {
        return contentFlipper.getDisplayedChild() == PANEL_FACE;
    }

    // ── Event handlers ───────────────────────────────────────────────────────

    public boolean interceptTouch(int y) {
        // Returns true, consuming the touch, when y lies above the list's bottom edge and the
        // keyboard or a panel was open and has now been closed; otherwise it returns false. In the
        // keyboard case, suppressKeyboardHide stops a panel from taking its place.
        int listViewBottomY = chatListView.getBottom();
        if (y < listViewBottomY) {
            if (softKeyboardShown) {//键盘已经显示
                suppressKeyboardHide = true;

                hideKeyboard(inputEditText);
                onHidePanel();
                return true;
            } else if (isPanelShowing()) {
                hidePanel();
                onHidePanel();
                return true;
            }
        }
        return false;
    }

    public void onHidePanel() {

    }

    private void onFaceButtonClick() {

    }

    public void onGiftShown() {
        // Refreshes the gift view's contents only if it has none yet.
        giftView.refreshIfEmpty();
    }

}
