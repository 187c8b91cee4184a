/*
 * Holds the boolean result that the reward-claim request returns.
 */
package com.bralefen.fansgroup.tasks.usecase

class PickTaskRewardResult(val result: Boolean)
