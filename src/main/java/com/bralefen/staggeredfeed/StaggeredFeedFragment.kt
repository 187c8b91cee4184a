/*
 * Fragment that shows a feed of categories in a staggered grid and hands the loading work to a
 * presenter. newInstance packs the category list, title category, tag position and validity time
 * into the arguments; onCreate reads them back and tells the presenter which category and tag to
 * select. onViewCreated gives the inflated view to the view manager, attaches that manager and the
 * plugins to the presenter, then starts loading. The presenter is nullable, and each call to it is
 * skipped while it is null.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.bean.TitleCategoryBean
import com.bralefen.base.BaseFragment

open class StaggeredFeedFragment: BaseFragment() {

    companion object {
        const val categoryListKey = "key_feed_category_list"
        const val selectedPositionKey = "key_feed_category_list_selected_position"
        const val validateTimeKey = "key_data_validate_time"
        const val categoryKey = "key_category"
        const val tagPositionKey = "key_tag_position"
        const val spanCount = 2
        const val defaultIndex = 0

        @JvmStatic
        fun newInstance(feedCategoryList: List<FeedCategory>, titleCategoryBean: TitleCategoryBean, tagPosition: Int = -1, validateTime: Int = 0): StaggeredFeedFragment {
            val fragment = StaggeredFeedFragment()
            val args = Bundle()
            args.putParcelableArrayList(categoryListKey, ArrayList(feedCategoryList))
            args.putLong(validateTimeKey, validateTime.toLong())
            args.putParcelable(categoryKey, titleCategoryBean)
            args.putInt(tagPositionKey, tagPosition)
            fragment.arguments = args
            return fragment
        }
    }

    var categoryList : List<FeedCategory> = emptyList()
    var selectedPosition: Int = 0
    var validateTime = 0L
    var presenter: StaggeredFeedContract.Presenter? = null
    var viewManager: StaggeredFeedContract.ViewManager = StaggeredFeedViewManager()
    var plugins: List<StaggeredFeedPlugin> = emptyList()
    var titleCategory : TitleCategoryBean? = null
    var tagPosition : Int = -1

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so anything it sets is in place before onCreate
        // reads the arguments and calls the presenter.
        InjectHelper.inject(this, context)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // A missing list falls back to an empty ArrayList, so categoryList is never null.
            categoryList = it.getParcelableArrayList<FeedCategory>(categoryListKey) ?: ArrayList()
            selectedPosition = it.getInt(selectedPositionKey, defaultIndex)
            validateTime = it.getLong(validateTimeKey, 0)
            titleCategory = it.getParcelable(categoryKey)
            tagPosition = it.getInt(tagPositionKey, -1)
        }
        presenter?.selectCategory(titleCategory, tagPosition)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(viewManager.getColumnCount(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view manager gets the view before the presenter attaches it, so the presenter works
        // with a manager that already holds its view.
        viewManager.addView(view, getRecycledViewPool())
        viewManager.setPlugins(plugins)
        presenter?.let {
            it.attachView(viewManager)
            it.setPlugins(plugins)
            // savedInstanceState is passed through so the presenter can restore what saveState
            // wrote into the bundle.
            it.loadFeed(categoryList, selectedPosition, validateTime, savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        presenter?.refreshIfEmpty()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.loadMore()
        viewManager.showEmpty()
    }

    /**
     * Base version returns null; subclasses may override it to hand a shared pool to the view
     * manager.
     */
    open fun getRecycledViewPool(): RecyclerView.RecycledViewPool? {
        return null
    }

    fun currentPosition(): Int {
        // Returns 0 when there is no presenter or when it is not a StaggeredFeedPresenter.
        return (presenter as? StaggeredFeedPresenter)?.selectedPosition ?: 0
    }

    fun refreshView(): Unit {
        viewManager.showError()
    }

    private var viewCache: HashMap<Int, View?>? = null
    open fun findCachedView(resId: Int): View? {
        // The map is created lazily on the first lookup.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // A miss stores the findViewById result, even null, but a stored null counts as a miss, so
        // that id is looked up again on the next call.
        return cache[resId] ?: this.view?.findViewById<View>(resId).also { cache[resId] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from the destroyed hierarchy being returned once a new view is
        // created.
        removeViewCache()
    }
    open fun removeViewCache() {
        viewCache?.clear()
    }

}
