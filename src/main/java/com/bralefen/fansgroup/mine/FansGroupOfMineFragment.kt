/*
 * Hosts the screen and only forwards lifecycle events; it holds no list logic. In onAttach,
 * injection fills the lateinit viewManager and presenter, and the two are linked. onCreate passes
 * the launch arguments to the presenter. onCreateView inflates the view manager's layout, and
 * onViewCreated hands that view to bindView. onResume lets the presenter load data. Each step
 * needs the one before it, so neither field may be used before onAttach.
 */
package com.bralefen.fansgroup.mine

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.BaseFragment

class FansGroupOfMineFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(balance: Long = 0,
                        level: Int,
                        showGroupOfMine: Boolean): FansGroupOfMineFragment {
            val fragment = FansGroupOfMineFragment()
            val args = Bundle()
            args.putLong(KEY_FANS_GROUP_BALANCE, balance)
            args.putInt(KEY_FANS_GROUP_LEVEL, level)
            args.putBoolean(KEY_SHOW_GROUP_OF_MINE, showGroupOfMine)
            fragment.arguments = args
            return fragment
        }

        const val KEY_FANS_GROUP_BALANCE = "key_fans_group_balance"
        const val KEY_FANS_GROUP_LEVEL = "key_fans_group_level"
        const val KEY_SHOW_GROUP_OF_MINE = "key_show_group_of_mine"
    }

    lateinit var viewManager: FansGroupOfMineContract.ViewManager
    lateinit var presenter: FansGroupOfMineContract.Presenter
    var balance: Long = 0
    var level: Int = 1
    var showGroupOfMine = true

    override fun onAttach(context: Context?) {
        // This must run before attachView, because reading a lateinit field that is still unset
        // throws.
        InjectHelper.inject(this)
        presenter.attachView(viewManager)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The defaults here match the field defaults. A fragment built without some arguments, or
        // with no Bundle at all, queries with balance 0, level 1 and the own-groups flag on.
        arguments?.let {
            balance = it.getLong(KEY_FANS_GROUP_BALANCE, 0)
            level = it.getInt(KEY_FANS_GROUP_LEVEL, 1)
            showGroupOfMine = it.getBoolean(KEY_SHOW_GROUP_OF_MINE, true)
        }
        presenter.updateParams(balance, level, showGroupOfMine)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager.bindView(view)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun getTitle(): String {
        return "我的团"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
