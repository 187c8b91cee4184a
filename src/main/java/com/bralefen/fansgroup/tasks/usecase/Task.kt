/*
 * Task row in the task list, with mutable progress and status fields.
 */
package com.bralefen.fansgroup.tasks.usecase

data class Task(
    val icon: String,
    val title: String,
    val desc: String,
    val taskId: String,
    val awardNum: Int?,
    var progressNum: Int,
    val progressGoal: Int,
    var missionStatus: Int?,
    var rewardStatus: Int?,
    var enabled: Boolean
) : TaskListItem() {

    companion object {
        const val DEFAULT_TASK_ID = "0"
    }

    fun isDefaultTaskId(): Boolean {
        // Matches only the literal id "0".
        return taskId == DEFAULT_TASK_ID
    }
}
