/*
 * Hosts the fans-group privilege page. Anchor id, club id and group level travel in the arguments
 * bundle. onAttach injects the view manager and presenter and links them. The view then inflates
 * the manager's layout, and onViewCreated hands it to showTipView. Every onResume asks the
 * presenter for the price config, and onDestroy drops the join callback.
 */
package com.bralefen.fansgroup.privilege

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.charge.JoinClubCallback
import com.bralefen.utils.StringUtilsLite

class FansGroupPrivilegeFragment : BaseFragment() {
    companion object {
        val KEY_ANCHOR_ID = "key_anchorId"

        val KEY_CLUB_ID = "key_club_id"

        val KEY_GROUP_LEVEL = "key_group_level"


        /**
         * Stores the ids and level under the companion keys that onCreateView reads back.
         */
        fun newInstance(anchorId: String, groupId: String, groupLevel: Int): FansGroupPrivilegeFragment {
            val fragment = FansGroupPrivilegeFragment()
            val args = Bundle()
            args.putString(KEY_ANCHOR_ID, anchorId)
            args.putString(KEY_CLUB_ID, groupId)
            args.putInt(KEY_GROUP_LEVEL, groupLevel)
            fragment.arguments = args
            return fragment
        }
    }

    var anchorId: String? = null

    var clubId: String? = null

    var groupLevel: Int = 1

    lateinit var viewManager: FansGroupOfPrivilegeContract.ViewManager

    lateinit var presenter: FansGroupOfPrivilegeContract.Presenter


    override fun getTitle(): String {
        return StringUtilsLite.getString(R.string.fans_group_privilege_fragment_name)
    }

    override fun onAttach(context: Context?) {
        // presenter and viewManager are lateinit, so this call must fill them before the next line
        // reads them.
        InjectHelper.injectFragment(this)
        presenter.bindView(viewManager)
        // A callback is registered only when the parent fragment implements JoinClubCallback;
        // otherwise the presenter is left without one.
        val callback = parentFragment as? JoinClubCallback
        if (callback != null) {
            presenter.setCallback(callback)
        }
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val arguments = arguments
        anchorId = arguments?.getString(KEY_ANCHOR_ID)
        clubId = arguments?.getString(KEY_CLUB_ID)
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments itself is null.
        groupLevel = arguments?.getInt(KEY_GROUP_LEVEL) ?: 1
        return inflater.inflate(viewManager.getClubLevel(), container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.showTipView(view, anchorId)


    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so prices and button state reload each time the user returns to
        // this page.
        presenter.requestBuyConfig(anchorId, clubId, groupLevel)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the parent callback so the presenter no longer reports joins once the fragment is
        // destroyed.
        presenter.clearCallback()
    }


}
