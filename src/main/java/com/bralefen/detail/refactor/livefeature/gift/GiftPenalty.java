/*
 * Holds the result of reading a gift's penalty property: type 3 applies an effect model for
 * uglyTime, and type 4 cancels a penalty.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.detail.gift.model.GiftEffectModel;

/**
 * 惩罚特效，3.惩罚特效，4.取消惩罚特效
 */
public class GiftPenalty {
    public static final int PENALTY_TYPE = 3,UNPENALTY_TYPE = 4;
    public GiftEffectModel effectModel;
    public int uglyTime;
    public int type;
    public GiftPenalty(GiftEffectModel effectModel,int uglyTime){
        this.type = PENALTY_TYPE;
        this.effectModel = effectModel;
        this.uglyTime = uglyTime;
    }
    /**
     * For a cancel, effectModel stays null and uglyTime stays 0.
     */
    public GiftPenalty(){
        this.type = UNPENALTY_TYPE;
    }
    public boolean isPenalty(){
        return this.type == PENALTY_TYPE;
    }
    public boolean isUnPenalty(){
        return this.type == UNPENALTY_TYPE;
    }
}
