/*
 * Pairs the task screen's view callbacks with the presenter actions behind them: the presenter
 * loads tasks and cards, then drives the view through loading, refresh and error calls.
 */
package com.bralefen.mytask

import com.bralefen.mytask.bean.TaskList
import com.bralefen.mytask.bean.TaskSession

interface AllTaskContract {
    interface View {
        fun showLoading()

        fun hideLoading()

        fun showEmpty()

        fun refresh(tasks: List<TaskSession>?, active: Int? = -1) //第一个参数为任务列表数据，active为默认选中banner_name

        fun showError()

    }

    interface Presenter {
        fun attachView(v: View)

        fun loadCards(taskList: TaskList)

        fun refreshData(isLiving: Boolean, isAnchor: Boolean)
    }
}
