/*
 * Cloud control processor that runs the base handling first, then passes the received value, or
 * null when info is null, to the shared castle tips manager.
 */
package com.bralefen.fansgroup.castle

import com.bralefen.cloudcontrol.DefaultControlProcessor
import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.utils.LivingLog

class CastleTipsProcessor : DefaultControlProcessor() {
    override fun applyInfo(info: ControlDBInfo?) {
        super.applyInfo(info)
        LivingLog.e(TAG, "**CastleTipsProcessor.postProcess**ControlDBInfo=$info")
        val manager = CastleCloudManagerManager.getManager()
        val value = info?.value
        manager.updateTips(value)
    }

    companion object {
        val TAG = "CastleTipsProcessor"
    }
}
