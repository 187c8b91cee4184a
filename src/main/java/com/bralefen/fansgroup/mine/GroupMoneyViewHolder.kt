/*
 * Shows the fans group fund balance in one TextView. The balance digits are enlarged, coloured
 * with the stage's main colour and drawn in the app typeface.
 */
package com.bralefen.fansgroup.mine

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.font.FontTypeFaceSpanable

class GroupMoneyViewHolder(private val fundView: TextView) : FansGroupOfMineListItemViewHolder(fundView) {
    companion object {
        val layoutId: Int
            get() = R.layout.view_fans_group_of_mine_group_money
    }

    private var item: GroupMoneyItem? = null
    val typeface: Typeface = GlobalFunctionsLite.getTypeface(fundView.context)

    fun bind(groupMoneyItem: GroupMoneyItem) {
        item = groupMoneyItem
        fundView.text = buildBalanceText(groupMoneyItem)
    }

    private fun buildBalanceText(item: GroupMoneyItem): CharSequence {
        // The level selects the stage config whose mainColorRes colours the balance digits.
        val stageConfig = ClubInfo.getStageConfig(item.level)
        val mainColor = fundView.context.resources.getColor(stageConfig.mainColorRes)
        // For a negative balance the minus sign counts in the length, so it is styled too.
        val balance = item.balance.toString()
        val balanceLength = balance.length
        val text = fundView.context.getString(R.string.fans_group_available_balance, balance)
        // offset of the balance inside the formatted text
        val spanBalanceStart = 11
        // The range covers only the balance digits, so the string resource must place the balance
        // at index 11. For example, a balance of 2500 has length 4, so the spans run from 11 to
        // 15.
        val spanBalanceStop = spanBalanceStart + balanceLength

        val ssb = SpannableStringBuilder(text)
        ssb.setSpan(RelativeSizeSpan(1.57f), spanBalanceStart, spanBalanceStop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(mainColor), spanBalanceStart, spanBalanceStop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(FontTypeFaceSpanable(typeface), spanBalanceStart, spanBalanceStop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }
}
