/*
 * A container view backed by a ConstraintLayout that builds its child views from JSON. Each JSON
 * entry is parsed into props by ProomLayoutManager.parseProps, turned into a child by
 * createChildView, and recorded both as a virtual child and in props.children. The native views
 * are then attached in the task's onComplete through insertRealView or addRealView. The group also
 * takes the select background, follow button and stamp: seat video and audio subclasses keep the
 * follow button and stamp, and any other group passes them to its parent. recycle runs on the
 * group and then on each child.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.proom.ProomJobWorker
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.JobWorker
import org.json.JSONArray
import org.json.JSONObject

open class ProomCommonViewGroup<L : ProomDyViewGroupProps>(
        layoutManager: ProomLayoutManager
) : ProomViewGroup<L>(layoutManager),
        IFollowContainer, ISelectBgContainer,  IStampContainer {
    /**
     * Set only by bindSelectBgView, which hides it right away.
     */
    var selectBgView: ProomSelectBgView? = null
    /**
     * Stored only when this group is a ProomSeatVideoView or ProomSeatAudioView; other groups
     * forward the button to their parent.
     */
    var followButton: ProomFollowButton? = null
    var stampView: ProomStampView? = null

    override fun createView(context: Context): View? {
        return ConstraintLayout(context)
    }

    /**
     * Left empty, so this method applies no props to the ConstraintLayout.
     */
    override fun bindProps(context: Context, props: L, group: ProomViewGroup<*>?) {

    }

    /**
     * Parses one child JSON and inserts it at index. props.children is kept in the same order; an
     * index outside 0 until size is appended instead. For example, with 3 children, index 1 puts
     * the new props second, while index 3, 5 or -1 puts them last.
     */
    fun addChildFromJson(context: Context,
                         index: Int,
                         jsonObject: JSONObject) {
        // Task that remembers the position at which the child is inserted
        abstract class AddViewTask(val position: Int) : JobWorker.Task<View?>() {
            abstract override fun doInBackground(): View?
            override fun onComplete(result: View?) {
                // A null result means parsing or creation failed, and then no native view is
                // inserted.
                result?.let {
                    this@ProomCommonViewGroup.insertRealView(position, result)
                }
            }
        }
        // The index is captured in the task so that doInBackground and onComplete use the same
        // position.
        ProomJobWorker.submit(object : AddViewTask(index) {
            override fun doInBackground(): View? {
                // Returning null here leaves both the child list and props.children unchanged.
                val childrenProps = ProomLayoutManager.parseProps(jsonObject) ?: return null
                val view = ProomLayoutManager.createChildView(
                        isDynamic = false,
                        context = context,
                        layoutManager = layoutManager,
                        props = childrenProps,
                        viewGroup = this@ProomCommonViewGroup
                )
                if (view != null) {
                    // The virtual child is registered before its props are added to the list.
                    insertChild(position, view)
                    val children = props.children
                    if (position > -1 && position < children.size) {
                        children.add(position, childrenProps)
                    } else {
                        children.add(childrenProps)
                    }
                    // onComplete inserts the returned native view at the same position.
                    return view.view
                }
                return null
            }
        })
    }

    /**
     * Replaces all children with the JSON entries that are objects and have a non-empty "name".
     * Entries that fail these checks or fail to parse are skipped.
     */
    fun replaceChildrenFromJson(context: Context, childJsonArray: JSONArray) {
        ProomJobWorker.submit(object : JobWorker.Task<List<View>>() {
            override fun doInBackground(): List<View> {
                // Runs before any entry is parsed, so the old children are cleared even when no
                // new entry is usable.
                this@ProomCommonViewGroup.clearChildViews()
                val length = childJsonArray.length()
                val childViews = mutableListOf<View>()
                for (i in 0 until length) {
                    childJsonArray.optJSONObject(i)?.let { childJson ->
                        if (TextUtils.isEmpty(childJson.optString("name")).not()) {
                            // The props are added to props.children as soon as they parse, even if
                            // createChildView then returns null.
                            ProomLayoutManager.parseProps(childJson)?.let { childrenProps ->
                                (props.children).add(childrenProps)
                                ProomLayoutManager.createChildView(
                                        isDynamic = false,
                                        context = context,
                                        layoutManager = layoutManager,
                                        props = childrenProps,
                                        viewGroup = this@ProomCommonViewGroup
                                )?.let { view ->
                                    view.view?.let { realView ->
                                        addChild(view)
                                        // addChild runs and the view is collected only when the
                                        // child has a native view.
                                        childViews.add(realView)
                                    }
                                }
                            }
                        }
                    }

                }
                return childViews
            }

            // Clears the old native views only when the group's view is a ViewGroup; the null case
            // skips the removal through ?. and the cast. The new views are then added in JSON
            // order.
            override fun onComplete(result: List<View>?) {
                when (val view = this@ProomCommonViewGroup.view) {
                    null, is ViewGroup -> {
                        (view as ViewGroup?)?.removeAllViews()
                    }
                    else -> {

                    }
                }
                // A null result attaches nothing.
                result?.let { childViews ->
                    childViews.forEach {
                        this@ProomCommonViewGroup.addRealView(it)
                    }
                }
            }
        })
    }

    /**
     * Appends only the JSON entries whose non-empty "id" is not already a key in childViews. The
     * map is never updated here, so two entries with the same new id are both added.
     */
    fun addMissingChildren(context: Context,
                           childJsonArray: JSONArray,
                           childViews: Map<String, ProomBaseView<out ProomDyBaseViewProps>>) {
        ProomJobWorker.submit(object : JobWorker.Task<List<View>>() {
            override fun doInBackground(): List<View> {
                val length = childJsonArray.length()
                val missingChildrenViews = mutableListOf<View>()
                for (i in 0 until length) {
                    childJsonArray.optJSONObject(i)?.let { childJson ->
                        val childId = childJson.optString("id", "")
                        // Example: with keys {"a"}, entries "a", "" and "b" lead to only "b" being
                        // created.
                        if (TextUtils.isEmpty(childId).not() && childViews.containsKey(childId).not()) {
                            ProomLayoutManager.parseProps(childJson)?.let { childrenProps ->
                                ProomLayoutManager.createChildView(
                                        isDynamic = false,
                                        context = context,
                                        layoutManager = layoutManager,
                                        props = childrenProps,
                                        viewGroup = this@ProomCommonViewGroup
                                )?.let { view ->
                                    addChild(view)
                                    (props.children).add(childrenProps)
                                    // The child and its props are recorded even when there is no
                                    // native view to attach.
                                    view.view?.let {
                                        missingChildrenViews.add(it)
                                    }
                                }
                            }
                        }
                    }
                }
                return missingChildrenViews
            }

            // Missing children are appended after the existing native views.
            override fun onComplete(result: List<View>?) {
                result?.forEach {
                    this@ProomCommonViewGroup.addRealView(it)
                }
            }
        })
    }

    /**
     * Unlike the follow button and stamp, this is never forwarded to a parent.
     */
    override fun bindSelectBgView(selectBg: ProomSelectBgView) {
        selectBgView = selectBg
        selectBgView?.setVisibility(View.GONE)
    }

    /**
     * Each non-seat group hands the button to its parent, so it climbs until it reaches a seat
     * view. It is dropped when there is no parent or the parent is not an IFollowContainer.
     */
    override fun bindFollowButton(followButton: ProomFollowButton) {
        if (this is ProomSeatVideoView || this is ProomSeatAudioView) {
            this.followButton = followButton
            return
        }
        getParentGroup()?.let {
            if (it is IFollowContainer) {
                it.bindFollowButton(followButton)
            }
        }
    }

    /**
     * Climbs the group tree in the same way as bindFollowButton.
     */
    override fun bindStampView(stampView: ProomStampView) {
        if (this is ProomSeatVideoView || this is ProomSeatAudioView) {
            this.stampView = stampView
            return
        }
        getParentGroup()?.let {
            if (it is IStampContainer) {
                it.bindStampView(stampView)
            }
        }
    }

    /**
     * The group recycles itself first, then each non-null child.
     */
    override fun recycle() {
        super.recycle()
        childViews.forEach {
            it?.recycle()
        }
    }

    companion object {
        const val viewType = "view"

        /**
         * initProps runs before applyData, so the data is applied to an initialized group.
         */
        fun create(context: Context,
                   layoutManager: ProomLayoutManager,
                   props: ProomDyViewGroupProps,
                   viewGroup: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomCommonViewGroup<ProomDyViewGroupProps> {
            val commonViewGroup = ProomCommonViewGroup<ProomDyViewGroupProps>(layoutManager)
            commonViewGroup.initProps(context, props, viewGroup)
            commonViewGroup.applyData(props.data)
            return commonViewGroup
        }
    }
}
