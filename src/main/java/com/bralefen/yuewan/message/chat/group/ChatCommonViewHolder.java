/*
 * Base view holder for one chat bubble row. onCreate decides the side from the view type, finds
 * the shared views (date, avatar, name, level, noble badge, send status), inflates the subclass's
 * content into the content container and picks the bubble background. onSetValues then binds a
 * CommonMessage each time the row is shown. Subclasses supply the content layout id,
 * initConetentView and setContentValue. Clicks on the avatar or the name report the sender's uid
 * to the adapter's listener, and a tap on the failed icon asks it to resend.
 */
package com.bralefen.yuewan.message.chat.group;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.bralefen.yuewan.message.chat.message.CommonMessage;

public abstract class ChatCommonViewHolder<T extends CommonMessage> extends ItemViewHolder<CommonMessage> {
    /**
     * Adapter position copied from PositionInfo on each bind.
     */
    protected int position;
    protected boolean isLeft;

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    /**
     * Last bound message. The click listeners read it when the click happens, so after recycling
     * they act on the row's current message.
     */
    protected T mMessage;

    TextView date;
    View dividerView;
    SimpleDraweeView avatar;
    ViewGroup content;

    ImageView sendFailed;
    View sending_ic;
    UserLevelViewNew user_level_view;
    private TextView send_name;
    private SimpleDraweeView noble_view;

    /**
     * Taken from getListener() and cast on every bind. An adapter listener that does not implement
     * MyListener fails with ClassCastException there.
     */
    private MyListener myListener;

    public interface MyListener {
        void onUserClicEvent(String uid, boolean is_noble);
        void reSendMessage(CommonMessage message);
    }

    public ChatCommonViewHolder() {
    }

