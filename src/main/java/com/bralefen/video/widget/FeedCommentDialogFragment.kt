/*
 * Shows a feed's comments in a bottom-sheet dialog with two child fragments sharing one container:
 * a comment list and a comment detail view. onCreate reads the feed fields from the arguments set
 * by newInstance or setFeedInfo, and those fields are passed on when each child is created.
 * onViewCreated shows the list first, onCommentDetail switches to the detail, and onClose or a
 * back press in the detail switches back. currentFragment records which child is showing, so the
 * next transaction can hide it. Comment totals reported by the list go to an outside listener and
 * are also posted on the event bus.
 */
package com.bralefen.video.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.R
import com.bralefen.bean.FeedUpdateInfo
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.manager.EventBusManager
import com.bralefen.statistics.EventAgentWrapper

class FeedCommentDialogFragment : BottomSheetDialogFragment(), CommentDetailChangeAware, FeedCommentDetailFragment.OnToCommentListener, FeedCommentFragment.OnToCommentDetailListener, com.bralefen.video.widget.OnCommentTotalChangeListener {
    /**
     * The child shown by the last transaction. hideFragment hides it before another child is
     * shown, and onBackPressed checks its type.
     */
    private var currentFragment: Fragment? = null
    private var dismissListener: OnBottomSheetDialogFragmentListener? = null
    private var commentTotalChangeListener: OnCommentTotalChangeListener? = null
    /**
     * Passed to both children when they are created; it is set only from the arguments.
     */
    private var fragmentStyle = STYLE_DEFAULT
    var feedId = ""
    private var feedType = ""
    private var feedAuthorId = ""
    private var commentFrom = ""
    private var eventType = "video"//这里默认为video,在oncreate的时候设置实际的值
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.comment_translucent)

        // A missing string argument becomes an empty string. A missing style becomes 0, which is
        // STYLE_DEFAULT.
        feedId = arguments?.getString(FEED_ID_KEY) ?: ""
        feedType = arguments?.getString(FEED_TYPE_KEY) ?: ""
        fragmentStyle = arguments?.getInt(FRAGMENT_STYLE_KEY) ?: 0
        feedAuthorId = arguments?.getString(AUTHOR_ID_KEY) ?: ""
        commentFrom = arguments?.getString(COMMENT_FROM_KEY) ?: ""
        // For example, feed type "3" gives "image", and an empty type gives "video".
        eventType = feedType.toFeedTypeName()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The inner dialog class is used so that its back press can check currentFragment.
        return FeedCommentDialog(context!!, theme)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With ADJUST_NOTHING, the window is neither resized nor panned when the keyboard opens.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return inflater.inflate(R.layout.view_feed_comment_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is shown first with open = false, so no slide animation plays.
        this.onClose(false)
    }

    /**
     * Hides the current child only if it is not the target. The caller adds or shows the target
     * and commits the transaction.
     */
    private fun hideFragment(ft: FragmentTransaction?, target: Fragment?) {
        if (currentFragment != null && currentFragment != target) {
            ft?.hide(currentFragment!!)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss()
    }

    private fun setCurrentFragment(target:Fragment){
        currentFragment = target
    }
    fun setDismissListener(onBottomSheetDialogFragmentListener: OnBottomSheetDialogFragmentListener) {
        dismissListener = onBottomSheetDialogFragmentListener
    }

    fun setCommentTotalChangeListener(onCommentTotalChange: OnCommentTotalChangeListener) {
        commentTotalChangeListener = onCommentTotalChange
    }

    /**
     * Forwards the new total to the outside listener, then posts FeedUpdateInfo(feedId, -1, total)
     * so other subscribers can update.
     */
    override fun onCommentTotalChanged(total: Int) {
        commentTotalChangeListener?.onCommentTotalChanged(total)
        //在onCommentTotalChanged()方法中添加EventBus.post()逻辑
        val info = FeedUpdateInfo(feedId, -1, total)
        EventBusManager.getInstance().getEventBus().post(info)
    }

    override fun onCommentDetail(comment: FeedCommentItem, reviewCommentId: String?, reviewUserId: String?, reviewUserName: String?, reviewUserAvator: String?, reviewContent: String?, reviewFavorite: String?, reviewAddTime: Long, reviewIsFavorite: Boolean, reviewType: String?, reviewExtend: String?, reviewExtra: String?) {
        // The detail child is created once and found again by its tag. Later calls only update its
        // review data and top comment.
        val ft = childFragmentManager?.beginTransaction()
        ft?.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out)
        var targetFragment = childFragmentManager?.findFragmentByTag("FeedCommentDetailFragment")
        hideFragment(ft,targetFragment)
        if (targetFragment == null) {
            // feedId, feedType and fragmentStyle are fixed here when the detail is first created.
            // setReviewData does not change them.
            targetFragment = FeedCommentDetailFragment.newInstance(fragmentStyle, feedId, feedType, reviewCommentId, reviewUserId, reviewUserName, reviewUserAvator, reviewContent, reviewFavorite, reviewAddTime, reviewIsFavorite, reviewType, feedAuthorId, reviewExtend, reviewExtra)
            targetFragment.setOnToCommentListener(this)
            targetFragment.topComment = comment
            ft?.add(R.id.fl_container, targetFragment, "FeedCommentDetailFragment")
        }else{
            (targetFragment as FeedCommentDetailFragment).setReviewData(reviewCommentId, reviewUserId, reviewUserName, reviewUserAvator, reviewContent, reviewFavorite, reviewAddTime, reviewIsFavorite, reviewType, feedAuthorId, reviewExtend, reviewExtra)
            targetFragment.topComment = comment
            ft?.show(targetFragment)
        }
        setCurrentFragment(targetFragment)
        // commitAllowingStateLoss lets the switch happen even after the state has been saved. The
        // change can then be lost if the state is restored.
        ft?.commitAllowingStateLoss()
    }

    /**
     * open is true when coming back from the detail, which plays the slide animation, and false on
     * the first show.
     */
    override fun onClose(open: Boolean) {
        val ft = childFragmentManager?.beginTransaction()
        if (open) {
            ft?.setCustomAnimations( R.anim.fragment_right_in, R.anim.fragment_right_out)
        }
        var targetFragment = childFragmentManager?.findFragmentByTag("FeedCommentFragment")
        hideFragment(ft,targetFragment)
        //回复主评论逻辑
        if (targetFragment==null) {
            // Created once. Both listeners point back to this dialog, so detail requests and
            // comment totals come back here.
            targetFragment =  FeedCommentFragment.newInstance(feedId, feedType, fragmentStyle, feedAuthorId)
            targetFragment.setCommentDetailListener(this)
            targetFragment.setTotalChangeListener(this)
            ft?.add(R.id.fl_container, targetFragment, "FeedCommentFragment")
        }else{
            ft?.show(targetFragment)
        }
        setCurrentFragment(targetFragment)
        ft?.commitAllowingStateLoss()
    }

    /**
     * Passes changes made in the detail on to the list fragment. Nothing happens if the list has
     * not been added or does not implement CommentDetailChangeAware.
     */
    override fun onCommentsChanged(delete: Boolean, commentSecond: List<FeedCommentItem>, commentId: String, totalComment: Int, lastPost: Long, blockComment: Boolean) {
        val  fragment =  childFragmentManager.findFragmentByTag("FeedCommentFragment")
        if (fragment is CommentDetailChangeAware) {
            fragment.onCommentsChanged(delete, commentSecond, commentId, totalComment, lastPost, blockComment)
        }
    }

    /**
     * Logs "feed_reply" with the type derived from feedType and the source given at creation or in
     * setFeedInfo.
     */
    fun sendReplyEvent(){
        val context = context
        val map = HashMap<String,String>()
        map["type"] = eventType
        map["from"] = commentFrom
        EventAgentWrapper.onEvent(context,"feed_reply",map)
    }

    /**
     * Maps "3", "4" and "5" to "image", "video" and "replay". Any other value, including "", gives
     * "video".
     */
    private fun String.toFeedTypeName(): String {
        val type: String
        when (this) {
            "3" -> {
                type = "image"
            }
            "4" -> {
                type = "video"
            }
            "5" -> {
                type = "replay"
            }
            else -> {
                type = "video"
            }
        }
        return type
    }

    /**
     * Uses the fragment's theme and adds window animations once the dialog is created.
     */
    inner class FeedCommentDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window.setWindowAnimations(R.style.DialogAnimation)
        }

        @SuppressLint("RestrictedApi")
        override fun onBackPressed() {
            // A back press while the detail is showing returns to the list instead of closing the
            // dialog.
            if (currentFragment is FeedCommentDetailFragment) {
                this@FeedCommentDialogFragment.onClose(true)
                return
            }
            super.onBackPressed()
        }
    }

    /**
     * Updates the fields and, if arguments exist, the matching arguments so that onCreate reads
     * the same values later. fragmentStyle is left unchanged, and children that already exist keep
     * their old feed values.
     */
    fun setFeedInfo(feedId: String, feedType: String, feedAuthorId:String,from:String) {
        this.feedId = feedId
        this.feedType = feedType
        this.arguments?.putString(FEED_ID_KEY,feedId)
        this.arguments?.putString(FEED_TYPE_KEY,feedType)
        this.feedAuthorId = feedAuthorId
        this.arguments?.putString(AUTHOR_ID_KEY,feedAuthorId)
        this.arguments?.putString(COMMENT_FROM_KEY,from)
        this.commentFrom = from
        this.eventType = feedType.toFeedTypeName()
    }

    interface OnCommentTotalChangeListener {
        fun onCommentTotalChanged(total: Int)
    }

    companion object {
        /**
         * Returned by both getFragmentTag and getTag. Only getFragmentTag is JvmStatic.
         */
        private val TAG = "FeedCommentDialogFragment"
        private const val FEED_ID_KEY = "feed_id_key"
        private const val FEED_TYPE_KEY = "feed_type"
        private const val FRAGMENT_STYLE_KEY = "fragment_style"
        const val AUTHOR_ID_KEY = "feed_author_id"
        const val COMMENT_FROM_KEY = "comment_from"
        const val STYLE_DEFAULT = 0
        const val STYLE_ALTERNATE = 1

        @JvmStatic
        fun getFragmentTag()= TAG
        fun getTag()= TAG

        /**
         * JvmOverloads gives Java callers a version without from, which then defaults to
         * "unknown".
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            feedId: String,
            feedType: String,
            style: Int,
            authorId: String,
            from: String = "unknown"
        ): FeedCommentDialogFragment {
            val feedCommentDialog = FeedCommentDialogFragment()
            val args = Bundle()
            args.putString(FEED_ID_KEY, feedId)
            args.putString(FEED_TYPE_KEY, feedType)
            args.putInt(FRAGMENT_STYLE_KEY, style)
            args.putString(AUTHOR_ID_KEY,authorId)
            args.putString(COMMENT_FROM_KEY,from)
            feedCommentDialog.arguments = args
            return feedCommentDialog
        }

		@JvmStatic
		fun init(){

		}


    }
}
