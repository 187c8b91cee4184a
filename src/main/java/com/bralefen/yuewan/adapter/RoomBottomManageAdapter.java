/*
 * Turns each string key in the list into a labelled icon row for the room management menu, where
 * the key alone picks both the label and the drawable.
 */
package com.bralefen.yuewan.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;

/**
 * 房间管理适配器
 */
public class RoomBottomManageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


	public RoomBottomManageAdapter() {
		super(R.layout.hj);

	}

	@Override
	protected void convert(BaseViewHolder helper, String item) {
		// Only "set", "mic", "check" and "giftWish" are recognised; any other key sets nothing, so
		// a recycled row keeps whatever text and icon it showed before. The "check" label comes
		// from a string resource while the others are literal text.
		if (item.equals("set")) {
			helper.setText(R.id.yQ, "房间设置");
			helper.setImageResource(R.id.yP, R.drawable.lt);
		} else if (item.equals("mic")) {
			helper.setText(R.id.yQ, "麦序管理");
			helper.setImageResource(R.id.yP, R.drawable.mi);
		} else if (item.equals("check")) {
			helper.setText(R.id.yQ, R.string.fB);
			helper.setImageResource(R.id.yP, R.drawable.mg);
		} else if (TextUtils.equals(item, "giftWish")){
			helper.setText(R.id.yQ, "心愿设置");
			helper.setImageResource(R.id.yP, R.drawable.sk);
		}

	}

}
