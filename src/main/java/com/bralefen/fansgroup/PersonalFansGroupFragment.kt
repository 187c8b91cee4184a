/*
 * Extends FansGroupFragment for a personal view. It reads an IM chat style from its arguments and
 * two display flags from an EnvAware host, then rewrites the second page of the pager list built
 * by the base class. When the anchor is not the current user, that page becomes a privilege page
 * or a tasks page, depending on the joined status in personalFansGroupInfo. The tasks page
 * receives the style and flags gathered in onCreate.
 */
package com.bralefen.fansgroup

import android.os.Bundle
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.mygroup.PersonalFansGroupInfo
import com.bralefen.fansgroup.privilege.FansGroupPrivilegeFragment
import com.bralefen.fansgroup.tasks.FansGroupTasksFragment
import com.bralefen.user.UserUtilsLite

internal class PersonalFansGroupFragment : FansGroupFragment() {
    /**
     * Defaults to 1, while FansGroupDialogFragment passes 2 through newInstance.
     */
    private var imChatStyle = 1

    /**
     * tasks tab
     */
    private var showShoulder: Boolean = false

    /**
     * anchor info
     */
    private var showAnchorInfo: Boolean = false

    /**
     * A value set before onCreate is overwritten there when arguments exist. Any value only
     * reaches pages built by later createFragments calls.
     */
    fun setImChatStyle(imChatStyle: Int) {
        this.imChatStyle = imChatStyle
    }

    fun getImChatStyle(): Int {
        return imChatStyle
    }

    fun isShowShoulder(): Boolean {
        return showShoulder
    }

    /**
     * Overwritten in onCreate when the host activity is EnvAware.
     */
    fun setShowShoulder(showShoulder: Boolean) {
        this.showShoulder = showShoulder
    }

    fun isShowAnchorInfo(): Boolean {
        return showAnchorInfo
    }

    fun setShowAnchorInfo(showAnchorInfo: Boolean) {
        this.showAnchorInfo = showAnchorInfo
    }

    /**
     * imChatStyle defaults to 1 without arguments. showShoulder and showAnchorInfo come only from
     * an EnvAware host activity; otherwise they stay false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            imChatStyle = args.getInt(KEY_IM_CHAT_STYLE, 1)
        }
        (activity as? EnvAware)?.let {
            showShoulder = it.isGroupChatEnabled()
            showAnchorInfo = it.isAnchorInfoEnabled()
        }
    }

    /**
     * For the user's own group, the base list is returned unchanged. Otherwise a copy is edited so
     * the base list stays as built, and it must hold at least two entries because index 1 is
     * replaced. A joinedStatus of 0 gives FansGroupPrivilegeFragment, and 1 or 2 gives
     * FansGroupTasksFragment with that status. Any other value, such as 3, keeps the base page.
     */
    override fun createFragments(anchorId: String, groupId: String,
                                 groupLevel: Int): List<BaseFragment> {
        val base : List<BaseFragment> = super.createFragments(anchorId, groupId, groupLevel)
        if (anchorId == UserUtilsLite.getUserId()) {
            return base
        }
        val original : MutableList<BaseFragment> = ArrayList(base)
        val status: PersonalFansGroupInfo? = personalFansGroupInfo
        // A missing info object counts as joinedStatus 0, so it gets the privilege page.
        val joinedStatus = status?.joinedStatus ?: 0
        if (joinedStatus == 0) {
            original[1] = FansGroupPrivilegeFragment.newInstance(anchorId,
                    groupId,
                    groupLevel)
        } else if ((joinedStatus == 1 || joinedStatus == 2)) {
            original[1] = FansGroupTasksFragment.newInstance(
                    anchorId, groupId,
                    joinedStatus,
                    groupLevel, imChatStyle, showShoulder, showAnchorInfo
            )
        }
        return original
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_SELECTED_INDEX = "key_selected_index"
        private const val KEY_IM_CHAT_STYLE: String = "key_im_chat_style"
        private const val KEY_SHOW_SHOULDER = "KEY_SHOW_SHOULDER"

        /**
         * Of the keys written here, this class's own onCreate reads back only KEY_IM_CHAT_STYLE.
         * KEY_SELECTED_INDEX holds the same string as the dialog's key.
         */
        @JvmStatic
        fun newInstance(anchorId: String, selectedIndex: Int = 1, imChatStyle: Int = 1,
                        showGroupOfMine: Boolean = true,
                        showShoulder: Boolean = false): PersonalFansGroupFragment {
            return PersonalFansGroupFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putInt(KEY_SELECTED_INDEX, selectedIndex)
                    putBoolean(KEY_SHOW_GROUP_OF_MINE, showGroupOfMine)
                    putInt(KEY_IM_CHAT_STYLE, imChatStyle)
                    putBoolean(KEY_SHOW_SHOULDER, showShoulder)
                }
            }
        }
    }

    /**
     * Implemented by a host activity to supply the tasks-page flags, which are read once in
     * onCreate.
     */
    interface EnvAware {
        fun isGroupChatEnabled() : Boolean
        fun isAnchorInfoEnabled() : Boolean
    }
}
