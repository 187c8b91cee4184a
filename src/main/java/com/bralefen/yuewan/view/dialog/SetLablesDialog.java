/*
 * Shows a bottom dialog in which the user checks any number of labels from the skill's label_arr,
 * with the entries named in getLabel() checked up front. bindView reads the skill id and the
 * UserSkillSetInfoBean from the arguments that setBundler stores. The inner adapter keeps the
 * checked vals in keysMap and pushes their comma-joined form to mLabels through OnChioceListener
 * each time a checked row is bound or a box changes. The confirm button sends mLabels as the label
 * field of saveUserSkill, then the dialog closes and reports back through
 * OnSetAcceptyOrderListener.
 */
package com.bralefen.yuewan.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.PlaceOrderAdapter;
import com.bralefen.yuewan.bean.UserSkillSetInfoBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.flowmanager.FlowLayoutManager;
import com.bralefen.yuewan.view.flowmanager.SpaceItemDecoration;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 设置标签dialog
 */
public class SetLablesDialog extends BaseBottomDialog {
    private RecyclerView mRecyclerView;
    private TextView mPriceTv;
    /**
     * Holds the comma-joined vals of the checked labels, for example "3,7", and is overwritten by
     * each adapter callback; while it is empty no request is sent.
     */
    private String mLabels = "";
    private String mDefaultLabels = "";

    private UserSkillSetInfoBean mUserSkillSetInfoBean;
    private SetLabelDialogAdapter mPlaceOrderSingleChioceAdapter;
    private String user_skill_id;

    @Override
    public int getLayoutRes() {
        return R.layout.cC;
    }

