package com.bralefen.yuewan.user.skill;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.UserSkillBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ClickLimitHelper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.minepage.AcceptOrderSetAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

/**
 * Row holder for one skill. Views are looked up once in onCreate and refilled in onSetValues for
 * each bound item.
 */
public class UserSkillItemHolder extends ItemViewHolder<UserSkillBean> {
    private LinearLayout root;
    private SimpleDraweeView skill_ic;
    private TextView skill_name_tv;
    private TextView skill_label;

    private TextView skill_desc_tv;
    private TextView skill_info_tv;
    private TextView skill_price_tv;

    private TextView purchase_btn;
    private TextView subscribe_btn;

    private ClickLimitHelper clickLimitHelper;

    @Override
    public void onSetValues(UserSkillBean item, PositionInfo position) {
        FrescoImageLoader.getInstance().loadImage(skill_ic, item.cover);
        skill_name_tv.setText(item.name);
        // Only the first label is shown. A null or empty label list hides the label view.
        if (item.label != null && !item.label.isEmpty()) {
            skill_label.setText(item.label.get(0));
            ViewUtils.showView(skill_label);
        } else {
            ViewUtils.hideView(skill_label);
        }

        // The subscribe button is hidden on skills owned by the logged-in user.
        if (TextUtils.equals(item.uid, UserUtilsLite.getUid())) {
            ViewUtils.hideView(subscribe_btn);
        } else {
            ViewUtils.showView(subscribe_btn);
        }

        // Listeners are set again on every bind so each click uses this row's current item, not
        // one from a recycled row.
        subscribe_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click limiter drops rapid repeat taps. A null limiter ignores the click.
                if (clickLimitHelper != null && clickLimitHelper.tryClick(new ClickLimitHelper.Emitter(System.currentTimeMillis()))) {
                    subscribe(String.valueOf(item.user_skill_id), item.uid);
                }
            }
        });

        // A row tap opens the order settings screen only for the user's own skill. Other rows do
        // nothing on tap.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.equals(item.uid, UserUtilsLite.getUid())) {
                    //自己
                    AcceptOrderSetAct.startToActivity(String.valueOf(item.user_skill_id),true);
                }
            }
        });
    }

    /**
     * Sends the booking request. A null response shows no toast, errno 0 shows success, and any
     * other errno shows the server's errmsg.
     */
    private void subscribe(String usill_id, String uid) {
        HttpNetHelper.skillDetailAppointment(usill_id, uid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response != null) {
                    if (response.errno == 0) {
                        ToastUtils.showToastText(getContext(), "预约成功");
                    } else {
                        ToastUtils.showToastText(getContext(), response.errmsg);
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errorno, String message, BaseBean errBean) {
                // Failures show the message passed with the failure.
                ToastUtils.showToastText(getContext(), message);
            }
        });
    }

    @Override
    public void onCreate(int position) {
        // Created before any bind, because the subscribe listener set in onSetValues reads it.
        clickLimitHelper = ClickLimitHelper.create();
        root = (LinearLayout) getView().findViewById(R.id.Lm);
        skill_ic = (SimpleDraweeView) getView().findViewById(R.id.OT);
        skill_name_tv = (TextView) getView().findViewById(R.id.OW);
        skill_desc_tv = (TextView) getView().findViewById(R.id.OS);
        skill_info_tv = (TextView) getView().findViewById(R.id.OU);
        skill_price_tv = (TextView) getView().findViewById(R.id.OX);
        purchase_btn = (TextView) getView().findViewById(R.id.IP);
        subscribe_btn = (TextView) getView().findViewById(R.id.Ql);
        skill_label = (TextView) getView().findViewById(R.id.OV);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lb;
    }


}
