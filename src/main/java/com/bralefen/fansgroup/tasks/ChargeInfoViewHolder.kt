/*
 * Shows one price-selection row of the task list and hands the user's choices to a Listener. bind
 * stores the ChargeInfo, then feeds its items to FansGroupPriceView and styles the action button.
 * Failed data is stored but nothing is drawn for it. Both click paths read that stored ChargeInfo
 * and call the Listener only when it is not a failure, so nothing fires before the first bind.
 * openMode picks the button text.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.view.View
import android.widget.TextView

import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.viewv2.FansGroupPriceView

class ChargeInfoViewHolder(
    view: View,
    val listener: Listener,
    var openMode: Int = FansGroupTasksFragment.STATUS_NOT_JOINED
) : TaskListItemViewHolder(view) {
    companion object {
        val layoutResId = R.layout.view_fans_group_task_item_charge_info
    }

    private val priceView: FansGroupPriceView = view.findViewById<FansGroupPriceView>(R.id.fans_group_price_view).apply {
        setClickListener(object : FansGroupPriceView.ClickListener {
            override fun onPriceSelected(position: Int, bean: FansGroupPriceBean?) {
                // Elvis binds tighter than the comparison, so this reads (day ?: 0) > 0; for
                // example a null bean or 0 days disables the button.
                actionButton.isEnabled = bean?.day ?: 0 > 0
                // position indexes itemList directly because bind builds the price beans from
                // itemList in the same order.
                chargeInfo?.takeIf { !it.isFailure }?.itemList?.get(position)?.let { listener.onPriceSelected(it) }
            }
        })
    }
    private val actionButton = view.findViewById<TextView>(R.id.recharge_view).apply {
        setOnClickListener {
            chargeInfo?.takeIf { !it.isFailure }?.let { listener.onRechargeClick(this.context, it) }
        }
    }
    private var chargeInfo: ChargeInfo? = null

    fun bind(chargeInfo: ChargeInfo) {
        this.chargeInfo = chargeInfo
        if (chargeInfo.isFailure) {
            return
        }
        // The level picks the stage config, which supplies the button background below.
        val clubStageConfig = ClubInfo.getStageConfig(chargeInfo.level)
        val data = chargeInfo.itemList.map { FansGroupPriceBean(it.duration, it.price, it.ratio) }

        priceView.setData(data, chargeInfo.level)
        // Selection is restored after setData, so the index refers to the freshly set list.
        priceView.setSelectPostion(chargeInfo.selectedIndex)

        actionButton.setBackgroundResource(clubStageConfig.openFansGroupStageDrawableResId)
        // Uses the same enable rule as onPriceSelected, applied to whatever the price view now
        // reports as selected.
        actionButton.isEnabled = priceView.selectedPriceBean?.day ?: 0 > 0
        // Only STATUS_JOINED shows open_fans_group_str; STATUS_NOT_JOINED and any other value fall
        // back to fans_group_recharge.
        when (openMode) {
            FansGroupTasksFragment.STATUS_JOINED -> {
                actionButton.setText(R.string.open_fans_group_str)
            }
            else -> {
                actionButton.setText(R.string.fans_group_recharge)
            }
        }

    }

    interface Listener {
        fun onPriceSelected(chargeInfoItem: ChargeInfoItem)
        fun onRechargeClick(context: Context, chargeInfo: ChargeInfo)
    }
}
