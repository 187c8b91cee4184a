/*
 * Binds one skill of an anchor into a row with its cover, name, description, price and first
 * label, and offers a subscribe button that sends an appointment request. The IResult given at
 * construction supplies the anchor id. That id hides the button when it equals the signed-in
 * user's uid, and it is also sent with the request. onCreate creates the click limiter and finds
 * the views, so it must run before onSetValues. Request outcomes are reported only through toasts.
 */
package com.bralefen.yuewan.reserve.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ClickLimitHelper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.bean.AnchorSkillDetailBean;
import com.lidroid.xutils.BaseBean;

public class ServeSkillItemHolder extends ItemViewHolder<AnchorSkillDetailBean.SkillItemBean> {

    private LinearLayout root;
    private SimpleDraweeView skill_ic;
    private TextView skill_name_tv;
    private TextView skill_desc;
    private TextView skill_price_tv;
    private TextView skill_label;
    private TextView skill_subscribe_tv;

    /**
     * Source of the anchor id. When it is null the button stays visible but clicks send nothing.
     */
    private IResult result;
    /**
     * Created in onCreate; one limiter per holder, so limiting applies to this row view and not
     * across rows.
     */
    private ClickLimitHelper clickLimitHelper;

    public ServeSkillItemHolder(IResult result){
        this.result = result;
    }

    @Override
    public void onSetValues(final AnchorSkillDetailBean.SkillItemBean item, PositionInfo positionInfo) {

        FrescoImageLoader.getInstance().loadImage(skill_ic, item.getCover());

        skill_name_tv.setText(item.getName());

        skill_desc.setText(item.getDesc());

        skill_price_tv.setText(item.getPrice_hint());

        // Only the first label is shown; a null or empty list hides the label view.
        if(item.label != null && !item.label.isEmpty()){
            skill_label.setText(item.label.get(0));
            ViewUtils.showView(skill_label);
        }else{
            ViewUtils.hideView(skill_label);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServeAnchorSkillDetailFragment.newInstance(String.valueOf(item.getUser_skill_id()));
            }
        });

        // The button is hidden only when the anchor id is non-empty and equals the current uid;
        // for example, anchor "1001" viewed by uid "1001" hides it. A null result or empty id
        // keeps it shown.
        if(result != null && !TextUtils.isEmpty(result.getAnchorId()) && TextUtils.equals(result.getAnchorId(), UserUtilsLite.getUid())){
            ViewUtils.hideView(skill_subscribe_tv);
        }else{
            ViewUtils.showView(skill_subscribe_tv);
        }

        skill_subscribe_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request goes out only when the click limiter accepts this timestamp. While the
                // helper or the result is null, clicks do nothing.
                if(result != null && clickLimitHelper != null && clickLimitHelper.tryClick(new ClickLimitHelper.Emitter(System.currentTimeMillis()))) {
                    // The anchor id is read again at click time rather than captured at bind time.
                    subscribe(String.valueOf(item.getUser_skill_id()),ServeSkillItemHolder.this.result.getAnchorId());
                }
            }
        });
    }

    /**
     * Sends the appointment for the given skill id and anchor id; the result comes back through
     * the listener callbacks below.
     */
    private void subscribe(String id,String anchorId) {

        HttpNetHelper.skillDetailAppointment(id, anchorId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // A null body shows nothing. Errno 0 shows the success text, and any other errno
                // shows the server's errmsg.
                if (baseBean != null) {
                    if (baseBean.errno == 0) {
                        ToastUtils.showToastText(getContext(), "预约成功");
                    } else {
                        ToastUtils.showToastText(getContext(), baseBean.errmsg);
                    }
                }
            }
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean extra) {
                // A failed request shows the errmsg passed to this callback.
                ToastUtils.showToastText(getContext(), errmsg);
            }
        });
    }

    @Override
    public void onCreate(int type) {

        clickLimitHelper = ClickLimitHelper.create();

        root = (LinearLayout) getView().findViewById(R.id.Lm);

        skill_ic = (SimpleDraweeView) getView().findViewById(R.id.OT);

        skill_name_tv = (TextView) getView().findViewById(R.id.OW);

        skill_desc = (TextView) getView().findViewById(R.id.OR);

        skill_price_tv = (TextView) getView().findViewById(R.id.OX);

        skill_label = (TextView) getView().findViewById(R.id.OV);

        skill_subscribe_tv = (TextView) getView().findViewById(R.id.Pc);

        // The label starts hidden; onSetValues shows it only when the item has a label.
        ViewUtils.hideView(skill_label);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kg;
    }

    public interface IResult{
        String getAnchorId();
    }
}
