/*
 * Shows a fans group screen as a frameless, full-window dialog that hosts a
 * PersonalFansGroupFragment. Callers use showForAuthor or showForContext, which both go through
 * showByUid. showByUid builds the dialog with newInstance only when findFragmentByTag(TAG) returns
 * null. The arguments Bundle carries the uid, the selected index and showGroupOfMine into
 * onCreate. onViewCreated then adds the child fragment, and onStart stretches the window and
 * copies the host's fullscreen flag, while dismissFansGroup removes the tagged fragment
 * synchronously.
 */
package com.bralefen.fansgroup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.user.UserUtils
import com.bralefen.utils.DeviceUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils

class FansGroupDialogFragment : DialogFragment() {
    /**
     * Stays null when there are no arguments or no KEY_UID string, and onViewCreated then adds no
     * child fragment.
     */
    private var anchorUid: String? = null
    /**
     * These defaults match newInstance's defaults and are overwritten from arguments in onCreate.
     */
    private var selectedIndex: Int = 1
    private var showGroupOfMine = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isLandscape = DisplayUtils.isLandscape()
        val style = if (isLandscape) R.style.fans_style_fans_fragment_dialog else R.style.fans_style_fans_fragment_dialog
        // STYLE_NO_FRAME drops the dialog frame, while the theme actually used comes from the
        // getTheme override below.
        setStyle(DialogFragment.STYLE_NO_FRAME, style)

        arguments?.let {
            anchorUid = it.getString(KEY_UID)
            selectedIndex = it.getInt(KEY_SELECTED_INDEX, 1)
            showGroupOfMine = it.getBoolean(KEY_SHOW_GROUP_OF_MINE, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fans_group_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds a fixed 100 px top padding only when both DisplayUtils.isLandscape() and DeviceUtils.hasTopInset()
        // hold. The other paddings are kept.
        if (DisplayUtils.isLandscape() && DeviceUtils.hasTopInset()) {
            view.findViewById<View>(R.id.fragment_container)?.let {
                it.setPadding(it.paddingLeft, 100, it.paddingRight, it.paddingBottom)
            }
        }
        // The null check skips the add when the dialog is recreated, because the child fragment
        // manager restores the earlier child and a second add would stack another copy in
        // fragment_container.
        if (savedInstanceState == null) anchorUid?.let {
            // The 2 is passed as imChatStyle and showShoulder is set to true, unlike the defaults
            // of 1 and false in PersonalFansGroupFragment.newInstance.
            val fragment = PersonalFansGroupFragment.newInstance(it, selectedIndex,
                    2,
                    showGroupOfMine = showGroupOfMine,
                    showShoulder = true)

            childFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, "FansGroupFragment")
                    .commit()
        }
        with(view.findViewById<View>(com.bralefen.fansgroup.R.id.touch_outside)) {
            setOnClickListener { dismiss() }
        }
    }

    override fun onStart() {
        super.onStart()
        // Taken from the host activity's window flags, and a missing activity, window or
        // attributes gives false. For example, flags 0x400 masked with FLAG_FULLSCREEN (0x400)
        // give a non-zero result, so the value is true.
        val fullscreen = activity?.window?.attributes?.let {
            (it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
        } ?: false
        dialog.window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            // Assigning the attributes back is what applies the MATCH_PARENT width and height to
            // the window.
            it.attributes = lp
            // keep the dialog fullscreen when the activity is fullscreen.

            if (fullscreen) {
                it.setFlags(
                        /* flags */ WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        /* mask  */ WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    /**
     * DialogFragment creates its dialog with getTheme(), so this theme is used instead of the one
     * passed to setStyle in onCreate.
     */
    override fun getTheme(): Int {
        return com.bralefen.fansgroup.R.style.dialog_livefollow
    }

    companion object {
        /**
         * Fragment tag that showByUid and dismissFansGroup use to find the shown dialog.
         */
        const val TAG = "FansGroupDialogFragment"

        const val KEY_UID = "key_uid"
        const val KEY_SELECTED_INDEX: String = "key_selected_index"
        const val KEY_SHOW_GROUP_OF_MINE = "key_show_group_of_mine"

        /**
         * JvmOverloads gives Java callers overloads that fill in the defaults, so newInstance(uid)
         * gets selectedIndex 1 and showGroupOfMine true.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(anchorId: String, selectedIndex: Int = 1,
                        showGroupOfMine: Boolean = true): FansGroupDialogFragment {
            return FansGroupDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_UID, anchorId)
                    putBoolean(KEY_SHOW_GROUP_OF_MINE, showGroupOfMine)
                    putInt(KEY_SELECTED_INDEX, selectedIndex)
                }
            }
        }

        @JvmStatic
        fun showForAuthor(activity: Activity, bean: AuchorBean?, from: String) {
            // Returns early when Utils.isActivityFinished(activity) holds or the bean is null.
            if (Utils.isActivityFinished(activity) || bean == null) {
                return
            }

            // This is false only when from is "living" and bean.uid equals UserUtils.getUserId(). For
            // example, from "living" with a matching uid gives false, while from "feed" gives
            // true.
            val desirableStatus : Boolean = "living" != from || UserUtils.getUserId() != bean.uid
            // Hosts that are not a FragmentActivity are ignored, and the dialog opens on index 1.
            if (activity is FragmentActivity) {
                showByUid(activity, bean.uid, 1, desirableStatus)
            }
        }

        /**
         * If a fragment tagged TAG is already present, nothing happens, so a call for uid B while
         * uid A is shown keeps showing A.
         */
        @JvmOverloads
        private fun showByUid(activity: FragmentActivity?, uid: String,
                              selectedIndex: Int,
                              showGroupOfMine: Boolean = true) {
            if (activity == null || TextUtils.isEmpty(uid)) {
                return
            }

            val fragmentManager = activity.supportFragmentManager
            var instance = fragmentManager.findFragmentByTag(TAG)
            if (instance == null) {
                instance = newInstance(uid, selectedIndex, showGroupOfMine)
                instance.show(fragmentManager, TAG)
            }
        }

        /**
         * commitNow removes the dialog before returning, so a showByUid right after it finds no
         * tag and can add a new dialog.
         */
        @JvmStatic
        fun dismissFansGroup(activity: FragmentActivity?) {
            activity ?: return

            with(activity.supportFragmentManager) {
                findFragmentByTag(TAG)?.let {
                    beginTransaction().remove(it).commitNow()
                }
            }
        }

        /**
         * Opens on index 0 instead of the 1 used by showForAuthor. Contexts that are not a
         * FragmentActivity, and empty ids, do nothing.
         */
        @JvmStatic
        fun showForContext(context: Context, authorID: String, showGroupOfMine: Boolean) {
            (context as? FragmentActivity)?.let {
                if (!TextUtils.isEmpty(authorID)) {
                    showByUid(it, /* uid */ authorID, 0, showGroupOfMine)
                }
            }
        }
    }
}
