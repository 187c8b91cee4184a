/*
 * Callbacks that receive a battle item, which may be null, and the row view showing it.
 */
package com.bralefen.battle

interface BattleItemViewListener {

    public fun onItemClicked(battle:BattleItem?, view: BattleItemView);

    public fun onItemShown(battle:BattleItem?, view: BattleItemView);
}
