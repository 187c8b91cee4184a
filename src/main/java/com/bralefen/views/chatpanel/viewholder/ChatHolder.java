/*
 * Binds one chat message into a row. This covers the sender's avatar and name, level and
 * decoration card, guard and privilege badges, the message text with its colored mention and
 * trailing images, and a bubble background. onCreate must run first to look up the views.
 * onSetValues then calls setMsgContent, setUserIcon, setUserName and setMsgBubble in turn, and
 * these write into those shared views. Tapping the avatar or name posts the author bean on the
 * event bus.
 */
package com.bralefen.views.chatpanel.viewholder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.proom.view.gif.SpanUtilsKt;
import com.bralefen.push.chat.spannablehelper.ChatPanelHolderUtils;
import com.bralefen.push.chat.spannablehelper.TypeChatHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.NinePatchBuilder;
import com.bralefen.yuewan.level.UserLevelManager;
import com.bralefen.yuewan.level.UserLevelViewNew;

import pl.droidsonroids.gif.GifDrawable;

public class ChatHolder extends ItemViewHolder<BaseChatText> {

    private static final String TAG = "ChatHolder";

    private final static String AT = "@";

    private final static String AT_MYSELF = "@我 ";

    //不加@
    private final static int DO_NOT_AT = 0;

    private final static int USER_ICON_WIDTH = 30;

    private final static int NICK_NAME_MARGIN = 4;

    private final static int LEVEL_VIEW_MARGIN = 4;

    private final static int USER_LEVEL_WIDTH = 38;

    private final static int GUARD_ICON_WIDTH = 20;

    private final static int TOTAL_WIDTH = 260;

    private final static int DESIGN_CARD_WIDTH = 64;

    private final static int DESIGN_CARD_MARGIN = 6;

    // 谁头像
    private SimpleDraweeView mIvUserIcon;

    //谁名称
    private TextView mTvUserName;

    //用户等级
    private UserLevelViewNew mLevelView;

    //装饰卡
    private SimpleDraweeView mDesignCard;

    //内容
    private TextView mCommentText;

    private SimpleDraweeView mIvLeftBottom;

    private SimpleDraweeView mIvRightTop;

    private ImageView mGuardView;

    private SimpleDraweeView nobilityView;

    private TypeChatHelper chatHelper = new TypeChatHelper();

