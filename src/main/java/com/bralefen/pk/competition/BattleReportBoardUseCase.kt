/*
 * Loads leaderboard data from three server endpoints and reports each result to a caller-supplied
 * callback as an Either. Each method builds a ModelAdapterRequest with its own anonymous listener,
 * then sets a parser, adds a uid parameter and hands the request to HttpClient. The listener turns
 * a null response into ServerError and a non-null one into a mapped Right value. Failures differ
 * by method: the board method always reports ServerError, the list method reports
 * NetworkConnection, and the detail method checks the error code. None of the methods keep state
 * between calls apart from the shared expireErrorCode.
 */
package com.bralefen.pk.competition

import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.toBattleItem
import com.bralefen.battle.toBattleReportBoard
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * @Package com.bralefen.pk.competition
 * @Description: 排行榜信息加载
 */
class BattleReportBoardUseCase {
    /**
     * Only the detail method compares against this code; the other two methods never read it.
     */
    val expireErrorCode = 1308

    // data 非空时一并提交
    fun loadBattleReportBoardBy(authorId: String, data: String? = null, onResult: (Either<Failure, BattleReportBoard>) -> Unit) {
        val request = ModelAdapterRequest<BattleReportBoardItemEntity>(HttpConstant.Battle.REPORT_BOARD, object : ModelRequestListener<BattleReportBoardItemEntity> {
            override fun onAsyncResponse(response: BattleReportBoardItemEntity?) {
                handleAsyncEntity(response)
            }

            override fun onFailure(
                    httpError: HttpError?,
                    errorCode: Int,
                    msg: String?,
                    response: BattleReportBoardItemEntity?
            ) {
                deliverFailure(httpError, errorCode, msg, response)
            }

            override fun onResponse(response: BattleReportBoardItemEntity?) {
                deliverEntity(response)
            }

            private fun deliverEntity(entity: BattleReportBoardItemEntity?) {
                if (entity == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    // A non-null entity is always converted through toBattleReportBoard, the same
                    // mapping the detail method uses.
                    onResult(Either.Right(entity.toBattleReportBoard()))
                }
            }

            private fun deliverFailure(httpError: HttpError?,
                                       errorCode: Int,
                                       msg: String?,
                                       entity: BattleReportBoardItemEntity?) {
                onResult(Either.Left(Failure.ServerError()))
            }

            private fun handleAsyncEntity(entity: BattleReportBoardItemEntity?) {

            }
        })

        request.setParser(BattleReportBoardItemEntityParser)
        request.addParameter("uid", authorId)
        // isNullOrEmpty skips both null and "", so a blank data value leaves the parameter off the
        // request entirely.
        if (!data.isNullOrEmpty()) {
            request.addParameter("data", data)
        }
        HttpClient.send(request)
    }


    // onRaw 可选，先于 onResult 收到原始数据
    fun loadBattleReportBoardItems(onResult: (Either<Failure, List<BattleItem>>) -> Unit, onRaw: ((Either<Failure, BattleReportBoardEntity>) -> Unit)? = null, authorId: String) {
        // Runs onRaw, if present, before onResult, so a raw listener always sees the outcome
        // first; on error both callbacks get the same Left instance.
        val dispatchResults: (Either<Failure, List<BattleItem>>, Either<Failure, BattleReportBoardEntity>) -> Unit = { result, raw ->
            onRaw?.invoke(raw)
            onResult(result)
        }
        val request = ModelAdapterRequest<BattleReportBoardEntity>(HttpConstant.Battle.REPORT_BOARD_LIST, object : ModelRequestListener<BattleReportBoardEntity> {
            override fun onAsyncResponse(response: BattleReportBoardEntity?) {
                handleAsyncEntity(response)
            }

            override fun onFailure(
                    httpError: HttpError?,
                    errorCode: Int,
                    msg: String?,
                    response: BattleReportBoardEntity?
            ) {
                deliverFailure(httpError, errorCode, msg, response)
            }

            override fun onResponse(response: BattleReportBoardEntity?) {
                deliverEntity(response)
            }


            private fun deliverEntity(entity: BattleReportBoardEntity?) {
                if (entity == null) {
                    val left = Either.Left(Failure.ServerError())
                    // A null entity reports ServerError to both callbacks, while a transport
                    // failure reports NetworkConnection.
                    dispatchResults(left, left)
                } else {
                    // A null list becomes an empty list, so any non-null entity yields Right; for
                    // example, an entity with list null gives Right(emptyList()) plus
                    // Right(entity).
                    val list = entity.list?.map { it.toBattleItem() }
                            ?: emptyList()
                    dispatchResults(Either.Right(list), Either.Right(entity))
                }
            }

            private fun deliverFailure(httpError: HttpError?,
                                       errorCode: Int,
                                       msg: String?,
                                       entity: BattleReportBoardEntity?) {
                // Error code and message are ignored here: every failure reaches the callbacks as
                // NetworkConnection.
                val left = Either.Left(Failure.NetworkConnection())
                dispatchResults(left, left)
            }

            private fun handleAsyncEntity(entity: BattleReportBoardEntity?) {

            }
        })

        request.setParser(BattleReportBoardEntityParser)
        request.addParameter("uid", authorId)
        HttpClient.send(request)
    }

    /**
     * 加载排行榜信息
     *
     * 错误码为 [expireErrorCode] 时返回 [BattleExpireFailure]。
     *
     * @param authorId 作为 uid 参数提交
     * @param battleId 作为 data 参数提交
     */
    fun loadBattleReportBoardDetail(authorId: String, battleId: String, onResult: (Either<Failure, BattleReportBoard>) -> Unit) {
        val request = ModelAdapterRequest<BattleReportBoardItemEntity>(HttpConstant.Battle.REPORT_BOARD_DETAIL, object : ModelRequestListener<BattleReportBoardItemEntity> {
            override fun onAsyncResponse(response: BattleReportBoardItemEntity?) {
                handleAsyncEntity(response)
            }

            override fun onFailure(
                    httpError: HttpError?,
                    errorCode: Int,
                    msg: String?,
                    response: BattleReportBoardItemEntity?
            ) {
                deliverFailure(httpError, errorCode, msg, response)
            }

            override fun onResponse(response: BattleReportBoardItemEntity?) {
                deliverEntity(response)
            }

            private fun deliverEntity(entity: BattleReportBoardItemEntity?) {
                if (entity == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    onResult(Either.Right(entity.toBattleReportBoard()))
                }
            }

            private fun deliverFailure(httpError: HttpError?,
                                       errorCode: Int,
                                       msg: String?,
                                       entity: BattleReportBoardItemEntity?) {
                // errorCode 1308 yields BattleExpireFailure carrying the server message; any other
                // code, for example 500, yields a plain ServerError.
                val failure = when (errorCode) {
                    expireErrorCode -> BattleExpireFailure(msg)
                    else -> Failure.ServerError()
                }
                onResult(Either.Left(failure))
            }

            private fun handleAsyncEntity(entity: BattleReportBoardItemEntity?) {

            }
        })

        // Uses the same parser and entity type as loadBattleReportBoardBy, so both methods produce
        // a BattleReportBoard the same way.
        request.setParser(BattleReportBoardItemEntityParser)
        request.addParameter("uid", authorId)
        // Unlike the optional data in loadBattleReportBoardBy, battleId is always sent, even when
        // it is empty.
        request.addParameter("data", battleId)
        HttpClient.send(request)
    }
}
