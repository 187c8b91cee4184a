package com.bralefen.video.view

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.Gift
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.user.UserUtils
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.emoji.EmojiconTextView

/**
 * The constructor's style, isReview and replyLevel pick the background once, and style is kept for
 * colouring reply rows and the total row.
 */
class FeedCommentView constructor(
        context: Context?,
        private var style: Int = STYLE_WHITE,
        replyLevel: Int = 0,
        isReview: Boolean = false
) : RelativeLayout(context) {

    private val reviewLayout: RelativeLayout?
    private val avatarView: GoldBorderRoundedView?
    private val nicknameView: TextView?
    private val contentView: TextView?
    private val giftView: SimpleDraweeView?
    private val likeView: ImageView?
    private val likeCountView: TextView?
    private val replyLayout: RelativeLayout?
    private val replyContainer: LinearLayout?
    private val timeView: TextView?
    private val lineView: View?

    init {
        // attachToRoot is true, so rootView is this view and the lookups below search its inflated
        // children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_feed_comment_root, this, true)
        reviewLayout = rootView.findViewById(R.id.rl_review)
        avatarView = rootView.findViewById(R.id.riv_avator)
        nicknameView = rootView.findViewById(R.id.tv_nickname)
        contentView = rootView.findViewById(R.id.tv_content)
        giftView = rootView.findViewById(R.id.iv_gift)
        likeView = rootView.findViewById(R.id.iv_like)
        likeCountView = rootView.findViewById(R.id.tv_like_count)
        replyLayout = rootView.findViewById(R.id.rl_reply)
        replyContainer = rootView.findViewById(R.id.ll_reply_container)
        timeView = rootView.findViewById(R.id.tv_time)
        lineView = rootView.findViewById(R.id.line_left)

        // This is the three-argument overload below, not View.setBackgroundColor(int).
        setBackgroundColor(style, isReview, replyLevel)
    }

    /**
     * 设置不同的背景
     */
    fun setBackgroundColor(style: Int, isReview: Boolean, replyLevel: Int) {
        if (style == STYLE_WHITE) {
            if (isReview) {
                if (replyLevel == 0) {
                    setBackgroundColor(resources.getColor(R.color.comment_review_white_bg))
                } else {
                    setBackgroundColor(resources.getColor(R.color.comment_reply_white_bg))
                }
            } else {
                setBackgroundColor(resources.getColor(android.R.color.white))
            }

            lineView?.setBackgroundColor(resources.getColor(R.color.comment_white_style_line_color))
            contentView?.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
        } else {
            if (isReview) {
                if (replyLevel == 0) {
                    setBackgroundColor(resources.getColor(R.color.comment_review_black_bg))
                } else {
                    setBackgroundColor(resources.getColor( android.R.color.transparent))
                }
            } else {
                setBackgroundColor(resources.getColor(android.R.color.transparent))
            }

            lineView?.setBackgroundColor(resources.getColor(R.color.comment_black_style_line_color))
            contentView?.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
        }
    }

    /**
     * Every field and click listener is rebound on each call, so a reused view shows nothing from
     * the previous item.
     */
    fun updateView(
            activity: Activity,
            feedCommentItem: FeedCommentItem
    ) {
        if (avatarView != null) {
            avatarView.loadData(feedCommentItem.user_first, null, 0, 0)
        }
        // A gift message needs type "1" and a non-empty extend. It leaves 48dp more room for the
        // icon, e.g. 1080px at density 3 gives 1080-192-144-168 = 576px, against 720px otherwise.
        if (TextUtils.equals("1", feedCommentItem.type) && !TextUtils.isEmpty(feedCommentItem.extend)) { //礼物消息
            contentView?.maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(64f) - DisplayUtils.dip2px(48f) - DisplayUtils.dip2px(56f)
            // Visibility is switched both ways because the same view may be bound to gift and
            // non-gift items in turn.
            if (giftView != null && giftView.visibility == View.GONE) {
                giftView.visibility = View.VISIBLE
            }
            // If extend does not parse, gift is null and a null icon url is passed to the loader.
            val gift: Gift? = JSONUtils.fromJson(Gift::class.java, feedCommentItem.extend)
            FrescoImageLoader.getInstance().loadImage(giftView, gift?.gifticon)
        } else {
            contentView?.maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(64f) - DisplayUtils.dip2px(56f)
            if (giftView != null && giftView.visibility == View.VISIBLE) {
                giftView.visibility = View.GONE
            }
        }
        val user_first = feedCommentItem.user_first
        val user_second = feedCommentItem.user_second
        // The uid is captured at bind time, so the click opens the user bound here.
        avatarView?.setOnClickListener {
            ActivityJumpUtils.jumpPersonal(activity, user_first?.uid)
        }
        val replyTo = buildReplyTitle(user_first, user_second)
        nicknameView?.text = replyTo
        val contentSpannble: CharSequence =
                EmojiHelper.getInstance().buildInlineSpannable(feedCommentItem.content) ?: ""
        contentView?.text = contentSpannble
        updateFavorite(feedCommentItem)
        // Selection, count and isfavorite are changed locally before the listener hears of it. The
        // listener receives the new selected state, and unliking decrements favorite by 1.
        likeView?.setOnClickListener {
            if (likeView.isSelected) {
                likeView.isSelected = false
                feedCommentItem.favorite = feedCommentItem.favorite + -1
                feedCommentItem.isfavorite = false
            } else {
                likeView.isSelected = true
                feedCommentItem.favorite = feedCommentItem.favorite + 1
                feedCommentItem.isfavorite = true
            }
            updateFavorite(feedCommentItem)
            if (clickListener != null) {
                clickListener?.onCommentLikeClick(feedCommentItem, likeView.isSelected())
            }
        }
        // Logged-out users go to login and the listener is not called.
        reviewLayout?.setOnClickListener {
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
            } else if (clickListener != null) {
                clickListener?.onCommentClick(feedCommentItem)
            }
        }
        updateReplies(feedCommentItem)
        timeView?.text = TimeUtils.formatTime(feedCommentItem.addtime ?: "")
    }

    fun updateReplies(
            feedCommentItem: FeedCommentItem
    ) {
        // comments_second is copied, and null is treated as no replies.
        val replies: MutableList<FeedCommentItem> = mutableListOf()
        replies.addAll(feedCommentItem.comments_second ?: listOf())

        if (!replies.isEmpty()) {
            // Old rows are cleared only when there are replies; otherwise the layout is hidden and
            // stale rows stay inside it.
            replyContainer?.removeAllViews()
            replyLayout?.visibility = View.VISIBLE

            // At most MAX_PREVIEW_REPLIES rows are drawn.
            val replyCount = Math.min(MAX_PREVIEW_REPLIES, replies.size)
            val user_first = feedCommentItem.user_first
            val total = feedCommentItem.total
            for (i in 0 until replyCount) {
                val replyItem = replies[i]
                val replyUserFirst = replyItem.user_first
                val replyUserSecond = replyItem.user_second

                // A reply with no user_first is skipped but still counts toward replyCount, so
                // fewer rows may appear.
                if (replyUserFirst == null) continue
                val contentView = EmojiconTextView(context)
                if (style == STYLE_WHITE) {
                    contentView.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
                } else {
                    contentView.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
                }
                val replyTo = buildReplyTo(replyUserFirst, replyUserSecond)
                val color = resources.getColor(R.color.comment_text_color);

                val builder = SpannableStringBuilder("$replyTo${replyItem.content}")
                val colorSpan = ForegroundColorSpan(color)
                // Only the "who replied to whom" prefix is tinted; the content keeps the row's
                // text colour.
                builder.setSpan(colorSpan, 0, replyTo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                contentView.text = builder
                // The first row keeps the default params from addView; later rows get an 8dp gap
                // above them.
                if (i > 0) {
                    val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.topMargin = DisplayUtils.dip2px(8f)
                    contentView.layoutParams = layoutParams
                }
                replyContainer?.addView(contentView)
            }

            // The count row depends on the item's total, not on how many replies were drawn.
            if (total > MAX_PREVIEW_REPLIES) {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.item_feed_comment_count,
                        replyContainer,
                        true
                )
                // inflate with attachToRoot returns replyContainer itself, so this finds the
                // tv_total just added.
                val totalView: TextView = view.findViewById(R.id.tv_total)
                totalView.text = StringUtils.getString(R.string.comment_total, total)
                if (style == STYLE_WHITE) {
                    totalView.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
                } else {
                    totalView.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
                }
            }

            // A tap anywhere in the reply block reports the top-level comment, with comment_id
            // passed as both replyCommentId and topId.
            replyContainer?.setOnClickListener {
                if (replyClickListener != null) {
                    replyClickListener?.onReplyClick(
                            feedCommentItem,
                            feedCommentItem.comment_id,
                            feedCommentItem.comment_id,
                            user_first?.uid,
                            user_first?.nickname,
                            user_first?.avatar,
                            feedCommentItem.content,
                            feedCommentItem.favorite,
                            feedCommentItem.isfavorite,
                            feedCommentItem.addtime,feedCommentItem.type,feedCommentItem.extend
                    )
                }
            }
        } else {
            replyLayout?.visibility = View.GONE
        }
    }

    /**
     * With one user, a name longer than 6 characters becomes its first 5 plus "...", e.g.
     * "abcdefgh" gives "abcde...". When user_second is present, both names longer than 3
     * characters are cut from the original to 3 plus "...", e.g. "abc..." to "xyz...". A null name
     * is passed to the format as is.
     */
    fun buildReplyTo(
            user_first: AuchorBean?, user_second: AuchorBean?
    ): String {
        var a = user_first?.verifiedName
        if(a != null && a.length >6){
            a = user_first?.verifiedName?.substring(0, 5) + "..."
        }
        var replyTo = StringUtils.getString(
                R.string.comment_colon,
                a
        )
        if (user_second != null) {
            if(a != null && a.length >3){
                a = user_first?.verifiedName?.substring(0, 3) + "..."
            }
            var b: String? = user_second.verifiedName
            if(b != null && b.length >3){
                b = user_second.verifiedName.substring(0, 3) + "..."
            }
            replyTo = StringUtils.getString(
                    R.string.comment_sb_to_sb,
                    a,
                    b
            )
        }
        return replyTo
    }

    /**
     * This is the single place where like state and count are drawn, both from the item, not from
     * the view.
     */
    fun updateFavorite(
            feedCommentItem: FeedCommentItem
    ) {
        likeView?.setSelected(feedCommentItem.isfavorite)
        likeCountView?.text = NumberUtils.formatCount(feedCommentItem.favorite)
    }

    /**
     * Without user_second, the first name is returned untruncated and may be null. With
     * user_second, each name longer than length becomes its first length characters plus "...",
     * e.g. "abcdefg" with 5 gives "abcde...".
     */
    fun buildReplyTitle(
            user_first: AuchorBean?, user_second: AuchorBean?,
            length: Int = 5
    ): String? {
        var replyTitle = user_first?.verifiedName
        if (user_second != null) {
            replyTitle = StringUtils.getString(
                    R.string.comment_title_sb_to_sb,
                    if (user_first?.verifiedName != null && user_first.verifiedName.length > length) {
                        user_first.verifiedName.substring(0, length) + "..."
                    } else {
                        user_first?.verifiedName
                    }
                    ,
                    if (user_second.verifiedName != null && user_second.verifiedName.length > length) {
                        user_second.verifiedName.substring(0, length) + "..."
                    } else {
                        user_second.verifiedName
                    }
            )
        }
        return replyTitle
    }

    /**
     * While no listener is set, comment taps do nothing, but like taps still update the local
     * state.
     */
    private var clickListener: OnFeedCommentClickListener? = null
    fun setOnFeedCommentClickListener(onFeedCommentClickListener: OnFeedCommentClickListener) {
        this.clickListener = onFeedCommentClickListener
    }

    private var replyClickListener: OnFeedCommentReplyClickListener? = null
    fun getReplyClickListener(): OnFeedCommentReplyClickListener? {
        return replyClickListener
    }

    /**
     * This setter accepts null to clear the listener; setOnFeedCommentReplyClickListener does not.
     */
    fun setReplyListener(clicklistener: OnFeedCommentReplyClickListener?) {
        this.replyClickListener = clicklistener
    }
    fun setOnFeedCommentReplyClickListener(onFeedCommentReplyClickListener: OnFeedCommentReplyClickListener) {
        this.replyClickListener = onFeedCommentReplyClickListener
    }

    /**
     * 一级评论事件
     */
    interface OnFeedCommentClickListener {
        /**
         * 一级评论点击
         */
        fun onCommentClick(
                feedCommentItem: FeedCommentItem
        )

        /**
         * 一级评论喜欢点击
         */
        fun onCommentLikeClick(
                feedCommentItem: FeedCommentItem,
                isLike: Boolean
        )
    }

    /**
     * 回复列表所有回复点击
     */
    interface OnFeedCommentReplyClickListener {
        /**
         * @param feedCommentItem 评论主对象
         * @param replyCommentId 回复评论ID
         * @param topId 顶级评论ID
         * @param userId 评论的用户ID
         * @param userNicknameOrigin 评论的用户原始昵称
         * @param userAvatar 评论的用户头像
         * @param commentOriginContent 评论的原始内容
         * @param commentAgreeCount 评论的点赞数
         * @param commentIsAgree 是否已点赞,boolean类型,true:已点赞,false:未点赞
         * @param commentTime 评论的发送时间
         */
        fun onReplyClick(
                              feedCommentItem: FeedCommentItem,
                              replyCommentId: String?,
                              topId: String?,
                              userId: String?,
                              userNicknameOrigin: String?,
                              userAvatar: String?,
                              commentOriginContent: String?,
                              commentAgreeCount: Long,
                              commentIsAgree: Boolean,
                              commentTime: String?,
                              type:String?,
                              gift:String?
        )
    }
}
