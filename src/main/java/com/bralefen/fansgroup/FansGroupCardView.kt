/*
 * A custom ConstraintLayout card shows a fan group's stage artwork, name, fan count, notice, level
 * progress, and monthly score and rank, and sends taps to edit or ranking screens. The constructor
 * inflates the layout, caches the child views and attaches click listeners that read the `data`
 * field. Because of this, bindData must run before any tap or any update call, or the lateinit
 * `data` throws. updateClubName, updateNotice and decrementFansCount change the bound
 * FansGroupCardClass in place and refresh just their own text view, while isManager decides which
 * edit actions work.
 */
package com.bralefen.fansgroup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.GlobalFunctionsLite
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.fanslistnew.FansRankListActivityNew
import com.bralefen.fansgroup.grouplist.FansGroupRankListActivity
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.utils.Utils
import com.bralefen.views.RoundedImageView

class FansGroupCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var bgImage: ImageView
    private lateinit var headerImage: RoundedImageView
    private lateinit var headerBottomImage: SimpleDraweeView
    private lateinit var stageIcon: SimpleDraweeView
    private lateinit var nameText: TextView
    private lateinit var fansCountText: TextView
    private lateinit var editClubNameView: View
    private lateinit var noticeText: TextView
    private lateinit var levelText: TextView
    private lateinit var monthScoreText: TextView
    private lateinit var monthRankText: TextView
    private lateinit var progressBar: HorizontalProgressBarV2

    /**
     * Both notice strings are read from resources once in init, so bindData and updateNotice only
     * concatenate them.
     */
    private lateinit var noticePrefix: String
    private lateinit var noticeWithDefault: String

    private var fansCountColor: Int = -1

    /**
     * This is set by bindData. Every click listener and update method reads it, so using any of
     * them before binding throws UninitializedPropertyAccessException.
     */
    private lateinit var data: FansGroupCardClass
    /**
     * This is true when the viewer uid passed to bindData equals the bound anchor. An owner's
     * header tap does nothing.
     */
    private var isOwner: Boolean = false

    init {
        inflate(context, R.layout.fans_group_base_information_v2, this)
        findViewById<View>(R.id.fans_group_description).setOnClickListener {
            FansGroupManagerV2.getInstance().openDescriptionPage(data.anchorID)
        }
        bgImage = findViewById(R.id.bg_image)
        headerImage = findViewById(R.id.header_iv)
        headerImage.setOnClickListener {
            if (!isOwner) {
                // With the safe call, the tap is a no-op when no interface has been injected.
                InjectHelper.fansGroupInterface?.onGroupClick(context, data.anchorID)
            }
        }
        headerBottomImage = findViewById(R.id.header_bottom_iv)
        nameText = findViewById(R.id.name_tv)
        fansCountText = findViewById(R.id.fans_count)
        fansCountText.setOnClickListener {
            showFansRankList(context, data.anchorID, data.clubId, data.clubName)
        }
        editClubNameView = findViewById(R.id.edit_club_name)
        editClubNameView.setOnClickListener {
            startModifyClubName(context, data.anchorID, data.clubId, data.clubName)
        }
        noticeText = findViewById(R.id.notice_tv)
        noticeText.setOnClickListener {
            // Non-managers can tap the notice, but nothing happens.
            if (data.isManager) {
                startModifyClubNotice(
                    context, data.anchorID, data.clubId, data.fansNotice
                )
            }
        }
        levelText = findViewById(R.id.level_tv)
        progressBar = findViewById(R.id.horizontal_progressbar_v2)
        stageIcon = findViewById(R.id.group_stage_icon)
        monthScoreText = findViewById<TextView>(R.id.month_score).apply {
            setOnClickListener {
                openGroupRankList()
            }
        }
        // The score value, the rank value and both of their titles open the same group rank list.
        findViewById<View>(R.id.month_score_title) .setOnClickListener {
            openGroupRankList()
        }
        findViewById<View>(R.id.month_rank_title) .setOnClickListener {
            openGroupRankList()
        }
        monthRankText = findViewById<TextView>(R.id.month_rank).apply {
            setOnClickListener {
                openGroupRankList()
            }
        }
        val res = context.resources
        noticePrefix = res.getString(R.string.fans_fans_notice)
        noticeWithDefault = noticePrefix + res.getString(R.string.fans_no_notice)
        fansCountColor = res.getColor(R.color.fans_group_card_fans_count_color)
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: FansGroupCardClass, uid: String) {
        this.data = data
        // The viewer uid decides ownership here, whereas isManager compares the uid stored inside
        // the data.
        isOwner = data.anchorID == uid
        val loader = FrescoImageLoader.getInstance()
        loader.displayImage(headerImage, data.headerImage)
        // The same stage icon URL feeds both the header-bottom image and the stage icon view.
        loader.displayImage(headerBottomImage, data.groupStageConfig.stageIcon)
        loader.displayImage(stageIcon, data.groupStageConfig.stageIcon)
        bgImage.setImageResource(data.groupStageConfig.stageBg)

        nameText.text = data.clubName
        fansCountText.text = "（${data.fansCount}粉丝）"
        // An empty notice shows the prefix plus the default "no notice" text. Otherwise the prefix
        // is followed by the notice itself.
        noticeText.text = if (data.fansNotice.isEmpty()) {
            noticeWithDefault
        } else {
            "$noticePrefix${data.fansNotice}"
        }
        levelText.text = "Lv.${data.groupLevel}"
        // At max level, the bar receives only the progress value and ignores the target.
        if (data.isMaxLevel) {
            progressBar.setUnlimitedProgress(data.process, true)
        } else {
            progressBar.setMaxAndProgress(data.target, data.process, true)
        }

        val typeface = GlobalFunctionsLite.getTypeface(context)
        monthScoreText.typeface = typeface
        monthRankText.typeface = typeface
        // Ranks above 999 are capped as text. For example, a rank of 1500 becomes "999+", which is
        // four characters.
        val rankStr = (if (data.monthRank > 999) "999+" else "${data.monthRank}")
        // Use a smaller font when score and rank together get too long
        if (rankStr.length + data.monthScore.toString().length > 14) {
            // Example: "999+" (4 characters) plus a score of 12345678901 (11 digits) gives 15,
            // which is over 14, so both views use 18sp. Rank 12 with score 123456 gives 8, so both
            // use 23sp.
            monthScoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            monthRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        } else {
            monthScoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
            monthRankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f)
        }
        monthScoreText.text = "${data.monthScore}"
        monthRankText.text = rankStr

        // The edit-name entry is shown only to managers. Its click listener has no check of its
        // own and relies on this visibility.
        if (data.isManager) editClubNameView.visibility = View.VISIBLE
        else editClubNameView.visibility = View.GONE
    }

    fun updateClubName(name: String?) {
        // TextUtils.isEmpty covers both null and "", so the `!!` below cannot fail.
        if (TextUtils.isEmpty(name)) {
            return
        }
        data.clubName = name!!
        nameText.text = data.clubName
    }

    fun updateNotice(notice: String?) {
        // A null notice is ignored; an empty one shows the default-notice text below.
        if (notice == null) {
            return
        }
        // This updates the bound data as well, so a later tap opens the notice editor with the new
        // text.
        data.fansNotice = notice
        noticeText.text = if (notice.isEmpty()) noticeWithDefault else "$noticePrefix${data.fansNotice}"
    }

    private fun openGroupRankList() {
        launchGroupRankList(getContext())
    }

    fun decrementFansCount() {
        // The guard stops the count at zero. A count of 0 leaves both the data and the label
        // unchanged.
        if (data.fansCount > 0L) {
            data.fansCount--
            fansCountText.text = "（${data.fansCount}粉丝）"
        }
    }

    private fun startModifyClubName(
        context: Context, anchorId: String, clubId: String, clubName: String
    ) {
        // When the context is invalid, the method returns silently and no screen opens.
        if (Utils.isContextInvalid(context)) return
        val intent = Intent(context, ModifyClubNameActivity::class.java)
        intent.putExtra("anchor_uid", anchorId)
        intent.putExtra("club_id", clubId)
        intent.putExtra("club_name", clubName)
        context.startActivity(intent)
    }

    private fun launchGroupRankList(context: Context) {
        FansGroupRankListActivity.start(context)
    }

    private fun startModifyClubNotice(
        context: Context, anchorId: String, clubId: String, clubNotice: String
    ) {
        // This uses the same context check as the name editor, and the current notice is passed so
        // the editor can start from it.
        if (Utils.isContextInvalid(context)) return
        val intent = Intent(context, ModifyClubNoticeActivity::class.java)
        intent.putExtra("anchor_uid", anchorId)
        intent.putExtra("club_id", clubId)
        intent.putExtra("club_notice", clubNotice)
        context.startActivity(intent)
    }

    private fun showFansRankList(context: Context, anchorId: String, clubId: String, clubName: String) {
        // The card's context is checked before it is handed to the rank list's start method.
        if (Utils.isContextInvalid(context)) return
        FansRankListActivityNew.start(context, anchorId, clubId, clubName, 0)
    }

    /**
     * fansCount, fansNotice and clubName are var so the card can update them in place. As a data
     * class, its equals and hashCode include those changing fields.
     */
    data class FansGroupCardClass(
        val anchorID: String,
        val clubId: String,
        val anchorName: String,
        val headerImage: String,
        val groupStageConfig: ClubInfo.StageConfig,
        var fansCount: Long,
        var fansNotice: String,
        val groupLevel: Int,
        val process: Long,
        val colonel_uid: String,
        val target: Long,
        val isMaxLevel: Boolean,
        val monthScore: Long,
        val monthRank: Long,
        var clubName: String,
        val uid: String
    ) {
        val isManager: Boolean
            get() {
                // An empty uid is never a manager. Otherwise the uid must match the anchor or
                // colonel_uid. For example, uid "a" with anchorID "b" and colonel_uid "a" gives
                // true.
                return uid.isNotEmpty() && (uid == anchorID || uid == colonel_uid)
            }
    }

    /**
     * This declares a single callback that takes a context and a uid.
     */
    interface FansGroupCardInterface {
        fun onGroupClick(context: Context, uid: String)
    }
}
