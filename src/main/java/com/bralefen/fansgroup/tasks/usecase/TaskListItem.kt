/*
 * Sealed base class shared by the Task and GroupChat list rows.
 */
package com.bralefen.fansgroup.tasks.usecase

sealed class TaskListItem
