/*
 * Shows the signed-in user's fan-group summary in a white, clickable bar. bindData caches a
 * PersonalFansGroupInfo and three role flags, then fills the avatar, nickname, score, expiry and
 * level label. getActionType reads those flags, so its codes mean something only after bindData
 * has run. setExpireAndScore and setLevelText later overwrite single fields without rebinding.
 */
package com.bralefen.fansgroup.view

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.MineMemberInfo
import com.bralefen.fansgroup.mygroup.PersonalFansGroupInfo
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.user.UserUtilsLite

class FansGroupBottomViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private var userIcon: SimpleDraweeView? = null
    private var nickName: TextView? = null
    private var scoreView: TextView? = null
    private var timeView: TextView? = null
    private var levelView: TextView? = null
    private var levelLabel: FansGroupLevelLabelV2? = null

    private var personalInfo: PersonalFansGroupInfo? = null
    private var isAnchor = false
    private var hasMember = false
    private var isCreator = false

    init {
        inflate(context, R.layout.fans_group_bottom_view_v2, this)
        setBackgroundColor(Color.WHITE)
        userIcon = findViewById(R.id.user_icon)
        nickName = findViewById(R.id.nick_name)
        scoreView = findViewById(R.id.score)
        timeView = findViewById(R.id.time)
        levelView = findViewById(R.id.fans_level)
        levelLabel = findViewById(R.id.fans_levellayout)
        isClickable = true
    }

    fun bindData(personalFansGroupInfo: PersonalFansGroupInfo) {
        personalInfo = personalFansGroupInfo
        // The role flags are set before the early return below, so getActionType sees current
        // values even when there is no member record.
        isAnchor = TextUtils.equals(UserUtilsLite.getUserId(), personalFansGroupInfo.mineJoinInfo.member?.anchor_uid)
        isCreator = TextUtils.equals(UserUtilsLite.getUserId(), personalFansGroupInfo.cardClass.colonel_uid)
        hasMember = personalFansGroupInfo.mineJoinInfo.member != null
        val data = personalFansGroupInfo.mineJoinInfo
        // Avatar and nickname are the signed-in user's own, not read from the info.
        FrescoImageLoader.getInstance().loadImage(userIcon, UserUtilsLite.getAvatar())
        nickName?.run { this.text = UserUtilsLite.getNickname() }
        // Without a member record, the score, time and level views keep whatever an earlier bind
        // put there.
        if (!hasMember) {
            return
        }
        // A negative score hides the score line; zero or more is shown through the HTML string
        // resource.
        if (data.member.level_score < 0) {
            scoreView?.visibility = View.GONE
        } else {
            scoreView?.visibility = View.VISIBLE
            scoreView?.text = Html.fromHtml(resources.getString(R.string.fans_group_bottom_score, data.member.level_score.toString()))
        }
        // Only joinedStatus 2 shows the red expired text; any other status shows the expiry with
        // every dash turned into a slash.
        if (personalFansGroupInfo.joinedStatus == 2) {
            // 粉丝团名誉已过期
            timeView?.setTextColor(Color.parseColor("#FF0000"))
            timeView?.setText("特权已过期")
        } else {
            timeView?.setTextColor(Color.parseColor("#ACAEBA"))
            timeView?.text = data.member.expire_time.replace("-", "/")
        }
        levelLabel?.setdata(data.member.level, personalFansGroupInfo.cardClass.clubName)
    }

    /**
     * Maps a member entry to an action code by the viewer's role, tested in order. Null info gives
     * -1. An anchor gets -2 for their own entry and 1 for anyone else's. A member who created the
     * group gets 0 for themselves, 2 for role "1", and -1 otherwise. Any other member gets 4 only
     * when the card marks them as manager and joinedStatus is 1. All else gives -1.
     */
    private fun getActionType(info: MineMemberInfo?): Int {
        if (info == null) {
            return -1
        } else if (isAnchor) {
            return if (UserUtilsLite.getUserId() == info.uid) {
                -2
            } else {
                1
            }
        } else if (hasMember) {
            if (isCreator) {
                if (UserUtilsLite.getUserId() == info.uid) {
                    return 0
                } else if (TextUtils.equals(info.role, "1")) {
                    return 2
                } else {
                    return -1
                }
            } else {
                if (personalInfo?.cardClass?.isManager == true) {
                    if (personalInfo != null && personalInfo!!.joinedStatus == 1) {
                        return 4
                    } else {
                        return -1
                    }
                }
            }
        }
        return -1
    }

    /**
     * Sets both texts as given, without the dash replacement, colour change or score hiding that
     * bindData applies.
     */
    fun setExpireAndScore(expirTime: String, levelScore: String) {
        timeView?.text = expirTime
        scoreView?.text = Html.fromHtml(resources.getString(R.string.fans_group_bottom_score, levelScore))
    }

    /**
     * Null or empty text leaves the current group name on the label.
     */
    fun setLevelText(text: String?) {
        if (!TextUtils.isEmpty(text)) {
            levelLabel?.setGroupName(text)
        }
    }
}
