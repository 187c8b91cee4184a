/*
 * Binds a chat row that shows an image message loaded from the message's webp_url, along with the
 * sender's avatar, name, level, designation card, guard badge and noble icon, on a background
 * bubble chosen by message style. onCreate resolves every view once, and onSetValues fills them on
 * each bind. The order in onSetValues is level and card, guard badge, noble icon, image, avatar,
 * name, then bubble. Holders are recycled, so each step resets what it may have set for an earlier
 * item, such as visibility, shader and background. Tapping the avatar or the name posts the author
 * bean on the shared event bus.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.chat.spannablehelper.ChatPanelHolderUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.NinePatchBuilder;
import com.bralefen.yuewan.level.UserLevelViewNew;

public class ExpressionChatHolder extends ItemViewHolder<BaseChatText> {
    private static final String TAG = "ChatHolder";
    private SimpleDraweeView mDesignCard;
    private LinearLayout mCommentText;
    /**
     * The tag holds the URL last loaded into this view, so setMsgContent can skip a reload when a
     * recycled holder is rebound to the same image.
     */
    private SimpleDraweeView expressionView;
    private SimpleDraweeView mIvUserIcon;
    private UserLevelViewNew mLevelView;
    private ImageView mGuardView;
    private SimpleDraweeView nobilityView;
    private TextView mTvUserName;
    private SimpleDraweeView mIvLeftBottom;
    private SimpleDraweeView mIvRightTop;

    @Override
    public void onSetValues(BaseChatText item, PositionInfo positionInfo) {
        // Level and designation card come from the shared helper, which MemberJoinHolder also
        // uses.
        ChatPanelHolderUtils.setLevelAndDesignCard(mLevelView, mDesignCard, item);

        if (item != null && item instanceof ChatMsg) {
            ChatMsg chatMsg = (ChatMsg) item;

            // The badge is set on every bind, either shown or GONE, so a recycled row never keeps
            // the previous sender's badge.
            if (mGuardView != null) {
                if (chatMsg.is_guard) {
                    mGuardView.setVisibility(View.VISIBLE);
                } else {
                    mGuardView.setVisibility(View.GONE);
                }
            }
        }
        // The noble icon's visibility depends only on whether privilege "1" has an icon, while
        // privilege "12" decides which image is loaded. Without any privilege map, the view is
        // hidden.
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null
                && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean priBean = item.mAuthorBean.new_noble.my_privilege.get("1");
            NewNobleBean.PrivilegeBean priInviBean = item.mAuthorBean.new_noble.my_privilege.get("12");

            if (priBean == null || TextUtils.isEmpty(priBean.icon)) {
                nobilityView.setVisibility(View.GONE);
            } else {
                nobilityView.setVisibility(View.VISIBLE);
            }
            // When privilege "12" is present, the fixed drawable is loaded instead of the "1" icon
            // URL.
            if (priInviBean != null) {
                FrescoImageLoader.getInstance().loadResourceId(nobilityView, R.drawable.re);
            } else if (priBean != null && !TextUtils.isEmpty(priBean.icon)) {
                FrescoImageLoader.getInstance().loadImage(nobilityView, priBean.icon);
            }
        } else {
            nobilityView.setVisibility(View.GONE);
        }
        // setMsgContent and setMsgBubble read ChatMsg fields (webp_url and msgStyle), so the item
        // is cast here.
        ChatMsg mChatMsg = (ChatMsg) item;
        setMsgContent(mChatMsg);
        setUserIcon(item);
        setUserName(item);
        setMsgBubble(mChatMsg);
    }

    /**
     * msgStyle is mapped to a local file path. With a path, the file becomes a stretchable
     * background and the optional corner decorations are loaded. Without one, the default bubble
     * drawable is used and both corners are hidden.
     */
    private void setMsgBubble(ChatMsg chatMsg) {
        String type = chatMsg.msgStyle;
        String path = AppResLocalMgr.getInstance().getMessageBubbleByType(type);
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bubble files are treated as 480 dpi assets, so decoding scales them to the screen
            // density. For example, a 240 dpi screen gets a bitmap half as wide and half as tall.
            options.inDensity = 480;
            options.inTargetDensity = AppEnvLite.getAppContext().getResources().getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // A NinePatchDrawable lets the bubble stretch around content of any size instead of
            // scaling the whole image.
            NinePatchDrawable drawable = new NinePatchBuilder(mCommentText.getResources(), bitmap).addXCenteredRegion(1).addYCenteredRegion(1).build();
            mCommentText.setBackground(drawable);

            String leftPath = AppResLocalMgr.getInstance().getLeftBottomImgByType(type);
            String rightPath = AppResLocalMgr.getInstance().getRightTopImgByType(type);
            // INVISIBLE rather than GONE keeps the corner views' space in the layout whether or
            // not a decoration exists.
            mIvLeftBottom.setVisibility(TextUtils.isEmpty(leftPath) ? View.INVISIBLE : View.VISIBLE);
            mIvRightTop.setVisibility(TextUtils.isEmpty(rightPath) ? View.INVISIBLE : View.VISIBLE);
            if (!TextUtils.isEmpty(leftPath)) {
                // Corner images are local files, so the file scheme is added before they are
                // handed to the image loader.
                FrescoImageLoader.getInstance().loadImage(mIvLeftBottom, FrescoImageLoader.addFileScheme(leftPath));
            }
            if (!TextUtils.isEmpty(rightPath)) {
                FrescoImageLoader.getInstance().loadImage(mIvRightTop, FrescoImageLoader.addFileScheme(rightPath));
            }
        } else {
            mCommentText.setBackground(getContext().getResources().getDrawable(R.drawable.lf));
            mIvLeftBottom.setVisibility(View.INVISIBLE);
            mIvRightTop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Privilege "12" replaces the avatar with a fixed drawable. Otherwise the avatar URL is loaded
     * rounded, or null when there is no author.
     */
    private void setUserIcon(final BaseChatText item) {
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null
                && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean priInviBean = item.mAuthorBean.new_noble.my_privilege.get("12");
            if (priInviBean != null) {
                FrescoImageLoader.getInstance().loadResourceId(mIvUserIcon, R.drawable.rd);
            } else {
                FrescoImageLoader.getInstance().loadRoundedImage(mIvUserIcon, item.mAuthorBean.avatar);
            }
        } else {
            FrescoImageLoader.getInstance().loadRoundedImage(mIvUserIcon, item.mAuthorBean != null ? item.mAuthorBean.avatar : null);
        }
        // The listener is replaced on every bind and captures this item, so a click reports the
        // author of the message currently shown.
        mIvUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserInfoCard(item.mAuthorBean);
            }
        });
    }

    /**
     * The image is loaded only when the tag differs from the new URL. An empty webp_url loads the
     * placeholder and stores a fixed marker tag, so the next non-empty URL cannot match it and is
     * loaded.
     */
    private void setMsgContent(ChatMsg chatMsg) {
        String oldUrl = (String) expressionView.getTag();
        if (TextUtils.isEmpty(chatMsg.webp_url)) {
            FrescoImageLoader.getInstance().loadResourceId(expressionView, R.drawable.qh);
            expressionView.setTag("2131231617");
        } else {
            if (!TextUtils.equals(chatMsg.webp_url, oldUrl)) {
                FrescoImageLoader.getInstance().loadImage(expressionView, chatMsg.webp_url);
                expressionView.setTag(chatMsg.webp_url);
            }
        }
    }

    /**
     * The paint's shader is cleared first because the TextView is reused across items. A gradient
     * is then applied only for privilege "9" without "12".
     */
    private void setUserName(BaseChatText item) {
        mTvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserInfoCard(item.mAuthorBean);
            }
        });
        mTvUserName.getPaint().setShader(null);
        mTvUserName.setText(item.mAuthorBean != null ? item.mAuthorBean.nickname : null);
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null
                && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean priExclusiveBean = item.mAuthorBean.new_noble.my_privilege.get("9");
            NewNobleBean.PrivilegeBean priInviBean = item.mAuthorBean.new_noble.my_privilege.get("12");
            if (priExclusiveBean != null && priInviBean == null) {
                int[] colors = {Color.parseColor("#ffF6A70C"),
                        Color.parseColor("#ffFF7611"),
                        Color.parseColor("#ffFF4B4B")};//分别为开始颜色，中间夜色，结束颜色
                float[] positions = new float[]{0.f, 0.5f, 1.0f};
                float textSize = mTvUserName.getPaint().getTextSize();
                // The gradient spans textSize times the character count, which approximates the
                // text width. For example, a 40 px font and a 5-character name give 200 px, and
                // CLAMP keeps the end colour past that point.
                float gradientLength = textSize * mTvUserName.getText().length();
                Shader mShader = new LinearGradient(0, 0, gradientLength, 0, colors, positions,
                        Shader.TileMode.CLAMP);
                mTvUserName.getPaint().setShader(mShader);
            }
        }
    }

    /**
     * This must run before onSetValues, because it resolves every view field from the inflated
     * layout.
     */
    @Override
    public void onCreate(int viewType) {
        mLevelView = (UserLevelViewNew) getView().findViewById(R.id.hA);
        mDesignCard = (SimpleDraweeView) getView().findViewById(R.id.hq);
        mCommentText = (LinearLayout) getView().findViewById(R.id.hp);
        expressionView = (SimpleDraweeView) getView().findViewById(R.id.mR);
        mIvUserIcon = (SimpleDraweeView) getView().findViewById(R.id.ne);
        mTvUserName = (TextView) getView().findViewById(R.id.Vl);
        mIvLeftBottom = (SimpleDraweeView) getView().findViewById(R.id.tD);
        mIvRightTop = (SimpleDraweeView) getView().findViewById(R.id.tJ);
        mGuardView = (ImageView) getView().findViewById(R.id.hx);
        nobilityView = (SimpleDraweeView) getView().findViewById(R.id.zc);
    }

    /**
     * Posts the author bean itself on the shared event bus. The subscriber for AuchorBean decides
     * what to open.
     */
    private void openUserInfoCard(AuchorBean auchorBean) {
        EventBusManager.getInstance().getEventBus().post(auchorBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gU;
    }
}
