/*
 * Holds one quick-gift entry, which is either a gift or a scheme link depending on subtype, and
 * carries it across Android Parcels by writing and reading its eleven fields in one fixed order.
 * The predicates classify and filter the entry. toGiftModel turns it into a GiftModel for sending
 * with a given payment.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.GiftPropertyModel
import com.lidroid.xutils.BaseBean

/**
 * 快速礼物
 */
class FastGift() : BaseBean() {
    companion object {
        // 礼物
        const val TYPE_GIFT = 1
        // 普通scheme
        const val TYPE_NORMAL_SCHEMA = 2
        // 弹框scheme
        const val TYPE_CENTER_SCHEMA = 3

        @JvmField
        val CREATOR: Parcelable.Creator<FastGift> = object : Parcelable.Creator<FastGift> {
            override fun createFromParcel(source: Parcel): FastGift {
                return FastGift(source)
            }

            override fun newArray(size: Int): Array<FastGift?> {
                return arrayOfNulls(size)
            }

        }
    }

    var subtype: Int = 0    // 类型

    var amount: Long = 0L   // 金额

    var icon: String? = null    // 图标

    var giftid: String? = null  // 礼物id

    var giftname: String? = null     // 礼物名

    var h5_schema: String? = null

    /**
     * Kept as text; FastGiftSendHelper parses it to an int and passes 1 as the fallback.
     */
    var platform: String? = "1"

    var version: Long = 0L

    /**
     * Only the value 1 turns buff off in supportBuff; any other value allows it.
     */
    var no_buff: Int = 0

    var repeat_gift: Int = 0

    /**
     * The value 1 makes isValid return false whatever the subtype.
     */
    var hidden: Int = 0

    /**
     * Reads must follow writeToParcel's order exactly; moving one read shifts every later field
     * into the wrong slot.
     */
    constructor(parcel: Parcel) : this() {
        subtype = parcel.readInt()
        amount = parcel.readLong()
        icon = parcel.readString()
        giftid = parcel.readString()
        giftname = parcel.readString()
        h5_schema = parcel.readString()
        platform = parcel.readString()
        version = parcel.readLong()
        no_buff = parcel.readInt()
        repeat_gift = parcel.readInt()
        hidden = parcel.readInt()
    }

    fun isGift(): Boolean {
        return subtype == TYPE_GIFT
    }

    fun isNormalScheme(): Boolean {
        return subtype == TYPE_NORMAL_SCHEMA
    }

    fun isCenterScheme(): Boolean {
        return subtype == TYPE_CENTER_SCHEMA
    }

    fun supportBuff(): Boolean {
        return no_buff != 1
    }

    /**
     * Accepts subtype 1 to 3 when not hidden. For example, subtype 2 with hidden 0 is valid, while
     * subtype 0, subtype 4, or subtype 2 with hidden 1 is not.
     */
    fun isValid(): Boolean {
        return TYPE_GIFT <= subtype && TYPE_CENTER_SCHEMA >= subtype && hidden != 1
    }

    /**
     * Sets subtype 2 on the model whatever this entry's subtype is, and uses the caller's tempPay.
     * amount, h5_schema, platform, version and hidden are not copied.
     */
    fun toGiftModel(tempPay: Long): GiftModel {
        val model = GiftModel()
        model.giftid = giftid
        model.giftname = giftname
        model.icon = icon
        model.subtype = 2
        model.tempPay = tempPay
        model.property = GiftPropertyModel()
        model.property.no_buff = no_buff
        model.property.repeatGift = repeat_gift
        return model
    }

    /**
     * Field order here is the contract the Parcel constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(subtype)
        parcel.writeLong(amount)
        parcel.writeString(icon)
        parcel.writeString(giftid)
        parcel.writeString(giftname)
        parcel.writeString(h5_schema)
        parcel.writeString(platform)
        parcel.writeLong(version)
        parcel.writeInt(no_buff)
        parcel.writeInt(repeat_gift)
        parcel.writeInt(hidden)
    }

    override fun describeContents(): Int {
        return 0
    }

}
