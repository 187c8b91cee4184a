/*
 * Represents a vote post in a feed: its images, its options and counters such as the number of
 * voters and whether voting is open. fromJSON takes the outer object, pulls out its nested "feed"
 * object and passes both to the base class's parseJSON. parseSubJSON overrides a base hook and
 * fills the vote fields from the inner object. CREATOR reads the leading type int before the
 * parcel constructor reads the base fields and then the vote fields. getOptionIndexById maps an
 * option id to its list position.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class VoteFeed : BaseFocusFeed {
    var multi: Int? = 1
    var endtime: Long? = 0
    var optionnum: Int? = 0
    var vote_images: List<Image>? = null
    var options: List<VoteOption>? = null
    var people: Int? = 0
    var canvote: Boolean? = false
    /**
     * parseSubJSON does not touch isShowMore, so it keeps its current value; only a parcel restore
     * or another assignment changes it.
     */
    var isShowMore: Boolean? = false

    /**
     * This runs for every constructor, including the parcel one, so restored feeds carry the type
     * too.
     */
    init {
        // vote feed type
        type = 16
    }

    /**
     * 根据投票选项的id获取到该选项在列表中的position
     * @param id 要寻找的选项的id
     * @return 该选项的位置
     */
    fun getOptionIndexById(id: Int): Int {
        // Returns the index of the first option whose id matches. For example, ids 5, 7, 9 with id
        // 7 give 1. Returns -1 when options is null or empty, or when no option matches. An option
        // with a null id never matches.
        options?.forEachIndexed({ i: Int, voteOption: VoteOption ->
            if (voteOption.id == id) {
                // forEachIndexed is inline, so this return leaves getOptionIndexById itself, not
                // just the lambda.
                return i
            }
        })
        return -1
    }

    /**
     * With a null innerObject, the images and options are left as they were, but the safe calls
     * set multi, endtime, optionnum, canvote and people to null.
     */
    override fun parseSubJSON(outerObject: JSONObject?, innerObject: JSONObject?) {
        val imagesArray = innerObject?.optJSONArray("vote_images")
        // A missing or empty array leaves vote_images unchanged, which is null on a new instance.
        if (imagesArray != null && imagesArray.length() > 0) {
            val images: MutableList<Image> = ArrayList<Image>()
            var i = 0
            val length = imagesArray.length()
            while (i < length) {
                // Entries for which Image.fromJSON returns null are skipped.
                val image = Image.fromJSON(imagesArray.optJSONObject(i))
                if (image != null) {
                    images.add(image)
                }
                i++
            }
            vote_images = images
        }

        val optionsArray = innerObject?.optJSONArray("options")
        // As with the images, a missing or empty "options" array leaves options unchanged.
        if (optionsArray != null && optionsArray.length() > 0) {
            val optionList: MutableList<VoteOption> = ArrayList<VoteOption>()
            var i = 0
            val length = optionsArray.length()
            while (i < length) {
                val option = VoteOption.Companion.fromJSON(optionsArray.optJSONObject(i))
                if (option != null) {
                    optionList.add(option)
                }
                i++
            }
            options = optionList
        }
        // The opt methods give 0 or false for missing keys, so a missing "multi" sets multi to 0,
        // not to its default of 1.
        multi = innerObject?.optInt("multi")
        endtime = innerObject?.optLong("endtime")
        optionnum = innerObject?.optInt("optionnum")
        canvote = innerObject?.optBoolean("canvote")
        people = innerObject?.optInt("people")
    }

    constructor() : super()

    /**
     * type is the tag that BaseFeed.writeToParcel writes first; the base fields come next. These
     * reads must follow the order in which writeToParcel writes these fields. readValue paired
     * with writeValue keeps nulls, and as? turns a type mismatch into null.
     */
    constructor(parcel: Parcel, type: Int) : super(parcel, type) {
        // createTypedArrayList returns null when writeTypedList was given null, so null lists
        // survive the round trip.
        vote_images = parcel.createTypedArrayList(Image.CREATOR)
        options = parcel.createTypedArrayList(VoteOption.CREATOR)
        multi = parcel.readValue(Int::class.java.classLoader) as? Int
        endtime = parcel.readValue(Long::class.java.classLoader) as? Long
        optionnum = parcel.readValue(Int::class.java.classLoader) as? Int
        people = parcel.readValue(Int::class.java.classLoader) as? Int
        canvote = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isShowMore = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields go first; the fields after them must keep the order the parcel
        // constructor reads.
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(vote_images)
        parcel.writeTypedList(options)
        parcel.writeValue(multi)
        parcel.writeValue(endtime)
        parcel.writeValue(optionnum)
        parcel.writeValue(people)
        parcel.writeValue(canvote)
        parcel.writeValue(isShowMore)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoteFeed> = object : Parcelable.Creator<VoteFeed> {
            override fun createFromParcel(parcel: Parcel): VoteFeed {
                // readInt consumes the type tag written first, before the constructor reads the
                // base fields.
                return VoteFeed(parcel, parcel.readInt())
            }

            override fun newArray(size: Int): Array<VoteFeed?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when the argument is null or has no "feed" object.
         */
        fun fromJSON(`object`: JSONObject?): VoteFeed? {
            val feed = `object`?.optJSONObject("feed")
            if (feed != null) {
                val vote = VoteFeed()
                vote.parseJSON(`object`, feed)
                return vote
            }
            return null
        }
    }
}
