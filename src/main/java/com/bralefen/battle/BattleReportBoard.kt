package com.bralefen.battle

/**
 * What the battle report board shows: a PK board, a battle board, or nothing (NoBoard).
 */
abstract class BattleReportBoard
