/*
 * Renders an order form with three kinds of rows: single-choice tag lists, multi-choice tag lists
 * and a numeric picker. A search-condition bean describes each row. Every row writes its current
 * choice into one shared map keyed by the condition's key, so a later report for the same key
 * overwrites the earlier one. getChioceCondition serializes that map to JSON. The nested single-
 * and multi-choice adapters report back through the OnChioceListener interface declared here.
 */
package com.bralefen.yuewan.adapter;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.yuewan.bean.FilterAnchorMultipleItem;
import com.bralefen.yuewan.bean.SearchConditionBean;
import com.bralefen.yuewan.view.ChioceNumberTextView;
import com.bralefen.yuewan.view.flowmanager.FlowLayoutManager;
import com.bralefen.yuewan.view.flowmanager.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceOrderAdapter extends BaseMultiItemQuickAdapter<FilterAnchorMultipleItem, BaseViewHolder> {

    /**
     * Shared by all rows; it maps each condition key to the chosen value as a string. A key
     * appears only after its row has reported a value.
     */
    private Map<String, String> map = new HashMap<>();

    public PlaceOrderAdapter(List<FilterAnchorMultipleItem> data) {
        super(data);
        // Type 1 is single choice, 2 the number picker and 3 multiple choice.
        addItemType(1, R.layout.br);
        addItemType(3, R.layout.bp);
        addItemType(2, R.layout.bq);
    }

    public String getChioceCondition() {
        // Serializes the map as it stands, so conditions that were never reported are absent from
        // the JSON.
        return JSONUtils.toJson(map);
    }


    @Override
    protected void convert(BaseViewHolder helper, FilterAnchorMultipleItem item) {
        switch (item.getItemType()) {
            case 1:
                SearchConditionBean searchConditionBean = (SearchConditionBean) item.getContent();
                helper.setText(R.id.Ft, searchConditionBean.getDesc());
                RecyclerView recyclerView = helper.getView(R.id.Fu);
                FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
                // Views are recycled, so the spacing decoration is added only when none is
                // present; adding one on every bind would stack the 10-unit gaps.
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(new SpaceItemDecoration(10));
                }
                recyclerView.setLayoutManager(flowLayoutManager);
                // A fresh single-choice adapter is built on every bind. Its listener closes over
                // this row's bean, so the reported value lands under this condition's key.
                PlaceOrderSingleChioceAdapter adapter = new PlaceOrderSingleChioceAdapter(searchConditionBean.getCondition(), new OnChioceListener() {
                    @Override
                    public void getChioceStr(String val) {
                        map.put(searchConditionBean.getKey(), val);
                    }
                });
                recyclerView.setAdapter(adapter);
                break;
            case 2:
                SearchConditionBean numberBean = (SearchConditionBean) item.getContent();
                SearchConditionBean.RangeBean range = numberBean.getRange();
                helper.setText(R.id.Fv, numberBean.getDesc());
                ChioceNumberTextView textView = helper.getView(R.id.Fw);
                textView.setOnChioceNumberListener(new ChioceNumberTextView.OnChioceNumberListener() {
                    @Override
                    public void onNumberChange(String num) {
                        map.put(numberBean.getKey(), num);
                    }
                });
                helper.setText(R.id.Fx, numberBean.getUnit_hint());
                // The range bounds arrive as strings and are parsed here. A min, step or max that
                // is not numeric throws NumberFormatException during binding.
                textView.setAttribute(Integer.valueOf(range.getMin()), Integer.valueOf(range.getStep()), Integer.valueOf(range.getMax()));
                break;
            case 3:
                SearchConditionBean checkBoxBean = (SearchConditionBean) item.getContent();
                TextView tv_multiple_title = helper.getView(R.id.Fy);
                tv_multiple_title.setText(checkBoxBean.getDesc());
                RecyclerView multipleChoiceView = helper.getView(R.id.EL);
                FlowLayoutManager multipleChoiceLayoutManager = new FlowLayoutManager();
                if (multipleChoiceView.getItemDecorationCount() == 0) {
                    multipleChoiceView.addItemDecoration(new SpaceItemDecoration(10));
                }
                multipleChoiceView.setLayoutManager(multipleChoiceLayoutManager);
                PlaceOrderMultipleChioceAdapter placeOrderMultipleChioceAdapter = new PlaceOrderMultipleChioceAdapter(checkBoxBean.getCondition(), new OnChioceListener() {
                    @Override
                    public void getChioceStr(String val) {
                        map.put(checkBoxBean.getKey(), val);
                    }
                });
                multipleChoiceView.setAdapter(placeOrderMultipleChioceAdapter);
                break;
        }
    }

    /**
     * Callback from the nested choice adapters, carrying the current selection as one string.
     */
    public interface OnChioceListener {
        void getChioceStr(String val);
    }
}
