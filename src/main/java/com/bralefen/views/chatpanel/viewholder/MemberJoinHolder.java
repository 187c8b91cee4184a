/*
 * Binds a member join or quit message (ChatJoinQuit) as a row of clickable styled text, plus
 * level, designation card and noble icon. TypeMemberJoinHelper builds the text, and
 * ChatPanelHolderUtils decorates and binds it with two spans. One span is for the sender's
 * profile; the other is a WelcomeClickableSpan that posts a WelcomeEvent on the event bus.
 * WelcomeTouchListener passes taps on the text to TouchUtils, which clicks whichever of those
 * spans lies under the finger.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.chat.spannablehelper.ChatPanelHolderUtils;
import com.bralefen.push.chat.spannablehelper.TypeMemberJoinHelper;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.gradual.CommentTextView;
import com.bralefen.yuewan.level.UserLevelViewNew;

public class MemberJoinHolder extends ItemViewHolder<BaseChatText> {
    private UserLevelViewNew mLevelView;
    private SimpleDraweeView mDesignCard;
    private SimpleDraweeView nobilityView;
    private CommentTextView mCommentText;
    private TypeMemberJoinHelper memberJoinHelper = new TypeMemberJoinHelper();

    @Override
    public void onSetValues(BaseChatText item, PositionInfo positionInfo) {
        if(item instanceof ChatJoinQuit){
            ChatJoinQuit mquit = ((ChatJoinQuit)item);
            // The adapter position is stored on the message itself, so it travels with the item
            // inside a WelcomeEvent.
            if(positionInfo != null) {
                mquit.pos = positionInfo.getPosition();
            }

            // The noble icon is hidden when there is no privilege map or no privilege "1" icon.
            // Privilege "12" swaps in the fixed drawable.
            if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null
                    && item.mAuthorBean.new_noble.my_privilege != null) {
                NewNobleBean.PrivilegeBean priBean = item.mAuthorBean.new_noble.my_privilege.get("1");
                NewNobleBean.PrivilegeBean priInviBean = item.mAuthorBean.new_noble.my_privilege.get("12");

                if (priBean == null || TextUtils.isEmpty(priBean.icon)) {
                    nobilityView.setVisibility(View.GONE);
                } else {
                    nobilityView.setVisibility(View.VISIBLE);
                }
                if (priInviBean != null) {
                    FrescoImageLoader.getInstance().loadResourceId(nobilityView, R.drawable.re);
                } else if (priBean != null && !TextUtils.isEmpty(priBean.icon)) {
                    FrescoImageLoader.getInstance().loadImage(nobilityView, priBean.icon);
                }
            } else {
                nobilityView.setVisibility(View.GONE);
            }

            ChatPanelHolderUtils.setLevelAndDesignCard(mLevelView, mDesignCard, mquit);
            SpannableStringBuilder text = getChatText(mquit);
            text = ChatPanelHolderUtils.decorateJoinText(mquit, text);
            ChatPanelHolderUtils.bindClickableText(mCommentText, mquit, text, mquit.isAuthorLinking, new UserProfileClickableSpan(mquit.mAuthorBean, mquit.no_reg_user), new WelcomeClickableSpan(mquit));
            // A fresh touch listener is set on each bind, so the tap timer starts from zero for
            // each bound item.
            mCommentText.setOnTouchListener(new WelcomeTouchListener());
        }
    }

    private SpannableStringBuilder getChatText(BaseChatText item) {
        return memberJoinHelper.buildJoinQuitText((ChatJoinQuit) item);
    }
    @Override
    public void onCreate(int viewType) {
        mLevelView = (UserLevelViewNew) getView().findViewById(R.id.hA);
        mDesignCard = (SimpleDraweeView) getView().findViewById(R.id.hq);
        mCommentText = (CommentTextView) getView().findViewById(R.id.hp);
        nobilityView = (SimpleDraweeView) getView().findViewById(R.id.zc);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gX;
    }

    /**
     * Keeps the time of the last ACTION_DOWN between events. TouchUtils receives it by value and
     * hands the new value back through the Listener callback.
     */
    public static class WelcomeTouchListener implements View.OnTouchListener {

        private long startTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Spans are checked in this order, so where both cover the tapped character, the
            // profile span wins.
            return TouchUtils.onTouch(v, startTime, event, new TouchUtils.Listener() {
                @Override
                public void updateTouchDownTime(long touchDownTime) {
                    startTime = touchDownTime;
                }
            }, new Class[]{UserProfileClickableSpan.class, WelcomeClickableSpan.class});
        }
    }

    public static class WelcomeClickableSpan extends ClickableSpan {
        private ChatJoinQuit chatMsg;
        public WelcomeClickableSpan(ChatJoinQuit chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Marks the message as touched and posts a WelcomeEvent wrapping it. This is a
            // different type from the AuchorBean posts used for profile taps.
            chatMsg.isTouched = true;
            if (chatMsg != null) {
                EventBusManager.getInstance().getEventBus().post(new WelcomeEvent(chatMsg));
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Event type that carries the tapped join message to event bus subscribers.
     */
    public static class WelcomeEvent{

        public ChatJoinQuit chatMsg;

        public WelcomeEvent(ChatJoinQuit chatMsg){
            this.chatMsg = chatMsg;
        }
    }

}
