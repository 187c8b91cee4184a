/*
 * Binds one fan group member row: avatar, name, score text and level label, with the more button
 * shown only when the member allows it. A row tap reports the member and its adapter position to
 * the Listener. A tap on the more area opens a FansDialogV2 for that member and forwards its
 * operate, close and dismiss callbacks to the same Listener. bindMember must run before any click,
 * because the click handlers read the lateinit member.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.view.FansDialogV2
import com.bralefen.fansgroup.view.FansMemberCallbackV2
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.views.RoundedImageView
import com.bralefen.views.TextViewWithFont

class MemberViewHolder(itemView: View, listener: Listener) : AbstractMemberViewHolder(itemView) {
    interface Listener {
        fun onItemClick(context: Context, position: Int, member: Member)
        fun onMemberOperate(member: Member)
        fun onDialogClosed()
    }
    lateinit var member: Member

    val listener = listener

    /**
     * Time of the last accepted tap on the more area. It belongs to the holder, so it carries over
     * when the holder is rebound to another member.
     */
    private var lastClickTime: Long = 0L

    val layout: RelativeLayout = itemView.findViewById(R.id.layout)
    val headerImage: RoundedImageView =  itemView.findViewById(R.id.img_header)
    val nameText: TextViewWithFont =  itemView.findViewById(R.id.tv_name)
    private val moreImage: ImageView = itemView.findViewById(R.id.image_more)
    private val moreLayout: RelativeLayout = itemView.findViewById(R.id.layout_more)
    val sexImage: ImageView =  itemView.findViewById(R.id.tv_sex)
    private val scoreText: TextViewWithFont =  itemView.findViewById(R.id.tv_news_title)
    private val levelLabel : FansGroupLevelLabelV2  = itemView.findViewById(R.id.fansrankadapter_levellayout)

    init {
        itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // adapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is no longer
                // bound to a position.
                listener.onItemClick(view.context, adapterPosition, member)
            }
        })
    }

    fun bindMember(member: Member) {
        this.member = member

        FrescoImageLoader.getInstance().loadImage(headerImage, member.avatar)
        nameText.text = member.name

        // 更多操作
        moreImage.visibility = if (member.showMoreEnabled) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE keeps the space, so the row layout does not shift between
        // members.
        moreLayout.visibility = if (member.showMoreEnabled) View.VISIBLE else View.INVISIBLE
        scoreText.text = layout.context.resources.getString(R.string.fansgroup_rank_score,member.levelScore.toString())
        levelLabel.setdata(member.level, member.clubName)

        moreLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 一秒内的重复点击忽略
                val currentTime = SystemClock.elapsedRealtime()
                // Example: a tap at 5000 ms opens the dialog, a tap at 5600 ms is ignored because
                // 600 is below 1000, and a tap at 6000 ms opens it again.
                if (currentTime - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    val dlg = FansDialogV2(moreImage.context)
                    dlg.setTargetInfo(member.auncherId, member.groupId, member.uid, member.hasTarget)
                    dlg.setMemberCallback(object : FansMemberCallbackV2 {
                        override fun onOperate() {
                            listener.onMemberOperate(member)
                        }

                        override fun onClose() {
                            listener.onDialogClosed()
                        }
                        // Close and dismiss are reported the same way, so the listener cannot tell
                        // them apart.
                        override fun onDismiss() {
                            listener.onDialogClosed()
                        }
                    })
                    dlg.showWithRoleList(member.showMoreType)
                }
            }
        })
    }
}
