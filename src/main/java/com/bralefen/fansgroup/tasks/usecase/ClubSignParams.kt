/*
 * Anchor and club ids for the sign request, carried as Params.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Params

class ClubSignParams(val anchorId: String, val clubId: String) : Params()
