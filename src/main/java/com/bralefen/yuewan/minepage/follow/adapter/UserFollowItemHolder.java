/*
 * Binds one AuchorBean into a row of the follow or fans list: avatar, nickname, ID line, age and
 * gender badge, an optional room-jump icon and a follow or chat button. onCreate looks up the
 * views once per holder. onSetValues must run after it on every bind, and it resets each view it
 * touches because a holder is reused for different users. Noble privileges in item.new_noble drive
 * two overrides: key "9" without "12" paints the nickname with a gradient, and key "12" blocks the
 * avatar's profile jump and hides the real ID and the age. The isFansPage flag, fixed at
 * construction, decides which click event is logged, whether the button is shown and what tapping
 * it does.
 */
package com.bralefen.yuewan.minepage.follow.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.env.AppEnv;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.minepage.follow.util.Utils;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.HashMap;

public class UserFollowItemHolder extends ItemViewHolder<AuchorBean> {

    private RoundedImageView user_avatar;
    private TextView user_age;
    private TextView user_name;
    private TextView user_description;
    private TextView user_follow;
    private ImageView lhImgView;
    //直播中的样式
    private LinearLayout mLiving;
    private LottieAnimationView lottieAnimationView;
    //去找他入口
    private ImageView mGoFindTaIv;
    /**
     * Set once in the constructor: true for the fans list, false for the following list.
     */
    private boolean isFansPage;
    /**
     * Cached in onCreate from getContext(); the follow-button click handler casts it to Activity
     * for the login and chat jumps.
     */
    private Context context;

    public UserFollowItemHolder(boolean isFansPage) {
        this.isFansPage = isFansPage;
    }

