/*
 * Hosts the fans group target screen for one anchor. newInstance stores the anchor id in the
 * arguments, and onCreate reads it back. onCreate also gets presenter and viewManager injected and
 * links the presenter to the view manager and to any matching parent fragment before passing the
 * id on. The view manager supplies the layout and binds the inflated view, and each resume asks
 * the presenter to load again.
 */
package com.bralefen.fansgroup.target

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.base.FansGroupFragmentInterface

/**
 * desc   :团目标Fragment
 */
class FansGroupTargetFragment : BaseFragment() {

    companion object{
        const val ANCHOR_ID_KEY = "key_anchor_id"
        fun newInstance(anchorId : String) : FansGroupTargetFragment {
            val fragment = FansGroupTargetFragment()
            val bundle = Bundle()
            bundle.putString(ANCHOR_ID_KEY, anchorId)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var presenter: FansGroupOfTargetContract.Presenter
    lateinit var viewManager: FansGroupOfTargetContract.ViewManager
    var anchorId : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields the fallback "auncherid", and without arguments the id stays
            // empty, so the later !! does not throw.
            anchorId = arguments?.getString(ANCHOR_ID_KEY, "auncherid")
        }
        // Fills the lateinit presenter and viewManager, so it must come before any use of them.
        InjectHelper.injectService(this)
        presenter.attachView(viewManager)
        (parentFragment as? FansGroupFragmentInterface)?.let {
            presenter.attachFragmentInterface(it)
        }
        (parentFragment as? FansGroupOfTargetContract.GroupFragmentTargetListener)?.let {
            presenter.setGroupFragmentTargetListener(it)
        }
        presenter.attachView(viewManager)
        presenter.updateAnchorId(anchorId!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.count,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.addContentView(view)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.clearGroupListener()
    }

    override fun getTitle(): String = "团目标"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
