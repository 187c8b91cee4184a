/*
 * Plain holder for free-gift state: flags, a gift id and counts, a string token, several
 * frozen-time values, an angle and a seconds value. Each field has a getter and setter that store
 * and return the value unchanged, with no range checks or derived values.
 */
package com.bralefen.detail.gift.model;

import com.lidroid.xutils.BaseBean;

public class GiftFreeInfoBean extends BaseBean {

    /**
     * isNew, isClose and isFirst are ints, not booleans; nothing in this class restricts them to 0
     * or 1.
     */
    private int isNew;
    private float angle;
    private int seconds;

    private int isClose;
    private int giftId;
    private int giftCnt;
    private int frozenCnt;
    /**
     * The only reference field; it stays null until setFreeTk is called.
     */
    private String freeTk;
    private int frozenTime;
    private int isFirst;
    /**
     * Kept apart from frozenTime; no method here relates the two or computes one from the other.
     */
    private int totalFrozenTime;

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getTotalFrozenTime() {
        return totalFrozenTime;
    }

    public void setTotalFrozenTime(int totalFrozenTime) {
        this.totalFrozenTime = totalFrozenTime;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCnt() {
        return giftCnt;
    }

    public void setGiftCnt(int giftCnt) {
        this.giftCnt = giftCnt;
    }

    public int getFrozenCnt() {
        return frozenCnt;
    }

    public void setFrozenCnt(int frozenCnt) {
        this.frozenCnt = frozenCnt;
    }

    public String getFreeTk() {
        return freeTk;
    }

    public void setFreeTk(String freeTk) {
        this.freeTk = freeTk;
    }

    public int getFrozenTime() {
        return frozenTime;
    }

    public void setFrozenTime(int frozenTime) {
        this.frozenTime = frozenTime;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public String toString() {
        return "GiftFreeInfoBean{" +
                "isClose=" + isClose +
                ", giftId=" + giftId +
                ", giftCnt=" + giftCnt +
                ", frozenCnt=" + frozenCnt +
                ", freeTk='" + freeTk + '\'' +
                ", frozenTime=" + frozenTime +
                ", isFirst=" + isFirst +
                ", totalFrozenTime=" + totalFrozenTime +
                ", isNew=" + isNew +
                ", angle=" + angle +
                ", seconds=" + seconds +
                '}';
    }
}
