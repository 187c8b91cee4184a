package com.bralefen.fansgroup.tasks.usecase

/**
 * All four ids go to submitClubTask in this order as strings.
 */
class PickTaskRewardParams(
    val anchorId: String, // 主播id
    val clubId: String, // 粉丝团id
    val taskId: String, // 任务id
    val uid: String //用户id
) {
}
