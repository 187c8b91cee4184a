/*
 * Shows a bottom dialog in which the user picks one price from price_arr, starting at the entry
 * equal to the skill's current price, and saves it with saveUserSkill. bindView reads the skill id
 * and the UserSkillSetInfoBean from the arguments that setBundler stores, then builds a
 * single-choice adapter. That adapter pushes the chosen entry back through OnChioceListener into
 * mPriceStr and the price label. Confirm sends mPriceStr as the price field with the other fields
 * empty. The listener is called only after a response with errno 0.
 */
package com.bralefen.yuewan.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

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

import java.util.List;

public class SetPriceDialog extends BaseBottomDialog {
    private RecyclerView mRecyclerView;
    private TextView mPriceTv;

    private SetPriceDialogAdapter mPlaceOrderSingleChioceAdapter;
    /**
     * Stays null until the adapter binds the selected row, and is then replaced on every
     * reselection.
     */
    private String mPriceStr;
    private UserSkillSetInfoBean mUserSkillSetInfoBean;
    private String user_skill_id;

    @Override
    public int getLayoutRes() {
        return R.layout.cD;
    }

    @Override
    public void bindView(View view) {
        mUserSkillSetInfoBean = getArguments().getParcelable("pricelist");
        user_skill_id = getArguments().getString("user_skill_id");
        mPriceTv = view.findViewById(R.id.NG);
        mRecyclerView = view.findViewById(R.id.NF);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        mRecyclerView.setLayoutManager(flowLayoutManager);
        view.findViewById(R.id.NI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HttpUtils.isNetworkConnected(v.getContext())) {
                    ToastUtils.showToastRes(v.getContext(), R.string.jO);
                    dismiss();
                    return;
                }
                // Only the price field carries a value; the other fields go out as empty strings.
                requestSaveUserSkill(user_skill_id, mPriceStr, "", "", "", "");
            }
        });
        if (mUserSkillSetInfoBean != null && mUserSkillSetInfoBean.getPrice_arr() != null) {
            List<String> priceStrs = mUserSkillSetInfoBean.getPrice_arr();
            // Shows the first entry before any row is bound, so price_arr has to hold at least one
            // element.
            mPriceTv.setText(priceStrs.get(0) + mUserSkillSetInfoBean.getPrice_unit());
            int index = 0;
            // Picks the last entry equal to getPrice(): with ["10","20","30"] and price 20, index
            // is 1. If nothing matches, index stays 0. Each non-empty entry must parse as an
            // integer.
            for (int i = 0; i < priceStrs.size(); i++) {
                String temp = priceStrs.get(i);
                if (!TextUtils.isEmpty(temp) && Integer.valueOf(temp).intValue() == mUserSkillSetInfoBean.getPrice()) {
                    index = i;
                }
            }
            mPlaceOrderSingleChioceAdapter = new SetPriceDialogAdapter(mUserSkillSetInfoBean.getPrice_unit(), index, new PlaceOrderAdapter.OnChioceListener() {
                @Override
                public void getChioceStr(String itemName) {
                    mPriceStr = itemName;
                    // Adds the unit after the number, so "20" shows as "20" followed by
                    // getPrice_unit().
                    mPriceTv.setText(itemName + mUserSkillSetInfoBean.getPrice_unit());
                }
            });
            // setNewData hands the price strings to the adapter, which is built without data.
            mPlaceOrderSingleChioceAdapter.setNewData(priceStrs);
            mRecyclerView.setAdapter(mPlaceOrderSingleChioceAdapter);
        }
    }

    private SetLablesDialog.OnSetAcceptyOrderListener mOnSetAcceptyOrderListener;

    public void setOnSetAcceptyOrderListener(SetLablesDialog.OnSetAcceptyOrderListener mOnSetAcceptyOrderListener) {
        this.mOnSetAcceptyOrderListener = mOnSetAcceptyOrderListener;
    }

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
                dismiss();
                // Unlike the label dialog, the listener is called only when errno is 0.
                if (bean.errno == 0 && mOnSetAcceptyOrderListener != null) {
                    mOnSetAcceptyOrderListener.onSetSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                // Shows the errmsg passed to the callback rather than the one inside baseBean.
                ToastUtils.showToastText(getActivity(), errmsg);
                dismiss();
            }
        });
    }


    /**
     * Single-choice adapter: index alone decides which row is checked, and every rebind recomputes
     * every button's state.
     */
    public class SetPriceDialogAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int index = 0;
        private List<String> mList;
        private PlaceOrderAdapter.OnChioceListener mOnChioceListener;
        private String mUnit;

        public SetPriceDialogAdapter(String unit, int index, PlaceOrderAdapter.OnChioceListener mOnChioceListener) {
            super(R.layout.bu);
            this.mOnChioceListener = mOnChioceListener;
            this.mUnit = unit;
            this.index = index;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RadioButton radioButton = helper.getView(R.id.bg);
            radioButton.setText(item + mUnit);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a RadioButton checks it, so this records the new row, and
                    // notifyDataSetChanged rebinds every row so the old one is unchecked and the
                    // callback fires for the new item.
                    if (((RadioButton) v).isChecked()) {
                        index = helper.getPosition();
                        notifyDataSetChanged();
                    }
                }
            });
            // Only the row at index reports its item, which keeps mPriceStr and the price label in
            // step with the selection.
            if (index == helper.getAdapterPosition()) {
                radioButton.setChecked(true);
                if (mOnChioceListener != null) {
                    mOnChioceListener.getChioceStr(item);
                }
            } else {
                radioButton.setChecked(false);
            }

            // The text color follows the checked state that was just set.
            if (radioButton.isChecked()) {
                helper.setTextColor(R.id.bg, mContext.getResources().getColor(R.color.aA));
            } else {
                helper.setTextColor(R.id.bg, mContext.getResources().getColor(R.color.ar));
            }
        }

        /**
         * Returns the selected row index, which starts at the index passed to the constructor.
         */
        public int getPosition() {
            return index;
        }
    }

}
