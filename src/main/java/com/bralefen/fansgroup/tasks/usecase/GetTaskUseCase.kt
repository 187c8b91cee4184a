/*
 * Builds the task page list for a fans club by sending four requests (tasks, club sign status,
 * author group, charge prices) and merging them once all four have answered. Each callback stores
 * its Either in a local var inside run and then calls deliverResult, so the answers can arrive in
 * any order. The merged list holds the mapped tasks first, then one group chat item, then one
 * charge info item. The tasks or the group item are left out when their request fails.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.bean.AuthorGroupBean
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.fansgroup.bean.ClubMemberTaskBean.ClubTask
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.fansgroup.charge.GetChargeParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetTaskUseCase(
    val taskService: GetService<GetTaskParams, ClubMemberTaskBean>,
    val clubIsSignService: GetService<ClubIsSignParams, Boolean>,
    val groupService: GetService<AuthorGroupParams, AuthorGroupBean>,
    val getChargeService: GetService<GetChargeParams, List<FansGroupPriceBean>>
) : UseCase<List<TaskListItem>, GetTaskParams>() {

    override fun run(
        params: GetTaskParams,
        onResult: (Either<Failure, List<TaskListItem>>) -> Unit
    ) {
        // Each slot stays null until its callback runs. deliverResult uses null to tell that a
        // request has not answered yet.
        var clubSignResult: Either<Failure, Boolean>? = null
        var taskResult: Either<Failure, List<Task>>? = null
        var groupResult: Either<Failure, AuthorGroupBean>? = null
        var chargeResult: Either<Failure, List<ChargeInfoItem>>? = null
        // Only the value 1 counts as joined. It sets enabled on every mapped task.
        val joinedStatus = params.joinedStatus == 1

        // Runs after every response; only continues once all four results are in.
        fun deliverResult() {
            val clubSignResultValue = clubSignResult ?: return
            val taskResultValue =
                taskResult ?: return
            val groupResultValue =
                groupResult ?: return
            val chargeResultValue = chargeResult ?: return
            // Null when the sign request failed. The task statuses are then left as the server
            // sent them.
            val clubSignSuccess = (clubSignResultValue as? Either.Right<Boolean>)?.b
            val taskItems = arrayListOf<TaskListItem>()
            taskResultValue.fold({
                // 发生了错误
            }) {
                if (clubSignSuccess != null) {
                    // firstOrNull gives null if no task has isDefaultTaskId, and then no sign
                    // status is applied.
                    it.firstOrNull { task ->
                        task.isDefaultTaskId()
                    }?.run {
                        // The default task is changed in place before the list is added.
                        // Right(true) sets both statuses to 1, and Right(false) sets both to 0.
                        applyTaskStatus(this, clubSignSuccess)
                    }
                }
                taskItems.addAll(it)
            }

            groupResultValue.fold({
                // 发生了错误
            }) {
                // isIn is checked first, so a member who also applied today still gets state 1.
                val requestState = when {
                    it.isIn() -> 1
                    it.isApplied_today() -> 3
                    else -> 2
                }
                taskItems.add(
                    GroupChat(
                        chatId = it.gid,
                        groupName = it.gname,
                        groupAvatar = it.avatar,
                        state = requestState
                    )
                )
            }

            // A failed charge request still adds an item, with an empty list, zeros and true as
            // the last argument.
            chargeResultValue.fold({
                taskItems.add(
                    ChargeInfo(
                        emptyList(),
                        0,
                        0,
                        true
                    )
                )
            }) {
                // Keeps at most the first three prices. For example, 5 prices give items 0 to 2,
                // and 2 prices are kept whole.
                val currentList =
                    if (it.size >= 3) {
                        it.subList(0, 3)
                    } else {
                        it
                    }
                taskItems.add(
                    ChargeInfo(
                        currentList,
                        params.level,
                        0
                    )
                )
            }

            // 检查是否是成功的请求。
            onResult(
                    when {
                        // The charge result is not part of this check. A Left is reported only
                        // when the task, sign and group requests all failed. Otherwise the partial
                        // list is returned, and it may be empty.
                        taskResultValue.isLeft() && clubSignResultValue.isLeft() &&
                                groupResultValue.isLeft() ->
                            Either.Left(
                                Failure.ComposeFailure(
                                    taskResultValue, clubSignResultValue, groupResultValue
                                )
                            )
                        else ->
                            Either.Right(taskItems)
                    }
                )
        }

        taskService.get(params, {
            taskResult = it
            deliverResult()
        }) {
            // The mapping lambda turns the raw bean into the Task list that taskResult holds.
            mapToTasks(it, joinedStatus)
        }

        clubIsSignService.get(
            ClubIsSignParams(
                params.anchorId,
                params.clubId,
                params.uid
            ), {
                clubSignResult = it
                deliverResult()
            }) {
            it
        }

        groupService.get(
            AuthorGroupParams(
                params.anchorId
            ), {
                groupResult = it
                deliverResult()
            }) {
            it
        }

        // The prices are turned into ChargeInfoItem values using the amount, day and ratio of each
        // entry.
        getChargeService?.get(
            GetChargeParams(
                params.anchorId
            ), {
                chargeResult = it
                deliverResult()
            }) { list ->
            list.map {
                ChargeInfoItem(it.amount,it.day,it.ratio)
            }
        }

    }

    /**
     * Builds one Task per ClubTask in order, with every task's enabled flag set from joinedStatus.
     */
    fun mapToTasks(taskBean: ClubMemberTaskBean, joinedStatus: Boolean): List<Task> =
        taskBean.task.map { task: ClubTask ->
            val awardNum = task.award?.takeIf {
                it.isNotEmpty()
            }?.get(0)?.num
            // progressNum comes from progress.num and progressGoal from progress.goal. Both are 0
            // when progress is null.
            val totalNum = task.progress?.num ?: 0
            val curNum = task.progress?.goal ?: 0
            Task(
                icon = task.icon,
                title = task.title,
                desc = task.desc,
                taskId = task.id,
                awardNum = awardNum,
                progressNum = totalNum,
                progressGoal = curNum,
                missionStatus = task.mission_status,
                rewardStatus = task.reward_status,
                enabled = joinedStatus
            )

        }

    /**
     * Changes the mutable status fields of the given task in place, setting both to the same
     * value.
     */
    private fun applyTaskStatus(task: Task, taskStatus: Boolean) {
        if (taskStatus) {
            task.missionStatus = 1
            task.rewardStatus = 1
        } else {
            task.missionStatus = 0
            task.rewardStatus = 0
        }
    }
}
