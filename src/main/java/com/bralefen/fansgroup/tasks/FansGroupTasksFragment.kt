/*
 * Hosts the fans-group task list and delegates its work to a Contract presenter and view manager.
 * newInstance packs the anchor, club, join status, level and display flags into arguments.
 * onAttach wires the two collaborators together and picks up callbacks from the parent fragment.
 * onCreate reads the arguments, starts loading, and sets the view manager's initial state. The
 * remaining lifecycle calls, tab reloads and teardown are forwarded to the presenter and view
 * manager.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralefen.fansgroup.base.FansGroupBaseFragment
import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.user.UserUtilsLite

class FansGroupTasksFragment : FansGroupBaseFragment() {
    companion object {
        const val KEY_ANCHOR_ID = "key_anchor_id"
        const val KEY_CLUB_ID = "key_club_id"
        const val KEY_JOINED_STATUS = "key_joined_status"
        const val KEY_LEVEL = "key_level"
        const val KEY_IM_CHAT_STYLE = "key_im_chat_style"
        const val KEY_IS_LANDSCAPE_VIDEO = "key_is_landscape_video"
        const val KEY_IS_HORIZONTAL = "key_is_horizontal"

        /**
         * Values for joinedStatus; ChargeInfoViewHolder compares its openMode against
         * STATUS_JOINED.
         */
        const val STATUS_NOT_JOINED = 1
        const val STATUS_JOINED = 2

        /**
         * Use this rather than the constructor: onCreate reads the anchor and club ids with !!, so
         * a missing key throws.
         */
        fun newInstance(
            anchorId: String,
            clubId: String,
            joinedStatus: Int,
            level: Int,
            imChatStyle: Int = 1,
            isLandscapeVideo: Boolean = false,
            isHorizontal: Boolean = false
        ): FansGroupTasksFragment {
            return FansGroupTasksFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putString(KEY_CLUB_ID, clubId)
                    putInt(KEY_JOINED_STATUS, joinedStatus)
                    putInt(KEY_LEVEL, level)
                    putInt(KEY_IM_CHAT_STYLE, imChatStyle)
                    putBoolean(KEY_IS_LANDSCAPE_VIDEO, isLandscapeVideo)
                    putBoolean(KEY_IS_HORIZONTAL, isHorizontal)
                }
            }
        }
    }

    /**
     * Neither collaborator is assigned in this class; both must be set by the time onAttach uses
     * them right after InjectHelper.bindFragment(this).
     */
    lateinit var viewManager: Contract.ViewManager

    lateinit var presenter: Contract.Presenter
    lateinit var anchorId: String
    lateinit var clubId: String
    var joinedStatus: Int = 0
    var level: Int = 1
    var imChatStyle: Int = 1
    var isLandscapeVideo: Boolean = false
    var isHorizontal: Boolean = false

    override fun getTitle(): String {
        return "我的任务"
    }

    override fun onAttach(context: Context?) {
        // Runs first, because the lines after it dereference presenter and viewManager.
        InjectHelper.bindFragment(this)
        super.onAttach(context)
        presenter.attachView(viewManager)
        viewManager.onAttach(context)
        (parentFragment as? FansGroupRechargeCallback)?.let {
            presenter.setRechargeCallback(it)
        }
        (parentFragment as? TaskCompleteCallback)?.let {
            presenter.setTaskCompleteCallback(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments is null, the lateinit ids stay unset and the loadTasks call below throws.
        arguments?.let {
            anchorId = it.getString(KEY_ANCHOR_ID)!!
            clubId = it.getString(KEY_CLUB_ID)!!
            joinedStatus = it.getInt(KEY_JOINED_STATUS, 0)
            level = it.getInt(KEY_LEVEL, 1)
            imChatStyle = it.getInt(KEY_IM_CHAT_STYLE, 1)
            isLandscapeVideo = it.getBoolean(KEY_IS_LANDSCAPE_VIDEO, false)
            isHorizontal = it.getBoolean(KEY_IS_HORIZONTAL, false)
        }
        val userId = UserUtilsLite.getUserId()
        // Loading starts here, in onCreate, before the view is inflated, and initState is applied
        // after it.
        presenter.loadTasks(anchorId, clubId, joinedStatus, level, userId)
        viewManager.initState(isLandscapeVideo, isHorizontal, joinedStatus, imChatStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view manager supplies the layout, so the fragment stays free of layout details.
        return inflater.inflate(viewManager.getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.onViewCreated(view)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * The tab position goes straight to the presenter, which decides what to reload.
     */
    override fun reload(position: Int) {
        presenter.onTabSelected(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view manager is released before the presenter's onDestroy runs.
        viewManager.release()
        presenter.onDestroy()
    }
}
