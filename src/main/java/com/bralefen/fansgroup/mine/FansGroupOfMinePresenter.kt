/*
 * Loads the fans-group list in pages through the use case. Every request carries the screen's
 * balance, level and own-group flag. A refresh asks for start 0 and stores the rows it returns.
 * Each successful response stores its offset, so the next load-more continues from that point. On
 * failure, state is left unchanged and the callback receives the Either as it came.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.bean.FeedListWrapper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

class FansGroupOfMinePresenter(val getFansGroupOfMineUseCase: GetFansGroupOfMineUseCase)
    : FansGroupOfMineContract.Presenter {
    companion object {
        const val PAGE_SIZE = 20
    }

    lateinit var viewManager: FansGroupOfMineContract.ViewManager

    /**
     * Holds the offset from the last successful response, which becomes the start of the next
     * load-more. A response without an offset resets it to 0.
     */
    var pageNumber = 0
    var balance: Long = 0
    var level: Int = 1
    var showGroupOfMine = true
    /**
     * Only a successful refresh sets this; load-more results are not added to it.
     */
    var items: List<FansGroupOfMineListItem> = listOf()

    override fun attachView(viewManager: FansGroupOfMineContract.ViewManager) {
        this.viewManager = viewManager
        viewManager.attachPresenter(this)
    }

    override fun updateParams(balance: Long, level: Int, showGroupOfMine: Boolean) {
        this.balance = balance
        this.level = level
        this.showGroupOfMine = showGroupOfMine
    }

    override fun onResume() {
        // Fetches only while items is empty: before the first successful refresh, or after a
        // refresh that returned no rows. Returning to a screen that already has rows therefore
        // does not reload it. On failure, the view gets null rows with both flags false.
        if (items.isEmpty()) {
            refreshGroupOfMine {
                it.fold({
                    viewManager.showList(null, false, false)
                }, {
                    viewManager.showList(it.data, true, it.more)
                })
            }
        }
    }

    override fun refreshGroupOfMine(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit) {
        val params = GetFansGroupOfMineParams(
                start = 0,
                length = PAGE_SIZE,
                balance = balance,
                level = level,
                showGroupOfMine = showGroupOfMine)
        getFansGroupOfMineUseCase.execute(params) {
            if (it is Either.Right) {
                pageNumber = it.b.offset?.toInt() ?: 0
                this.items = it.b.data
            }
            onResult(it)
        }
    }

    override fun loadMoreGroupOfMine(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit) {
        val params = GetFansGroupOfMineParams(
                start = pageNumber,
                length = PAGE_SIZE,
                balance = balance,
                level = level,
                showGroupOfMine = showGroupOfMine)
        getFansGroupOfMineUseCase.execute(params) {
            if (it is Either.Right) {
                pageNumber = it.b.offset?.toInt() ?: 0
            }
            onResult(it)
        }
    }
}
