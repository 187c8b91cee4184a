/*
 * Shows the comment list for one feed item and acts as the presenter's view. onCreate restores the
 * feed id, type, style and author id from the arguments. onViewCreated builds the list wrapper,
 * adapter and presenter, then loads the first page. User actions such as tapping the input bar,
 * tapping a comment, liking or deleting either open the KeyboardDialog through showReplyInput or
 * call the presenter, whose results come back through the show* callbacks to update the adapter
 * and the count header. replyTarget is set when the input opens and read by onSendText, while
 * total is set by showCommentList and shifted by bus events. Bus registration starts in
 * onViewCreated and ends in onDestroyView.
 */
package com.bralefen.video.widget

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.kotlin.Failure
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
import com.bralefen.video.view.CommentListener

import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedCommentFragment : BaseFragment(), CommentKeyBroadCallBack,
    CommentListener, CommentDetailChangeAware,FeedCommentContract.View {
    /**
     * Converts the text left in the keyboard dialog into a spannable with inline emoji and copies
     * it into the bottom input bar, so the draft stays visible and showReplyInput reads it back
     * the next time the dialog opens; a null result leaves the bar's text untouched.
     */
    override fun onInputDismissed(input: String?) {
        val spanStr: SpannableString? = EmojiHelper.getInstance().buildInlineSpannable(input)
        if (spanStr != null) {
            inputText?.text = spanStr
        }
    }

    companion object {
        const val TAG = "FeedCommentFragment"
        private const val ARG_FEED_ID = "feed_id_key"
        private const val ARG_FEED_TYPE = "feed_type"
        private const val ARG_STYLE = "style"
        private const val PAGE_SIZE = 100

        /**
         * Puts every argument into the fragment's Bundle so onCreate can restore them when the
         * system recreates the fragment; the author id is stored under the literal key
         * "feed_author_id", which onCreate must read with the same literal.
         */
        @JvmStatic
        fun newInstance(feedId: String, feedType: String, style: Int = 0,
                        authorId: String): FeedCommentFragment {
            return FeedCommentFragment().apply {
                arguments = Bundle().also {
                    it.putString(ARG_FEED_ID, feedId)
                    it.putString(ARG_FEED_TYPE, feedType)
                    it.putInt(ARG_STYLE, style)
                    it.putString("feed_author_id", authorId)
                }
            }
        }
    }







    private var feedId = ""
    private var feedType = ""
    private var style = 0
    private var presenter: FeedCommentContract.Presenter? = null
    private var emojiImg: ImageView? = null
    private var inputText: TextView? = null

    private var lineInput: View? = null
    private var commentCount: TextView? = null
    private var commentContainer: ViewGroup? = null
    private var listWrapper: RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>? =
        null
    private var totalChangeListener: OnCommentTotalChangeListener? = null
    private var inputLayout: LinearLayout? = null
    private var adapter: FeedCommentAdapter? = null
    /**
     * Comment total shown in the header; showCommentList replaces it and CommentTotalNumberUpdate
     * events shift it, so 12 plus an event count of 1 gives 13.
     */
    private var total = 0

    private var toDetailListener: OnToCommentDetailListener? = null
    private var feedAuthorId = ""

    /**
     * Comment that the next sent text replies to; showReplyInput sets it, it is null for a
     * top-level comment, and onSendText reads it.
     */
    private var replyTarget: FeedCommentItem? = null
    /**
     * Created lazily by showReplyInput and then reused, so it keeps the style value that was
     * current when it was created.
     */
    private var keyboardDialog: KeyboardDialog? = null

    private var commentMenu: VideoCommentMenu? = null


    /**
     * Missing arguments fall back to empty strings and style 0, so the fields are never null even
     * without newInstance.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        feedId = arguments?.getString(ARG_FEED_ID) ?: ""
        feedType = arguments?.getString(ARG_FEED_TYPE) ?: ""
        style = arguments?.getInt(ARG_STYLE) ?: 0
        feedAuthorId = arguments?.getString("feed_author_id") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, b: Bundle?): View? {
        return inflater.inflate(R.layout.view_feed_comment_half, container, false)
    }

    override fun onViewCreated(view: View, b: Bundle?) {
        super.onViewCreated(view, b)
        // The check keeps the fragment from being registered twice if its view is created again;
        // onDestroyView undoes the registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }

        // A new presenter is built on every view creation and replaces whatever setPresenter
        // stored earlier.
        val presenter = FeedCommentPresenter()
        this.presenter = presenter

        commentCount = view.findViewById(R.id.comment_count)

        commentContainer = view.findViewById(R.id.comment_container)
        lineInput = view.findViewById(R.id.line_input)
        emojiImg = view.findViewById(R.id.emoji_img)
        inputText = view.findViewById(R.id.tv_input)
        listWrapper =
            view.findViewById(R.id.recycler_list_view_wrapper)
        listWrapper?.let {

            it.showLoadingView()
            val swipeToLoadLayout =
                it.getSwipeToLoadLayout()
            swipeToLoadLayout?.setNoHeaderView()
           val layoutManager= it.CleverLoadingLinearLayoutManager(context)

            adapter = FeedCommentAdapter(style, it, context, this)
            adapter?.setNoMoreText(StringUtils.getAppString(R.string.reply_loading))
            // relateId is copied once here, so a later setFeedId does not reach the adapter.
            adapter?.relateId = feedId
            it.setupList(
                layoutManager,
                adapter,presenter , CommentItemDecoration(context, style)
            )

            val emptyView = it.emptyView
            emptyView?.setEmptyText(StringUtils.getAppString(R.string.no_reply_text))

            it.setListener(object : RecyclerListViewWrapper.Listener{
                override fun onEmptyClick(view: View?) {
                }

                // Tapping the error view retries the first page with the same refresh call used at
                // startup.
                override fun onErrorClick(view: View?) {
                    this@FeedCommentFragment.presenter?.refreshData(feedId,true)
                }
            })
        }

        inputLayout = view.findViewById(R.id.ll_input)

        // Styling runs after every view lookup above, because each call is null-safe and would
        // silently skip a view that has not been found yet.
        applyStyle()
        // attachView comes before refreshData so the first result already has this view to go to.
        presenter.attachView(this)
        presenter.refreshData(feedId,true)

        // The emoji button opens the input in mode 0 for a top-level comment and, unlike the input
        // bar, does not check login first.
        emojiImg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showReplyInput(null, 0)
            }

        })


        // Logged-out users are sent to login instead of getting the input; otherwise a top-level
        // comment input opens in mode 1.
        inputLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(!UserUtils.isLogin()){
                    ActivityJumpUtils.jumpLoginActivity(activity)
                    return
                }
                showReplyInput(null, 1)
            }
        })
    }


    override fun onViewClicked(v: View?) {
    }

    override fun onKeyBroadStateChanged(isShow: Boolean, height: Int) {
    }

    /**
     * Passes the page with its end and refresh flags straight to the wrapper, which decides how
     * the list changes.
     */
    override fun showComments(data:  List<FeedCommentItem>?, isEnd: Boolean, isRefresh: Boolean) {
        listWrapper?.deliverHeadData(data, isEnd, isRefresh)
    }


    override fun onCommentsChanged(
        isRefresh: Boolean,
        commentSecond: List<FeedCommentItem>,
        commentId: String,
        boardCount: Int,
        reply_total: Long,
        hasReplyUser: Boolean
    ) {
        this.adapter?.updateComment(isRefresh,commentSecond,commentId,boardCount,reply_total,hasReplyUser)
    }

    override fun showLoading() {
        listWrapper?.showLoadingView()
    }

    /**
     * Only an ErrorFailure produces a toast with its message; other failures are dropped here and
     * the list view state is left as it is.
     */
    override fun showError(it: Failure) {
        if(it is ErrorFailure){
            ToastUtils.showToast(activity, it.errorMessage)
        }
    }

    /**
     * Only the total is taken from the result; it replaces the local count, which is then redrawn.
     */
    override fun showCommentList(it: FeedCommentItemList) {
        total = it.total
        updateCommentCount()
    }

    /**
     * Notifies the total listener first and then formats the header text from the same value, so
     * both show the same number.
     */
    private fun updateCommentCount() {
        totalChangeListener?.let {
            it.onCommentTotalChanged(total)
        }
        commentCount?.text = StringUtils.getAppString(R.string.comment_count, NumberUtils.formatCount(total.toLong()))
    }

    override fun showCommentAdded(comment: FeedCommentItem?) {
        adapter?.addComment(comment)
    }

    fun setTotalChangeListener(onCommentTotalChangeListener: OnCommentTotalChangeListener) {
        totalChangeListener = onCommentTotalChangeListener
    }

    /**
     * Style 0 applies the white-style colors and drawables and style 1 the black-style ones; any
     * other value changes nothing. The style is read only when this runs, so a setStyle call after
     * the view exists shows only after applyStyle runs again.
     */
    fun applyStyle() {
        when (style) {
            0 -> {
                lineInput?.setBackgroundColor(resources.getColor(R.color.comment_white_style_line_color))
                commentCount?.setBackgroundColor(resources.getColor(R.color.comment_white_bg))
                commentCount?.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
                commentContainer?.setBackgroundColor(resources.getColor(R.color.comment_white_bg))
                listWrapper?.emptyView
                    ?.setBackgroundColor(resources.getColor(R.color.empty_error_bg))
                listWrapper?.getErrorView()
                    ?.setBackgroundColor(resources.getColor(R.color.empty_error_bg))
                listWrapper?.getRecyclerView()
                    ?.setBackgroundColor(resources.getColor(android.R.color.white))
                listWrapper?.getSwipeToLoadLayout()
                    ?.setBackgroundColor(resources.getColor(R.color.setting_bg_color))
                inputLayout?.setBackgroundColor(resources.getColor(android.R.color.white))
                emojiImg?.setImageDrawable(resources.getDrawable(R.drawable.comment_white_style_emoji))
                inputText?.setTextColor(resources.getColor(R.color.comment_white_style_content_color))
            }
            1 -> {
                lineInput?.setBackgroundColor(resources.getColor(R.color.comment_black_style_line_color))
                commentCount?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                commentCount?.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
                commentContainer?.setBackgroundColor(resources.getColor(R.color.comment_black_bg))
                listWrapper?.emptyView
                    ?.setBackgroundColor(resources.getColor(android.R.color.transparent))
                listWrapper?.getErrorView()
                    ?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                listWrapper?.getRecyclerView()
                    ?.setBackgroundColor(resources.getColor(android.R.color.transparent))
                listWrapper?.getSwipeToLoadLayout()
                    ?.setBackgroundColor(resources.getColor(R.color.comment_reply_black_bg))
                inputLayout?.setBackgroundColor(resources.getColor(R.color.comment_review_black_bg))
                emojiImg?.setImageDrawable(resources.getDrawable(R.drawable.comment_black_style_emoji))
                inputText?.setTextColor(resources.getColor(R.color.comment_black_style_content_color))
            }
        }
    }

    override fun onInputClosed(input: String?) {
    }

    /**
     * Only the field changes; the adapter's relateId keeps the old id until the view is built
     * again, while retries from the error view use the new one.
     */
    fun setFeedId(relateId: String) {
        feedId = relateId
    }

    fun setFeedType(type: String) {
        feedType = type
    }

    fun setStyle(style: Int) {
        this.style = style
    }

    fun getStyle(): Int {
        return style
    }

    fun setPresenter(presenter: FeedCommentContract.Presenter?) {
        this.presenter = presenter
    }

    fun getPresenter(): FeedCommentContract.Presenter? {
        return presenter
    }

    fun setToCommentDetailListener(listener: OnToCommentDetailListener?) {
        toDetailListener = listener
    }

    fun getToCommentDetailListener(): OnToCommentDetailListener? {
        return toDetailListener
    }

    /**
     * Every path returns true, including the offline one, where only a toast is shown and nothing
     * is sent.
     */
    override fun onSendText(inputText: String?): Boolean {
        if(!HttpUtils.isNetworkAvailable(activity)){
            ToastUtils.showToastRes(activity,R.string.network_disabled)
            return true
        }
        // When the parent is a FeedCommentDialogFragment, it is told about the send before the
        // request is built.
        val fragment = parentFragment
        if (fragment is FeedCommentDialogFragment) {
            fragment.sendReplyEvent()
        }
        // With no replyTarget, the reply comment id and its type are both passed as null; with a
        // target, they come from that comment.
        val param= AddCommentRequestParam(feedId,replyTarget?.comment_id,null,replyTarget?.type,"",inputText,feedType)
        presenter?.addComment(param)
        return true
    }

    /**
     * Writes the same field as setToCommentDetailListener, so whichever setter is called last
     * wins.
     */
    fun setCommentDetailListener(onCommentTotalChangeListener: OnToCommentDetailListener) {
        toDetailListener = onCommentTotalChangeListener
    }

    /**
     * A comment without user_first is ignored. isOwnComment uses the commenter uid, the signed-in
     * user id and the feed author id to decide whether the action menu or a reply input for this
     * comment opens.
     */
    override fun onCommentClick(feedCommentItem: FeedCommentItem) {
        val user: AuchorBean=feedCommentItem.user_first?:return
        val authorId = feedAuthorId
        val currentUserId = UserUtils.getUserId()
        if (isOwnComment(user.uid,currentUserId, authorId)) {
            showCommentMenu(feedCommentItem)
        } else {
            showReplyInput(feedCommentItem, 1)
        }
    }

    fun showCommentMenu(comment: FeedCommentItem?) {
        if(comment==null){
            return
        }
        // The menu is built once and reused; the listener is replaced on every call so that its
        // actions close over the comment just tapped.
        if(commentMenu==null){
            commentMenu= VideoCommentMenu()
        }
        commentMenu?.show(context)
        commentMenu?.setListener(object : VideoCommentMenu.CommentActionListener {
            // The dialog closes before the network check, so an offline delete only shows a toast.
            // The row is removed later, when the presenter calls showCommentDeleted.
            override fun onDeleteClick(dialog: Dialog) {
                dialog.dismiss()
                if(!HttpUtils.isNetworkAvailable(activity)){
                    ToastUtils.showToastRes(activity,R.string.network_disabled)
                    return
                }


                val param=DeleteCommentRequestParam(feedId,comment.comment_id)
                presenter?.deleteComment(param)
            }

            override fun onCommentClick(dialog: Dialog) {
                dialog.dismiss()
                showReplyInput(comment, 1)
            }

            override fun onCancelClick(dialog: Dialog) {
                dialog.dismiss()
            }

        })

    }

    /**
     * Stores the target before the dialog appears, so onSendText, reached through setCallBack,
     * uses the right comment. The hint is cleared each time. A non-blank draft from the input bar
     * is trimmed and restored with no hint, so "  hi " becomes "hi". A blank draft gets a reply-to
     * hint with the target's nickname, or the generic hint when there is no target. A target
     * without user_first leaves the hint empty.
     */
    fun showReplyInput(replyComment: FeedCommentItem?, inputMode: Int) {
        replyTarget = replyComment
        if (keyboardDialog == null) {
            keyboardDialog = KeyboardDialog(activity, style)
        }
        keyboardDialog?.clearHint()
        keyboardDialog?.setCallBack(this)

        val text = inputText?.text.toString()
        val trim = text.trim()
        if (TextUtils.isEmpty(trim)) {
            if (replyComment != null) {
                replyComment.user_first?.let {
                    val hint = StringUtils.getAppString(
                        R.string.comment_to_sb,
                        it.nickname
                    )
                    keyboardDialog?.setHintText(hint)
                }

            } else {
                keyboardDialog?.setHintText(resources.getString(R.string.video_comment_hint))
            }
        } else {
            keyboardDialog?.setText(trim)

        }
        keyboardDialog?.showWithMode(inputMode)
    }

    override fun showFavoriteUpdate(it: CommentFavoriteUpdate) {
        applyFavoriteUpdate(it)
    }

    /**
     * Offline and logged-out taps both call toggleFavorite for the comment and return before any
     * request is made, the same step showFavoriteError takes when a request fails.
     */
    override fun onCommentLikeClick(feedCommentItem: FeedCommentItem, action: Boolean) {
        if (!HttpUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToastRes(activity,R.string.network_disabled)
            adapter?.toggleFavorite(feedCommentItem.comment_id)
            return
        }

        // The analytics event is sent before the login check, so logged-out taps are counted too;
        // position is the adapter's index of the comment as text, for example "3".
        val map = HashMap<String, String>()
        map["position"] = "${adapter?.indexOfComment(feedCommentItem)}"
        map["relate_id"] = feedId
        EventAgentWrapper.onEvent(activity, "Commentlist_Top50_LikeAction", map)

        if (!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity)
            adapter?.toggleFavorite(feedCommentItem.comment_id)
            return
        }

        // The param carries the item's current favorite value, and action chooses between favorite
        // and unfavorite.
        val param=CommentFavoriteParam(feedId,feedCommentItem.comment_id,feedCommentItem.favorite)
        if(action){
            presenter?.favorite(param)
        }else{
            presenter?.unfavorite(param)
        }

    }

    /**
     * Forwards all twelve values to the detail listener in the order received, without changes;
     * with no listener set, the tap does nothing.
     */
    override fun onReplyClick(
        comment: FeedCommentItem,
        relateId: String?,
        commentId: String?,
        feedAuthorId: String?,
        feedType: String?,
        userId: String?,
        repliedId: String?,
        repliedTime: Long,
        boolean: Boolean,
        requestId: String?,
        to_reply_id: String?,
        to_reply_content: String?
    ) {
        if(toDetailListener!=null){
            toDetailListener?.onCommentDetail(comment,relateId,commentId,feedAuthorId,feedType,userId,repliedId,repliedTime,boolean,requestId,to_reply_id,to_reply_content)
        }
    }

    /**
     * The toast appears only for an ErrorFailure, but toggleFavorite runs for every failure, keyed
     * by the comment id from the request.
     */
    override fun showFavoriteError(it: Failure, comment: CommentFavoriteParam) {
        if(it is ErrorFailure){
            ToastUtils.showToast(activity, it.errorMessage)
        }
        adapter?.toggleFavorite(comment.commentId)
    }

    /**
     * A null comment passes a null id to removeComment.
     */
    override fun showCommentDeleted(comment: FeedCommentItem?) {
        this.adapter?.removeComment(comment?.comment_id)
    }


    fun setReplyTarget(replyTarget: FeedCommentItem?) {
        this.replyTarget = replyTarget
    }

    fun getReplyTarget(): FeedCommentItem? {
        return replyTarget
    }

    fun getFeedId(): String {
        return feedId
    }

    fun getFeedType(): String {
        return feedType
    }

    fun setKeyboardDialog(keyboardDialog: KeyboardDialog?) {
        this.keyboardDialog = keyboardDialog
    }

    fun getKeyboardDialog(): KeyboardDialog? {
        return keyboardDialog
    }

    /**
     * Shifts the total by the event count instead of reloading, then updates both the listener and
     * the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: CommentTotalNumberUpdate) {
        total += info.count
        updateCommentCount()
    }


    /**
     * Bus updates and showFavoriteUpdate both go through applyFavoriteUpdate, so the adapter
     * handles them the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: CommentFavoriteUpdate) {
        applyFavoriteUpdate(info)
    }


    private fun applyFavoriteUpdate(input: CommentFavoriteUpdate) {
        this.adapter?.onFavoriteUpdate(input)
    }


    /**
     * Unregistering before super stops bus events from reaching this fragment once its views are
     * gone; onViewCreated registers it again if the view is rebuilt.
     */
    override fun onDestroyView() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        super.onDestroyView()
    }


    /**
     * Receives the values that onReplyClick forwards, in the same order; either setter can install
     * it.
     */
    interface OnToCommentDetailListener {
        fun onCommentDetail(
            comment: FeedCommentItem,
            feed_author_id: String?,
            feed_id: String?,
            feed_type: String?,
            reply_id_first: String?,
            to_reply_id: String?,
            to_reply_name: String?,
            reply_time: Long,
            is_liked: Boolean,
            to_reply_content: String?,
            to_reply_uid: String?,
            request_id: String?
        )

    }


}