    @Override
    public void onCreate(int bindingAdapterPositon) {
        // view types of 1000 and above are shown on the left
        if (bindingAdapterPositon >= 1000) {
            isLeft = true;
        } else {
            isLeft = false;
        }

        date = (TextView) getView().findViewById(R.id.chat_date);
        dividerView = getView().findViewById(R.id.chat_divider);

        avatar = (SimpleDraweeView) getView().findViewById(R.id.chat_avatar);

        content = (ViewGroup) getView().findViewById(R.id.chat_content);

        sendFailed = (ImageView) getView().findViewById(R.id.chat_send_failed);
        sending_ic = getView().findViewById(R.id.chat_sending_ic);
        user_level_view = (UserLevelViewNew) getView().findViewById(R.id.chat_user_level_view);

        send_name = (TextView) getView().findViewById(R.id.chat_send_name);
        noble_view = (SimpleDraweeView) getView().findViewById(R.id.chat_noble_view);

        // A layout id of zero or below skips inflation, and the subclass then fills the empty
        // container itself in initConetentView.
        if (getContentLayoutId() > 0) {
            LayoutInflater.from(getContext()).inflate(getContentLayoutId(), content, true);
        }

        initConetentView(content);

        // Read once in onCreate, so a subclass has to change contentRootNeedBg before onCreate
        // runs. Otherwise the plain background colour replaces the left or right bubble.
        if (contentRootNeedBg) {
            if (isLeft) {
                content.setBackgroundResource(R.drawable.chat_bubble_left_bg);
            } else {
                content.setBackgroundResource(R.drawable.chat_bubble_right_bg);
            }
        } else {
            content.setBackgroundResource(R.color.chat_content_plain_bg);
        }

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sender counts as noble when privilege key "12" is present. The name listener
                // below repeats the same test.
                boolean is_noble = false;
                if (mMessage != null && mMessage.new_noble != null && mMessage.new_noble.my_privilege != null
                        && mMessage.new_noble.my_privilege.get("12") != null) {
                    is_noble = true;
                }
                // Nothing is reported before a message is bound, when the sender is missing, or
                // when no listener is set.
                if (mMessage != null && mMessage.fromUser != null && myListener != null) {
                    myListener.onUserClicEvent(mMessage.fromUser.getUid(), is_noble);
                }
            }
        });

        send_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_noble = false;
                if (mMessage != null && mMessage.new_noble != null && mMessage.new_noble.my_privilege != null
                        && mMessage.new_noble.my_privilege.get("12") != null) {
                    is_noble = true;
                }
                if (mMessage != null && mMessage.fromUser != null && myListener != null) {
                    myListener.onUserClicEvent(mMessage.fromUser.getUid(), is_noble);
                }
            }
        });
    }

    protected boolean contentRootNeedBg = true;

    @Override
    public void onSetValues(CommonMessage entity, PositionInfo pos, Object param) {
        onSetValues(entity, pos);
    }

    @Override
    public void onSetValues(CommonMessage entity, PositionInfo pos) {
        // The cast to T is unchecked. An entity of the wrong subtype only fails once the
        // subclass's setContentValue uses it.
        this.mMessage = (T) entity;
        this.position = pos.getPosition();
        myListener = (MyListener) getListener();
        // Content is bound first, before the shared date, name, avatar and status parts.
        setContentValue(mMessage, pos.getPosition());

        if (entity.showTime) {
            date.setVisibility(View.VISIBLE);
            date.setText(MessageUtils.formatMessageTime(entity.mTime));
        } else {
            date.setVisibility(View.GONE);
        }

        // Unlike the click listeners, this line expects entity.fromUser to be non-null.
        String name = entity.fromUser.getDisplayName();
        // Names longer than 16 characters are cut. A 20-character name becomes its first 16
        // characters plus "...", 19 in all.
        if (!TextUtils.isEmpty(name) && name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }

        NewNobleBean new_noble = entity.new_noble;
        // The shader is cleared on every bind because holders are recycled. Otherwise a gradient
        // from an earlier row would stay on a name without it.
        send_name.getPaint().setShader(null);
        send_name.setText(name);

        FrescoImageLoader.getInstance().loadRoundedImage(avatar, entity.fromUser.getAvatar());
        user_level_view.setLevel(entity.fromUser.level);

        // Hidden first on every bind, and shown again only when privilege "1" has a non-empty
        // icon.
        noble_view.setVisibility(View.GONE);
        if (null != new_noble && null != new_noble.my_privilege) {
            NewNobleBean.PrivilegeBean level_icon_PrivilegeBean = new_noble.my_privilege.get("1");
            NewNobleBean.PrivilegeBean fiery_name_PrivilegeBean = new_noble.my_privilege.get("9");
            NewNobleBean.PrivilegeBean guard_PrivilegeBean = new_noble.my_privilege.get("12");

            if (null != level_icon_PrivilegeBean && !TextUtils.isEmpty(level_icon_PrivilegeBean.icon)) {
                FrescoImageLoader.getInstance().loadImage(noble_view, level_icon_PrivilegeBean.icon);
                noble_view.setVisibility(View.VISIBLE);
            }

            //燃名渐变
            if (null != fiery_name_PrivilegeBean && null == guard_PrivilegeBean) {
                // The gradient is applied only when privilege "9" is present and "12" is absent.
                int[] colors = new int[3];
                colors[0] = Color.parseColor("#FFF6A70C");
                colors[1] = Color.parseColor("#FFFF7611");
                colors[2] = Color.parseColor("#FFFF4B4B");

                float[] positions = {0.0f, 0.5f, 1.0f};
                // The gradient width is estimated as text size times character count. With a 40px
                // text size and 5 characters it spans 0 to 200px, and CLAMP holds the end colour
                // beyond that.
                LinearGradient linearGradient = new LinearGradient(0, 0, send_name.getPaint().getTextSize() * send_name.getText().length(), 0, colors,
                        positions, Shader.TileMode.CLAMP);

                send_name.getPaint().setShader(linearGradient);
            }
        }

        // Received rows always hide both status icons. Sent rows follow sendStatus.
        if (isLeft) {
            ViewUtils.makeInvisible(sendFailed);
            ViewUtils.makeInvisible(sending_ic);
        } else {
            updateSendStatus(entity);
        }

        // Set again on each bind. It resends whatever mMessage holds at click time.
        sendFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myListener != null) {
                    myListener.reSendMessage(mMessage);
                }
            }
        });
    }

    void updateSendStatus(CommonMessage entity) {

        // 0 sending, 1 sent, 2 failed
        switch (entity.sendStatus) {
            case 0:
                ViewUtils.makeInvisible(sendFailed);
                ViewUtils.showView(sending_ic);
                break;
            case 1:
                ViewUtils.makeInvisible(sendFailed);
                ViewUtils.makeInvisible(sending_ic);
                break;
            case 2:
                ViewUtils.showView(sendFailed);
                ViewUtils.makeInvisible(sending_ic);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        // The layout depends on isLeft, which onCreate or setIsLeft sets.
        return isLeft ? R.layout.chat_item_left : R.layout.chat_item_right;
    }


    /**
     * Inflated into the content container, and only when greater than zero.
     */
    protected abstract int getContentLayoutId();

    /**
     * Called at the start of each bind with the cast message and the adapter position.
     */
    protected abstract void setContentValue(T entity, int position);

    /**
     * Called once from onCreate with the content container, after any inflation and before the
     * background is set.
     */
    protected abstract void initConetentView(View root);

}
