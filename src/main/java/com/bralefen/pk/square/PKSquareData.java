package com.bralefen.pk.square;

/**
 * One page of the PK square feed (HttpConstant.PKSquare.SQUARE_FEEDS).
 */
public class PKSquareData {
}
