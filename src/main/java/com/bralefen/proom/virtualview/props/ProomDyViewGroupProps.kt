/*
 * Builds a tree of view props from layout JSON. parseWidgetJson lets the base parse the widget
 * itself, then applyProps walks the child array and creates a props object for each entry by its
 * name. seatView and view entries recurse into their own child arrays, so nested JSON becomes
 * nested children lists. Names not known here go to addChildView, which subclasses override, and
 * dumpTree logs the finished tree.
 */
package com.bralefen.proom.virtualview.props

import android.text.TextUtils
import android.util.Log
import org.json.JSONObject

open class ProomDyViewGroupProps : ProomDyBaseViewProps {

    /**
     * Filled in JSON array order; subclasses may add entries to it before or after the array is
     * read.
     */
    var children: MutableList<ProomDyBaseViewProps> = arrayListOf()

    protected constructor(jsonObj: JSONObject) : super(jsonObj)

    companion object {

        const val TAG = "ProomDyViewGroupProps"

        const val CHILD_INDENT = "*"

        const val VIEW_NAME = "view"
        const val CHILD_KEY = "child"

        fun create(jsonObj: JSONObject): ProomDyViewGroupProps {
            val props = ProomDyViewGroupProps(jsonObj)
            props.parseWidgetJson(jsonObj)
            return props
        }
    }

    /**
     * applyProps runs after the base parse, so it sees whatever the base has already set on this
     * object.
     */
    override fun parseWidgetJson(jsonObj: JSONObject) {
        super.parseWidgetJson(jsonObj)
        applyProps(jsonObj)
    }

    protected open fun applyProps(jsonObj: JSONObject) {
        // Entries that are not objects, or whose name is missing or empty, are skipped silently;
        // optString gives an empty string for a missing name.
        val childArr = jsonObj.optJSONArray(CHILD_KEY)
        if (childArr != null) {
            for (i in 0 until childArr.length()) {
                val childObj = childArr.optJSONObject(i)
                if (childObj != null) {
                    val childName = childObj.optString("name")
                    if (!TextUtils.isEmpty(childName)) {
                        when (childName) {
                            ProomDySeatProps.SEAT_VIEW -> {
                                children.add(ProomDySeatProps.create(childObj))
                            }
                            ProomDyViewGroupProps.VIEW_NAME -> {
                                // A nested view goes through create again, so its own child array
                                // is parsed recursively.
                                children.add(create(childObj))
                            }
                            "image" -> {
                                children.add(ProomDyImageProps.create(childObj))
                            }
                            "label" -> {
                                children.add(ProomDyLabelProps.create(childObj))
                            }
                            "onlineView" -> {
                                children.add(ProomDyOnlineViewProps.create(childObj))
                            }
                            "genderView" -> {
                                children.add(ProomDyGenderProps.create(childObj))
                            }
                            "contributeView" -> {
                                children.add(ProomDyContributorsProps.create(childObj))
                            }
                            "lottie" -> {
                                children.add(ProomDyLottieAnimProps.create(childObj))
                            }
                            "keyframe" -> {
                                children.add(ProomDyFrameProps.create(childObj))
                            }
                            "keyframePro" -> {
                                children.add(ProomDyAvatarFrameProps.create(childObj))
                            }
                            "followButton" -> {
                                children.add(ProomDyFollowButtonProps.create(childObj))
                            }
                            else -> {
                                // Unknown names go to the hook together with this object's own
                                // children list; in this class the hook does nothing, so they are
                                // dropped.
                                addChildView(childName!!, childObj, children)
                            }
                        }
                    }
                }
            }
        }
    }

    // Hook for subclasses to handle child names not known here.
    open fun addChildView(childName: String, childJson: JSONObject, childList: MutableList<ProomDyBaseViewProps>) {

    }

    /**
     * Logs one line per node, depth-first, adding one "*" per level. Called with an empty prefix,
     * a root "a" with child "b" whose child is "c" logs "a", "*b", "**c". Only group props are
     * descended into.
     */
    fun dumpTree(prefix: String, layoutProps: ProomDyBaseViewProps) {
        Log.i(TAG, prefix + layoutProps.name)
        if (layoutProps is ProomDyViewGroupProps) {
            val groupProps = layoutProps
            for (child in groupProps.children) {
                dumpTree(prefix + CHILD_INDENT, child)
            }
        }
    }
}