    @Override
    public void bindView(View view) {
        // setBundler has to run before the dialog is shown, because both values are read from its
        // arguments here.
        user_skill_id = getArguments().getString("user_skill_id");
        mUserSkillSetInfoBean = getArguments().getParcelable("pricelist");
        mPriceTv = view.findViewById(R.id.NG);
        mRecyclerView = view.findViewById(R.id.NF);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        mRecyclerView.setLayoutManager(flowLayoutManager);

        view.findViewById(R.id.NI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the dialog only shows a toast and closes, and nothing is saved.
                if (!HttpUtils.isNetworkConnected(v.getContext())) {
                    ToastUtils.showToastRes(v.getContext(), R.string.jO);
                    dismiss();
                    return;
                }
                // mLabels can be empty here when nothing is checked, or when no preselected row
                // has been bound yet, so no callback has filled it.
                if (!TextUtils.isEmpty(mLabels)) {
                    // Only the label field carries a value; price, show_price, price_bean and
                    // hobby go out as empty strings.
                    requestSaveUserSkill(user_skill_id, "", "", "", "", mLabels);
                } else {
                    ToastUtils.showToastText(getActivity(), getString(R.string.kp));
                }
            }
        });
        // The adapter is only created when there are labels to choose from; otherwise the list
        // stays empty and confirm can only show the toast.
        if (mUserSkillSetInfoBean != null && mUserSkillSetInfoBean.getLabel_arr() != null && mUserSkillSetInfoBean.getLabel_arr().size() > 0) {//有可选标签
            List<UserSkillSetInfoBean.LabelArrBean> labelArrBeans = mUserSkillSetInfoBean.getLabel_arr();
            mPlaceOrderSingleChioceAdapter = new SetLabelDialogAdapter(mUserSkillSetInfoBean, labelArrBeans, new PlaceOrderAdapter.OnChioceListener() {
                @Override
                public void getChioceStr(String itemName) {
                    mLabels = itemName;
                }
            });
            mRecyclerView.setAdapter(mPlaceOrderSingleChioceAdapter);
        }
    }

    private OnSetAcceptyOrderListener mOnSetAcceptyOrderListener;

    public void setOnSetAcceptyOrderListener(OnSetAcceptyOrderListener mOnSetAcceptyOrderListener) {
        this.mOnSetAcceptyOrderListener = mOnSetAcceptyOrderListener;
    }

    /**
     * Packs the skill id and bean into the argument keys that bindView reads back, "user_skill_id"
     * and "pricelist".
     */
    public void setBundler(String user_skill_id, UserSkillSetInfoBean mUserSkillSetInfoBean) {
        Bundle bundle = new Bundle();
        bundle.putString("user_skill_id", user_skill_id);
        bundle.putParcelable("pricelist", mUserSkillSetInfoBean);
        setArguments(bundle);
    }
    private void requestSaveUserSkill(String user_skill_id, String price, String show_price, String price_bean, String hobby, String label) {
        HttpNetHelper.saveUserSkill(user_skill_id, price, show_price, price_bean, hobby, label, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (bean.errno == 0) {
                    ToastUtils.showToastText(getActivity(), bean.errmsg);
                } else {
                    ToastUtils.showToastText(getActivity(), bean.errmsg);
                }
                // The dialog closes and the listener is called on every server response, whatever
                // its errno.
                dismiss();
                if (mOnSetAcceptyOrderListener != null) {
                    mOnSetAcceptyOrderListener.onSetSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                // On failure the dialog shows the message carried by baseBean and closes without
                // calling the listener.
                ToastUtils.showToastText(getActivity(), baseBean.errmsg);
                dismiss();
            }
        });
    }

    /**
     * Multi-choice adapter whose selection lives in keysMap rather than in the CheckBox views, so
     * recycled rows can be re-checked correctly.
     */
    public class SetLabelDialogAdapter extends BaseQuickAdapter<UserSkillSetInfoBean.LabelArrBean, BaseViewHolder> {
        /**
         * Maps each checked val to itself; only the values are read, by containsValue and getKeys.
         */
        private Map<String, String> keysMap = new HashMap<>();
        private PlaceOrderAdapter.OnChioceListener mOnChioceListener;

        public SetLabelDialogAdapter(UserSkillSetInfoBean mUserSkillSetInfoBean, @Nullable List<UserSkillSetInfoBean.LabelArrBean> data, PlaceOrderAdapter.OnChioceListener mOnChioceListener) {
            super(R.layout.bv, data);
            this.mOnChioceListener = mOnChioceListener;
            List<String> list = mUserSkillSetInfoBean.getLabel();
            List<UserSkillSetInfoBean.LabelArrBean> temp = mUserSkillSetInfoBean.getLabel_arr();
            // Preselects labels by name: with label ["A"] and label_arr [{name "A", val "5"}],
            // keysMap becomes {"5":"5"}. getLabel() is expected to return a list here.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < temp.size(); j++) {
                    if (list.get(i).equals(temp.get(j).getName())) {
                        keysMap.put(temp.get(j).getVal(), temp.get(j).getVal());
                    }
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, UserSkillSetInfoBean.LabelArrBean item) {
            CheckBox check = helper.getView(R.id.EM);
            // Detaches the listener left by a previous item on this recycled view, so the
            // setChecked calls below do not add to or remove from keysMap.
            check.setOnCheckedChangeListener(null);
            check.setText(item.getName());
            //如果有预选则默认选中
            if (keysMap.containsValue(item.getVal())) {
                check.setChecked(true);
                // Binding a preselected row fills mLabels even if the user never touches a box.
                if (mOnChioceListener != null) {
                    mOnChioceListener.getChioceStr(getKeys());
                }
            } else {
                check.setChecked(false);
            }

            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        keysMap.put(item.getVal(), item.getVal());
                        check.setTextColor(mContext.getResources().getColor(R.color.aA));
                    } else {
                        // Unchecking takes the val out of the selection and restores the
                        // unselected text color.
                        if (keysMap.size() > 0) {
                            check.setTextColor(mContext.getResources().getColor(R.color.ar));
                            keysMap.remove(item.getVal());
                        }
                    }
                    if (mOnChioceListener != null && keysMap.size() >= 0) {
                        mOnChioceListener.getChioceStr(getKeys());
                    }
                }
            });
        }

        /**
         * Joins the values as ",3,7" and then drops the leading comma to give "3,7"; an empty map
         * gives "". The order follows HashMap iteration, not the order in which boxes were
         * checked.
         */
        private String getKeys() {
            StringBuffer sb = new StringBuffer();
            for (String key : keysMap.keySet()) {
                sb.append("," + keysMap.get(key));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(0);
            }
            return sb.toString();
        }
    }

    /**
     * Also used by SetPriceDialog to report a completed save.
     */
    public interface OnSetAcceptyOrderListener {
        void onSetSuccess();
    }

}
