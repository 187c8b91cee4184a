/*
 * Data for one battle list row; selected, its only mutable field, sets the selection look in
 * BattleItemView.bind.
 */
package com.bralefen.battle

data class BattleItem(val bg: String,
                      val target: String,
                      val text: String,
                      var selected:Boolean,
                      val battleId:String,
                      val isPK:Boolean
                )
