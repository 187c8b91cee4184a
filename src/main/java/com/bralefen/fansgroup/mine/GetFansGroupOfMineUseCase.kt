/*
 * Builds the rows for the my-fans-groups screen. The first page starts with header rows taken from
 * the params. Then either those rows alone are delivered after a delay, or the fetched joined
 * clubs are appended to them. Service failures reach onResult unchanged.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import com.bralefen.thread.ThreadUtils

class GetFansGroupOfMineUseCase(
        private val getFansGroupOfMineService: GetService<GetFansGroupOfMineParams, MyJoinedClubListData>) : UseCase<FeedListWrapper<List<FansGroupOfMineListItem>>, GetFansGroupOfMineParams>() {

    override fun execute(params: GetFansGroupOfMineParams,
                         onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit) {
        val list = mutableListOf<FansGroupOfMineListItem>()
        if (params.isFirstPage()) {
            list += GroupMoneyItem(params.balance, params.level)
            if (params.showGroupOfMine) {
                list += GroupTitleHolder
            }
        }
        // When the joined list is hidden, no request is made. After 1000 ms only the header rows
        // are delivered, with hasMore false and offset "0".
        if (!params.showGroupOfMine) {
            ThreadUtils.postDelayed(Runnable {
                onResult(
                        Either.Right(
                                FeedListWrapper<List<FansGroupOfMineListItem>>(
                                        false, "0", list)
                        )
                )
            }, 1000L)
            return
        }
        getFansGroupOfMineService.fetch(params
                , onResult
        ) {
            // Null entries are dropped and a null list counts as empty. For example, a first page
            // with showGroupOfMine true and no clubs gives the money row, the title row and
            // NoJoinedGroupHolder.
            val groupsOfMine = it.list?.asSequence()?.filterNotNull()?.map { it.toGroupItem() }?.toList() ?: emptyList()
            val newList = if (groupsOfMine.isNotEmpty()) {
                list + groupsOfMine
            } else {
                list + NoJoinedGroupHolder
            }
            FeedListWrapper(it.more, "${it.offset}", newList)
        }
    }
}
