/*
 * Converts server board entities into the UI models BattleItem and BattleReportBoard. An
 * activity_id equal to BattleReportBoardEntity.battleBoardPk marks the PK case: it sets the last
 * BattleItem flag and yields a PKBoard. Any other non-null activity_id yields a BattleBoard, and a
 * null id yields NoBoard. Push entities are first rebuilt as a regular entity, so both sources go
 * through one board mapping. Null fields become "", 0, 0.0f or false.
 */
package com.bralefen.battle

import com.bralefen.pk.competition.BattleReportBoardEntity
import com.bralefen.pk.competition.BattleReportBoardItemEntity
import com.bralefen.pk.competition.BattleReportBoardItemEntityForPush
import com.bralefen.pk.competition.PkRankInfo
import com.bralefen.pk.competition.RankInfo

inline fun BattleReportBoardItemEntity.toBattleItem(): BattleItem {
    return BattleItem(select_image ?: "", jump_url ?: "", font_content ?: "",
            show_this ?: false, banner_info ?: "",
            activity_id == BattleReportBoardEntity.battleBoardPk)
}

fun BattleReportBoardItemEntity.toBattleReportBoard(): BattleReportBoard {
    return when {
        activity_id == BattleReportBoardEntity.battleBoardPk -> {
            // rank_info must be a PkRankInfo here. A null or different rank_info hides the
            // board.
            val rankInfo = rank_info as? PkRankInfo ?: return NoBoard(Any())
            PKBoard(rankInfo.badge_id ?: 0, rankInfo.badge ?: "", rankInfo.total_count ?: 0.0f,
                    rankInfo.have_count ?: 0.0f, rankInfo.rank_url ?: "")
        }
        // Reached only when the id is present but is not the PK id, so rank_info is not read on
        // this branch.
        activity_id != null -> {
            BattleBoard(live_image ?: "", font_color ?: "", font_content ?: "", jump_url ?: "")
        }
        else -> {
            NoBoard(Any())
        }
    }
}

fun BattleReportBoardItemEntityForPush.toBattleReportBoard(): BattleReportBoard {
    return this.toPushEntity().toBattleReportBoard()
}

fun BattleReportBoardItemEntityForPush.toPushEntity(): BattleReportBoardItemEntity {
    // The rank_info type follows activity_id so that it matches the cast in toBattleReportBoard.
    // The PK id gets a PkRankInfo built from the badge fields, and other ids get a RankInfo built
    // from pos, base_pos and score. A null rank_info stays null, which makes a PK entity map to
    // NoBoard.
    val rankinfo = when (this.rank_info) {
        null -> null
        else -> when (this.activity_id) {
            BattleReportBoardEntity.battleBoardPk -> PkRankInfo(
                    this.rank_info.badge_id, this.rank_info.badge,
                    this.rank_info.total_count, this.rank_info.have_count, this.rank_info.rank_url)
            else -> RankInfo(this.rank_info.pos, this.rank_info.base_pos, this.rank_info.score)
        }
    }

    // Arguments are positional, so their order must match the BattleReportBoardItemEntity
    // constructor.
    return BattleReportBoardItemEntity(activity_name, activity_id, jump_url, live_image, select_image, font_color, font_content,
            rank_max, sort, id, rankinfo, show_this, banner_info)
}
