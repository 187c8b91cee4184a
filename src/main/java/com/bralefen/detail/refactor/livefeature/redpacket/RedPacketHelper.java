/*
 * Builds display data for share red packets: the status label shown on the subscript view and the
 * RedBean handed to the share panel.
 */
package com.bralefen.detail.refactor.livefeature.redpacket;

import com.bralefen.R;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.utils.StringUtilsLite;

public class RedPacketHelper {
	public static String getStatusText(RedPacketInfo redPacketInfo, boolean hideProgress) {
        if (redPacketInfo == null) {
            return "";
        }

        // Status 1 or a full count shows fixed text, or the catching string when hideProgress is
        // true. Otherwise progress is shown, so val 3 with limit 10 gives "3/10".
        if (redPacketInfo.rp_status == 1
        		|| redPacketInfo.val == redPacketInfo.rp_limit_val) {
			return hideProgress ? StringUtilsLite.getString(R.string.redpackage_catching): "正在飘落";
		}
        return "" + redPacketInfo.val + "/" + redPacketInfo.rp_limit_val;
    }
	
	public static RedBean buildRedBean(RedPacketInfo redPacketInfo) {
		RedBean mShareRedBean = new RedBean();
		mShareRedBean.tsId = redPacketInfo.ts_id;
		mShareRedBean.amount = redPacketInfo.amount;
		mShareRedBean.type = 2;
		mShareRedBean.shares = redPacketInfo.shares;
		mShareRedBean.comment = StringUtilsLite.getString(R.string.redpackage_gxfc);
		return mShareRedBean;
	}
}
