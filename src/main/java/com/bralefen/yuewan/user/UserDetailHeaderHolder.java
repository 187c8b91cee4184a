/*
 * Binds a user profile header inside a list item. onCreate looks up the child views once, sets up
 * the id copy button and registers a one-shot layout callback. updateData then fills those views
 * from an AuchorBean, so it must run after onCreate, because it uses the fields onCreate assigns.
 * The bean is kept in mData so the copy click acts on the most recently bound user. onSetValues
 * ignores its String model, so all content comes through updateData.
 */
package com.bralefen.yuewan.user;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.pelmevio.shengjian.view.ShenjianPlayItemView;

public class UserDetailHeaderHolder extends ItemViewHolder<String> {


    private ImageView lhImgView;
    private SimpleDraweeView user_avatar;
    private SimpleDraweeView user_seat_box;
    private TextView user_name_tv;
    private TextView user_id_tv;
    private UserLevelViewNew user_level_view;
    private View user_info_layout;
    private SimpleDraweeView designation_card;
    /**
     * Last bean passed to updateData. It is null before the first bind, which the copy handler
     * checks for.
     */
    private AuchorBean mData;
    private boolean isSelf;
    private TextView mFans;
    private TextView mFollow;
    private TextView mAgeTv;
    private TextView mUserIdTv;
    private TextView mPaste;
    private SimpleDraweeView nobilityView;
    private SimpleDraweeView guardView;

    /**
     * May be null. getY is only delivered if a listener is already set when the first layout
     * happens.
     */
    private OnUserDetailListener onUserDetailListener;

    public void setListener(OnUserDetailListener onUserDetailListener) {
        this.onUserDetailListener = onUserDetailListener;
    }

    public ShenjianPlayItemView mShenjianPlayItemView = null;


