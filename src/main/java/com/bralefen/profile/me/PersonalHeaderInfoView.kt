/*
 * A horizontal profile header that binds its child views in init and is filled by updateAuthor
 * from an AuchorBean. It shows the avatar, name, id, following and fan counts and a live
 * indicator, and, when enabled, sex, age, astro sign and title card. updateAuthor keeps the bean,
 * and the long-click copy, the live click and onFollowed/onUnfollowed all read that kept bean. The
 * follow callbacks change the counts in place and redraw through updateAuthor.
 */
package com.bralefen.profile.me

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.user.UserUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.SexAgeView
import com.bralefen.views.TitleCardView

class PersonalHeaderInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? =
null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null
    private var author: AuchorBean? = null
    /**
     * Kept as a Long so the literal with its top bit set fits. updateAuthor converts it with
     * toInt() into the signed ARGB int for the id text, and that is the only place it is applied.
     */
    var textColor = 0xffffffffL

    val avatarView: SimpleDraweeView
    private val nicknameView: TextView
    private val bralefenIdView: TextView
    private val focusFansView: TextView
    private var sexAgeView: SexAgeView? = null
    private var astroView: TextView? = null
    private var titleCardView: TitleCardView
    private val livingView: TextView
    private val addInfoContainer: ViewGroup
    /**
     * Read only inside updateAuthor, so a change shows up on the next update.
     */
    var livingVisible: Boolean = true

    var addInfoVisible: Boolean = true
        set(value) {
            field = value
            if (value) {
                addInfoContainer.visibility = View.VISIBLE
            } else {
                addInfoContainer.visibility = View.GONE
            }
        }

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.iD, this)

        avatarView = findViewById(R.id.dc) as SimpleDraweeView
        nicknameView = findViewById(R.id.AQ) as TextView
        bralefenIdView = findViewById(R.id.ry) as TextView
        focusFansView = findViewById(R.id.nJ) as TextView
        sexAgeView = findViewById(R.id.NO)
        sexAgeView?.setTextSize(9)
        astroView = findViewById(R.id.YJ)
        titleCardView = findViewById(R.id.Su) as TitleCardView
        bralefenIdView.setOnLongClickListener(OnLongClickListener {
            // Copies display_uid when it is non-empty, otherwise the plain uid.
            UserUtils.copyToClipboard(if (TextUtils.isEmpty(author?.display_uid)) {
                        author?.getUid()
                    } else {
                        author?.display_uid
                    }, StringUtils.getFormattedString(R.string.my))
            true
        })
        focusFansView.setClickable(true)
        focusFansView.setMovementMethod(LinkMovementMethod.getInstance())

        livingView = findViewById(R.id.wV) as TextView
        livingView.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                var relateID: Long? = null
                relateID = author?.living
                // A live id of 0 matches the case where updateAuthor hides this view, so the click
                // does nothing. Any other id is passed as a string to the jump, tagged with the
                // source personal_page.
                if (relateID != null && relateID == 0L) {
                    return
                }
                ActivityJumpCenter.jumpWithSource(context, relateID.toString(), "personal_page")
            }
        })
        addInfoContainer = findViewById(R.id.bk) as ViewGroup
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = this.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    fun onShow() {
    }

    fun onHide() {}

    /** The shown user got a fan: the fans count goes up by one. */
    fun onFollowed() {
        val host = author ?: return
        // author holds the same object the caller passed to updateAuthor, so this change is also
        // visible through the caller's reference.
        host.followers++
        updateAuthor(host)
    }

    /** The shown user lost a fan: the fans count goes down by one, never below zero. */
    fun onUnfollowed() {
        val host = author ?: return
        if (host.followers > 0) {
            host.followers--
        }
        updateAuthor(host)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }


    
    @SuppressLint("SetTextI18n")
    fun updateAuthor(host: AuchorBean?) {
        // A null host is ignored, and the previously shown user stays on screen.
        if (host == null) return
        author = host
        var authorName = host.getVerifiedName()
        nicknameView.text = authorName
        FrescoImageLoader.getInstance().loadImage(avatarView, author?.avatar)
        val res = context.resources
        host.getDisplayUid()
        bralefenIdView.setTextColor(textColor.toInt())
        bralefenIdView.text = StringUtils.getFormattedString(R.string.eT, " " + host.getUid())
        // For example, living 0 or livingVisible false hides the live view with GONE, so it takes
        // no space.
        if (host.living != 0L && livingVisible) {
            livingView.visibility = View.VISIBLE
        } else {
            livingView.visibility = View.GONE
        }

        // The format string receives the following count first, then the followers, each passed
        // through NumberUtils.formatCount.
        focusFansView.text = res.getString(R.string.dK, NumberUtils.formatCount(host.followings.toLong()), NumberUtils.formatCount(host.followers.toLong()))

        updateExtraInfo(host)

    }

    private fun updateExtraInfo(host:AuchorBean?) {
        if (host == null) return
        if (!addInfoVisible) return
        // The birthday is passed with the yyyy-MM-dd pattern to compute an age in years for the
        // sex/age view.
        val years = NumberUtils.yearsBetween("yyyy-MM-dd", host.birthday)
        sexAgeView?.setData(host.gender, years)
        val astro: CharSequence? = StringUtils.emptyIfDefault(host.astro)
        if (TextUtils.isEmpty(astro)) {
            astroView?.visibility = View.GONE
        } else {
            astroView?.visibility = View.VISIBLE
            astroView?.text = astro
        }

        var level = host.level

        if (host.isTitleCardValid()) {
            titleCardView?.visibility = View.VISIBLE
            val equipment = KotlinHelper.getEquipments(host)
            val card = equipment?.activity?.title
            titleCardView?.setTitleCardData(card)
        } else {
            titleCardView.visibility = View.GONE
        }
        // The container's visibility is decided here from the sex/age and astro views only, so a
        // visible title card does not by itself make the container visible.
        if (sexAgeView?.visibility == View.VISIBLE || astroView?.visibility == View.VISIBLE) {
            addInfoContainer.visibility = View.VISIBLE
        } else {
            addInfoContainer.visibility = View.GONE
        }
    }

}
