/*
 * Fetches the task list for one of three pages, then attaches card info to each section by
 * matching banner names to card positions before handing the sections to the view. Cards are
 * fetched once and cached in cards, so later refreshes bind from the cache instead of calling the
 * card endpoint again. attachView must come before refreshData, since every view call goes through
 * a safe call and is silently skipped while view is null.
 */
package com.bralefen.mytask

import android.text.TextUtils
import com.bralefen.kotlin.Params
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.mytask.bean.TaskList

class AllTaskPresenter : AllTaskContract.Presenter {

    private val taskUseCase: GetAllTaskUseCase = GetAllTaskUseCase()
    private val taskCardsUseCase: GetAllTaskCardsUseCase = GetAllTaskCardsUseCase()
    private var view: AllTaskContract.View? = null
    private var cards: List<CardInfo>? = null

    override fun attachView(v: AllTaskContract.View) {
        view = v
    }

    override fun refreshData(isLiving: Boolean, isAnchor: Boolean) {
        view?.showLoading()
        val params = Params()
        // isLiving takes precedence over isAnchor; when neither is set the page falls back to
        // mission.
        if (isLiving) {
            params.paramMap()["page"] = "living"
        } else if (isAnchor) {
            params.paramMap()["page"] = "anchor"
        } else {
            params.paramMap()["page"] = "mission"
        }
        taskUseCase.execute(params) {
            it.fold({
                view?.showError()
            }) {
                // A non-empty cache binds locally; otherwise loadCards fetches cards and calls
                // refresh itself.
                if (cards != null && (cards?.size ?: 0) != 0) {
                    val data = bindCards(it, cards)
                    view?.refresh(data.sections, data.active)
                } else {
                    loadCards(it)
                }
                view?.hideLoading()
            }
        }

    }

    /**
     * 加载card info
     */
    override fun loadCards(taskList: TaskList) {
        // Joins non-empty banner names with commas, e.g. sections named A, empty, B give "A,B";
        // the trailing comma is removed below.
        val sb = StringBuilder()
        taskList.sections.forEach {
            if (it != null && !TextUtils.isEmpty(it.banner_name)) {
                sb.append(it.banner_name + ",")
            }
        }
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        val param = TaskCardsParam(sb.toString())
        taskCardsUseCase.execute(param) {
            it.fold({
                // A card failure still shows the tasks, just without any card info.
                view?.refresh(taskList.sections, taskList.active)
            }) {
                var data = taskList
                // An empty card list leaves the cache untouched, so the next refresh asks for
                // cards again.
                if (it.cards.isNotEmpty()) {
                    cards = it.cards
                    data = bindCards(taskList, it.cards)
                }
                view?.refresh(data.sections, data.active)
            }
        }

    }

    /**
     * Mutates the sections in place, setting cardInfo where banner_name equals a card's position;
     * if two cards share a position, the later one wins.
     */
    private fun bindCards(taskList: TaskList, cards: List<CardInfo>?): TaskList {
        if (cards.isNullOrEmpty()) {
            return taskList
        }
        taskList.sections.forEach { task ->
            cards.forEach {
                if (TextUtils.equals(task.banner_name, it.position)) {
                    task.cardInfo = it
                }
            }
        }
        return taskList
    }


}
