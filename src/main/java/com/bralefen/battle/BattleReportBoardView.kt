/*
 * Fills one board slot with either the PK indicator or the weekly-star panel, and only one of them
 * is made visible at a time. showBoard chooses the panel from the BattleReportBoard subtype and
 * fills it. applyBoard only refreshes the content and leaves visibility as it is, except for
 * NoBoard, which hides both panels. hideAndSaveVisibility and restoreVisibility share
 * savedVisibility, so a hidden slot can return to its earlier state.
 */
package com.bralefen.battle

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.chat.PKCompetitionLevel
import com.bralefen.pk.competition.PKCompetitionIndicator
import com.bralefen.utils.LivingLog
import kotlin.jvm.JvmOverloads

/**
 * 榜单栏目view，可能是PkIndicator或者是周星View
 */
class BattleReportBoardView @JvmOverloads constructor(context: Context, attrs:
AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {
    private var pkIndicator: PKCompetitionIndicator? = null

    private var weeklyStar: ViewGroup? = null
    private var weeklyStarRank: TextView? = null
    private var battleBg: SimpleDraweeView? = null

    init {
        initView(context, attrs, defStyleAttr)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.view_battle_report_board, this)
        pkIndicator = findViewById(R.id.pk_indicator)
        weeklyStar = findViewById(R.id.weekly_star)
        weeklyStarRank = findViewById(R.id.weekly_star_rank)
        battleBg = findViewById(R.id.battle_bg)
    }

    fun setPkLevel(level: PKCompetitionLevel?) {
        pkIndicator?.setCompetitionLevel(level)
    }

    /**
     * Writes an error-level log entry on every visibility change of the whole view, then behaves
     * as the base class.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        LivingLog.e("BattleReportBoardView","XXXXXXXXXXXx")
    }

    private fun showPkIndicator(level: PKCompetitionLevel) {
        pkIndicator?.visibility = View.VISIBLE
        setPkLevel(level)
        weeklyStar?.visibility = View.GONE
    }

    private fun showPkBoard(board: PKBoard?) {
        // A null board leaves both panels untouched.
        board ?: return
        pkIndicator?.visibility = View.VISIBLE
        // Goes through applyBoard, which dispatches to applyPkBoard for a PKBoard.
        applyBoard(board)
        weeklyStar?.visibility = View.GONE
    }

    private fun showBattleBoard(board: BattleBoard) {
        pkIndicator?.visibility = View.GONE
        applyBattleBoard(board)
        weeklyStar?.visibility = View.VISIBLE
    }

    private fun applyBattleBoard(board: BattleBoard?) {
        board ?: return
        // Empty fields keep the image, text or colour already shown, so a partial board leaves
        // earlier values in place.
        if (board.bg.isNotEmpty()) {
            FrescoImageLoader.getInstance()
                    .loadImage(battleBg, board.bg)
        }
        if (board.text.isNotEmpty()) {
            weeklyStarRank?.text = board.text
        }
        if (board.fontColor.isNotEmpty()) {
            // parseColor throws IllegalArgumentException on input it cannot parse, such as
            // "#GG0000". The catch keeps the current text colour.
            try {
                val color = Color.parseColor(board.fontColor)
                weeklyStarRank?.setTextColor(color)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * A null board matches no branch, so nothing changes.
     */
    fun showBoard(board: BattleReportBoard?) {
        when (board) {
            is PKBoard -> {
                showPkBoard(board)
            }
            is BattleBoard -> {
                showBattleBoard(board)
            }
            is NoBoard -> {
                hideAndSaveVisibility()
            }
        }
    }

    fun applyBoard(board: BattleReportBoard?) {
        when (board) {
            is PKBoard -> {
                applyPkBoard(board)
            }
            is BattleBoard -> {
                applyBattleBoard(board)
            }
            is NoBoard -> {
                hideAndSaveVisibility()
            }
        }
    }

    private fun applyPkBoard(board: PKBoard) {
        // Only the badge and count fields are copied, so rank_url is not passed to the indicator.
        val level = PKCompetitionLevel().apply {
            badge = board.badge
            badge_id = board.badge_id
            total_count = board.total_count
            have_count = board.have_count
        }
        setPkLevel(level)
    }

    fun setPKClickListener(listener: View.OnClickListener) {
        pkIndicator?.setOnClickListener(listener)
    }

    fun setBoardClickListener(listener: View.OnClickListener) {
        weeklyStar?.setOnClickListener(listener)
    }

    /**
     * Index 0 holds the PK indicator and index 1 the weekly-star panel. Both start as GONE, so
     * calling restore before any hide hides both panels.
     */
    private val savedVisibility = arrayOf(View.GONE, View.GONE)
    fun hideAndSaveVisibility() {
        // A second hide in a row saves GONE over the earlier states, so a later restore leaves
        // both panels hidden.
        savedVisibility[0] = pkIndicator?.visibility ?:View.GONE
        savedVisibility[1] = weeklyStar?.visibility?:View.GONE
        pkIndicator?.visibility = View.GONE
        weeklyStar?.visibility = View.GONE
    }

    fun restoreVisibility(){
        pkIndicator?.visibility = savedVisibility[0]
        weeklyStar?.visibility = savedVisibility[1]
    }
}
