/*
 * Binds user search results: avatar, nickname, an ID line, a live-link animation and two tap
 * targets. The ID line shows the beautiful number in bold highlight or "ID " plus the uid, and
 * fixed text replaces it when privilege key "12" exists. Privilege key "9" without key "12" paints
 * the nickname with an orange-to-red gradient. Tapping the row opens the user's detail page, or
 * shows a toast when key "12" exists. Tapping the link animation opens the user's live room. Both
 * taps log an event whose name depends on whether a login token is present.
 */
package com.bralefen.yuewan.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.env.AppEnv;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.SearchResultUserInfoBean;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.HashMap;
import java.util.List;

public class SearchUserAdapter extends BaseQuickAdapter<SearchResultUserInfoBean, BaseViewHolder> {

    public SearchUserAdapter(List<SearchResultUserInfoBean> data) {
        super(R.layout.bt, data);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder helper, SearchResultUserInfoBean item) {
        SimpleDraweeView imageView = helper.getView(R.id.MM);
        TextView textView = helper.getView(R.id.ML);
        NewNobleBean priviBean = item.getNew_noble();
        // The shader is cleared first because rows are recycled; a gradient left over from an
        // earlier user would otherwise stay on this nickname.
        textView.getPaint().setShader(null);
        textView.setText(item.getNickname());
        FrescoImageLoader.getInstance().loadRoundedImage(imageView, item.getAvatar());

        if (item != null && !TextUtils.isEmpty(item.getBeautiful_number()) && !TextUtils.equals("0", item.getBeautiful_number())) {
            helper.setVisible(R.id.vl, true);
            helper.setTextColor(R.id.MJ, Color.parseColor("#FFFE481E"));
            // Unlike the room rows, the beautiful number here also gets the "ID " prefix.
            helper.setText(R.id.MJ, "ID " + item.getBeautiful_number());
            helper.setTypeface(R.id.MJ, Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            helper.setGone(R.id.vl, false);
            helper.setTextColor(R.id.MJ, mContext.getResources().getColor(R.color.ay));
            helper.setText(R.id.MJ, "ID " + item.getUid());
            helper.setTypeface(R.id.MJ, Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Key "12" takes precedence. It blocks the gradient and overrides whatever ID text the
        // branch above set.
        if (priviBean != null && priviBean.my_privilege != null) {
            NewNobleBean.PrivilegeBean beanCover = priviBean.my_privilege.get("9");
            NewNobleBean.PrivilegeBean bean = priviBean.my_privilege.get("12");
            if (beanCover != null && bean == null) {
                // Three colour stops placed at 0, 0.5 and 1 of the gradient's width.
                int nobleName[] = new int[]{Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                float[] position = new float[]{0f, 0.5f, 1.0f};
                // The gradient width is estimated as text size in pixels times the character
                // count; for example, 14px text with 5 characters gives a 70px gradient, and CLAMP
                // holds the last colour for anything drawn past that.
                float textWidth = textView.getPaint().getTextSize();
                int length = textView.getText().length();
                float textLength = textWidth * length;
                Shader textShader = new LinearGradient(0, 0, textLength, 0, nobleName, position, Shader.TileMode.CLAMP);
                textView.getPaint().setShader(textShader);
            }
            if (bean != null) {
                helper.setGone(R.id.vl, false);
                helper.setTextColor(R.id.MJ, mContext.getResources().getColor(R.color.ay));
                helper.setText(R.id.MJ, "ID:99999999");
                helper.setTypeface(R.id.MJ, Typeface.defaultFromStyle(Typeface.NORMAL));
            }

        }
        // The animation view is shown only for users who are linking, and the Lottie file
        // "living_linking_anim.json" with its "images/" assets is loaded and started only in that
        // case.
        helper.setVisible(R.id.MK, item.isIs_linking());

        if (item.isIs_linking()) {
            LottieAnimationView lottieAnimationView = helper.getView(R.id.MK);
            lottieAnimationView.setAnimation("living_linking_anim.json");
            lottieAnimationView.setImageAssetsFolder("images/");
            lottieAnimationView.playAnimation();
        }

        helper.setOnClickListener(R.id.MI, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privilege is read again at tap time from the bound item, using the same key
                // "12" rule as the ID line.
                NewNobleBean nobleBean = item.getNew_noble();
                if (nobleBean != null && nobleBean.my_privilege != null && nobleBean.my_privilege.get("12") != null)
                    ToastUtils.showToastText(mContext, "神秘人拒绝你的访问哦~");
                else
                    UserDetailActivity.start(mContext, item.getUid());
                // The event fires on every row tap, including the blocked case that only shows the
                // toast.
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.hasToken() ? "pelmevio_search_user_click_personal" :"pelmevio_search_user_click_personal_tourist");
            }
        });

        //进入房间
        helper.setOnClickListener(R.id.MK, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump's data map holds only the user's "liveid", in the same form the room
                // search rows use.
                BaseJumpData jump = new BaseJumpData();
                jump.type = "live";
                jump.data = new HashMap<>();
                jump.data.put("liveid", item.getLiveid());

                CommonJumpUtils.getInstance().jump(mContext, jump);
                EventAgentWrapper.onEvent(AppEnv.getAppContext(), UserUtils.hasToken() ? "pelmevio_search_user_click_room" :"pelmevio_search_user_click_room_tourist");
            }
        });
    }
}
