package com.bralefen.detail.gift.send;

/**
 * The send animation a combo gift's entry belongs to (GiftContinueData.sendAnimationData).
 */
public class GiftSendAnimationData {
}
