/*
 * Carries the sign state read from the club-info reply.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ClubSignResult (val success: Boolean)
