/*
 * Binds a GroupItem to a joined-group row. It loads the club logo, sets the stage icon and level
 * label, then chooses the name and expiry text. Status 1 with a non-empty leader name asks
 * FansGroupServerTimestamp to format the expire time and return it through a callback. Statuses 2
 * and 3 show an expired message in red. Clicking the row opens the anchor's personal fans group
 * page for the item from the latest bind.
 */
package com.bralefen.fansgroup.mine

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.fansgroup.viewv2.FansGroupServerTimestamp
import com.bralefen.utils.StringUtilsLite
import com.bralefen.views.RoundedImageView

class GroupItemHolder(view: View) : FansGroupOfMineListItemViewHolder(view) {

    companion object {
        val layoutId: Int
            get() = R.layout.view_joined_fans_group_item
    }

    /**
     * Set by bind and read by the click listener, so a click before any bind does nothing.
     */
    var item: GroupItem? = null
    private val headerView: RoundedImageView = itemView.findViewById<View>(R.id.header_iv) as RoundedImageView
    private val headerBottomView: ImageView = itemView.findViewById<View>(R.id.header_bottom_iv) as ImageView
    private val groupNameView: TextView = itemView.findViewById<View>(R.id.fans_group_name_left) as TextView
    private val expireTimeView: TextView = itemView.findViewById(R.id.fans_group_expire_time_text)
    private val levelLabel: FansGroupLevelLabelV2 = itemView.findViewById<View>(R.id.fans_group_level_label) as FansGroupLevelLabelV2

    init {
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(currentView: View?) {
               item?.anchorId?.let {
                   PersonalFansGroupActivity.start(it,currentView!!.context)
               }
            }
        })
    }
    fun bind(item: GroupItem) {
        this.item = item
        FrescoImageLoader.getInstance().displayImage(headerView, item.clubLogo)

        headerBottomView.setImageResource(item.stageConfig.stageIcon)

        levelLabel.setdata(item.memberLevel, item.groupName)

        val name = item.leaderName
        // The leader name replaces the group name only when it is non-empty and the status is 1, 2
        // or 3. In every other case the group name is shown with no expiry text.
        if (name.isNotEmpty()) {

            val callback = object : FansGroupServerTimestamp.CallBack {

                // Receives the formatted time and a colour from FansGroupServerTimestamp and
                // applies both to the expiry text.
                override fun onExpireInfo(formatTime: String?, color: Int) {
                    expireTimeView.setText(formatTime)
                    expireTimeView.setTextColor(color)
                }
            }

            when (item.status) {
                1 ->   FansGroupServerTimestamp.getInstance().notifyExpireStatus(
                        item.expireTime,callback)

                2, 3 -> {
                    expireTimeView.setText(StringUtilsLite.getString(R.string.fans_group_has_expire))
                    expireTimeView.setTextColor(Color.parseColor("#FF0000"))
                }
                else -> {
                    // For any other status, leaderName is not written to groupNameView. The group
                    // name is shown and the expiry text is cleared.
                    groupNameView.setText(item.groupName)
                    expireTimeView.setText("")
                    return
                }
            }

            // Reached only for statuses 1, 2 and 3, because the else branch returns early.
            groupNameView.setText(name)

        } else {
            groupNameView.setText(item.groupName)
            expireTimeView.setText("")
        }


    }

}
