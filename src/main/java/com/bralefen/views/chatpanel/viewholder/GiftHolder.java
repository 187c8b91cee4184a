/*
 * Binds a gift chat message (ChatGift) into a row with the sender's level, designation card, guard
 * badge, noble icon, gift text and gift icon. onCreate resolves the views once, and onSetValues
 * does nothing for items that are not ChatGift. TypeGiftHelper builds the gift text, first the
 * gift name text and then a leading margin. Tapping the text posts the sender on the event bus
 * unless the sender is unregistered.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.chat.spannablehelper.TypeGiftHelper;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.gradual.CommentTextView;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;

public class GiftHolder extends ItemViewHolder<BaseChatText> {

    private UserLevelViewNew mLevelView;
    private SimpleDraweeView mDesignCard;
    private CommentTextView mCommentText;
    private SimpleDraweeView mCommentIcon;
    private ImageView mGuardView;
    private SimpleDraweeView nobilityView;

    /**
     * One helper per holder, reused for every bind.
     */
    private TypeGiftHelper mTypeGiftHelper = new TypeGiftHelper();

    @Override
    public void onSetValues(BaseChatText item, PositionInfo positionInfo) {
        if(item instanceof ChatGift) {
            final ChatGift chatGiftBean = (ChatGift) item;

            if (chatGiftBean.mAuthorBean != null) {
                if (mDesignCard != null) {
                    // The card is shown only while the author's designation card is valid. It is
                    // hidden otherwise, so recycled rows do not keep an old card.
                    if (chatGiftBean.mAuthorBean.isDesignationCardValid()) {
                        ViewUtils.showView(mDesignCard);
                        AppResLocalMgr.getInstance().displayDesignationView(mDesignCard, chatGiftBean.mAuthorBean.designation_card, chatGiftBean.mAuthorBean.designation_card_hash);
                    } else {
                        ViewUtils.hideView(mDesignCard);
                    }
                }
                // This level may be overwritten below once the noble privileges are checked.
                if (mLevelView != null) {
                    mLevelView.setLevel(chatGiftBean.mAuthorBean.level);
                }
            }

            // 显示是否是守护贵宾
            if (chatGiftBean.is_guard) {
                mGuardView.setVisibility(View.VISIBLE);
            } else {
                mGuardView.setVisibility(View.GONE);
            }

            // Privilege "12" forces the level view to 999 and loads the fixed noble drawable.
            // Otherwise the author's own level is set again and privilege "1"'s icon is loaded
            // when it has one. Visibility depends only on privilege "1".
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
                    if(mLevelView!=null){
                        mLevelView.setLevel(999);
                    }
                    FrescoImageLoader.getInstance().loadResourceId(nobilityView, R.drawable.re);
                } else {
                    if(mLevelView!=null){
                        mLevelView.setLevel(chatGiftBean.mAuthorBean.level);
                    }
                    if (priBean != null && !TextUtils.isEmpty(priBean.icon)) {
                        FrescoImageLoader.getInstance().loadImage(nobilityView, priBean.icon);
                    }
                }

            } else {
                nobilityView.setVisibility(View.GONE);
            }

            this.updateCommentText(getChatText(chatGiftBean));
            // The listener is attached on every bind but posts nothing for items without an author
            // or for unregistered users (no_reg_user == 1).
            mCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatGiftBean.mAuthorBean != null && chatGiftBean.mAuthorBean.no_reg_user != 1){
                        EventBusManager.getInstance().getEventBus().post(chatGiftBean.mAuthorBean);
                    }
                }
            });
            // Only a null icon hides the gift icon view; an empty string still shows it.
            if (chatGiftBean.mGiftBean.icon != null) {
                ViewUtils.showView(mCommentIcon);
                FrescoImageLoader.getInstance().loadImage(mCommentIcon, chatGiftBean.mGiftBean.icon);
            } else {
                ViewUtils.hideView(mCommentIcon);
            }

        }
    }

    private void updateCommentText(SpannableStringBuilder spannableString) {
        this.mCommentText.setText(spannableString);
    }

    /**
     * The text is built against mCommentText, and then the helper adds a leading margin to that
     * builder for this item.
     */
    private SpannableStringBuilder getChatText(ChatGift item) {
        SpannableStringBuilder ssb = mTypeGiftHelper.buildGiftNameText(mCommentText, item);
        ssb = mTypeGiftHelper.applyLeadingMargin(item, ssb);
        return ssb;
    }
    @Override
    public void onCreate(int viewType) {
        mLevelView = (UserLevelViewNew) getView().findViewById(R.id.hA);
        mDesignCard = (SimpleDraweeView) getView().findViewById(R.id.hq);
        mCommentText = (CommentTextView) getView().findViewById(R.id.hK);
        mCommentIcon = (SimpleDraweeView) getView().findViewById(R.id.iR);
        mGuardView = (ImageView) getView().findViewById(R.id.hx);
        nobilityView = (SimpleDraweeView) getView().findViewById(R.id.zc);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gY;
    }
}
