/*
 * Runs a one-to-one chat screen: subclasses supply a content layout (getContentId) and set it up
 * (initContentView), while this base class wires the keyboard holder, the message list and a
 * profile card above it. The order in onViewCreated matters: the keyboard holder is built first
 * because the content view is inflated into it, and the refresh widget must exist before the
 * adapter gets its footer and click listeners. Message history is read from a per-conversation
 * local database table on an io thread, fifteen rows at a time, and prepended oldest-first. New,
 * updated and removed messages, and changes to the conversation's mystery flag, arrive as EventBus
 * events on the main thread. Many paths call sendUser.getUid() directly, so sendUser is expected
 * to be set before the view is created.
 */
package com.bralefen.yuewan.message.chat.common;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.lujun.androidtagview.TagView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.db.MessageDbManager;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.InnerDbMessage;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.scan.ImageNewScanActivity;
import com.bralefen.main.media.scan.ImageScanBuilder;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.message.chat.ChatChooseDialog;
import com.bralefen.yuewan.message.chat.ChatViewHolder;
import com.bralefen.yuewan.message.chat.MessageKeyboardHolder;
import com.bralefen.yuewan.message.chat.image.ImageViewHolder;
import com.bralefen.yuewan.message.chat.text.TextViewHolder;
import com.bralefen.yuewan.message.chat.text.TipViewHolder;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.widget.MyConsumer;
import com.pelmevio.newmessage.MessageUserCardBean;
import com.pelmevio.newmessage.MessageUserCardView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MessageBaseChatFragment extends BaseFragment {
    private static final int minPxHeight = 115;
    /**
     * Holds messages oldest first; getMessageList reverses each database page before adding it,
     * and preProcessMessage relies on that order for time headers.
     */
    protected HeaderEasyAdapter<XMessage> adapter;
    /**
     * The other party in the chat; its uid names the database table, filters incoming events, keys
     * unread clearing and is sent as the card request parameter.
     */
    public UserBase sendUser;
    /**
     * Created in initKeyboard; its keyboard view is also the parent the subclass content layout is
     * inflated into.
     */
    protected MessageKeyboardHolder messageKeyboardHolder;
    /**
     * Decides whether the profile card starts collapsed; onViewCreated sets it to true before the
     * card response can arrive, so a value set earlier by a caller is overwritten.
     */
    public boolean isDialog;
    private RefreshListWidget<XMessage> refreshListWidget;
    protected LinearLayoutManager layoutManager;
    /**
     * Overlay taken from the refresh widget; it is shown while a keyboard panel is open so a tap
     * on the list closes the panel.
     */
    protected View eventView;
    /**
     * Conversation record from the provider; it is handed to each chat view holder when created
     * and replaced when a ConversationInfoEvent arrives.
     */
    protected Conversation conversation;
    public String from;
    /**
     * When equal to "live", card taps never jump into the user's live room and the live button
     * stays hidden.
     */
    public String sixin_from;
    /**
     * Forces the anonymous card look, blocks opening the profile and makes conversation update
     * events be ignored.
     */
    public boolean isFromMystery;
    /**
     * Footer spacer sized to the keyboard panel height so the last message can scroll above the
     * panel; created lazily on first panel show.
     */
    private View footerSoftView;
    private MessageUserCardView userCardView;
    /**
     * Null until the card request succeeds; every card click handler returns early while it is
     * null.
     */
    private MessageUserCardBean messageUserCardBean;
    /**
     * Container the card view is added to once the card data arrives.
     */
    private RelativeLayout user_card_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against registering the same instance twice, which greenrobot EventBus rejects
        // with an exception; onDestroy unregisters.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_message_chat, container, false);
    }


    /**
     * True when the provider's conversation has mystery equal to 1; refreshed by
     * ConversationInfoEvent.
     */
    private boolean isCurMystery;

    /**
     * Layout resource for the chat content; it is inflated into the keyboard holder and then bound
     * by the refresh list widget.
     */
    protected abstract int getContentId();

    /**
     * Hook called after the card response and whenever the conversation's mystery flag changes.
     */
    protected void updateTitle() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run first: the next lines need messageKeyboardHolder.keyboard as the inflation
        // parent, and initKeyboard finds its layout through getView(), which is already set when
        // onViewCreated runs.
        initKeyboard();
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View contentView = mInflater.inflate(getContentId(), messageKeyboardHolder.keyboard, false);
        messageKeyboardHolder.addContent(contentView);
        // Creates the adapter and layout manager; everything below that touches adapter depends on
        // this call.
        initRefreshListWidget(contentView);
        user_card_layout = view.findViewById(R.id.user_card_layout);
        eventView = refreshListWidget.getEventView();
        eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageKeyboardHolder.resetKeyboard();
            }
        });
        ViewUtils.hideView(eventView);
        if (sendUser != null && !TextUtils.isEmpty(sendUser.getUid())) {
            // Cached conversation data overrides the nickname and avatar carried in by sendUser,
            // so the list shows the provider's current values.
            conversation = ConversationInfoProvider.getInstance().getConversation(sendUser.getUid());
            if (conversation != null) {
                isCurMystery = conversation.mystery == 1;
                sendUser.setNickname(conversation.title);
                sendUser.setAvatar(conversation.cover);
                sendUser.isMystery = isCurMystery;
            }
            ConversationInfoProvider.getInstance().setCurrentUser(sendUser);
        }
        // Fixed 80dp spacer footer keeps empty space below the last message; it stays in place
        // while the keyboard footer is added and removed.
        View footerSpacer = new View(getActivity());
        footerSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 80f)));
        adapter.addFooterView(footerSpacer);
        // Called after the adapter, footer and conversation are ready so subclasses can use them.
        initContentView(contentView);
        if (sendUser != null && !TextUtils.isEmpty(sendUser.getUid())) {
            messageKeyboardHolder.targetId = sendUser.getUid();
        }
        isDialog = true;
        // The page number only travels as the consumer's extra; which rows are read depends on the
        // time of the oldest message already in the adapter.
        getMessageList(1);
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<XMessage>() {
            @Override
            public void onItemClick(int viewType, XMessage item) {
                // classType 1 is an image message, matching the ImageMessage mapping in
                // getMessageList; the viewer opens with this single image at position 0.
                if (item.classType == 1) {
                    List<LocalMediaData> urls = new ArrayList<>();
                    ImageMessage imageMessage = (ImageMessage) item;
                    LocalMediaData image = new LocalMediaData();
                    image.path = imageMessage.url;
                    image.width = imageMessage.width;
                    image.height = imageMessage.height;
                    urls.add(image);
                    // The viewer has no delete control; no confirm bar, so nothing is selected.
                    ImageNewScanActivity.newBuilder()
                            .setScanBuilder(new ImageScanBuilder(urls).setPosition(0).setShowConfirm(false))
                            .start(getActivity());
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseEasyRecyclerAdapter.OnItemLongClickListener<XMessage>() {
            @Override
            public void onItemLongClick(int viewType, final XMessage item) {
                // Message types 4, 5 and 6 get no long-press menu; 5 and 6 are the ones drawn by
                // TipViewHolder.
                if(item.classType!=4&&item.classType!=5&&item.classType!=6)
                    ChatChooseDialog.start(getActivity(), item);
            }
        });
        // The card view exists from here on, but it is only filled and attached when the card
        // response arrives.
        userCardView = new MessageUserCardView(getContext());

        // Starts the card request; the keyboard is shown from its callbacks on both success and
        // failure.
        requestUserCard();

    }

    /**
     * Hook run after a card tap has jumped into the user's live room.
     */
    protected void goLive() {

    }

    /**
     * Fills the card from messageUserCardBean, which must be non-null, attaches the card to
     * user_card_layout and sets the collapse behaviour; only the successful card response calls
     * it.
     */
    private void updateUserCard() {
        // Hidden by default; the live block further down shows it only when the user is live and
        // the chat was not opened from a live room.
        userCardView.liveButton.setVisibility(View.GONE);


        //消息头部 标签点击  用户详情
        userCardView.tagsLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                if (messageUserCardBean == null) return;
                // A positive live value is used as the room id for the jump; otherwise, or when
                // opened from live, the profile is opened unless the user is anonymous.
                if(messageUserCardBean.live>0&&!TextUtils.equals(sixin_from, "live")){
                    EventAgentWrapper.onEvent(AppEnv.getContext(),"huazhinew_message_card","from","joinroom");
                    ActivityJumpCenter.jumpWithExtras(mContext,String.valueOf(messageUserCardBean.live),"moment",messageUserCardBean.nickname,messageUserCardBean.uid);
                    goLive();
                }else{
                    EventAgentWrapper.onEvent(AppEnv.getContext(),"huazhinew_message_card","from","profile");
                    // Either the provider's mystery flag or the caller's isFromMystery flag blocks
                    // the profile page and shows a toast instead.
                    if(isCurMystery||isFromMystery){
                        ToastUtils.showToastText(getContext(),"神秘人拒绝你的访问哦~");
                    }else{
                        UserDetailActivity.start(mContext, messageUserCardBean.uid);
                    }
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        //消息头部 印象标签点击  用户详情
        userCardView.targetTagsLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            // Same routing as the first tag row, but no analytics event is sent.
            @Override
            public void onTagClick(int position, String text) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                if (messageUserCardBean == null) return;
                if(messageUserCardBean.live>0&&!TextUtils.equals(sixin_from, "live")){
                    ActivityJumpCenter.jumpWithExtras(mContext,String.valueOf(messageUserCardBean.live),"moment",messageUserCardBean.nickname,messageUserCardBean.uid);
                    goLive();
                }else{
                    if(isCurMystery||isFromMystery){
                        ToastUtils.showToastText(getContext(),"神秘人拒绝你的访问哦~");
                    }else{
                        UserDetailActivity.start(mContext, messageUserCardBean.uid);
                    }
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
        //消息头部 跳转用户详情
        userCardView.setOnClickListener(new View.OnClickListener() {
            // Tapping the card itself routes like the tags but does not call goLive after the live
            // jump.
            @Override
            public void onClick(View v) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                if (messageUserCardBean == null) return;
                if(messageUserCardBean.live>0&&!TextUtils.equals(sixin_from, "live")){
                    ActivityJumpCenter.jumpWithExtras(mContext,String.valueOf(messageUserCardBean.live),"moment",messageUserCardBean.nickname,messageUserCardBean.uid);
                }else{
                    if(isCurMystery||isFromMystery){
                        ToastUtils.showToastText(getContext(),"神秘人拒绝你的访问哦~");
                    }else{
                        UserDetailActivity.start(mContext, messageUserCardBean.uid);
                    }
                }
            }
        });

        //消息头部跳转直播间
        userCardView.liveButton.setOnClickListener(new View.OnClickListener() {
            // Shares the same routing as the other card taps.
            @Override
            public void onClick(View v) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
                if (messageUserCardBean == null) return;
                if(messageUserCardBean.live>0&&!TextUtils.equals(sixin_from, "live")){
                    ActivityJumpCenter.jumpWithExtras(mContext,String.valueOf(messageUserCardBean.live),"moment",messageUserCardBean.nickname,messageUserCardBean.uid);
                    goLive();
                }else{
                    if(isCurMystery||isFromMystery){
                        ToastUtils.showToastText(getContext(),"神秘人拒绝你的访问哦~");
                    }else{
                        UserDetailActivity.start(mContext, messageUserCardBean.uid);
                    }
                }
            }
        });


        // Anonymous chats load a placeholder image address instead of the user's avatar; the
        // mystery block below loads it again along with the other anonymous styling.
        if (isFromMystery) {
            FrescoImageLoader.getInstance().loadImage(userCardView.avatarView, "http://mystery");
        } else {
            FrescoImageLoader.getInstance().loadRoundedImage(userCardView.avatarView, messageUserCardBean.avatar);
        }



        userCardView.nicknameView.setText(messageUserCardBean.nickname);
        // Default look is set first so the noble and mystery branches below only need to override
        // what differs.
        userCardView.nicknameView.setTextColor(Color.parseColor("#ff151f24"));
        userCardView.cardLayout.setBackgroundResource(R.drawable.bg_message_user_card);

        userCardView.signatureView.setText(messageUserCardBean.signature);
        userCardView.expandButton.setVisibility(View.VISIBLE);
        // Male styling is the default and is replaced only when sex is exactly "F"; any other
        // value, including null, stays male.
        userCardView.genderAgeView.setBackgroundResource(R.drawable.bg_gender_male);
        userCardView.genderAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_gender_male, 0, 0, 0);
        if (TextUtils.equals(messageUserCardBean.sex, "F")) {
            userCardView.genderAgeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_gender_female, 0, 0, 0);
            userCardView.genderAgeView.setBackgroundResource(R.drawable.bg_gender_female);
        }
        // Age text is set only when present, so an empty age leaves the view's existing text.
        if (!TextUtils.isEmpty(messageUserCardBean.age)) {
            userCardView.genderAgeView.setText(messageUserCardBean.age);
        }

        if (!TextUtils.isEmpty(messageUserCardBean.sound)) {
            userCardView.soundView.setText(messageUserCardBean.sound);
            userCardView.soundView.setVisibility(View.VISIBLE);
        } else {
            userCardView.soundView.setVisibility(View.GONE);
        }

        // A live user gets the running live animation; the animation is only started when not
        // already running, so repeated updates do not restart it.
        if (messageUserCardBean.live > 0) {
            userCardView.liveAnimView.setVisibility(View.VISIBLE);
            if (!userCardView.liveAnimView.isAnimating()) {
                userCardView.liveAnimView.playAnimation();
            }
            if(TextUtils.equals(sixin_from, "live")){
                userCardView.liveButton.setVisibility(View.GONE);
            }else{
                userCardView.liveButton.setVisibility(View.VISIBLE);
            }
        } else {
            if( userCardView.liveAnimView.isAnimating()){
                userCardView.liveAnimView.cancelAnimation();
            }
            userCardView.liveAnimView.setVisibility(View.GONE);
            userCardView.liveButton.setVisibility(View.GONE);
        }

        NewNobleBean nobleBean = messageUserCardBean.new_noble;
        // Clears any gradient left on the shared text paint before deciding whether this user gets
        // one.
        userCardView.nicknameView.getPaint().setShader(null);
        if (isFromMystery) {
            FrescoImageLoader.getInstance().loadImage(userCardView.avatarView, "http://mystery");
            userCardView.nicknameView.setText("神秘人");
            userCardView.nicknameView.setTextColor(Color.WHITE);
            userCardView.cardLayout.setBackgroundResource(R.drawable.bg_message_user_card_mystery);
            userCardView.signatureView.setText("没有人可以知晓我的身份");
            userCardView.expandButton.setVisibility(View.GONE);
            userCardView.genderAgeView.setVisibility(View.GONE);
            userCardView.soundView.setVisibility(View.GONE);
        } else {
            if (nobleBean != null && nobleBean.my_privilege != null) {
                // Privilege "9" gives the nickname a gradient and "12" gives the anonymous card
                // look; the gradient is applied only when "9" is present and "12" is absent.
                NewNobleBean.PrivilegeBean obj = nobleBean.my_privilege.get("9");
                NewNobleBean.PrivilegeBean obj2 = nobleBean.my_privilege.get("12");
                if (obj != null) {
                    if (obj2 == null) {
                        int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                        float[] positions = new float[]{0.0f, 0.5f, 1.0f};
                        // Gradient width is estimated as text size times character count, e.g. a
                        // 40px text size and a 5-character name give a 200px span; past that the
                        // last color is clamped.
                        LinearGradient linearGradient = new LinearGradient(0, 0, userCardView.nicknameView.getPaint().getTextSize() * userCardView.nicknameView.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
                        userCardView.nicknameView.getPaint().setShader(linearGradient);
                    }
                }

                // Privilege "12" is also what requestUserCard reports to the provider as mystery.
                if (obj2 != null) {
                    userCardView.nicknameView.setTextColor(Color.WHITE);
                    userCardView.cardLayout.setBackgroundResource(R.drawable.bg_message_user_card_mystery);
                    userCardView.signatureView.setText("没有人可以知晓我的身份");
                    userCardView.expandButton.setVisibility(View.GONE);
                    userCardView.genderAgeView.setVisibility(View.GONE);
                    userCardView.soundView.setVisibility(View.GONE);
                }

            }
        }

        List<String> tagNames = new ArrayList<>();
        // Only each tap's name is shown; the first row is the user's own tags and the second row
        // is built from target_taps.
        for (MessageUserCardBean.TapsBean bean : messageUserCardBean.taps) {
            tagNames.add(bean.name);
        }

        userCardView.tagsLayout.setTags(tagNames);

        List<String> targetTagNames = new ArrayList<>();
        for (MessageUserCardBean.TapsBean bean : messageUserCardBean.target_taps) {
            targetTagNames.add(bean.name);
        }

        userCardView.targetTagsLayout.setTags(targetTagNames);



        userCardView.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the pending auto-collapse so the delayed toggle cannot undo the user's
                // tap.
                handler.removeCallbacks(runnable);
                startAnim();
            }
        });

        // Posted so it runs after the card has been laid out: the full laid-out height becomes
        // maxHeight, and the collapsed height is 115dp.
        userCardView.cardLayout.post(new Runnable() {
                @Override
                public void run() {
                    maxHeight = userCardView.cardLayout.getHeight();
                    minHeight = DisplayUtils.dip2px(115);
                    if (isDialog) {
                        isExpand = false;
                        userCardView.cardLayout.getLayoutParams().height = minHeight;
                    } else {
                        userCardView.cardLayout.getLayoutParams().height = maxHeight;
                        isExpand = true;
                    }
                    // The icon follows the state chosen above so it matches the card's starting
                    // height.
                    if (isExpand) {
                        userCardView.expandIcon.setImageResource(R.drawable.icon_card_expanded);
                    } else {
                        userCardView.expandIcon.setImageResource(R.drawable.icon_card_collapsed);
                    }
                    userCardView.cardLayout.requestLayout();
                    userCardView.setVisibility(View.VISIBLE);
                }
            });

        // INVISIBLE rather than GONE keeps the card in layout, so the posted runnable can read its
        // real height before showing it.
        userCardView.setVisibility(View.INVISIBLE);
        user_card_layout.addView(userCardView);

        // Outside dialog mode the card starts expanded and collapses by itself after 3 seconds
        // through runnable.
        if (!isDialog) {
            handler.postDelayed(runnable, 3000);
        }
    }

    private void requestUserCard() {
        // On success the card is filled and the provider's friend info is updated; title and
        // keyboard updates follow whether or not the body was null.
        ModelRequest mRecordListRequest = new ModelRequest<MessageUserCardBean>(0, HttpConstant.Login.profileCardUrl, new ModelRequestListener<MessageUserCardBean>() {
            @Override
            public void onResponse(MessageUserCardBean response) {
                if (response != null) {
                    messageUserCardBean = response;
                    updateUserCard();
                    NewNobleBean nobleBean = messageUserCardBean.new_noble;
                    // Mystery here means privilege "12" exists, sent to the provider as 1 or 0.
                    boolean isMystery = (nobleBean != null && nobleBean.my_privilege != null && nobleBean.my_privilege.get("12") != null) ? true : false;
                    ConversationInfoProvider.getInstance().updateFriendInfoWithMystery(messageUserCardBean.uid, messageUserCardBean.avatar, messageUserCardBean.nickname, isMystery ? 1 : 0);
                }
                updateTitle();
                if (messageKeyboardHolder != null)
                    messageKeyboardHolder.showKeyboardWithDelay(0);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, MessageUserCardBean data) {
                // A failed request still shows the keyboard, but the title and card stay
                // unchanged.
                if (messageKeyboardHolder != null)
                    messageKeyboardHolder.showKeyboardWithDelay(0);
            }

            @Override
            public void onAsyncResponse(MessageUserCardBean response) {

            }
        });
        // Without a usable uid the request goes out with no uid parameter.
        if (sendUser != null && !TextUtils.isEmpty(sendUser.getUid())) {
            mRecordListRequest.addGetParameter("uid", sendUser.getUid());
        }
        HttpClient.enqueue(mRecordListRequest);
    }

    protected abstract void initContentView(View contentView);

    /**
     * Full card height measured after layout; -1 until the posted runnable has run.
     */
    private int maxHeight = -1;

    private int minHeight = -1;

    /**
     * Tracks whether the card is expanded; startAnim picks its direction from it and flips it only
     * when the animation ends.
     */
    private boolean isExpand = true;

    /**
     * Animates the card height between maxHeight and 115dp over 100ms, collapsing when isExpand is
     * true and expanding otherwise.
     */
    private void startAnim() {
        ValueAnimator valueAnimator;
        if (isExpand) {
            valueAnimator = ValueAnimator.ofInt(maxHeight, DisplayUtils.dip2px(115));
        } else {
            valueAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(115), maxHeight);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value straight into the layout height and
                // requests a layout so the card resizes in step.
                int curValue = (Integer) animation.getAnimatedValue();
                userCardView.cardLayout.getLayoutParams().height = curValue;
                userCardView.cardLayout.requestLayout();
            }


        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Flipped at the end rather than the start, so the icon and the next direction
                // change only after the height has finished moving.
                isExpand = !isExpand;
                if (isExpand) {
                    userCardView.expandIcon.setImageResource(R.drawable.icon_card_expanded);
                } else {
                    userCardView.expandIcon.setImageResource(R.drawable.icon_card_collapsed);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();
    }


    /**
     * Scheduled auto-collapse; it is cancelled by the expand button and in onDestroy.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startAnim();
        }
    };
    /**
     * Bound to the looper of the thread that builds the fragment, so posted callbacks run on that
     * thread.
     */
    private Handler handler = new Handler(Looper.myLooper());


    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<XMessage>() {
            @Override
            protected void requestPageIndex(int pageIndex) {
                getMessageList(pageIndex);
            }

            @Override
            public int getDefaultRefreshLayout() {
                return R.layout.layout_chat_refresh_header;
            }

        };
        refreshListWidget.bindView((ViewGroup) view);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        refreshListWidget.getController().getSmartRefreshLayout().setBackgroundColor(Color.parseColor("#F8F6F9"));

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);

        // View types encode direction: sent messages use classType and received ones classType +
        // 1000, e.g. a received image is 1001, mapped back to 1 and shown as a left-side
        // ImageViewHolder.
        adapter = new HeaderEasyAdapter<XMessage>(getActivity()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                // view types of 1000 and above are messages shown on the left side
                int type = viewType;
                if (type > 999) {
                    type -= 1000;
                }
                // Tip holders for types 5 and 6 are returned before the conversation, side and
                // mystery fields are set, since only ChatViewHolder has them.
                if (type == 5 || type == 6) {
                    return new TipViewHolder();
                }
                ChatViewHolder viewHolder;
                if (type == 1) {
                    viewHolder = new ImageViewHolder();
                } else {
                    viewHolder = new TextViewHolder();
                }
                viewHolder.conversation = conversation;
                viewHolder.setIsLeft(viewType >= 1000);
                viewHolder.isFromMystery = isFromMystery;
                return viewHolder;
            }

            @Override
            protected int getMyItemViewType(int position) {
                XMessage data = adapter.getItems().get(position);
                int type = data.classType;
                if (!data.isSend) {
                    type += 1000;
                }

                return type;
            }


        };
        // Pull-to-refresh stays for loading older pages, while over-drag is turned off.
        refreshListWidget.setAdapter(adapter, false);
        refreshListWidget.getController().disableOverDrag();
    }


    /**
     * Returns true when the keyboard holder consumed back; otherwise clears this chat's unread
     * count and returns false so the host handles back.
     */
    public boolean onBackPressed() {
        if (messageKeyboardHolder != null) {
            if (messageKeyboardHolder.onBackPressed()) {
                return true;
            }
        }
        ConversationInfoProvider.getInstance().clearUnread(1L, sendUser.getUid());
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unread is cleared on every stop as well as on back, using the same conversation type 1
        // used for the table name.
        ConversationInfoProvider.getInstance().clearUnread(1L, sendUser.getUid());

    }

    /**
     * Cursor is the time of the oldest message shown, or 0 when empty; 0 means no filter, so the
     * query returns the latest 15 rows, and later calls return the 15 rows just before the cursor.
     */
    private void getMessageList(final int index) {
        Observable.just(adapter.getItems().size() > 0 ? adapter.getItems().get(0).time : 0L).map(new Function<Long, List<XMessage>>() {

            @Override
            public List<XMessage> apply(@io.reactivex.annotations.NonNull Long time) throws Exception {
                String tableName = InnerDbMessage.name(1, sendUser.getUid());
                WhereBuilder wb = null;
                if (time > 0) {
                    // Strictly older than the cursor, so the message at the cursor time is not
                    // read twice.
                    wb = WhereBuilder.a("mTime", "<", time);
                }
                // Rows are sorted by mTime newest first and limited to 15; the consumer reverses
                // them to oldest first before adding them.
                List<InnerDbMessage> dbData = MessageDbManager.getInstance().findAll(tableName, InnerDbMessage.class, Selector.from(InnerDbMessage.class).where(wb).orderBy("mTime", true).limit(15));
                List<XMessage> xMessages = new ArrayList<XMessage>();
                XMessage msg = null;
                if (dbData != null) {
                    for (InnerDbMessage dbMe : dbData) {
                        msg = null;
                        // Database type 0, and tip types 5 and 6, become TextMessage, type 1
                        // becomes ImageMessage; rows of any other type are skipped.
                        if (dbMe.type == 0) {
                            msg = new TextMessage();
                        } else if (dbMe.type == 1) {
                            msg = new ImageMessage();
                        }else if (dbMe.type == 5||dbMe.type== 6) {
                            msg = new TextMessage();
                        }
                        if (msg != null) {
                            try {
                                dbMe.bindMessageInfo(msg);
                                xMessages.add(msg);
                            } catch (Exception e) {
                                LivingLog.logError("chat", "get list error!", e);
                            }
                        }
                    }
                }
                return xMessages;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyConsumer<List<XMessage>>(index) {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull List<XMessage> messages) throws Exception {
                        int int_extra = (Integer) getExtra();
                        Collections.reverse(messages);
                        boolean needScrollBottom = false;
                        // The first load appends and jumps to the bottom; later pages are inserted
                        // just after the header views and the list is nudged instead.
                        if (adapter.getRealItemCount() == 0) {
                            adapter.getItems().addAll(messages);
                            adapter.notifyDataSetChanged();
                            needScrollBottom = true;
                        } else {
                            adapter.getItems().addAll(0, messages);
                            adapter.notifyItemRangeInserted(adapter.getHeaderViewsCount(), messages.size());
                        }
                        // Time headers are recomputed over the whole list because the prepended
                        // page changes which messages follow a gap.
                        preProcessMessage();

                        refreshListWidget.refreshComplete();
                        if (needScrollBottom) {
                            toBottom();
                        } else {
                            smoothScrollLittle();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LivingLog.writeLog("IM_TAG", "Message get error: " + throwable.getMessage());
                        // A failed read marks the list as errored in the widget instead of
                        // completing the refresh.
                        refreshListWidget.addListError();
                    }
                });
    }

    protected void smoothScrollLittle() {
        // Scrolls up by 230px so part of the newly inserted older page shows; the horizontal -80
        // has no effect on a vertical LinearLayoutManager.
        refreshListWidget.getRecyclerView().smoothScrollBy(-80, -230);
    }

    protected boolean isInBottom() {
        // True when the last visible adapter position is at or past the number of real messages,
        // which counts header and footer positions as the bottom.
        return layoutManager.findLastVisibleItemPosition() >= adapter.getRealItemCount();
    }

    private void initKeyboard() {

        // Keyboard height changes are forwarded to onSoftHeightChangeActivity for subclasses.
        messageKeyboardHolder = new MessageKeyboardHolder() {
            @Override
            public void onSoftHeightChangeHolder(int height) {
                onSoftHeightChangeActivity(height);
            }
        };
        messageKeyboardHolder.bindView(getView().findViewById(R.id.message_keyboard_layout));
        // Sending jumps to the bottom, and panel show and dismiss add or remove the
        // keyboard-height footer.
        messageKeyboardHolder.onCreate(0);
        messageKeyboardHolder.setOnEventListener(new MessageKeyboardHolder.OnEventListener() {
            @Override
            public void onSendClick() {
                toBottom();
            }

            @Override
            public void onPageShow(int fnHeight, int kbHeight) {
                onListPageShow(fnHeight, kbHeight);

            }

            @Override
            public void onPageDismiss() {
                onListPageDismiss();
            }
        });
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onSoftHeightChangeActivity(int height) {

    }

    /**
     * Sizes the footer spacer to kbHeight, creating it on first use, then adds it, scrolls to the
     * last position and shows the tap overlay; fnHeight is not used.
     */
    protected void onListPageShow(int fnHeight, int kbHeight) {
        if (footerSoftView == null) {
            if (getActivity() != null) {
                footerSoftView = new View(getActivity());
                footerSoftView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, kbHeight));
            }
        } else {
            ViewGroup.LayoutParams softViewLayoutParams = footerSoftView.getLayoutParams();
            // The adapter is refreshed only when the panel height really changed.
            if (kbHeight != softViewLayoutParams.height) {
                softViewLayoutParams.height = kbHeight;
                footerSoftView.setLayoutParams(softViewLayoutParams);
                adapter.notifyDataSetChanged();
            }
        }
        if (footerSoftView != null) {
            adapter.addFooterView(footerSoftView);
            layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
            ViewUtils.showView(eventView);
        }
    }

    protected void onListPageDismiss() {
        // Removing the spacer lets the list shrink back once the panel is gone.
        if (footerSoftView != null) {
            adapter.removeFooterView(footerSoftView);
        }
        ViewUtils.hideView(eventView);
    }

    private void toBottom() {
        // Targets the last adapter position, which includes footers, so the spacer is scrolled
        // into view too.
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without an intent are dropped and never reach the keyboard holder.
        if (data == null) return;
        messageKeyboardHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().unregister(this);
        if (messageKeyboardHolder != null) {
            messageKeyboardHolder.onDestroy();
        }
        // Cancels a pending auto-collapse so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(runnable);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(ChatInfoEvent event) {
        if (event.received != null && sendUser.getUid().equals(event.received.targetUid)) {
            // indexOf uses the message's equals, so a resent or updated copy replaces the entry in
            // place.
            int index = adapter.getItems().indexOf(event.received);
            if(index>=0){
                XMessage oldMessage =adapter.getItems().get(index);
                // Keeps the old time-header flag so replacing a message does not show or hide its
                // timestamp.
                event.received.showTime = oldMessage.showTime;
                adapter.getItems().set(index,event.received);
                adapter.notifyDataSetChanged();
            }else{
                int lastVisibleItem = adapter.getHeaderViewsCount() + adapter.getRealItemCount();
                adapter.getItems().add(event.received);
                preProcessMessage();
                adapter.notifyDataSetChanged();
                if (event.received.isSend) {
                    toBottom();
                }else{
                    // A received message scrolls only when the user is near the end, e.g. with 22
                    // adapter items the last visible position must be 20 or higher.
                    if(layoutManager.findLastVisibleItemPosition()>=adapter.getItemCount()-2){
                        toBottom();
                    }
                }

            }
        } else if (event.saved != null && sendUser.getUid().equals(event.saved.targetUid)) {
            // A saved message whose equal is listed is removed; nothing happens when none is
            // found.
            int i = adapter.getItems().indexOf(event.saved);
            if (i >= 0) {
                adapter.getItems().remove(i);
                adapter.notifyDataSetChanged();
            }

        } else {
            refreshListWidget.refreshComplete();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(ConversationInfoEvent event) {
        if (isFromMystery) return;
        if (event != null && event.updated != null) {
            // Old flag as 0 or 1 compared with the new mystery value, e.g. 0 then 1 counts as a
            // change.
            int preIsMyStery = isCurMystery ? 1 : 0;
            this.conversation = event.updated;
            isCurMystery = this.conversation.mystery == 1;
            if (preIsMyStery != this.conversation.mystery) {
                updateTitle();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (sendUser != null) {
                    sendUser.setNickname(conversation.title);
                    sendUser.setAvatar(conversation.cover);
                    sendUser.isMystery = isCurMystery;
                    ConversationInfoProvider.getInstance().setCurrentUser(sendUser);
                }
                if (messageUserCardBean != null&&userCardView!=null) {
                    messageUserCardBean.avatar = conversation.cover;
                    messageUserCardBean.nickname = conversation.title;

                    FrescoImageLoader.getInstance().loadRoundedImage(userCardView.avatarView, messageUserCardBean.avatar);
                    userCardView.nicknameView.setText(messageUserCardBean.nickname);
                    userCardView.nicknameView.setTextColor(Color.parseColor("#ff151f24"));
                    userCardView.nicknameView.getPaint().setShader(null);
                    userCardView.cardLayout.setBackgroundResource(R.drawable.bg_message_user_card);

                    userCardView.signatureView.setText(messageUserCardBean.signature);
                    userCardView.expandButton.setVisibility(View.VISIBLE);
                    userCardView.genderAgeView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(messageUserCardBean.sound)) {
                        userCardView.soundView.setText(messageUserCardBean.sound);
                        userCardView.soundView.setVisibility(View.VISIBLE);
                    } else {
                        userCardView.soundView.setVisibility(View.GONE);
                    }

                    NewNobleBean nobleBean = messageUserCardBean.new_noble;


                    if (nobleBean != null && nobleBean.my_privilege != null) {
                        NewNobleBean.PrivilegeBean obj = nobleBean.my_privilege.get("9");
                        // The gradient is skipped for mystery chats, whose white text and dark
                        // card are applied just after.
                        if (obj != null&&!isCurMystery) {
                            int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                            float[] positions = new float[]{0.0f, 0.5f, 1.0f};
                            LinearGradient linearGradient = new LinearGradient(0, 0, userCardView.nicknameView.getPaint().getTextSize() * userCardView.nicknameView.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
                            userCardView.nicknameView.getPaint().setShader(linearGradient);
                        }
                    }

                    if (isCurMystery) {
                        userCardView.nicknameView.setTextColor(Color.WHITE);
                        userCardView.cardLayout.setBackgroundResource(R.drawable.bg_message_user_card_mystery);
                        userCardView.signatureView.setText("没有人可以知晓我的身份");
                        userCardView.expandButton.setVisibility(View.GONE);
                        userCardView.genderAgeView.setVisibility(View.GONE);
                        userCardView.soundView.setVisibility(View.GONE);
                    }
                }

            }
        }
    }


    /**
     * Time of the previous message seen; it is not reset between calls, so the first message of a
     * later pass is compared with the last one of the previous pass.
     */
    private long preTime;
    /**
     * Time of the last message that showed a time header; reset to 0 each pass so the first
     * message always gets one.
     */
    private long curRecordTime;

    /**
     * Walks all messages oldest first, sets each one's user and decides showTime.
     */
    private void preProcessMessage() {
        curRecordTime = 0;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            XMessage msg = adapter.getItems().get(i);
            msg.user = sendUser;
            if (preTime > 0) {
                // A new day since the previous message always shows the time and restarts the
                // 5-minute window.
                if (!MessageUtils.isSameDay(preTime, msg.time)) {
                    msg.showTime = true;
                    curRecordTime = msg.time;
                } else {
                    // A stamp is shown once more than 300000 ms have passed since the last shown
                    // one, e.g. messages at 10:00, 10:03 and 10:06 show stamps on 10:00 and 10:06
                    // only.
                    if (msg.time - curRecordTime > 5 * 60 * 1000) {
                        msg.showTime = true;
                        curRecordTime = msg.time;
                    } else {
                        msg.showTime = false;
                    }
                }
            } else {
                // Without an earlier message time only the 5-minute rule applies, and with
                // curRecordTime at 0 the first message passes it.
                if (msg.time - curRecordTime > 5 * 60 * 1000) {
                    msg.showTime = true;
                    curRecordTime = msg.time;
                } else {
                    msg.showTime = false;
                }
            }
            preTime = msg.time;
        }
    }
}
