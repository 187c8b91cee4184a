/*
 * Binds each user row of the discovery list: a nickname with an optional gradient, a round avatar,
 * location, signature, a gender and age badge, and a seat-frame image. Rows are
 * RespFindList.ListBean entries, and taps on one child view go through the adapter's child-click
 * callback. Views are recycled, so each bind resets anything an earlier row may have set.
 */
package com.bralefen.yuewan.mainFind;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.NewNobleBean;

public class FindAdapter extends BaseQuickAdapter<RespFindList.ListBean, BaseViewHolder> {

    public FindAdapter() {
        super(R.layout.fG);


    }

    @Override
    protected void convert(BaseViewHolder helper, RespFindList.ListBean item) {
        helper.getItemViewType();
        if (item == null) {
            return;
        }
        // Registers this child for BaseQuickAdapter's item-child click callback.
        helper.addOnClickListener(R.id.xb);
        TextView tvNickName = (TextView) helper.getView(R.id.Vq);
        NewNobleBean nobleBean = item.new_noble;
        // Clears a shader left by a recycled row, so plain nicknames draw in their normal color.
        tvNickName.getPaint().setShader(null);
        tvNickName.setText(item.nickname);
        FrescoImageLoader.getInstance().loadRoundedImage((SimpleDraweeView) helper.getView(R.id.tO), item.avatar);
        if (nobleBean != null && nobleBean.my_privilege != null) {
            // The gradient is used only when privilege key "9" is present and key "12" is absent.
            NewNobleBean.PrivilegeBean youLi = nobleBean.my_privilege.get("9");
            NewNobleBean.PrivilegeBean shanFa = nobleBean.my_privilege.get("12");
            if (youLi != null && shanFa == null) {
                // 昵称渐变色
                int[] colors = new int[]{Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                float[] strops = new float[]{0.0f, 0.5f, 1.0f};
                // Gradient width is estimated as text size times character count, for example 40
                // px × 5 characters = 200 px; CLAMP extends the last color past that.
                float len = tvNickName.getPaint().getTextSize() * ((float) tvNickName.getText().length());
                LinearGradient lg = new LinearGradient(0.0f, 0.0f, len, 0.0f, colors, strops, Shader.TileMode.CLAMP);
                tvNickName.getPaint().setShader(lg);
            }
        }

        if (!TextUtils.isEmpty(item.location)) {
            helper.setText(R.id.Vm, item.location);
            // The boolean here means visibility: true shows the location, and the empty case hides
            // it.
            helper.setGone(R.id.Vm, true);
        } else {
            helper.setGone(R.id.Vm, false);
        }
        helper.setText(R.id.Vo, item.signature);

        TextView age = (TextView) helper.getView(R.id.Vn);
        // The default icon and background are set first; only gender "F" replaces them, and any
        // other value, including null, keeps the default.
        helper.setBackgroundRes(R.id.Vn, R.drawable.Dn);
        age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qq, 0, 0, 0);
        if (TextUtils.equals(item.gender, "F")) {
            age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc, 0, 0, 0);
            helper.setBackgroundRes(R.id.Vn, R.drawable.Ds);
        }
        if (!TextUtils.isEmpty(item.age)) {
            age.setText(item.age);
        } else {
            // The age is set to an empty string so a recycled row does not keep the previous age.
            age.setText("");
        }
        final SimpleDraweeView kimiUrl = (SimpleDraweeView) helper.getView(R.id.tN);
        // The tag holds the last URL loaded into this view, so rebinding the same URL skips a
        // reload.
        String animation_seat_medal_url_view = (String) kimiUrl.getTag();
        if (TextUtils.isEmpty(item.new_seat_box_url)) {
            // An empty URL loads a local drawable on every bind and stores a fixed marker tag, and
            // the next non-empty URL is compared against that marker.
            FrescoImageLoader.getInstance().loadResourceId(kimiUrl, Integer.valueOf(R.drawable.Fj));
            kimiUrl.setTag("2131232399");
        } else if (!TextUtils.equals(item.new_seat_box_url, animation_seat_medal_url_view)) {
            Log.i("FindAdapter", "updateView-->:" + item.new_seat_box_url);
            FrescoImageLoader.getInstance().loadImage(kimiUrl, item.new_seat_box_url);
            kimiUrl.setTag(item.new_seat_box_url);
        }

    }
}
