/*
 * Shows one root comment and its replies, and lets the user reply to them, like them and delete
 * them. newInstance packs the root comment into arguments, and onCreate copies them into fields.
 * onViewCreated builds the list and adapter and then calls loadData. loadData seeds the adapter
 * with the root comment and fetches the first page of replies through detailCase; requestLoadMore
 * fetches later pages through the same detailCase. Replies, deletions and likes post EventBus
 * updates. Hiding the fragment reports the current list and counts to the parent. setReviewData
 * reuses the same instance for another root comment.
 */
package com.bralefen.video.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.keybroaddialog.CommentKeyBroadCallBack
import com.bralefen.main.keybroaddialog.KeyboardDialog
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpUtils
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.menu.VideoCommentMenu
import com.bralefen.video.view.FeedCommentView

/**
 * Hosts the reply list and acts as its refresh listener, the keyboard dialog's callback and the
 * click listener for each comment row.
 */
class FeedCommentDetailFragment : BaseFragment(), RecyclerListViewWrapper.RefreshListener<List<FeedCommentItem>, List<FeedCommentItem>>, CommentKeyBroadCallBack,
    FeedCommentView.OnFeedCommentClickListener {

    /**
     * Argument keys shared by newInstance and onCreate; the feed author id uses the literal key
     * "feed_author_id" in both places instead of a constant.
     */
    companion object {
        const val styleKey = "style"
        const val feedIdKey = "feed_id_key"
        const val feedTypeKey = "feed_type"
        const val reviewCommentIdKey = "review_comment_id"
        const val reviewIdKey = "review_id_key"
        const val reviewUserIdKey = "review_user_id_key"
        const val reviewUserNameKey = "review_user_name_key"
        const val reviewUserAvatorKey = "review_user_avator_key"
        const val reviewContentKey = "review_content_key"
        const val reviewFavoriteKey = "review_favorite_key"
        const val reviewIsFavoriteKey = "review_is_favorite_key"
        const val reviewAddTimeKey = "review_add_time"
        const val reviewTypeKey = "review_type"
        const val reviewExtendKey = "review_extend"

        const val logTag = "FeedCommentDetailFragment"

        @JvmStatic
        fun newInstance(style: Int = 0, feedId: String?, feedType: String?, reviewCommentId: String?, reviewId: String?,
            reviewUserId: String?, reviewUserName: String?, reviewUserAvator: String?, reviewContent: String?,
            reviewFavorite : Long?,  reviewIsFavorite: Boolean?, reviewAddTime: String?,
            feedAuthorId: String, reviewType:String?, reviewExtend: String?) :FeedCommentDetailFragment {
            val fragment = FeedCommentDetailFragment()
            val bundle = Bundle()
            bundle.putInt(styleKey, style)
            bundle.putString(feedIdKey, feedId)
            bundle.putString(feedTypeKey, feedType)
            bundle.putString(reviewCommentIdKey, reviewCommentId)
            bundle.putString(reviewIdKey, reviewId)
            bundle.putString(reviewUserIdKey, reviewUserId)
            bundle.putString(reviewUserNameKey, reviewUserName)
            bundle.putString(reviewUserAvatorKey, reviewUserAvator)
            bundle.putString(reviewContentKey, reviewContent)
            bundle.putLong(reviewFavoriteKey, reviewFavorite ?: 0L)
            bundle.putBoolean(reviewIsFavoriteKey, reviewIsFavorite ?: false)
            bundle.putString(reviewAddTimeKey, reviewAddTime)
            bundle.putString("feed_author_id", feedAuthorId)
            bundle.putString(reviewTypeKey, reviewType)
            bundle.putString(reviewExtendKey, reviewExtend)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * 0 selects the white theme and 1 the black theme in applyStyle; the same value is passed to
     * the adapter, the item decoration and the keyboard dialog.
     */
    var style = 0
    var feedId: String? = null
    var feedType: String? = null
    private var reviewCommentId: String? = null
    private var reviewId: String? = null
    private var reviewUserId: String? = null
    private var reviewUserName: String? = null
    private var reviewContent: String? = null
    private var reviewFavorite = 0L
    private var reviewIsFavorite = false
    private var reviewUserAvator: String? = null
    private var reviewAddTime: String? = null

    // ui
    private var containerLayout: LinearLayout? = null
    private var titleLayout: FrameLayout? = null
    private var titleView: TextView? = null
    private var inputLayout: LinearLayout? = null
    private var emojiView: ImageView? = null

    /**
     * Wraps the RecyclerView together with its loading, empty and error views and its swipe
     * layout.
     */
    var recyclerWrapper: RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>? = null
    // logic
    private var detailCase: GetCommentDetailCase? = null
    private var deleteCase: DeletaCommentCase? = DeletaCommentCase()
    private var addCase: AddCommentCase? = AddCommentCase()
    private var favoriteCase: FavoriteCommentCase? = FavoriteCommentCase()
    private var unFavoriteCase: UnFavoriteCommentCase? = UnFavoriteCommentCase()
    var adapter : CommentDetailAdapter? = null
    /**
     * Set to true once a reply has been added successfully.
     */
    var commentAdded = false
    var rootDeleted = false
    /**
     * Holds the last detail response that loadData received.
     */
    var selectedComment: FeedCommentItem? = null
    var feedAuthorId = ""
    /**
     * Defaults to "0", which is also the fallback onCreate uses when the argument is absent.
     */
    private var reviewType: String? = "0"
    private var reviewExtend: String? = ""
    // ui


    var layoutManager: LinearLayoutManager? = null
    private var inputView: TextView? = null
    /**
     * Becomes true only after a successful first-page load, and is cleared on failure and by
     * setReviewData; it decides whether onHiddenChanged reports anything to the parent.
     */
    private var dataChanged = false //comment data changed
    private var inputLine: View? = null
    /**
     * When its user_first is set, loadData shows that user on the root comment in place of the one
     * built from the arguments.
     */
    var topComment: FeedCommentItem? = null

    private var toCommentListener : OnToCommentListener? = null
    /**
     * Server total from the last load, moved by +1 or -1 as replies are added or deleted; the
     * title shows it.
     */
    private var commentTotal = 0
    /**
     * The reply being answered, or null when the reply goes to the root comment; showKeyboard sets
     * it and onSendText reads it.
     */
    var replyTarget: FeedCommentItem? = null
    var keyboardDialog: KeyboardDialog? = null
    private var commentMenu: VideoCommentMenu? = null

    /**
     * Keeps the unsent draft, with inline emoji spans, in the input bar so showKeyboard can put it
     * back into the dialog; if no spannable is built, the previous text stays.
     */
    override fun onInputDismissed(text: String?) {
        val spannable: SpannableString? = EmojiHelper.getInstance().buildInlineSpannable(text)
        if (spannable != null) {
            inputView?.text = spannable
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call plus elvis covers a missing arguments Bundle; missing keys give 0, 0L or
        // false from the Bundle getters, and null strings become "" (or "0" for the type).
        style = arguments?.getInt(styleKey) ?: 0
        feedId = arguments?.getString(feedIdKey)?:""
        feedType = arguments?.getString(feedTypeKey)?:""
        reviewCommentId = arguments?.getString(reviewCommentIdKey)?:""
        reviewId = arguments?.getString(reviewIdKey)?:""
        reviewUserId = arguments?.getString(reviewUserIdKey)?:""
        reviewUserName = arguments?.getString(reviewUserNameKey)?:""
        reviewUserAvator = arguments?.getString(reviewUserAvatorKey)?:""
        reviewContent = arguments?.getString(reviewContentKey)?:""
        reviewFavorite = arguments?.getLong(reviewFavoriteKey)?:0L
        reviewIsFavorite = arguments?.getBoolean(reviewIsFavoriteKey)?:false
        reviewAddTime = arguments?.getString(reviewAddTimeKey)?:""
        feedAuthorId = arguments?.getString("feed_author_id")?:""
        reviewType = arguments?.getString(reviewTypeKey)?:"0"
        reviewExtend = arguments?.getString(reviewExtendKey)?:""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_feed_comment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back closes the detail through the listener and does not pop the fragment itself.
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            toCommentListener?.onClose(true)
        }
        titleLayout = view.findViewById(R.id.fl_title)
        titleView = view.findViewById(R.id.tv_title)
        containerLayout = view.findViewById(R.id.ll_container)
        inputLine = view.findViewById(R.id.line_input)
        inputLayout = view.findViewById(R.id.ll_input)
        // Tapping the input bar sends the user to login first and only then opens the keyboard in
        // mode 1; the emoji button opens it in mode 0. KeyboardDialog interprets the mode.
        inputLayout?.setOnClickListener {
            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
            } else {
                showKeyboard(null, 1)
            }
        }
        emojiView = view.findViewById(R.id.emoji_img)
        emojiView?.setOnClickListener {
            showKeyboard(null, 0)
        }
        inputView = view.findViewById(R.id.tv_input)
        recyclerWrapper = view.findViewById(R.id.rvw)
        // The adapter's footer shows the reply loading text until the first response fills the list.
        adapter = CommentDetailAdapter(style, recyclerWrapper, activity, feedId, this)
        adapter?.setNoMoreText(StringUtils.getString(R.string.comment_reply_loading))
        // The pull-down header is removed, so the list grows only through load-more; tapping the
        // error view shows loading again and restarts from the first page.
        recyclerWrapper?.let { wrapper ->
            wrapper.showLoadingView()
            wrapper.swipeToLoadLayout?.setNoHeaderView()
            layoutManager = LinearLayoutManager(context)
            wrapper.setupList(layoutManager, adapter, this, CommentDetailItemDecoration(context, style))
            wrapper.emptyView?.setEmptyText(StringUtils.getString(R.string.no_reply_text))
            wrapper.setListener(object : RecyclerListViewWrapper.Listener {
                override fun onEmptyClick(v: View?) {

                }

                override fun onErrorClick(v: View?) {
                    wrapper.showLoadingView()
                    loadData()
                }
            })
        }
        // Runs after the wrapper is set up because it colors the wrapper's empty, error, loading
        // and list views.
        applyStyle()
        detailCase = GetCommentDetailCase()
        loadData()
    }
    /**
     * Colors the title, the list's state views and the input bar for the white (0) or black (1)
     * theme; any other style value leaves the layout's own colors.
     */
    fun applyStyle() {
        when (style) {
            0 -> {
                inputLine?.setBackgroundColor(resources.getColor(R.color.comment_white_style_line_color))
                titleView?.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
                titleLayout?.setBackgroundColor(resources.getColor(R.color.comment_white_bg))
                recyclerWrapper?.emptyView?.setBackgroundColor(resources.getColor(R.color.empty_error_bg))
                recyclerWrapper?.errorView?.setBackgroundColor(resources.getColor(R.color.empty_error_bg))
                recyclerWrapper?.recyclerView?.setBackgroundColor(resources.getColor(R.color.comment_reply_white_bg))
                recyclerWrapper?.loadingView?.setBackgroundColor(resources.getColor(R.color.comment_reply_white_bg))
                recyclerWrapper?.swipeToLoadLayout?.setBackgroundColor(resources.getColor(R.color.setting_bg_color))
                inputLayout?.setBackgroundColor(resources.getColor(android.R.color.white))
                emojiView?.setImageDrawable(resources.getDrawable(R.drawable.comment_white_style_emoji))
                inputView?.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
            }
            1 -> {
                inputLine?.setBackgroundColor(resources.getColor(R.color.comment_black_style_line_color))
                titleView?.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
                titleLayout?.setBackgroundColor(resources.getColor(R.color.comment_review_black_bg))
                recyclerWrapper?.emptyView?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                recyclerWrapper?.errorView?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                recyclerWrapper?.recyclerView?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                recyclerWrapper?.loadingView?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                recyclerWrapper?.swipeToLoadLayout?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                inputLayout?.setBackgroundColor(resources.getColor(R.color.comment_review_black_bg))
                emojiView?.setImageDrawable(resources.getDrawable(R.drawable.comment_black_style_emoji))
                inputView?.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
            }
        }
    }

    /**
     * The listener receives onClose(true) from the back button and when the root comment is
     * deleted.
     */
    fun setOnToCommentListener(onToCommentListener: OnToCommentListener) {
        toCommentListener = onToCommentListener
    }

    /**
     * Reloads from the first page: the title is hidden until the new total arrives, the adapter is
     * reset to the root comment, the list scrolls to the top, and detailCase's offset is set to 0
     * before the request.
     */
    fun loadData() {
        titleView?.visibility = View.INVISIBLE
        // The root comment is rebuilt from the stored fields only when a user id is present;
        // otherwise the adapter keeps whatever it already holds.
        if (!TextUtils.isEmpty(reviewUserId)) {
            val review = FeedCommentItem()
            var user = AuchorBean()
            user.uid = reviewUserId
            user.nickname = reviewUserName
            user.avatar = reviewUserAvator
            review.comment_id = reviewCommentId
            review.first_id = reviewId
            topComment?.user_first?.let {
                user = it
            }
            review.user_first = user
            review.content = reviewContent
            review.favorite = reviewFavorite
            review.isfavorite = reviewIsFavorite
            review.addtime = reviewAddTime
            review.type = reviewType
            review.extend = reviewExtend
            adapter?.resetWithReview(review)
        }
        // The full-screen loading view appears only when the adapter holds no items, so a root
        // comment already in place stays visible during the request.
        if (adapter != null && adapter?.data?.size == 0) {
            recyclerWrapper?.showLoadingView()
        }
        layoutManager?.scrollToPositionWithOffset(0, 0)
        val param = CommentDetailRequestParam(feedId, reviewId)
        detailCase?.offset = 0
        // On success the total, the title and the first page are applied, and the more flag tells
        // the wrapper whether load-more may continue; on failure the error view is shown.
        detailCase?.execute(param, { result ->
            result.either({
                recyclerWrapper?.showError()
                dataChanged = false
            }, { item ->
                commentTotal = item.total
                selectedComment = item
                updateCommentTotalText()
                recyclerWrapper?.deliverHeadData(item.comments_second, true, item.more)
                dataChanged = true
            })
        })
    }

    /**
     * On hide, and only after a successful load, the parent receives a separate list copied from
     * the adapter's items, together with the root comment's id, the total and the like state;
     * missing values go as "", 0 and false.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden && dataChanged) {
            val list = mutableListOf<FeedCommentItem>()
            val comments = adapter?.data ?: emptyList<FeedCommentItem>()
            list.addAll(comments)
            notifyParentChanged(rootDeleted, list, adapter?.review?.comment_id ?: "", commentTotal,
                adapter?.review?.favorite ?: 0L, adapter?.review?.isfavorite ?: false)
        }
    }

    /**
     * Makes the title visible and fills it with the total as formatted by NumberUtils.formatCount.
     */
    fun updateCommentTotalText() {
        titleView?.visibility = View.VISIBLE
        val countText:String = NumberUtils.formatCount(commentTotal.toLong())
        titleView?.text = StringUtils.getString(R.string.comment_total, countText)
    }

    /**
     * Does not reset detailCase's offset, so the next page depends on the state detailCase kept
     * from earlier calls; a failure ends the footer with no data and no more flag.
     */
    override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<FeedCommentItem>, List<FeedCommentItem>>?) {
        val param = CommentDetailRequestParam(feedId, reviewId)
        detailCase?.execute(param, {result ->
            result.either({
                callback?.onFootResult(null, false, false)
            }, { item ->
                callback?.onFootResult(item.comments_second, true, item.more)
            })
        })
    }

    /**
     * Rows without a user_first are ignored. The event records the row's adapter position and the
     * feed id. Comments that isOwnComment accepts, given the comment's uid, the current user id
     * and feedAuthorId, open the reply/delete menu; all other comments open the keyboard addressed
     * to that row.
     */
    override fun onCommentClick(feedCommentItem: FeedCommentItem) {
        feedCommentItem.user_first?.let { user ->
            val map = HashMap<String, String>()
            map["position"] = "${adapter?.getPositionOf(feedCommentItem)}"
            map["relate_id"] = feedId ?: ""
            EventAgentWrapper.onEvent(activity, "Commentlist_Top50_ReplyDetail", map)
            val uid = user.uid
            if (isOwnComment(uid, UserUtils.getUserId(), feedAuthorId)) {
                showCommentMenu(feedCommentItem)
            } else {
                showKeyboard(feedCommentItem, 1)
            }
        }
    }

    /**
     * The request is sent with the item's current favorite count. On each failure path (offline,
     * logged out, request error) removeFromAdapter calls toggleFavorite on the item, and only
     * success keeps the state shown.
     */
    override fun onCommentLikeClick(feedCommentItem: FeedCommentItem, favorite: Boolean) {
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.network_disabled)
            removeFromAdapter(feedCommentItem)
            return
        }
        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            removeFromAdapter(feedCommentItem)
            return
        }
        // The same param serves both directions; the favorite flag alone decides whether
        // favoriteCase or unFavoriteCase runs.
        val param = CommentFavoriteParam(feedId, feedCommentItem.comment_id, feedCommentItem.favorite)
        if (favorite) {
            favoriteCase?.execute(param, { result ->
                run {
                    result.fold({
                        // Only an ErrorFailure carries a message to show; other failures revert
                        // silently.
                        if (it is ErrorFailure) {
                            ToastUtils.showToast(activity, it.errorMessage)
                        }
                        removeFromAdapter(feedCommentItem)
                    }, {
                        postRootFavoriteUpdate(feedCommentItem, true)
                    })
                }
            })
        } else {
            unFavoriteCase?.execute(param, { result ->
                run {
                    result.fold({
                        if (it is ErrorFailure) {
                            ToastUtils.showToast(activity, it.errorMessage)
                        }
                        removeFromAdapter(feedCommentItem)
                    }, {
                        postRootFavoriteUpdate(feedCommentItem, false)
                    })
                }
            })
        }
    }

    /**
     * Only a successful favorite change of the root comment is broadcast. Replies post no event.
     */
    private fun postRootFavoriteUpdate(feedCommentItem: FeedCommentItem, favorite: Boolean) {
        if (TextUtils.equals(feedCommentItem.comment_id, reviewCommentId)) {
            val manager = EventBusManager.getInstance()
            manager.bus.post(CommentFavoriteUpdate(favorite, feedCommentItem.comment_id))
        }
    }

    /**
     * Despite its name, this flips the item's favorite state through the adapter rather than
     * removing the item.
     */
    fun removeFromAdapter(feedCommentItem: FeedCommentItem) {
        adapter?.toggleFavorite(feedCommentItem)
    }

    /**
     * Returns true on every path, including offline, where nothing is sent and only a toast
     * appears.
     */
    override fun onSendText(text: String?): Boolean {
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.network_disabled)
            return true
        }
        (parentFragment as? FeedCommentDialogFragment)?.sendReplyEvent()
        // The reply always hangs under the root comment id; replyTarget adds the id and type of
        // the comment being answered, or null for both when replying to the root.
        val param = AddCommentRequestParam(feedId, reviewCommentId, replyTarget?.comment_id, replyTarget?.type, "", text,
            feedType)
        addCase?.execute(param, { result ->
            run {
                result.fold({
                    if (it is ErrorFailure) {
                        ToastUtils.showToast(activity, it.errorMessage)
                    }
                }, {
                    insertComment(it)
                })
            }
        })
        // The same true value comes back whether or not the request later succeeds.
        return true
    }

    /**
     * The dialog is created once and reused, and its callback is set again on every open. A saved
     * draft refills the dialog with no hint. Without a draft, the hint names the target's user, or
     * names the root author when there is no target, falling back to the default hint. A target
     * that has no user leaves the hint cleared.
     */
    fun showKeyboard(target: FeedCommentItem?, mode: Int) {
        replyTarget = target
        if (keyboardDialog == null) {
            keyboardDialog = KeyboardDialog(activity, style)
        }
        keyboardDialog?.clearHint()
        keyboardDialog?.setCallBack(this)
        val text = inputView?.text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            if (target != null) {
                if (target.user_first != null) {
                    val toSb = StringUtils.getString(R.string.comment_to_sb, target.user_first?.nickname)
                    keyboardDialog?.setHintText(toSb)
                }
            } else {
                var hint = resources.getString(R.string.video_comment_hint)
                if (!TextUtils.isEmpty(reviewUserName)) {
                    hint = StringUtils.getString(R.string.comment_to_sb, reviewUserName)
                }
                keyboardDialog?.setHintText(hint)
            }
        } else {
            keyboardDialog?.setText(text)
        }
        keyboardDialog?.showWithMode(mode)
    }

    /**
     * The menu object is reused, and after each show its listener is replaced with one that
     * captures this item, so reply and delete act on the last item passed in.
     */
    fun showCommentMenu(feedCommentItem: FeedCommentItem?) {
        if (feedCommentItem == null) return
        if (commentMenu == null) {
            commentMenu = VideoCommentMenu()
        }
        commentMenu?.show(activity)
        commentMenu?.setListener(object : VideoCommentMenu.CommentActionListener {
            override fun onCommentClick(dialog: Dialog) {
                dialog.dismiss()
                showKeyboard(feedCommentItem, 1)
            }

            // The delete runs only when the network is up; on success the item returned by
            // deleteCase goes to removeCommentLocally.
            override fun onDeleteClick(dialog: Dialog) {
                dialog.dismiss()
                if (!HttpUtils.isNetworkConnected(activity)) {
                    ToastUtils.showToast(activity, R.string.network_disabled)
                    return
                }
                val param = DeleteCommentRequestParam(feedId, feedCommentItem.comment_id)
                deleteCase?.execute(param, {
                    result
                    ->
                    run {
                        result.fold({
                            if (it is ErrorFailure) {
                                ToastUtils.showToast(activity, it.errorMessage)
                            }
                        }, {
                            removeCommentLocally(it)
                        })
                    }
                })
            }

            override fun onCancelClick(dialog: Dialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Deleting the root removes it together with all its replies from the count: with commentTotal
     * 4, the event carries -(4) - 1 = -5. The detail then closes, and rootDeleted is reported on
     * the next hide. Deleting a reply lowers the count by one and removes just that row.
     */
    private fun removeCommentLocally(item: FeedCommentItem) {
        if (TextUtils.equals(item.comment_id, reviewCommentId)) {
            val manager = EventBusManager.getInstance()
            manager.bus.post(CommentTotalNumberUpdate(-commentTotal - 1))
            rootDeleted = true
            toCommentListener?.onClose(true)
        } else {
            commentTotal--
            val manager = EventBusManager.getInstance()
            manager.bus.post(CommentTotalNumberUpdate(-1))
            updateCommentTotalText()
            adapter?.removeComment(item)
        }
    }

    /**
     * Delivered only when the parent fragment implements CommentDetailChangeAware; otherwise the
     * change is dropped.
     */
    private fun notifyParentChanged(rootDeleted: Boolean, comments: List<FeedCommentItem>, commentId: String, total: Int,
        favorite: Long, isFavorite: Boolean) {
        val parent = parentFragment
        if (parent is CommentDetailChangeAware) {
            parent.onCommentsChanged(rootDeleted, comments, commentId, total, favorite, isFavorite)
        }
    }

    /**
     * Counts the new reply locally and through the +1 event before the adapter adds the row.
     */
    private fun insertComment(item: FeedCommentItem) {
        commentAdded = true
        commentTotal++
        val manager = EventBusManager.getInstance()
        manager.bus.post(CommentTotalNumberUpdate(1))
        updateCommentTotalText()
        adapter?.addComment(item)
    }

    /**
     * Points the fragment at another root comment without recreating it. feedId and style are
     * kept. rootDeleted and dataChanged are cleared so a hide before the new load finishes reports
     * nothing stale, and loadData then starts again from the first page.
     */
    fun setReviewData(reviewCommentId: String?, reviewId: String?, reviewUserId: String?,
        reviewUserName: String?, reviewUserAvator: String?, reviewContent: String?,
        reviewFavorite : Long,  reviewIsFavorite: Boolean, reviewAddTime: String?,
        feedAuthorId: String, reviewType:String?, reviewExtend: String?) {
        this.reviewCommentId = reviewCommentId
        this.reviewId = reviewId
        this.reviewUserId = reviewUserId
        this.reviewUserName = reviewUserName
        this.reviewUserAvator = reviewUserAvator
        this.reviewContent = reviewContent
        this.reviewFavorite = reviewFavorite
        this.reviewIsFavorite = reviewIsFavorite
        this.reviewAddTime = reviewAddTime
        rootDeleted = false
        this.feedAuthorId = feedAuthorId
        this.reviewType = reviewType
        this.reviewExtend = reviewExtend
        dataChanged = false
        loadData()
    }

    override fun onViewClicked(view: View?) {
    }

    /**
     * Left empty because the list shows no pull-down header; full reloads go through loadData.
     */
    override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<FeedCommentItem>, List<FeedCommentItem>>?, isRefresh: Boolean) {
    }

    override fun onKeyBroadStateChanged(show: Boolean, height: Int) {
    }

    override fun onInputClosed(text: String?) {
    }

    /**
     * Implemented by the host to close the detail view; every shown call passes true.
     */
    interface OnToCommentListener {
        fun onClose(close:Boolean)
    }
}
