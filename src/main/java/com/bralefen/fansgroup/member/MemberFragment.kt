/*
 * Hosts the fan group member page. onAttach fills the injected presenter and view manager,
 * attaches the presenter to the view manager and binds the parent fragment when it implements the
 * member interface. onCreate reads the anchor id, club id and joined status that newInstance
 * stores and asks the presenter to load members. onResume then calls loadData on each resume.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.fansgroup.base.FansGroupBaseFragment

class MemberFragment : FansGroupBaseFragment() {
    lateinit var presenter: Contract.Presenter
    lateinit var viewManager: Contract.ViewManager

    var anchorId: String? = null
    var clubId: String? = null
    var joinedStatus: Int = 0

    override fun onAttach(context: Context?) {
        // Injection runs before super.onAttach and before any use of the lateinit presenter and
        // viewManager, which would throw if read unset.
        InjectHelper.inject(this)

        super.onAttach(context)
        presenter.attachView(viewManager)

        val gfmi = parentFragment as? Contract.GroupFragmentMembertInterface
        if (gfmi != null) {
            viewManager.bindFragment(gfmi)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without arguments the ids stay null and joinedStatus stays 0; getInt also returns 0 when
        // the key is absent.
        arguments?.let {
            anchorId = it.getString(KEY_ANCHOR_ID)
            clubId = it.getString(KEY_CLUB_ID)
            joinedStatus = it.getInt(KEY_JOINED_STATUS)
        }

        presenter.loadMembersAt(anchorId, clubId, joinedStatus)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.getItemCount(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewManager.addHeader(view)
    }

    override fun onResume() {
        super.onResume()

        presenter.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.onLoadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    override fun getTitle(): String {
        return "团成员"
    }

    companion object {
        const val KEY_ANCHOR_ID = "key_anchor_id"
        const val KEY_CLUB_ID = "key_club_id"
        const val KEY_JOINED_STATUS = "key_joined_status"

        /**
         * The keys written here must match those read in onCreate.
         */
        fun newInstance(anchorId: String, clubId: String, joinedStatus: Int) : MemberFragment {
            val fragment = MemberFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ANCHOR_ID, anchorId)
            bundle.putString(KEY_CLUB_ID, clubId)
            bundle.putInt(KEY_JOINED_STATUS, joinedStatus)
            fragment.arguments = bundle

            return fragment
        }
    }
}