    @Override
    public void onSetValues(final AuchorBean item, PositionInfo p) {
        // The listener is replaced on every bind, so the closure always sees the item this holder
        // currently shows.
        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens in both branches below with an empty third argument; only a
                // user holding privilege "12" gets a toast instead.
                NewNobleBean newNobleBean = item.new_noble;
                if (newNobleBean != null && newNobleBean.my_privilege != null) {
                    // 12：神秘人隐身特权
                    if (newNobleBean.my_privilege.get("12") != null) {
                        ToastUtils.showToastText(getContext(), "神秘人拒绝你的访问哦~");
                        return;
                    }
                    UserDetailActivity.start(getContext(), item.getUid(), "");
                } else {
                    UserDetailActivity.start(getContext(), item.getUid(), "");
                }
            }
        });
        NewNobleBean newNobleBean = item.new_noble;
        // A reused holder's paint would otherwise keep the previous row's shader, even when this
        // row gets no gradient.
        user_name.getPaint().setShader(null); // 先清除上次的渐变
        user_name.setText(item.nickname);
        FrescoImageLoader.getInstance().loadRoundedImage(user_avatar, item.avatar);
        // A beautiful_number that is non-empty and not "0" replaces the ID text and shows
        // lhImgView in bold. Otherwise the "ID :" line comes back. Both branches set text,
        // visibility, color and typeface, so no earlier row's style survives a rebind.
        if (item != null && !TextUtils.isEmpty(item.beautiful_number) && !TextUtils.equals("0", item.beautiful_number)) {
            user_description.setText(item.beautiful_number);
            lhImgView.setVisibility(View.VISIBLE);
            user_description.setTextColor(Color.parseColor("#FFFE481E"));
            user_description.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            lhImgView.setVisibility(View.GONE);
            user_description.setText("ID :" + item.uid);
            user_description.setTextColor(Color.parseColor("#999999"));
            user_description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // A negative age renders as empty text. The badge is visible only when gender is non-empty
        // and age is zero or more, e.g. age 0 with gender "F" shows "0".
        if (item.age >= 0) {
            user_age.setText(String.valueOf(item.age));
        } else {
            user_age.setText("");
        }
        if (!TextUtils.isEmpty(item.gender)) {
            // Utils sets a background and icon only for "F" or "M"; other non-empty values just
            // clear the icon.
            Utils.setAgeTextState(item.gender, user_age);
        }
        user_age.setVisibility(!TextUtils.isEmpty(item.gender) && item.age >= 0 ? View.VISIBLE : View.GONE);

        //贵族渐变色
        if (newNobleBean != null && newNobleBean.my_privilege != null) {
            NewNobleBean.PrivilegeBean superviseBean = newNobleBean.my_privilege.get("9");
            // 12：神秘人隐身特权
            NewNobleBean.PrivilegeBean identityBean = newNobleBean.my_privilege.get("12");
            // The gradient needs privilege "9" without "12", so a user holding "12" keeps the
            // plain paint cleared above.
            if (superviseBean != null && identityBean == null) {
                int[] colors = new int[]{Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};//颜色数组
                float[] poss = new float[]{0, 0.5f, 1};//位置数组

                // The gradient width is estimated as text size times character count, e.g. 14px
                // text with 5 characters spans 0 to 70px. CLAMP repeats the end color past that
                // point.
                LinearGradient linearGradient = new LinearGradient(0, 0, user_name.getPaint().getTextSize()
                        * user_name.getText().length(), 0, colors, poss, Shader.TileMode.CLAMP);//线性渐变
                user_name.getPaint().setShader(linearGradient); // 渲染渐变
            }
            // 12：神秘人隐身特权
            if (identityBean != null) {
                // Privilege "12" overrides whatever the ID branch above set: a fixed ID string, no
                // lhImgView, plain style, and the age badge hidden even if it was just made
                // visible.
                user_description.setText("ID :" + "99999999");
                lhImgView.setVisibility(View.GONE);
                user_description.setTextColor(Color.parseColor("#999999"));
                user_description.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                user_age.setVisibility(View.GONE);
            }
        }
        if (item.location_jump_data != null && item.location_jump_data.data != null) {
            mGoFindTaIv.setVisibility(View.VISIBLE);
            // The jump type and every data entry are copied into a new BaseJumpData at bind time,
            // and the click sends this copy.
            final BaseJumpData build = new BaseJumpData();
            build.data = new HashMap<String, String>();
            build.type = item.location_jump_data.type;
            for (String key : item.location_jump_data.data.keySet()) {
                build.data.put(key, item.location_jump_data.data.get(key));
            }
            mGoFindTaIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //埋点
                    EventAgentWrapper.onEvent(AppEnv.getAppContext(), isFansPage ? "pelmevio_fanlist_click_room" : "pelmevio_followlist_click_room");
                    CommonJumpUtils.getInstance().jump(getContext(), build);
                }
            });
        } else {
            //隐藏去找他
            mGoFindTaIv.setVisibility(View.GONE);
        }
        if (isFansPage) {
            //是否已经关注
            user_follow.setVisibility(item.is_hide || item.followed ? View.GONE : View.VISIBLE);
        } else {
            user_follow.setVisibility(View.GONE);
        }
        // This listener is set on both pages. A logged-out tap goes to login first. Otherwise the
        // fans page calls followUser with "0", and the following page opens chat with this row's
        // uid, nickname and avatar.
        user_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是未登录跳转到登录界面
                if (!UserUtils.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    return;
                }
                if (isFansPage) {
                    UserNetHelper.followUser(item.uid, "0");
                } else {
                    //  跳转到聊天页面
                    MessageChatActivity.start((Activity) context, item.uid, item.nickname, item.avatar  );
                }
            }
        });
    }

    /**
     * Looks up the row's views once per holder; onSetValues dereferences the fields assigned here,
     * so binding before onCreate would fail. lhImgView starts hidden until a bind shows it.
     */
    @Override
    public void onCreate(int p) {
        lhImgView = getView().findViewById(R.id.yZ);
        lhImgView.setVisibility(View.GONE);
        mGoFindTaIv = (ImageView) findViewById(R.id.VZ);
        context = getContext();
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.nM);
        mLiving = (LinearLayout) findViewById(R.id.qN);
        user_avatar = getView().findViewById(R.id.VP);
        user_name = getView().findViewById(R.id.Ww);
        user_description = getView().findViewById(R.id.VV);
        user_age = getView().findViewById(R.id.VN);
        user_follow = getView().findViewById(R.id.VY);
    }

    @Override
    public int getLayoutId() {
        // The layout whose views onCreate looks up by id.
        return R.layout.hH;
    }

}