    /**
     * item must be non-null and a ChatMsg, because mAuthorBean is read without a null check and
     * the cast further down is unchecked. The badge's visibility follows privilege key "1" alone.
     * Its image is a fixed drawable when key "12" is present, and otherwise the icon of "1".
     * Example: with only "12" present, the image is loaded but the view stays GONE.
     */
    @Override
    public void onSetValues(BaseChatText item, PositionInfo position) {
        ChatPanelHolderUtils.setLevelAndDesignCard(mLevelView, mDesignCard, item);
        if (item != null && item instanceof ChatMsg && mGuardView != null) {
            if (((ChatMsg) item).is_guard) {
                mGuardView.setVisibility(View.VISIBLE);
            } else {
                mGuardView.setVisibility(View.GONE);
            }
        }
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean anchorPrivilege = item.mAuthorBean.new_noble.my_privilege.get("1");
            NewNobleBean.PrivilegeBean godPrivilege = item.mAuthorBean.new_noble.my_privilege.get("12");
            if (anchorPrivilege != null && !TextUtils.isEmpty(anchorPrivilege.icon)) {
                nobilityView.setVisibility(View.VISIBLE);
            } else {
                nobilityView.setVisibility(View.GONE);
            }
            if (godPrivilege != null) {
                FrescoImageLoader.getInstance().loadResourceId(nobilityView, R.drawable.re);
            } else {
                if (anchorPrivilege != null && !TextUtils.isEmpty(anchorPrivilege.icon)) {
                    FrescoImageLoader.getInstance().loadImage(nobilityView, anchorPrivilege.icon);
                }
            }
        } else {
            nobilityView.setVisibility(View.GONE);
        }
        ChatMsg chatMsg = (ChatMsg) item;
        // 聊天内容
        setMsgContent(chatMsg);
        // 头像
        setUserIcon(item);
        // 用户名
        setUserName(item);
        // 设置聊天背景
        setMsgBubble(chatMsg);
    }

    /**
     * 头像
     * @param item
     */
    private void setUserIcon(final BaseChatText item){
        // Privilege key "12" replaces the avatar with a fixed drawable. With no author bean
        // nothing is loaded, so the view keeps what it showed before, and a tap still posts the
        // null bean.
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean px = item.mAuthorBean.new_noble.my_privilege.get("12");
            if (px != null) {
                FrescoImageLoader.getInstance().loadResourceId(mIvUserIcon, R.drawable.rd);
            } else {
                FrescoImageLoader.getInstance().displayImage(mIvUserIcon, item.mAuthorBean.avatar);
            }
        } else if (item.mAuthorBean != null) {
            FrescoImageLoader.getInstance().displayImage(mIvUserIcon, item.mAuthorBean.avatar);
        }

        mIvUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserInfoCard(item.mAuthorBean);
            }
        });
    }

    /**
     * 设置聊天内容样式
     */
    private void setMsgContent(ChatMsg item) {

        // appointUid stays 0 when the message addresses nobody, which selects the plain branch.
        int appointUid = 0;

        //指定用户
        if (item.appointUserInfo != null) {
            appointUid = item.appointUserInfo.appointUid;
        }

        if (appointUid == 0) {
            //普通消息颜色
            if (isHaveLocalMsgBubbleFile(item.msgStyle)) {
                // generalColor applies only when a local bubble exists for msgStyle and the color
                // is set; otherwise the text is white.
                if(!TextUtils.isEmpty(item.generalColor)){
                    mCommentText.setTextColor(Color.parseColor(item.generalColor));
                }else{
                    mCommentText.setTextColor(Color.WHITE);
                }
            } else {
                mCommentText.setTextColor(Color.WHITE);
            }
            // Plain messages render content, while addressed messages render text.
            SpannableStringBuilder ss = new SpannableStringBuilder(item.content);
            setTaillights(item, ss);
            mCommentText.setText(ss);
        } else {

            String atPartMsg = AT + item.appointUserInfo.nickname + " ";

            if (UserUtils.getUid().equals(String.valueOf(appointUid))) {
                //如果是指定用户的话，需要替换
                atPartMsg = AT_MYSELF;
            }

            // text is expected to start with the mention, ended by its first space. Example for
            // the addressed user: "@Tom hi" has its space at 4, becomes "@我 " + " hi" = "@我  hi",
            // and the new first space at 2 bounds the colored "@我". For anyone else, "@Tom hi" is
            // kept and positions 0–4 are colored. With no space the index falls back to 0, so
            // nothing gets the mention color.
            String msg = item.text;
            int indexOfAt = 0;
            if (!TextUtils.isEmpty(msg)) {
                indexOfAt = msg.indexOf(" ");
            }
            indexOfAt = indexOfAt < 0 ? DO_NOT_AT : indexOfAt;

            if (UserUtils.getUid().equals(String.valueOf(appointUid))) {
                if (!TextUtils.isEmpty(msg)) {
                    msg = "@" + "我 " + msg.substring(indexOfAt);
                }
            }

            //@字体变色
            if (!TextUtils.isEmpty(msg)) {
                indexOfAt = msg.indexOf(" ");
            }
            indexOfAt = indexOfAt < 0 ? DO_NOT_AT : indexOfAt;

            // Color.parseColor throws IllegalArgumentException for an unrecognised string and
            // nothing here catches it. appointColor must therefore be a valid color, and so must
            // generalColor whenever a local bubble exists.
            int dash = Color.parseColor(item.appointColor);

            SpannableStringBuilder ss = new SpannableStringBuilder(msg);
            ss.setSpan(new ForegroundColorSpan(dash), 0, indexOfAt, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            //内容变色
            //指定人的消息颜色
            int contentColor = Color.WHITE;

            if (isHaveLocalMsgBubbleFile(item.msgStyle)) {
                contentColor = Color.parseColor(item.generalColor);
            }
            // This span ends inclusive, so the taillight images appended after it fall inside it.
            ss.setSpan(new ForegroundColorSpan(contentColor), indexOfAt, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            setTaillights(item, ss);

            mCommentText.setText(ss);
        }
    }

    /**
     * Appends one image per taillight id, and the part after the last dot picks GIF or bitmap; for
     * example "x.gif" splits to ["x","gif"]. AppResLocalMgr maps each id to a local file path, and
     * ids with no file are skipped. Each entry has its own try, so one failed decode is logged and
     * the rest are still appended.
     */
    private void setTaillights(ChatMsg item, SpannableStringBuilder ss) {
        //尾灯
        if (item.taillightsList != null && !item.taillightsList.isEmpty()) {
            for (int i = 0; i < item.taillightsList.size(); i++) {
                try {
                    String id = item.taillightsList.get(i);
                    if (!TextUtils.isEmpty(id)) {
                        String[] res = TextUtils.split(id, "\\.");
                        String img = AppResLocalMgr.getInstance().getTaillightName(id);
                        if (!TextUtils.isEmpty(img)) {
                            if (TextUtils.equals("gif", res[res.length - 1])) {
                                GifDrawable drawable = new GifDrawable(img);
                                ss.append(SpanUtilsKt.buildImageSpan(drawable, ss, DensityUtil.dip2px(3), DensityUtil.dip2px(3)));
                            } else {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // Files are treated as 480 dpi and scaled to the screen density by
                                // inTargetDensity / inDensity, so a 96 px image becomes 64 px on a
                                // 320 dpi screen.
                                opts.inDensity = 480;
                                opts.inTargetDensity = AppEnvLite.getAppContext().getResources().getDisplayMetrics().densityDpi;
                                Bitmap bitmap = BitmapFactory.decodeFile(img, opts);
                                // Only the first taillight gets 6 dp as the third argument; the
                                // rest get 3 dp.
                                ss.append(SpanUtilsKt.buildImageSpan(new BitmapDrawable(null, bitmap), ss, i == 0 ? DensityUtil.dip2px(6) : DensityUtil.dip2px(3), DensityUtil.dip2px(3)));
                            }
                        }
                    }
                } catch (Exception ex) {
                    LivingLog.logWarn(TAG, "setTaillights error : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * True when AppResLocalMgr returns a non-empty bubble path for the style; setMsgContent uses
     * this to choose text colors, and setMsgBubble makes the same lookup to choose the background.
     */
    private boolean isHaveLocalMsgBubbleFile(String msgStyle) {
        return !TextUtils.isEmpty(AppResLocalMgr.getInstance().getMessageBubbleByType(msgStyle));
    }

    /**
     * 用户名及用户标记
     */
    private void setUserName(final BaseChatText item) {
        //用户名称
        mTvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserInfoCard(item.mAuthorBean);
            }
        });
        // The paint keeps its shader between binds, so it is cleared first; otherwise a gradient
        // from an earlier message would stay on a name without key "9".
        mTvUserName.getPaint().setShader(null);
        mTvUserName.setText(item.mAuthorBean != null ? item.mAuthorBean.nickname : null);
        if (item.mAuthorBean != null && item.mAuthorBean.new_noble != null && item.mAuthorBean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean px = item.mAuthorBean.new_noble.my_privilege.get("9");
            NewNobleBean.PrivilegeBean god = item.mAuthorBean.new_noble.my_privilege.get("12");
            // The gradient applies only for key "9" without key "12". Its width is estimated as
            // text size times character count, for example 42 px × 5 chars = 210 px; past that
            // point, CLAMP repeats the last color.
            if (px != null && god == null) {
                int[] color = new int[]{Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                float[] position = new float[]{0, 0.5f, 1};

                float width = mTvUserName.getPaint().getTextSize() * mTvUserName.getText().length();
                LinearGradient linearGradient = new LinearGradient(0, 0, width, 0, color, position, Shader.TileMode.CLAMP);
                mTvUserName.getPaint().setShader(linearGradient);
            }
        }

    }

    /**
     * 聊天气泡
     */
    private void setMsgBubble(ChatMsg item) {

        // The bubble file is scaled from 480 dpi like the taillights and turned into a nine-patch
        // by NinePatchBuilder; the corner images for the same style are loaded as file URIs.
        String msgStyle = item.msgStyle;

        //设置背景
        String bubble = AppResLocalMgr.getInstance().getMessageBubbleByType(msgStyle);
        if (!TextUtils.isEmpty(bubble)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = 480;
            opts.inTargetDensity = AppEnvLite.getAppContext().getResources().getDisplayMetrics().densityDpi;
            Bitmap patch = BitmapFactory.decodeFile(bubble, opts);
            NinePatchDrawable drawable = new NinePatchBuilder(mCommentText.getResources(), patch).addXCenteredRegion(1).addYCenteredRegion(1).build();
            mCommentText.setBackground(drawable);
            //设置左下角图标
            String leftBottomImg = AppResLocalMgr.getInstance().getLeftBottomImgByType(msgStyle);
            //设置右上角图标
            String rightTopImg = AppResLocalMgr.getInstance().getRightTopImgByType(msgStyle);
            // INVISIBLE rather than GONE keeps the corner views' space in the layout.
            mIvLeftBottom.setVisibility(TextUtils.isEmpty(leftBottomImg) ? View.INVISIBLE : View.VISIBLE);
            mIvRightTop.setVisibility(TextUtils.isEmpty(rightTopImg) ? View.INVISIBLE : View.VISIBLE);
            if (!TextUtils.isEmpty(leftBottomImg)) {
                FrescoImageLoader.getInstance().loadImage(mIvLeftBottom, FrescoImageLoader.addFileScheme(leftBottomImg));
            }

            if (!TextUtils.isEmpty(rightTopImg)) {
                FrescoImageLoader.getInstance().loadImage(mIvRightTop, FrescoImageLoader.addFileScheme(rightTopImg));
            }
        } else {
            // Styles with no local bubble get the default drawable and no corner images.
            mCommentText.setBackground(getContext().getResources().getDrawable(R.drawable.lf));
            mIvLeftBottom.setVisibility(View.INVISIBLE);
            mIvRightTop.setVisibility(View.INVISIBLE);
        }
    }

    private boolean haveLevel(int userLevel) {
        String levelIcon;
        String localPath = AppResLocalMgr.getInstance().getLevelIconLocalPath(userLevel);
        if (!TextUtils.isEmpty(localPath)) {
            levelIcon = FrescoImageLoader.addFileScheme(localPath);
        } else {
            levelIcon = UserLevelManager.getInstance().getLevelIcon(userLevel);
        }
        return !TextUtils.isEmpty(levelIcon);
    }


    /* *
     * 处理富文本颜色
     * */
    private SpannableStringBuilder getChatText(ChatMsg message) {
        return chatHelper.buildClickableNameMessage(message, new UserProfileClickableSpan(message.mAuthorBean, message.no_reg_user));
    }

    /**
     * Looks up every view the set* methods write to, so it must run before onSetValues.
     */
    @Override
    public void onCreate(int viewType) {
        mLevelView = (UserLevelViewNew) getView().findViewById(R.id.hA);
        mDesignCard = (SimpleDraweeView) getView().findViewById(R.id.hq);
        mCommentText = (TextView) getView().findViewById(R.id.hp);
        mIvUserIcon = (SimpleDraweeView) getView().findViewById(R.id.mq);
        mTvUserName = (TextView) getView().findViewById(R.id.Vl);

        mIvLeftBottom = (SimpleDraweeView) getView().findViewById(R.id.tD);
        mIvRightTop = (SimpleDraweeView) getView().findViewById(R.id.tJ);
        mGuardView = (ImageView) getView().findViewById(R.id.hx);
        nobilityView = (SimpleDraweeView) getView().findViewById(R.id.zc);
    }

    /**
     * Avatar and name taps post the author bean, which may be null, to the event bus for whichever
     * subscriber handles it.
     */
    private void openUserInfoCard(AuchorBean authorBean) {
        EventBusManager.getInstance().getEventBus().post(authorBean);
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, BaseApplication.getContext().getResources().getDisplayMetrics());
    }


    @Override
    public int getLayoutId() {
        return R.layout.gW;
    }

    /**
     * startTime is a long passed by value, so TouchUtils reports a new down time through
     * updateTouchDownTime, which writes it back to the field for the next event.
     * UserProfileClickableSpan is the only span class passed.
     */
    public static class ChatTouchListener implements View.OnTouchListener {

        private long startTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return TouchUtils.onTouch(v, startTime, event, new TouchUtils.Listener() {
                @Override
                public void updateTouchDownTime(long time) {
                    startTime = time;
                }
            }, new Class[]{UserProfileClickableSpan.class});
        }
    }

}
