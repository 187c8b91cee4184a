/*
 * Shows one checkable row per mic position and records each position's checked state in a map
 * keyed by position. getBossPosition joins the checked positions into a comma-separated string.
 */
package com.bralefen.yuewan.adapter;

import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.yuewan.bean.LiveRoomManageInfoBean;

import java.util.HashMap;
import java.util.Map;

public class SetInfoManageMicAdapter extends BaseQuickAdapter<LiveRoomManageInfoBean.PositionsBean, BaseViewHolder> {

    /**
     * Holds an entry only for positions that have been bound at least once; it is updated both on
     * bind and on every toggle.
     */
    private Map<String, Boolean> map = new HashMap<>();

    public SetInfoManageMicAdapter() {
        super(R.layout.bw);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomManageInfoBean.PositionsBean item) {
        helper.setText(R.id.Np, item.getPos() + "号麦");
        // The new listener is attached before setChecked so that a recycled view's old listener,
        // still tied to its previous position, does not record this state change under the wrong
        // key.
        helper.setOnCheckedChangeListener(R.id.Np, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                map.put(item.getPos(), b);
            }
        });

        helper.setChecked(R.id.Np, item.isChecked());
        map.put(item.getPos(), item.isChecked());
    }

    /**
     * The result has a trailing comma and follows HashMap iteration order; for example, checked
     * positions "1" and "3" can come back as "1,3," or "3,1,".
     */
    public String getBossPosition() {
        StringBuffer buffer = new StringBuffer();
        for (String key : map.keySet()) {
            if (map.get(key))
                buffer.append(key + ",");
        }
        return buffer.toString();
    }
}
