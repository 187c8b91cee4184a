/*
 * Parses one seat widget from layout JSON into a props tree. parseProps reads the seat number, the
 * flags, the video mode and an optional stream. applyProps turns the entries under prop.states
 * into state children, each given this seat's number, before the shared child array is read.
 * putProp writes four of the parsed values back out to JSON.
 */
package com.bralefen.proom.virtualview.props

import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean
import org.json.JSONException
import org.json.JSONObject

class ProomDySeatProps : ProomDyViewGroupProps {

    var seat: Int = DEFAULT_SEAT
    var asHost: Boolean = DEFAULT_AS_HOST
    var asGuest: Boolean = DEFAULT_AS_GUEST
    var video: Int = DEFAULT_VIDEO
    var zoomable: Boolean = DEFAULT_ZOOMABLE
    var bigger: Boolean = DEFAULT_BIGGER

    var stream: ProomDyStreamBean? = null

    /**
     * Set only by parseStateProps when the matching key exists under states; reading one whose
     * state was absent throws UninitializedPropertyAccessException, so check ::name.isInitialized
     * first.
     */
    lateinit var emptyProps: ProomDySeatEmptyProps
    lateinit var audioProps: ProomDySeatAudioProps
    lateinit var sleepProps: ProomDySeatSleepProps
    lateinit var videoProps: ProomDySeatVideoProps

    private constructor(jsonObj: JSONObject) : super(jsonObj)

    companion object {

        const val DEFAULT_SEAT = -1
        const val DEFAULT_AS_HOST = false
        const val DEFAULT_AS_GUEST = true
        const val DEFAULT_VIDEO = 0
        const val DEFAULT_ZOOMABLE = false
        const val DEFAULT_BIGGER = false

        const val SEAT_VIEW = "seatView"

        const val SEAT = "seat"
        const val AS_HOST_PROP = "asHost"
        const val AS_GUEST_PROP = "asGuest"
        const val SEAT_INFO_PROP = "seatInfo"
        const val VIDEO_PROP = "video"
        const val STATES_PROP = "states"
        const val ZOOMABLE_PROP = "zoomable"
        const val BIGGER_PROP = "bigger"
        const val STREAM_PROP = "stream"

        // Parsing runs after the constructor returns, so the property defaults above are already
        // in place.
        fun create(jsonObj: JSONObject): ProomDySeatProps {
            val props = ProomDySeatProps(jsonObj)
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

    override fun parseProps(propJson: JSONObject) {
        seat = propJson.optInt(SEAT, DEFAULT_SEAT)
        // optString turns a JSON true into the text "true", so both booleans and "0"/"1" strings
        // reach the helper; the text default is used only when the key is absent.
        asHost = ProomLayoutUtils.parseBooleanOrDefault(propJson.optString(AS_HOST_PROP, "0"), DEFAULT_AS_HOST)
        asGuest = ProomLayoutUtils.parseBooleanOrDefault(propJson.optString(AS_GUEST_PROP, "1"), DEFAULT_AS_GUEST)
        video = propJson.optInt(VIDEO_PROP, DEFAULT_VIDEO)
        zoomable = ProomLayoutUtils.parseBooleanOrDefault(propJson.optString(ZOOMABLE_PROP, "0"), DEFAULT_ZOOMABLE)
        bigger = ProomLayoutUtils.parseBooleanOrDefault(propJson.optString(BIGGER_PROP, "0"), DEFAULT_BIGGER)
        // stream is replaced only when an object is present; otherwise it keeps its old value,
        // which is null on a fresh instance.
        val streamObj = propJson.optJSONObject(STREAM_PROP)
        if (streamObj != null) {
            stream = ProomDyStreamBean(streamObj)
        }
    }

    /**
     * The inherited child array is parsed only when prop.states is an object. Without states this
     * seat gets no children at all, and state children always come before the array's children.
     */
    override fun applyProps(jsonObj: JSONObject) {
        val propObj = jsonObj.optJSONObject("prop")
        if (propObj != null) {
            val statesObj = propObj.optJSONObject(STATES_PROP)
            if (statesObj != null) {
                parseStateProps(statesObj)
                super.applyProps(jsonObj)
            }
        }
    }

    /**
     * States are checked in a fixed order (empty, audio, sleep, video), so children follow that
     * order whatever the JSON key order; for states {"video":{},"empty":{}} the list becomes
     * [empty, video]. The current seat value is passed down, and the empty state also receives
     * asHost and asGuest.
     */
    private fun parseStateProps(statesJson: JSONObject) {
        var stateJson: JSONObject? = null

        stateJson = statesJson.optJSONObject(ProomDySeatEmptyProps.TYPE)
        if (stateJson != null) {
            emptyProps = ProomDySeatEmptyProps.create(stateJson, seat, asHost, asGuest)
        }
        if (::emptyProps.isInitialized) {
            children.add(emptyProps)
        }

        stateJson = statesJson.optJSONObject("audio")
        if (stateJson != null) {
            audioProps = ProomDySeatAudioProps.create(stateJson, seat)
        }
        if (::audioProps.isInitialized) {
            children.add(audioProps)
        }

        stateJson = statesJson.optJSONObject(ProomDySeatSleepProps.TYPE)
        if (stateJson != null) {
            sleepProps = ProomDySeatSleepProps.create(stateJson, seat)
        }
        if (::sleepProps.isInitialized) {
            children.add(sleepProps)
        }

        stateJson = statesJson.optJSONObject(ProomDySeatVideoProps.TYPE)
        if (stateJson != null) {
            videoProps = ProomDySeatVideoProps.create(stateJson, seat)
        }
        if (::videoProps.isInitialized) {
            children.add(videoProps)
        }
    }

    /**
     * Only seat, asHost, asGuest and video are written here, after the base has handled the name;
     * asHost and asGuest go out as JSON booleans.
     */
    @Throws(JSONException::class)
    override fun putProp(prop: String, jsonObj: JSONObject) {
        super.putProp(prop, jsonObj)

        when (prop) {
            SEAT -> {
                jsonObj.put(SEAT, seat)
            }
            AS_HOST_PROP -> {
                jsonObj.put(AS_HOST_PROP, asHost)
            }
            AS_GUEST_PROP -> {
                jsonObj.put(AS_GUEST_PROP, asGuest)
            }
            VIDEO_PROP -> {
                jsonObj.put(VIDEO_PROP, video)
            }
        }
    }

}
