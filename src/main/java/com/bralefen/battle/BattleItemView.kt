/*
 * Shows one battle as a row. The layout is inflated into this RelativeLayout during construction.
 * bind loads the background image through the Fresco loader, sets the rank text from the item's
 * text, and applies the item's selected flag. updateSelected can also be called on its own to
 * switch the button image and the selected icon without rebinding. The select button's click
 * handler is supplied from outside.
 */
package com.bralefen.battle

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R

class BattleItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
)  : RelativeLayout(context, attrs, defStyleAttr) {

    private var bgView: SimpleDraweeView?= null;
    private var rankView: TextView?= null;
    private var selectBtn: ImageView?= null;
    private var selectedIcon: ImageView?= null;


    /**
     * The fields above are set to null before this block runs; if it were placed above them, their
     * null initialisers would overwrite the lookups.
     */
    init {
        initView(context, attrs, defStyleAttr);
    }

    private fun initView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.view_battle_list_item, this);

        bgView = findViewById(R.id.bg_view);
        rankView = findViewById(R.id.battle_rank)
        selectBtn = findViewById(R.id.select_btn)
        selectedIcon = findViewById(R.id.selected_icon)
    }

    fun bind(battle:BattleItem){
        FrescoImageLoader.getInstance().loadImage(bgView, battle.bg);
        rankView?.text = battle.text;
        this.updateSelected(battle.selected);
    }

    fun setSelectBtnOnClickListener(onClickListener: OnClickListener) {
        selectBtn?.setOnClickListener(onClickListener)
    }

    /**
     * When selected, the button shows the current-showing image and the icon is visible; otherwise
     * it shows the click-to-show image and the icon is GONE.
     */
    fun updateSelected(selected: Boolean) {
        selectBtn?.isSelected = selected
        if (selected) {
            selectBtn?.setImageResource(R.drawable.battle_current_showing)
            selectedIcon?.visibility = VISIBLE
        } else {
            selectBtn?.setImageResource(R.drawable.battle_click_to_show)
            selectedIcon?.visibility = GONE
        }
    }
}
