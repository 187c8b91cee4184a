/*
 * Lists anchors who can take a given demand and lets the user order from one of them. Binding
 * fills the avatar, nickname, attribute tags, price and order hints, a row of label chips built by
 * addLabels, and a short voice-clip player. Tapping the order button sends a fast-create request
 * with the anchor's id and the demand id. On success, the response's price and order_id open a
 * payment dialog. Paying opens the order detail; failure or cancel closes the screen and opens the
 * wait-for-payment screen. A row that leaves the window tells its voice player to detach.
 */
package com.bralefen.yuewan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.OderResultBean;
import com.bralefen.yuewan.bean.SearchAnchorListBean;
import com.bralefen.yuewan.homepage.activity.PlaceOrderWaitPayAct;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.view.PlayVoiceShortView;
import com.bralefen.yuewan.view.LableTextView;
import com.bralefen.yuewan.view.dialog.PayOrderDialog;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderChioceAnchorAdapter extends BaseQuickAdapter<SearchAnchorListBean.ListBean, BaseViewHolder> {

    /**
     * Demand id given at construction and sent with every order request from this list.
     */
    private String mDemand_id;

    public PlaceOrderChioceAnchorAdapter(String demand_id) {
        super(R.layout.bm);
        this.mDemand_id = demand_id;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SearchAnchorListBean.ListBean item) {

        if (item.getUser_info() != null) {
            FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.EQ), item.getUser_info().getAvatar());
            helper.setText(R.id.ES, item.getUser_info().getNickname());
        }
        LableTextView lableTextView = helper.getView(R.id.EP);
        lableTextView.setTextContent(item.getAttrs());
        helper.setText(R.id.EV, item.getPrice_hint());
        helper.setText(R.id.ET, item.getOrder_hint());

        LinearLayout linearLayout = helper.getView(R.id.ER);
        // Label chips are rebuilt on every bind; clearing first stops chips from a recycled row
        // from adding up.
        linearLayout.removeAllViews();
        addLabels(linearLayout, item.getLabels());

        helper.setOnClickListener(R.id.EW, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the anchor's id as the first argument and the demand id as the second, in
                // line with requestFastCreateOrder's user_id and id parameters.
                requestFastCreateOrder(item.getId(), mDemand_id);
                EventAgentWrapper.onClickEvent(mContext, "PlaceOrderChioceAnchorAct", "click_place_order_chioce_anchor_to_place_order");
            }
        });

        helper.setOnClickListener(R.id.EQ, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServeAnchorSkillDetailFragment.newInstance(item.getId());
            }
        });

        PlayVoiceShortView playVoiceShortView = helper.getView(R.id.EU);
        // The player is set up only when the item has a voice; gender is passed as null when user
        // info is absent.
        if (item.getVoice() != null) {
            playVoiceShortView.initData(LocalMediaData.fromNetVoice(item.getVoice()), item.getUser_info() != null ? item.getUser_info().getGender() : null);
        }
    }

    /**
     * Adds one 12sp chip per label, with a 4dp left margin on every chip after the first and
     * padding of 8dp by 1dp. For three labels the left margins are 0, 4dp and 4dp. A null or empty
     * list adds nothing.
     */
    private void addLabels(LinearLayout linearLayout, List<String> labels) {
        if (labels != null && labels.size() > 0) {
            for (int i = 0; i < labels.size(); i++) {
                TextView textView = new TextView(mContext);
                textView.setText(labels.get(i));
                textView.setTextSize(12);
                textView.setTextColor(mContext.getResources().getColor(R.color.aB));
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.Di));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.leftMargin = DisplayUtils.dip2px(4);
                }
                textView.setLayoutParams(params);
                textView.setPadding(DisplayUtils.dip2px(8), DisplayUtils.dip2px(1), DisplayUtils.dip2px(8), DisplayUtils.dip2px(1));
                linearLayout.addView(textView);
            }
        }
    }

    private void requestFastCreateOrder(String user_id, String id) {
        HttpNetHelper.fastCreateOrder(user_id, id, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean modelRequest) {
                // Only errno 0 leads to the payment dialog; other errno values cause no UI action
                // in this callback. Failures that reach onFailure show the message as a toast.
                if (modelRequest.errno == 0) {
                    try {
                        // data must be a JSON object with an int price and a string order_id. A
                        // missing or mistyped field throws JSONException, which is printed, and no
                        // dialog opens.
                        JSONObject obj = new JSONObject(modelRequest.data);
                        int price = obj.getInt("price");
                        String order_id = obj.getString("order_id");
                        showPayOrderDialog(order_id, price);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean modelRequest) {

            }

            @Override
            public void onFailure(HttpError error, int status, String message, BaseBean result) {
                ToastUtils.showToastText(mContext, message);
            }
        });
    }

    /**
     * The adapter's context must be a FragmentActivity. It is cast to Activity to finish the
     * screen and to FragmentActivity to get the support fragment manager that shows the dialog.
     */
    private void showPayOrderDialog(final String orderId, int price) {
        //弹出支付提示框
        PayOrderDialog payOrderDialog = new PayOrderDialog();
        payOrderDialog.setBundler(orderId, price);
        payOrderDialog.setOnPayOrderListener(new PayOrderDialog.OnPayOrderListener() {
            @Override
            public void onPaySuccess(OderResultBean messgae) {
                ServeOrderDetailFragment.newInstance(orderId, true);
            }

            @Override
            public void onPayFail() {
                ((Activity) mContext).finish();
                PlaceOrderWaitPayAct.startToActivity(orderId);
            }

            @Override
            public void onCancel() {
                //取消支付
                ((Activity) mContext).finish();
                PlaceOrderWaitPayAct.startToActivity(orderId);
            }
        });
        //此处需要注意传入的FragmentManger，如果是自定义View或者ViewGroup中调用则不能用getFragmentManager()
        payOrderDialog.show(((FragmentActivity) mContext).getSupportFragmentManager());
    }

    /**
     * When a row leaves the window, its voice player's onDetach runs; the null check skips holders
     * that lack the player view.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        PlayVoiceShortView playVoiceShortView = holder.getView(R.id.EU);
        if (playVoiceShortView != null) {
            playVoiceShortView.onDetach();
        }
    }
}
