/*
 * A Fragment that collects a vote post: a subject, between two and nine option rows built in code,
 * up to nine pictures in a three-column grid, a closing time, a vote type, a share channel and a
 * location toggle. Every edit is written into publishBean, and updatePublishButton enables
 * publishing only while publishBean.isValid() holds. Publishing first has the host activity
 * compress any pictures, then calls publishUseCase, and handlePublishResult shows the outcome and
 * saves the share channel. Option rows and pictures are placed by cloning the container's
 * ConstraintSet, reconnecting views by their generated ids and applying it again.
 */
package com.bralefen.vote

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.ConstraintSet.BOTTOM
import android.support.constraint.ConstraintSet.END
import android.support.constraint.ConstraintSet.LEFT
import android.support.constraint.ConstraintSet.RIGHT
import android.support.constraint.ConstraintSet.START
import android.support.constraint.ConstraintSet.TOP
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.text.InputType
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.R
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.dialog.BottomSelectionDialogFragment
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Size
import com.bralefen.utils.ToastUtils
import com.bralefen.views.common.BlackBGViewLoading
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class VotePublishFragment : Fragment() {
    /**
     * Pixel sizes read once in onAttach and used by the option rows and the picture grid built in
     * code.
     */
    private var closeIconSize: Int = 0
    private var voteItemHeight: Int = 0
    private var editTextSize: Float = 0f
    private var editMarginLeft: Int = 0
    private var editMarginRight: Int = 0
    private var closeMarginRight: Int = 0
    private var picSize: Int = 0
    private var picDeleteIconSize: Int = 0
    private var firstColumnLeftMargin: Int = 0
    private var middleColumnDividerWidth: Int = 0
    private var firstRowTopMargin: Int = 0
    private var rowTopMargin: Int = 0
    private var hitColor: Int = 0
    /**
     * Assigned in onAttach and used in onViewCreated as the default stored channel tag, so reading
     * it before attach throws.
     */
    private lateinit var shareTagCircle: String
    private var maxItemToast: String = ""
    private var multiChoiceToast: String = ""
    /**
     * Holds the subject, option rows and pictures. It is null until onViewCreated finds it, and
     * layoutVoteItems dereferences it with !!, so it must be set before buildVoteItems runs.
     */
    private var container: ConstraintLayout? = null
    private var addPicButton: View? = null
    private var listener: VotePublishFragmentListener? = null
    /**
     * The selected share view's tag with SHARE_TAG_PREFIX removed (tag "share_tag_x" gives "x"),
     * or null when no channel is selected.
     */
    private var selectedChannel: String? = null
    private var publishButton: View? = null
    private var loadingView: BlackBGViewLoading? = null
    /**
     * Called by publishVote only when it is non-null.
     */
    var publishUseCase: VotePublishUseCase? = null
    private var startTimeMillis: Long = 0
    /**
     * Reads straight through to publishBean.closingTime, which onAttach sets to one day after
     * attach time.
     */
    val closingTime: Date?
        get() = publishBean.closingTime

    private var closingTimeText: TextView? = null
    /**
     * Formats the closing-time label as year, month, day and 24-hour time in the China locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
    private var voteTypeText: TextView? = null
    /**
     * Rebuilt by buildTypeOptions from the current option count, and the dialog's selected
     * position indexes into it.
     */
    private var typeOptions = emptyList<VoteTypeOptions>()
    private var typeDialog: BottomSelectionDialogFragment? = null
    private var subjectEdit: EditText? = null
    /**
     * Stops a second publish from starting while one is running. It is set in publish and cleared
     * when compression fails or when the use case returns either result.
     */
    var isPublishing = false

    /**
     * The form's single data model. Click and text handlers write into it, and it is the object
     * that gets published and shared.
     */
    private var publishBean = VotePublishBean()
    /**
     * Holds one holder per option row, in the same order as publishBean.options. findItemIndex
     * depends on that order, so any add or remove must change both lists at the same index.
     */
    private var itemHolders: List<VoteItemViewHolder> = emptyList()
    private var picHolders: List<VotePicViewHolder> = emptyList()
    /**
     * Paths of the chosen pictures, kept index-aligned with picHolders.
     */
    private var picPaths = LinkedList<String>()

    /**
     * Caches dimensions and strings, looks up the host listener and sets the default closing time.
     * For example, attaching at time t ms gives closing time t + 86,400,000 ms.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        InjectHelper.injectInto(this)
        closeIconSize = resources.getDimensionPixelSize(R.dimen.vote_item_close_size)
        voteItemHeight = resources.getDimensionPixelOffset(R.dimen.vote_item_height)
        editTextSize = resources.getDimension(R.dimen.vote_item_edit_text_size)
        editMarginLeft = resources.getDimensionPixelOffset(R.dimen.vote_item_edit_margin_left)
        editMarginRight = resources.getDimensionPixelOffset(R.dimen.vote_item_edit_margin_right)
        closeMarginRight = resources.getDimensionPixelOffset(R.dimen.vote_item_close_margin_right)
        picSize = resources.getDimensionPixelSize(R.dimen.vote_pic_size)
        picDeleteIconSize = resources.getDimensionPixelSize(R.dimen.vote_pic_delete_icon_size)
        firstColumnLeftMargin = resources.getDimensionPixelSize(R.dimen.vote_pic_first_column_left_margin)
        middleColumnDividerWidth = resources.getDimensionPixelSize(R.dimen.vote_pic_middle_column_divider_width)
        firstRowTopMargin = resources.getDimensionPixelSize(R.dimen.vote_pic_first_row_top_margin)
        rowTopMargin = resources.getDimensionPixelSize(R.dimen.vote_pic_row_top_margin)
        // If the host does not implement the listener interface, this is null and every listener?.
        // call in the fragment is skipped.
        listener = context as? VotePublishFragmentListener
        startTimeMillis = System.currentTimeMillis()
        publishBean.closingTime = Date(startTimeMillis + DEFAULT_CLOSING_TIME.delay)
        hitColor = resources.getColor(R.color.vote_hit_color)
        shareTagCircle = resources.getString(R.string.share_tag_circle)
        // The message is formatted with MAX_VOTE_COUNT, which is 9.
        maxItemToast = resources.getString(R.string.max_vote_item_toast, MAX_VOTE_COUNT)
        multiChoiceToast = resources.getString(R.string.vote_multi_choice_toast)
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks arriving after detach do not reach the old host.
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vote_publish, container, false)
    }

    /**
     * Wires every control. Option rows are built only after the container field is assigned,
     * because row building and layout read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.back_btn).setOnClick { listener?.onBackClick() }
        publishButton = view.findViewById<View>(R.id.publish_btn)?.setOnClick {
            EventAgentWrapper.onEvent(it.context, "vote_release_btn_click")
            publish()
        }
        val container = view.findViewById<ConstraintLayout>(R.id.container)
        if (container != null) {
            // Strips the prefix from a tag, or returns null when the prefix is missing. For
            // example, "share_tag_abc" gives "abc". String.replace removes every occurrence of the
            // prefix.
            val extractShareTag = {tag: String ->
                if (tag.contains(SHARE_TAG_PREFIX)) {
                    tag.replace(SHARE_TAG_PREFIX, "")
                } else {
                    null
                }
            }
            val shareChannelViews = container.findChildrenByTag(SHARE_TAG_PREFIX)
            // Restores the channel saved by the last successful publish, with shareTagCircle as
            // the default. A saved NO_SELECTION_CHANNEL has no prefix, so selectedChannel becomes
            // null and no view matches, which leaves nothing selected.
            val lastShareChannelTag = PreferenceManagerLite.getString(LAST_SELECTED_CHANNEL_KEY,
                        shareTagCircle)
            selectedChannel = extractShareTag(lastShareChannelTag)
            shareChannelViews.forEach { view ->
                view.isSelected = view.tag == lastShareChannelTag
                view.setOnClickListener(object : View.OnClickListener {
                    // Each click first resets the selection, then selects only the clicked view
                    // and only if it was not already selected. At most one channel is ever
                    // selected, and tapping the selected channel again clears it to null.
                    override fun onClick(clickedView: View) {
                        selectedChannel = null
                        shareChannelViews.forEach {
                            val select = it == clickedView && !it.isSelected
                            it.isSelected = select
                            if (select) {
                                selectedChannel = (it.tag as? String)?.let { extractShareTag(it) }
                            }
                        }
                        LivingLog.e(TAG, "selectedShareChannel $selectedChannel")
                    }
                })
            }
        }
        this.container = container
        // Each subject change updates the bean and re-checks whether publishing is allowed.
        subjectEdit = view.findViewById<EditText>(R.id.vote_subject)?.setOnTextChanged { subject ->
            publishBean.subject = subject
            updatePublishButton()
        }
        buildVoteItems()
        view.findViewById<View>(R.id.add_vote_item_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                // Works on a copy and then reassigns it, so itemHolders is always replaced as a
                // whole. The bean option is appended before the row is added, so the new last row
                // and the new last option share an index.
                val holders = itemHolders.toMutableList()
                if (holders.size >= MAX_VOTE_COUNT) {
                    ToastUtils.showToast(activity, maxItemToast, false)
                    return
                } else {
                    publishBean.addOption("")
                    updatePublishButton()
                    val newHolder = buildVoteItem(clickedView.context, this@VotePublishFragment.container!!, "")
                    holders.add(newHolder)
                    itemHolders = holders
                    layoutVoteItems()

                }
            }
        })
        addPicButton = view.findViewById<View>(R.id.add_vote_pic_btn).setOnClick {
            // Passes the remaining slot count, for example 9 - 4 = 5 when four pictures are
            // already chosen, along with the current paths.
            listener?.pickPics(MAX_VOTE_COUNT - picPaths.size, picPaths)
        }

        closingTimeText = view.findViewById<TextView>(R.id.vote_closing_time_text)
        closingTimeText?.let {
            // closingTime is non-null here because onAttach assigned it.
            it.text = dateFormat.format(closingTime)
        }
        view.findViewById<View>(R.id.vote_closing_time_container).setOnClickListener(object: View.OnClickListener {
            override fun onClick(clickedView: View) {
                listener?.onClosingTimeClick()
            }
        })
        voteTypeText = view.findViewById<TextView>(R.id.vote_type_text)
        // The vote starts as single choice with type 1, the same entry that buildTypeOptions puts
        // at position 0.
        publishBean.voteType = DEFAULT_VOTE_TYPE.type
        voteTypeText?.let {
            it.text = DEFAULT_VOTE_TYPE.text
        }

        view.findViewById<View>(R.id.vote_type_container).setOnClickListener(object: View.OnClickListener {
            override fun onClick(clickedView: View) {
                // With two or fewer options only single choice makes sense, so a toast is shown
                // instead of the type dialog.
                if (publishBean.options.size <= 2) {
                    ToastUtils.showToast(activity, multiChoiceToast, false)
                    return
                } else {
                    buildTypeDialog().show(childFragmentManager, "BottomSelectionDialogFragment")
                }
            }
        })

        val locationContainer = view.findViewById<View>(R.id.location_container)
        val locationText = view.findViewById<TextView>(R.id.location_text)
        if (locationText != null) {
            val location = listener?.getLocation()
            // A null or empty location hides the whole location row. Otherwise the text is shown
            // and isAnonymous is set to true.
            when {
                location == null || location.isEmpty() -> {
                    locationContainer.visibility = View.GONE
                }
                else -> {
                    publishBean.isAnonymous = true
                    locationText.text = location
                }
            }
        }
        // Cancelling hides the text and the cancel icon and sets isAnonymous to false. Tapping the
        // location icon below reverses all three.
        val cancelLocationView = view.findViewById<View>(R.id.img_location_cancel)?.setOnClick {
            locationText?.visibility = View.GONE
            it.visibility = View.GONE
            publishBean.isAnonymous = false
        }
        view.findViewById<View>(R.id.location_icon)?.setOnClick {
            locationText?.visibility = View.VISIBLE
            cancelLocationView?.visibility = View.VISIBLE
            publishBean.isAnonymous = true
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and later calls return
     * it.
     */
    private fun getLoadingView(): BlackBGViewLoading? {
        if (loadingView == null) {
            loadingView = view?.findViewById<ViewStub>(R.id.loading_stub)?.inflate() as? BlackBGViewLoading
        }
        return loadingView
    }

    /**
     * Options are rebuilt each time the dialog opens, so the choices match the current option
     * count.
     */
    private fun buildTypeDialog(): BottomSelectionDialogFragment {
        buildTypeOptions()
        val optionsText = typeOptions.map {
            it.text
        }
        val dialog = BottomSelectionDialogFragment.newInstance(optionsText)
        dialog.listener = typeOptionClickListener
        return dialog
    }

    /**
     * Produces one entry per index below getLastOptionIndex(). Index 0 is single choice with type
     * 1, and index i is "multi choice, up to i+1" with type i+1. For example, 3 gives types 1, 2
     * and 3, so an entry's type is always its position plus one. removeVoteItem depends on this.
     */
    private fun buildTypeOptions() {
        val lastOptionIndex = publishBean.getLastOptionIndex()
        val options = mutableListOf<VoteTypeOptions>()
        repeat (lastOptionIndex) {index ->
            val option = when (index) {
                0 -> DEFAULT_VOTE_TYPE
                else -> VoteTypeOptions("多选，最多${index + 1}项", index + 1)
            }
            options.add(option)
        }
        typeOptions = options
    }

    private val typeOptionClickListener = object : BottomSelectionDialogFragment.OnOperationClickListener {
        // index is the position in typeOptions that the dialog returns.
        override fun onOptionSelected(index: Int) {
            val option = typeOptions[index]
            voteTypeText?.setText(option.text)
            publishBean.voteType = option.type
        }
    }

    /**
     * Times before the current moment are rejected with a toast and leave the bean unchanged. Any
     * other time is stored and shown on the label.
     */
    fun setClosingTime(selectedTime: Date) {
        if (selectedTime.before(Date())) {
            ToastUtils.showToast(activity, "结束时间不能早于当前时间", false)
        } else {
            publishBean.closingTime = selectedTime
            closingTimeText?.text = dateFormat.format(selectedTime)
        }
    }

    /**
     * The isPublishing guard turns repeated taps into no-ops. The loading overlay is shown before
     * any asynchronous work starts.
     */
    private fun publish() {
        if (isPublishing) {
            return
        }
        isPublishing = true
        LivingLog.e(TAG, "start publishing onPublishClick")
        showPublishingLoading()
        // With no pictures, the bean's picture list is emptied and the vote is published at once.
        // Otherwise the host compresses the pictures to COMPRESS_SIZE first, and only on success
        // does publishing continue.
        if (picPaths.isEmpty()) {
            publishBean.pics = emptyList()
            publishVote()
        } else {
            LivingLog.e(TAG, "compressAndUploadPics")
            listener?.compressPics(picPaths, COMPRESS_SIZE) { result ->
                result.fold({failure ->
                    LivingLog.e(TAG, "compressAndUploadPics failed")
                    isPublishing = false
                    // Passing a null failure selects the generic failure toast.
                    handlePublishResult(false, null, null)
                }) {pics ->
                    LivingLog.e(TAG, "compressAndUploadPics success")
                    publishBean.pics = pics
                    publishVote()
                }
            }
        }
    }

    private fun showPublishingLoading() {
        getLoadingView()?.let {
            it.setLoadingText("发布中...")
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Hands the bean to the use case and routes either result to handlePublishResult. isPublishing
     * is cleared in both branches.
     */
    private fun publishVote() {
        LivingLog.e(TAG, "start publish vote")
        publishUseCase?.invoke(publishBean) { result ->
            result.fold({failure ->
                LivingLog.e(TAG, "publish vote failed")
                isPublishing = false
                handlePublishResult(false, null, failure)
            }) { data ->
                LivingLog.e(TAG, "publish vote true")
                isPublishing = false
                handlePublishResult(true, data, null)
            }
        }
    }

    /**
     * Success needs both the flag and a non-null result. Every other case shows a toast, with the
     * error's own message for ClosingTimeError and a generic retry text otherwise, and hides the
     * overlay. On success the overlay stays up showing the success state.
     */
    private fun handlePublishResult(success: Boolean, result: VotePublishResult?, failure: Failure?) {

        when {
            success && result != null -> {
                getLoadingView()?.let {
                    it.setLoadingText("发布成功")
                    it.setImageIconVisible()
                }
                // The vote id is stored in link before sharing, so shareVote receives a bean that
                // carries it.
                publishBean.link = result.voteid
                // With no channel, NO_SELECTION_CHANNEL is saved so that the next open selects
                // nothing, and the host is told publishing succeeded. With a channel, the host
                // shares the bean and the full tag is saved so that the next open reselects that
                // channel.
                when (selectedChannel) {
                    null -> {
                        PreferenceManagerLite.setString(LAST_SELECTED_CHANNEL_KEY, NO_SELECTION_CHANNEL)
                        listener?.onPublishSuccess()
                    }
                    else -> {
                        listener?.shareVote(publishBean, selectedChannel!!)
                        PreferenceManagerLite.setString(LAST_SELECTED_CHANNEL_KEY, buildShareTag())
                    }
                }
            }
            else -> {
                val toastText = when (failure) {
                    is ClosingTimeError -> {
                        failure.message
                    }
                    else -> "发布失败，请稍后重试"
                }
                ToastUtils.showToast(activity, toastText, true)
                getLoadingView()?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reverses extractShareTag: channel "x" gives "share_tag_x".
     */
    private fun buildShareTag(): String {
        return SHARE_TAG_PREFIX + selectedChannel
    }

    /**
     * Builds one empty row per option already in the bean. It does nothing when container is null,
     * and it needs the fragment to be attached because of activity!!.
     */
    private fun buildVoteItems() {
        container?.let {layout ->
            val holders = mutableListOf<VoteItemViewHolder>()
            val optionCount = publishBean.options.size
            repeat(optionCount) {
                holders.add(buildVoteItem(activity!!, layout, null))
            }
            itemHolders = holders
            layoutVoteItems()
        }
    }

    /**
     * Builds one option row. The divider serves as the row's container, with width 0 so its width
     * comes from its constraints, and its height is voteItemHeight. Every view gets a generated id
     * because ConstraintSet connects views only by id.
     */
    private fun buildVoteItem(context: Context, parent: ConstraintLayout,
                              initialText: String?): VoteItemViewHolder {
        val divider = View(context).apply {
            id = ViewCompat.generateViewId()
            setBackgroundResource(R.drawable.vote_divider_bg)
            layoutParams = ConstraintLayout.LayoutParams(0, voteItemHeight)
        }
        parent.addView(divider)

        val editText = inflateEditText(context, parent).apply {
            id = ViewCompat.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(0, WRAP_CONTENT)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        parent.addView(editText)
        if (!initialText.isNullOrEmpty()) {
            editText.setText(initialText, TextView.BufferType.EDITABLE)
        }
        // The row index is looked up on every change rather than captured once, because removing
        // an earlier row shifts the indexes of later rows.
        editText.addTextChangedListener(SimpleTextWatcher({ newText ->
            val index = findItemIndex(editText)
            publishBean.setOption(index, newText)
            updatePublishButton()
        }))

        val closeIcon = ImageView(context).apply {
            id = ViewCompat.generateViewId()
            setTag(R.id.vote_item_close_tag_key, Unit)
            layoutParams = ConstraintLayout.LayoutParams(closeIconSize, closeIconSize)
            setImageResource(R.drawable.live_link_close)
        }
        parent.addView(closeIcon)

        // When two or fewer rows remain, the row is cleared instead of removed, so the form never
        // drops below two rows. Otherwise the option and the row are removed at the same index.
        val closeView = closeIcon.setOnImageClick {
            val index = findItemIndex(it)
            when {
                itemHolders.size <= 2 -> {
                    publishBean.setOption(index, "")
                    itemHolders[index].editText.text.clear()
                }
                else -> {
                    publishBean.removeOption(index)
                    removeVoteItem(index)
                }
            }
            updatePublishButton()
        }
        return VoteItemViewHolder(divider, editText, closeView)
    }

    /**
     * Inflated with attachToRoot false, so the caller can set layout params before adding the view
     * itself.
     */
    private fun inflateEditText(context: Context, parent: ConstraintLayout): EditText {
        return LayoutInflater.from(context).inflate(R.layout.layout_vote_item_edit_text,
                parent, false) as EditText
    }

    /**
     * Re-chains all rows and renumbers their hints. Call it after any change to itemHolders.
     */
    private fun layoutVoteItems() {
        val container = container!!
        applyItemConstraints(container, itemHolders)
        updateItemHints(itemHolders)
    }

    /**
     * Stacks the rows vertically. The first row hangs below subject_divider, each later row below
     * the one before it, and the add-item button below the last row. For example, three rows chain
     * as subject_divider, row1, row2, row3, then the button. Each edit text spans from the left
     * margin to the close icon. Cloning first keeps the constraints of views not touched here.
     */
    private fun applyItemConstraints(container: ConstraintLayout, holders: List<VoteItemViewHolder>) {
        val containerId = container.id
        val constraintSet = ConstraintSet()
        constraintSet.clone(container)
        var lastItemId = R.id.subject_divider
        holders.forEach { holder ->
            val itemContainer = holder.itemContainer
            val editText = holder.editText
            val closeIcon = holder.closeIcon

            val itemContainerId = itemContainer.id
            val editTextId = editText.id
            val closeIconId = closeIcon.id

            constraintSet.connect(itemContainerId, LEFT, containerId, LEFT)
            constraintSet.connect(itemContainerId, RIGHT, containerId, RIGHT)
            constraintSet.connect(itemContainerId, TOP, lastItemId, BOTTOM)

            constraintSet.connect(editTextId, LEFT, itemContainerId, LEFT, editMarginLeft)
            constraintSet.connect(editTextId, RIGHT, closeIconId, LEFT, editMarginRight)
            constraintSet.connect(editTextId, TOP, itemContainerId, TOP)
            constraintSet.connect(editTextId, BOTTOM, itemContainerId, BOTTOM)

            constraintSet.connect(closeIconId, RIGHT, itemContainerId, RIGHT, closeMarginRight)
            constraintSet.connect(closeIconId, TOP, itemContainerId, TOP)
            constraintSet.connect(closeIconId, BOTTOM, itemContainerId, BOTTOM)
            lastItemId = itemContainerId
        }
        constraintSet.connect(R.id.add_vote_item_btn, TOP, lastItemId, BOTTOM)
        // On API 19 and later the layout change is animated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(container)
        }
        constraintSet.applyTo(container)
    }

    /**
     * Returns -1 when the view belongs to no row.
     */
    private fun findItemIndex(view: View): Int {
        return itemHolders.indexOfFirst {
            it.containsView(view)
        }
    }

    /**
     * Removes a row's views, re-lays out the rows, rebuilds the type options for the new count and
     * refreshes the type label from the bean's current type. An index out of range does nothing.
     */
    private fun removeVoteItem(index: Int) {
        val mutableItems = itemHolders.toMutableList()
        val size = mutableItems.size
        container?.let {
            if (index >= 0 && size > index) {
                val removeHolder = mutableItems.removeAt(index)
                removeHolder?.views?.forEach { v ->
                    it.removeView(v)
                }
                itemHolders = mutableItems
                layoutVoteItems()
                buildTypeOptions()
                voteTypeText?.setText(typeOptions[publishBean.voteType - 1].text)
            }
        }
    }

    /**
     * Hints are numbered from 1, so the first row's hint is formatted with "1".
     */
    private fun updateItemHints(holders: List<VoteItemViewHolder>) {
        holders.forEachIndexed {index, holder ->
            val id = index + 1
            holder.editText.hint = resources.getString(R.string.vote_desc_text, id.toString())
        }
    }

    private fun updatePublishButton() {
        val isValid = publishBean.isValid()
        publishButton?.isEnabled = isValid
    }

    /**
     * Replaces the whole picture set with the given paths. It is ignored when the list is empty,
     * when the fragment has no activity, or when the container is missing. Old picture views are
     * removed before the new ones are built.
     */
    fun setPics(pics: List<String>) {
        if (pics.isEmpty()) {
            return
        }
        val myContext = activity
        if (myContext == null) {
            return
        }
        container?.let {layout ->
            picPaths = LinkedList()
            picPaths.addAll(pics)
            clearPicViews()
            val myPicHolders = mutableListOf<VotePicViewHolder>()
            picPaths.forEach { pic ->
                val picHolder = buildPicView(myContext, layout, pic)
                myPicHolders.add(picHolder)
            }
            picHolders = myPicHolders
            layoutPicViews()
        }
    }

    /**
     * Removes every picture's views from the container and empties picHolders. With no container,
     * nothing changes.
     */
    private fun clearPicViews() {
        container?.let {layout ->
            picHolders.forEach { picHolder ->
                picHolder.views.forEach { view ->
                    layout.removeView(view)
                }
            }
            picHolders = emptyList()
        }
    }

    /**
     * Builds a picture thumbnail loaded from a file URI through Fresco, plus a delete icon. Both
     * are added to the layout right away and positioned later by layoutPicViews.
     */
    private fun buildPicView(context: Context, layout: ConstraintLayout, path: String): VotePicViewHolder {
        val picView = SimpleDraweeView(context).apply {
            id = ViewCompat.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(picSize, picSize)
            FrescoImageLoader.getInstance().loadImage(this, Uri.fromFile(File(path)).toString())
            layout.addView(this)
        }
        val deleteIcon = ImageView(context).apply {
            id = ViewCompat.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(picDeleteIconSize, picDeleteIconSize)
            setImageResource(R.drawable.search_field_control_delete)
            layout.addView(this)
        }
        // The index is found at click time. The holder and then the path are removed at that same
        // index, which keeps picHolders and picPaths aligned.
        val deleteView = deleteIcon.setOnImageClick {
            val index = findPicIndex(it)
            removePicHolderAt(index)
            picPaths.removeAt(index)
        }
        return VotePicViewHolder(picView, deleteView)
    }

    private fun removePicHolderAt(index: Int) {
        val newPicHolders = picHolders.toMutableList()
        if (index in 0 until newPicHolders.size) {
            container?.let {layout ->
                val holder = newPicHolders.removeAt(index)
                holder.views.forEach {
                    layout.removeView(it)
                }
                picHolders = newPicHolders
                layoutPicViews()
            }
        }

    }

    private fun findPicIndex(view: View): Int {
        return picHolders.indexOfFirst {
            it.containsView(view)
        }
    }

    /**
     * Places pictures in rows of three. For example, index 4 is in column 1 (4 % 3) of the second
     * row: its left side is anchored to the right of picture 3 with middleColumnDividerWidth, and
     * its top to the bottom of picture 1 with rowTopMargin. Pictures in the first row take their
     * top from vote_pic_container's top.
     */
    private fun layoutPicViews() {
        container?.let {layout ->
            val constraintSet = ConstraintSet()
            constraintSet.clone(layout)
            var lastView: View = layout
            val holders = ArrayList(picHolders)
            holders.forEachIndexed { index, picViewHolder ->
                val previousViewIndex = index - 1
                val isFirstColumn = index % 3 == 0
                val isFirstRow = index < 3
                val leftAnchor: View = when {
                    isFirstColumn -> layout
                    else -> holders[previousViewIndex].draweeView
                }
                val topAnchorId: Int = when {
                    isFirstRow -> R.id.vote_pic_container
                    else -> holders[index - 3].draweeView.id
                }
                val marginLeftValue = if (isFirstColumn) {
                    firstColumnLeftMargin
                } else {
                    middleColumnDividerWidth
                }
                val marginTopValue = if (isFirstRow) {
                    firstRowTopMargin
                } else {
                    rowTopMargin
                }
                val startTarget = if (isFirstColumn) LEFT else RIGHT
                constraintSet.connect(picViewHolder.draweeView.id, LEFT, leftAnchor.id,
                        startTarget, marginLeftValue)
                constraintSet.connect(picViewHolder.draweeView.id, TOP, topAnchorId, if (isFirstRow) {
                    TOP
                } else {
                    BOTTOM
                }, marginTopValue)
                // Both horizontal edges go to the picture's right edge and both vertical edges to
                // its top edge, which centres the delete icon on the picture's top-right corner.
                constraintSet.connect(picViewHolder.deleteView.id, LEFT, picViewHolder.draweeView.id,
                        RIGHT)
                constraintSet.connect(picViewHolder.deleteView.id, RIGHT, picViewHolder.draweeView.id, RIGHT)
                constraintSet.connect(picViewHolder.deleteView.id, TOP, picViewHolder.draweeView.id, TOP)
                constraintSet.connect(picViewHolder.deleteView.id, BOTTOM, picViewHolder.draweeView.id,
                        TOP)
            }
            // The add-picture button takes the next free grid slot. With 3 pictures it starts a
            // new row at the layout's left, below picture 0. With 4 pictures it sits right of
            // picture 3, below picture 1. With 9 pictures it is made invisible.
            addPicButton?.let { addBtn ->
                val holderCount = holders.size
                val isMaxPic = holderCount == MAX_VOTE_COUNT
                val topTargetViewId: Int
                val isFirstCol = holderCount % PICS_PER_ROW == 0
                val isInFirstRow = holderCount < PICS_PER_ROW
                val marginLeft: Int
                val marginTop: Int
                val topTargetAnchor: Int
                val leftTargetAnchor: Int
                val startTargetAnchor: Int
                when (isMaxPic) {
                    true -> {
                        addBtn.visibility = View.INVISIBLE
                        constraintSet.setVisibility(addBtn.id, View.INVISIBLE)
                        lastView = holders.last().draweeView
                        marginLeft = middleColumnDividerWidth
                        leftTargetAnchor = RIGHT
                        startTargetAnchor = END
                        marginTop = rowTopMargin
                        val lastRowFirstViewIndex = holderCount - PICS_PER_ROW - 1
                        topTargetViewId = holders[lastRowFirstViewIndex].draweeView.id
                        topTargetAnchor = BOTTOM
                    }
                    else -> {
                        addBtn.visibility = View.VISIBLE
                        constraintSet.setVisibility(addBtn.id, View.VISIBLE)
                        lastView = when {
                            isFirstCol -> layout
                            else -> holders.last().draweeView
                        }
                        marginLeft = when {
                            isFirstCol -> firstColumnLeftMargin
                            else -> middleColumnDividerWidth
                        }
                        leftTargetAnchor = when {
                            isFirstCol -> LEFT
                            else -> RIGHT
                        }
                        startTargetAnchor = when {
                            isFirstCol -> START
                            else -> END
                        }
                        marginTop = when {
                            isInFirstRow -> firstRowTopMargin
                            else -> rowTopMargin
                        }
                        topTargetAnchor = when {
                            isInFirstRow -> TOP
                            else -> BOTTOM
                        }
                        val lastRowFirstViewIndex = holderCount - PICS_PER_ROW
                        topTargetViewId = when {
                            isInFirstRow -> R.id.vote_pic_container
                            else -> holders[lastRowFirstViewIndex].draweeView.id
                        }
                    }
                }
                // LEFT and START are both connected to the same anchor with the same margin.
                constraintSet.connect(addBtn.id, LEFT, lastView.id, leftTargetAnchor, marginLeft)
                constraintSet.connect(addBtn.id, START, lastView.id, startTargetAnchor, marginLeft)
                constraintSet.connect(addBtn.id, TOP, topTargetViewId, topTargetAnchor, marginTop)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(layout)
                }
                constraintSet.applyTo(layout)
            }
        }
    }
    /**
     * Limits and defaults shared by the fragment and its callers.
     */
    companion object {
        const val TAG = "VotePublishFragment"
        const val MAX_VOTE_COUNT = 9
        const val DEFAULT_VALUE = 0
        /**
         * 86,400,000 ms, the default one-day voting period.
         */
        private const val ONE_DAY_MILLIS = 24 * 3600 * 1000L
        private val DEFAULT_CLOSING_TIME = VoteClosingTimeOptions("1天", delay = ONE_DAY_MILLIS)
        private val DEFAULT_VOTE_TYPE = VoteTypeOptions("单选", 1)
        const val WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT
        const val PICS_PER_ROW = 3
        /**
         * The target size passed to the host's compressPics.
         */
        private val COMPRESS_SIZE = Size(512, 512)
        const val SHARE_TAG_PREFIX = "share_tag_"
        const val LAST_SELECTED_CHANNEL_KEY = "last_selected_share_channel_key"
        const val NO_SELECTION_CHANNEL = "no_selection_channel"

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        @JvmStatic
        fun newInstance(): VotePublishFragment {
            val fragment = VotePublishFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Expose the default closing time, the default vote type and the compression size to code
         * outside the fragment.
         */
        val closingTimeOptions: VoteClosingTimeOptions
            get() = DEFAULT_CLOSING_TIME

        val voteTypeOptions: VoteTypeOptions
            get() = DEFAULT_VOTE_TYPE

        val compressSizeValue: Size
            get() = COMPRESS_SIZE
    }


    /**
     * The contract the host activity must implement. The fragment receives results back through
     * setPics and setClosingTime.
     */
    interface VotePublishFragmentListener {
        fun pickPics(maxCount: Int, pickedPics: List<String>)
        fun shareVote(bean: VotePublishBean, tag: String)
        /**
         * The callback gets an Either whose failure side is UpdatePicFailure and whose success
         * side is the compressed picture list. publish folds it into either a failure toast or
         * publishVote.
         */
        fun compressPics(pics: List<String>, size: Size, callback: (result: Either<UpdatePicFailure, List<PicInfo>>) -> Unit)
        fun onPublishSuccess()
        fun onBackClick()
        fun getLocation(): String?
        fun onClosingTimeClick()
    }

    /**
     * Carries no data and serves only as the failure type in compressPics' result.
     */
    class UpdatePicFailure
}