    @Override
    public void onCreate(int position) {
        lhImgView = getView().findViewById(R.id.yZ);
        // Hidden by default. updateData shows it only when the user has a pretty number.
        lhImgView.setVisibility(View.GONE);
        mFans = getView().findViewById(R.id.Wh);
        mFollow = getView().findViewById(R.id.Wi);
        mShenjianPlayItemView = getView().findViewById(R.id.Oy);
        mAgeTv = getView().findViewById(R.id.EP);
        mUserIdTv = getView().findViewById(R.id.zs);
        mPaste = getView().findViewById(R.id.zw);
        mPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pretty number that is non-empty and not "0" wins. For example, "0" falls back
                // to the uid, and when both are empty nothing is copied. This is the same rule
                // updateData uses to choose which id to display.
                if (mData != null && !TextUtils.isEmpty(mData.beautiful_number) && !TextUtils.equals("0", mData.beautiful_number)) {
                    UserUtils.copyToClipboard(mData.beautiful_number, "复制成功");
                } else if (mData != null && !TextUtils.isEmpty(mData.getUid()))
                    UserUtils.copyToClipboard(mData.getUid(), "复制成功");
            }
        });
        nobilityView = getView().findViewById(R.id.zc);
        guardView = getView().findViewById(R.id.yX);
        user_name_tv = getView().findViewById(R.id.Wx);
        user_name_tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // location[1] is the label's top edge in window coordinates.
                int[] location = new int[2];
                user_name_tv.getLocationInWindow(location);
                if(onUserDetailListener != null){
                    onUserDetailListener.getY(location[1]);
                }
                // Removing the callback means the Y position is reported only after the first
                // global layout, not after later relayouts.
                user_name_tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        user_avatar = getView().findViewById(R.id.VP);
        user_seat_box = getView().findViewById(R.id.MO);
        user_level_view = getView().findViewById(R.id.Wp);
        user_info_layout = getView().findViewById(R.id.Wl);

        designation_card = getView().findViewById(R.id.kf);
        // Setting even an empty click listener makes the view clickable, so taps inside it are
        // consumed here.
        user_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void updateControlBtn(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public void updateData(AuchorBean data) {
        this.mData = data;
        mFans.setText(String.format("%s", NumberUtils.formatCountWan(data.followers)));
        mFollow.setText(String.format("%s", NumberUtils.formatCountWan(data.followings)));
        FrescoImageLoader.getInstance().loadRoundedImage(user_avatar, data.avatar_l);
        FrescoImageLoader.getInstance().loadImage(user_seat_box, data.new_seat_box_url);


        user_name_tv.setText(data.nickname);
        // The pretty-number case shows the number in bold orange with the badge image and no
        // leading icon. The uid case hides the badge, shows a grey normal-weight id and adds a
        // leading icon. Every property is set in both branches so a reused holder keeps no styling
        // from the previous user.
        if (data != null && !TextUtils.isEmpty(data.beautiful_number) && !TextUtils.equals("0", data.beautiful_number)) {
            mUserIdTv.setText(data.beautiful_number);
            lhImgView.setVisibility(View.VISIBLE);
            mUserIdTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mUserIdTv.setTextColor(Color.parseColor("#FFFE481E"));
            mUserIdTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            lhImgView.setVisibility(View.GONE);
            mUserIdTv.setText(mData.getUid());
            mUserIdTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qO, 0, 0, 0);
            mUserIdTv.setTextColor(Color.parseColor("#999999"));
            mUserIdTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // With a gender set, the badge first gets the default background and icon, and "F" swaps
        // both. Any other value keeps the defaults. Ages under 18 leave the text empty but keep
        // the badge.
        if (!TextUtils.isEmpty(data.gender)) {
            mAgeTv.setBackgroundResource(R.drawable.Dn);
            mAgeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qq, 0, 0, 0);
            if (TextUtils.equals(data.gender, "F")) {
                mAgeTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc, 0, 0, 0);
                mAgeTv.setBackgroundResource(R.drawable.Ds);
            }
            if (data.age >= 18) {
                mAgeTv.setText(data.age + "");
            } else {
                mAgeTv.setText("");
            }
        } else {
            // Without a gender, the leading icon is cleared. An age of 18 or more shows the
            // default background, and anything lower gets a plain colour background instead.
            if (data.age >= 18) {
                mAgeTv.setText(data.age + "");
                mAgeTv.setBackgroundResource(R.drawable.Dn);
            } else {
                mAgeTv.setText("");
                mAgeTv.setBackgroundResource(R.color.fF);
            }
            mAgeTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        user_level_view.setLevel(data.level);

        if (!TextUtils.isEmpty(data.designation_card)) {
            ViewUtils.showView(designation_card);
            AppResLocalMgr.getInstance().displayDesignationView(designation_card, data.designation_card, data.designation_card_hash);
        } else {
            ViewUtils.hideView(designation_card);
        }

        NewNobleBean new_noble = data.new_noble;
        // The shader and nobility icon are reset before the checks below. A reused holder would
        // otherwise keep the previous user's gradient or icon when this user lacks those
        // privileges.
        user_name_tv.getPaint().setShader(null);
        nobilityView.setVisibility(View.GONE);
        if (new_noble != null && new_noble.my_privilege != null) {
            // Privilege entry "1" only supplies the icon, and only when its icon string is
            // non-empty.
            NewNobleBean.PrivilegeBean privilegeBean = new_noble.my_privilege.get("1");
            if (privilegeBean != null && !TextUtils.isEmpty(privilegeBean.icon)) {
                FrescoImageLoader.getInstance().loadImage(nobilityView, privilegeBean.icon);
                nobilityView.setVisibility(View.VISIBLE);
            }
            NewNobleBean.PrivilegeBean privilegeBeanColor = new_noble.my_privilege.get("9");
            // The mere presence of entry "9" turns on the gradient name. Its fields are not read.
            if (privilegeBeanColor != null) {
                int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};//分别为开始颜色，中间夜色，结束颜色
                float position[] = {0, .5f, 1};//分别为颜色的位置
                // The gradient spans the text size times the character count. For example, 40px
                // text with 5 characters gives a 200px span, with colours at 0, 100 and 200px.
                // CLAMP repeats the end colour past that span.
                Shader mShader = new LinearGradient(0, 0, user_name_tv.getPaint().getTextSize() * user_name_tv.getText().length(), 0, colors, position, Shader.TileMode.CLAMP);
                user_name_tv.getPaint().setShader(mShader); //设置进去
            }

        }
        /**
         * 守护图标显示逻辑
         */
        if (!TextUtils.isEmpty(data.guard_icon)) {
            FrescoImageLoader.getInstance().loadImage(guardView, data.guard_icon);
            guardView.setVisibility(View.VISIBLE);
        } else {
            guardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetValues(String model, PositionInfo positionInfo) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.kT;
    }

    public interface OnUserDetailListener{
        void getY(int y);
    }
}
