/*
 * Binds one RecentMsgBean to a row with avatar, level, nickname, content and a headline marker.
 * onSetValues first resets what a recycled row may carry, namely the nickname shader and the noble
 * icon. It then fills nickname, level and avatar, shows the privilege "1" icon, and paints the
 * nickname with a three-color gradient when privilege "9" is present without "12". Content is
 * prefixed with ": ", and the marker shows only when isToutiao is true. Views are looked up in
 * onCreate, which must run before binding.
 */
package com.bralefen.yuewan.danmaku;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.bean.HeadLineInfoBean;
import com.bralefen.yuewan.level.UserLevelViewNew;

public class ToutiaoNewItemHolder extends ItemViewHolder<HeadLineInfoBean.RecentMsgBean> {

    private SimpleDraweeView noble_view;
    private SimpleDraweeView iv_header;
    private UserLevelViewNew user_level_view;
    private TextView iv_nick_name;
    private ImageView iv_more;
    private TextView iv_content;
    private ImageView iv_toutiao_view;
    private int size;

    @Override
    public void onSetValues(HeadLineInfoBean.RecentMsgBean recentMsgBean, PositionInfo pos) {
        NewNobleBean nobleBean = recentMsgBean.getNew_noble();
        // The shader stays on the reused Paint between binds, so clearing it first keeps an
        // earlier row's gradient off a nickname that should be plain.
        iv_nick_name.getPaint().setShader(null);
        // Hidden by default; only a non-empty privilege "1" icon below makes it visible again.
        noble_view.setVisibility(View.GONE);

        String nick = handleStringContentEllipsize(recentMsgBean.getNickname(), 16);
        iv_nick_name.setText(nick);
        user_level_view.setLevel(recentMsgBean.getLevel());
        // An empty avatar skips the load and clears the recycled view's previous image.
        if (!TextUtils.isEmpty(recentMsgBean.getAvatar())) {
            FrescoImageLoader.getInstance().loadRoundedImage(iv_header, recentMsgBean.getAvatar());
        } else {
            iv_header.setImageURI((String) null);
        }
        if (nobleBean != null && nobleBean.my_privilege != null) {
            NewNobleBean.PrivilegeBean privilegeBean = nobleBean.my_privilege.get("1");
            NewNobleBean.PrivilegeBean flyBean = nobleBean.my_privilege.get("9");
            NewNobleBean.PrivilegeBean manBean = nobleBean.my_privilege.get("12");
            if (privilegeBean != null && !TextUtils.isEmpty(privilegeBean.icon)) {
                FrescoImageLoader.getInstance().loadImage(noble_view, privilegeBean.icon);
                noble_view.setVisibility(View.VISIBLE);
            }

            if (flyBean != null && manBean == null) {
                //有特权9且无特权12时，昵称使用渐变色
                int colors[] = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};//分别为开始颜色，中间颜色，结束颜色
                float positions[] = {0.0f, 0.5f, 1.0f};
                float textSize = iv_nick_name.getPaint().getTextSize();
                // Gradient width is estimated as character count times text size and read after
                // setText, so an added "..." counts; e.g. 8 characters at 40px give 320px, and
                // CLAMP keeps the end color past that.
                float textLength = iv_nick_name.getText().length() * textSize;
                LinearGradient linearGradient = new LinearGradient(0, 0, textLength, 0, colors, positions, Shader.TileMode.CLAMP);
                iv_nick_name.getPaint().setShader(linearGradient);
            }
        }
        String content = ": " + handleStringContentEllipsize(recentMsgBean.getContent(), 40);
        iv_content.setText(content);
        // Set in both branches so a recycled row never keeps the marker from an earlier item.
        if(recentMsgBean.isToutiao()){
            iv_toutiao_view.setVisibility(View.VISIBLE);
        }else{
            iv_toutiao_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(int viewType) {
        noble_view = (SimpleDraweeView) getView().findViewById(R.id.zc);
        iv_header = (SimpleDraweeView) getView().findViewById(R.id.tC);
        user_level_view = (UserLevelViewNew) getView().findViewById(R.id.Wp);
        iv_more = (ImageView) getView().findViewById(R.id.tE);
        iv_content = (TextView) getView().findViewById(R.id.ty);
        iv_toutiao_view = (ImageView) getView().findViewById(R.id.tL);
        iv_nick_name = (TextView) getView().findViewById(R.id.tF);
    }

    /**
     * Null or empty content is returned unchanged. Otherwise anything longer than maxLength is cut
     * to maxLength characters plus "...", e.g. 45 characters with maxLength 40 become 43.
     */
    private String handleStringContentEllipsize(String content, int maxLength) {
        if (!TextUtils.isEmpty(content) && content.length() > maxLength) {
            content = content.substring(0, maxLength) + "...";
        }
        return content;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kG;
    }
}
