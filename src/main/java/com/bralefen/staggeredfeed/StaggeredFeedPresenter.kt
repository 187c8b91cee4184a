/*
 * Holds the state of a staggered live-feed screen with selectable categories and drives its
 * loading. A refresh runs the lives use case together with the card use case, puts a non-empty
 * card first and replaces the item list, while load-more sends the current list and offset and
 * appends to it. Results that arrive after the selected category has changed are dropped. Clicks
 * are resolved against the loaded items and passed to the Listener with rank and title tags built
 * from the selected title category. The list, paging cursor and categories can be saved into a
 * Bundle and restored by loadFeed when the save is recent enough.
 */
package com.bralefen.staggeredfeed

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.View

import com.bralefen.bean.TitleCategoryBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.KParcelable
import com.bralefen.kotlin.zipUseCases
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.FeedsSetting

/**
 * Categories must be set through setCategories or loadFeed before any request, click or tag
 * building, because getCurrentCategory indexes feedCategories by selectedPosition.
 */
class StaggeredFeedPresenter(
    val listener: Listener,
    private val staggeredLivesUseCase: GetStaggeredLivesUseCase,
    private val cardUseCase: GetCardUseCase
) : StaggeredFeedContract.Presenter {

    /**
     * Receives banner, feed and activity clicks together with the category, positions and tags the
     * presenter resolved for them.
     */
    interface Listener {
        fun onBannerClick(card: CardInfo?, position: Int, scene: String)

        fun onItemClick(
            feedCategory: FeedCategory,
            categoryPosition: Int,
            spanPosition: Int,
            feeds: List<BaseFeed>,
            feed: BaseFeed,
            rankTag: String,
            titleTag: String,
            titlePosition: Int,
            context: Context
        )

        fun onActivityClick(
            feedCategory: FeedCategory,
            categoryPosition: Int,
            targetUrl: String,
            spanPosition: Int,
            context: Context
        )
    }

    companion object {
        /**
         * Marks selectedPosition and titleIndex as unset; getCurrentCategory throws while
         * selectedPosition still holds it.
         */
        const val NO_POSITION = -1
        const val FIRST_POSITION = 0
        /**
         * Key for the elapsedRealtime value that saveState writes and isStateFresh compares
         * against the allowed duration.
         */
        const val SAVE_TIMESTAMP_KEY = "key_save_data_timestamp"
        private const val STATE_KEY = "staggeredfeedpresenter_state_key"
    }

    var viewManager: StaggeredFeedContract.ViewManager? = null
        private set
    var feedCategories: List<FeedCategory>
        private set
    var selectedPosition = NO_POSITION
        private set
    private var feedsSetting: FeedsSetting? = null
    /**
     * Paging cursor sent with load-more; a response with a null or empty offset leaves the
     * previous value in place.
     */
    var offset = ""
        private set
    var hasMore = false
    /**
     * Items in display order, including a card at index 0 after a refresh; click and getItem
     * positions index into this list.
     */
    private var feedList: List<StaggeredFeedItem>
    /**
     * Feeds behind the items, in response order and without the card, so their indices do not line
     * up with feedList; onItemClick therefore matches by relatedId.
     */
    private var baseFeeds: List<BaseFeed>
    var success = false
    /**
     * Set by selectCategory and forwarded unchanged with item clicks.
     */
    var titleIndex = NO_POSITION
    var titleCategory: TitleCategoryBean? = null
    private var plugins: List<StaggeredFeedPlugin> = emptyList()

    init {
        feedCategories = emptyList()
        feedList = emptyList()
        baseFeeds = emptyList()
    }

    override fun selectCategory(category: TitleCategoryBean?, position: Int) {
        titleCategory = category
        titleIndex = position
    }

    override fun attachView(viewManager: StaggeredFeedContract.ViewManager) {
        // The view manager is given this presenter before being stored.
        viewManager.attach(this)
        this.viewManager = viewManager
    }

    override fun setCategories(feedCategories: List<FeedCategory>, defaultPosition: Int) {
        // Stores a copy, so later changes to the caller's list do not reach the presenter.
        this.feedCategories = ArrayList(feedCategories)
        val categorySize = this.feedCategories.size
        // An out-of-range default falls back to the first category; with 3 categories, a default
        // of 5 selects 0.
        selectedPosition = if (defaultPosition in 0 until categorySize) defaultPosition else FIRST_POSITION
        viewManager?.setCategories(feedCategories, selectedPosition)
    }

    override fun refreshIfEmpty() {
        if (feedList.isEmpty()) {
            setRefreshing(true)
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            viewManager?.showLoading(true)
        } else {
            viewManager?.showError()
        }
    }

    override fun loadMore() {
        viewManager = null
    }

    override fun requestRefresh(
        callback: RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?,
        isRefresh: Boolean
    ) {
        val feedCategory = getCurrentCategory()
        // Built without an offset, so a refresh asks for the first page whatever the stored cursor
        // is.
        val getLiveParams = GetLiveParams(feedCategory.requestTag)
        // The lambda receives the lives result and the card result together; the card request uses
        // the category's bannerTag.
        zipUseCases(
            GetStaggeredLivesUseCaseParams(getLiveParams, emptyList()),
            staggeredLivesUseCase, feedCategory.bannerTag, cardUseCase
        ) { staggeredLivesEither, cardEither ->
            // Drop results that arrive after the category has changed
            if (getCurrentCategory() != feedCategory) return@zipUseCases
            staggeredLivesEither.fold({
                success = false
                hasMore = false
                callback?.onHeadResult(null, success, hasMore)
            }, { result ->
                val list = result.listWrapper
                feedsSetting = result.setting
                // A null or empty offset keeps the old cursor, so the next load-more reuses it.
                offset = list.offset?.takeIf { it.isNotEmpty() } ?: offset
                hasMore = list.more
                success = true
                val itemList = list.data.map { it.first }.toMutableList()
                // The card is used only when the card call succeeded with a non-empty value and
                // the page itself has items, so a card is never shown over an empty feed.
                val card = ((cardEither as? Either.Right<Cards?>)?.b)?.takeIf { it.isNotEmpty() && itemList.isNotEmpty() }
                card?.let {
                    itemList.add(FIRST_POSITION, it)
                }
                // A refresh replaces both lists instead of appending to them.
                feedList = itemList
                baseFeeds = list.data.asSequence().map(Pair<StaggeredFeedItem?, BaseFeed?>::second).filterNotNull().toList()

                callback?.onHeadResult(itemList, true, list.more)
            })
        }
    }

    override fun requestLoadMore(callback: RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?) {
        val feedCategory = getCurrentCategory()
        // Continues from the cursor of the last successful response.
        val getLiveParams = GetLiveParams(feedCategory.requestTag, offset)
        // The already loaded items and the feed setting from the last refresh travel with the
        // request.
        staggeredLivesUseCase.execute(GetStaggeredLivesUseCaseParams(getLiveParams, feedList, feedsSetting)) {
            // Same guard as in refresh; a stale result is dropped without calling the callback.
            if (getCurrentCategory() != feedCategory) return@execute
            it.fold({
                success = false
                hasMore = false
                callback?.onFootResult(null, success, hasMore)
            }, { result ->
                val list = result.listWrapper
                offset = list.offset?.takeIf { it.isNotEmpty() } ?: offset
                hasMore = list.more
                success = true
                val itemList = list.data.map { it.first }
                val newBaseFeeds = list.data.asSequence().map(Pair<StaggeredFeedItem?, BaseFeed?>::second).filterNotNull().toList()
                // Both lists grow by the new page, while the callback receives only the new items.
                baseFeeds = baseFeeds + newBaseFeeds
                feedList = feedList + itemList
                callback?.onFootResult(itemList, success, hasMore)
            })
        }
    }

    override fun getCurrentCategory(): FeedCategory {
        // Throws when selectedPosition is NO_POSITION or the category list is empty.
        return feedCategories[selectedPosition]
    }

    // Switches to the category at the given position and clears the loaded feed
    override fun isFullSpanItem(position: Int): Boolean {
        // An out-of-range position changes nothing; a valid one clears both lists, and
        // setRefreshing gets true only when the position differs from the current selection. The
        // method returns true in every case.
        val categorySize = feedCategories.size
        if (position in 0 until categorySize) {
            val refresh = (position != selectedPosition)
            selectedPosition = position
            feedList = emptyList()
            baseFeeds = emptyList()
            setRefreshing(refresh)
        }
        return true
    }

    override fun onBannerClick(card: CardInfo?, position: Int) {
        // With rank name "hot", request tag "game" and several categories, the scene is
        // "channel_banner_hot-game".
        val scene = "channel_banner_" + buildRankTag()
        listener.onBannerClick(card, position, scene)
    }

    override fun onBannerShow(card: CardInfo?, position: Int) {
    }

    override fun onItemClick(view: View, position: Int) {
        if (!isValidIndex(position)) return
        val item = feedList[position]
        if (item is BaseFeedItem) {
            // The first feed with the same relatedId is used; when none matches, no callback is
            // made.
            val feed = baseFeeds.firstOrNull { feed -> feed.relateid == item.relatedId }
            if (feed != null) {
                // The listener receives the whole baseFeeds list, while position still refers to
                // feedList.
                listener.onItemClick(
                    getCurrentCategory(),
                    selectedPosition,
                    position,
                    baseFeeds,
                    feed,
                    buildRankTag(),
                    buildTitleTag(),
                    titleIndex,
                    view.context
                )
            }
        }
    }

    override fun onItemClick4(view: View, position: Int) {
        if (!isValidIndex(position)) return
        val item = feedList[position]
        if (item is ActivityItem) {
            listener.onActivityClick(
                getCurrentCategory(),
                selectedPosition,
                item.targetUrl,
                position,
                view.context
            )
        }
    }

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.plugins = plugins
    }

    private fun isValidIndex(position: Int): Boolean {
        val feedSize = feedList.size
        // Accepts 0 up to feedList.size - 1; on an empty list every position is rejected.
        return position >= 0 && feedSize > position
    }

    override fun getItems(): List<StaggeredFeedItem> {
        // Maps each index of the view's span range to feedList, returning an empty list while no
        // view manager is set.
        return viewManager?.getSpanRange()?.map { index -> feedList[index] } ?: emptyList()
    }

    override fun saveState(outState: Bundle) {
        val state = State(feedCategories, selectedPosition, feedList, offset, hasMore, success, baseFeeds)
        outState.putParcelable(STATE_KEY, state)
        // Taken from elapsedRealtime, so isStateFresh must compare it with the same clock.
        val timestamp = SystemClock.elapsedRealtime()
        outState.putLong(SAVE_TIMESTAMP_KEY, timestamp)
    }

    override fun loadFeed(categories: List<FeedCategory>, defaultPosition: Int, duration: Long, bundle: Bundle?) {
        // Without a saved state, the given categories and default position are used.
        val state = bundle?.getParcelable<State>(STATE_KEY)
        if (state == null) {
            feedCategories = categories
            selectedPosition = defaultPosition
        } else {
            feedCategories = state.feedCategoryList
            selectedPosition = state.selectedPosition
            // When the save is stale, only the categories and selection are restored and the feed
            // stays empty for a new request.
            if (isStateFresh(bundle, duration)) {
                feedList = state.feedList
                offset = state.offset
                hasMore = state.more
                success = state.success
                baseFeeds = state.baseFeeds
                viewManager?.showItems(feedList, hasMore, success)
            }
        }
        // Runs in both branches so the position is clamped and the view receives the categories.
        setCategories(feedCategories, selectedPosition)
    }

    // The saved feed is reused only if it was saved less than `duration` ms ago
    private fun isStateFresh(bundle: Bundle?, duration: Long): Boolean {
        if (bundle == null) {
            return false
        }
        val timestamp = bundle.getLong(SAVE_TIMESTAMP_KEY, 0)
        // A missing timestamp or a non-positive duration always counts as stale.
        if (timestamp == 0L || duration <= 0L) {
            return false
        }
        val now = SystemClock.elapsedRealtime()
        // Saved at 10000 ms and read at 40000 ms with a duration of 60000 ms gives 30000 < 60000,
        // so the state is fresh.
        val isFresh = ((now - timestamp) < duration)
        return isFresh
    }

    override fun getItemCount(): Int = feedList.size

    override fun getItem(position: Int): StaggeredFeedItem? {
        return if (isValidIndex(position)) {
            feedList[position]
        } else {
            null
        }
    }

    fun hasSingleCategory(): Boolean {
        return feedCategories.size == 1
    }

    // Rank name of the title category, suffixed with the request tag when there are several categories
    fun buildRankTag(category: FeedCategory? = null): String {
        val feedCategory = category ?: getCurrentCategory()
        val rankTag = titleCategory?.rank_name
        // With rank name "hot" and request tag "game", two or more categories give "hot-game" and
        // a single category gives "hot".
        val rankTagSuffix = "-${feedCategory.requestTag}".takeIf { !hasSingleCategory() } ?: ""
        return rankTag + rankTagSuffix
    }

    // Title category name, suffixed with the category title when there are several categories
    fun buildTitleTag(category: FeedCategory? = null): String {
        val feedCategory = category ?: getCurrentCategory()
        val titleTag = titleCategory?.name
        // With name "Games" and category title "Mobile", several categories give "Games-Mobile".
        val titleTagSuffix = "-${feedCategory.title}".takeIf { !hasSingleCategory() } ?: ""
        return titleTag + titleTagSuffix
    }

    /**
     * Holds one item in the slot for its concrete type, so that a mixed item list can be written
     * with writeList and read back with its own class loader.
     */
    private data class StaggeredFeedItemWrapper(
        val cards: Cards?,
        val baseFeedItem: BaseFeedItem?,
        val activityItem: ActivityItem?,
        val sectionTitle: SectionTitle?
    ) : Parcelable {
        /**
         * Reads the four slots in the same order writeToParcel writes them; changing one order
         * without the other mixes the slots.
         */
        constructor(source: Parcel) : this(
            source.readParcelable(Cards::class.java.classLoader),
            source.readParcelable(BaseFeedItem::class.java.classLoader),
            source.readParcelable(ActivityItem::class.java.classLoader),
            source.readParcelable(SectionTitle::class.java.classLoader)
        )

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(cards, 0)
            dest.writeParcelable(baseFeedItem, 0)
            dest.writeParcelable(activityItem, 0)
            dest.writeParcelable(sectionTitle, 0)
        }

        // The single wrapped item, whichever kind it is
        val concret: StaggeredFeedItem?
            get() = cards ?: baseFeedItem ?: activityItem ?: sectionTitle

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StaggeredFeedItemWrapper> = object : Parcelable.Creator<StaggeredFeedItemWrapper> {
                override fun createFromParcel(source: Parcel): StaggeredFeedItemWrapper = StaggeredFeedItemWrapper(source)
                override fun newArray(size: Int): Array<StaggeredFeedItemWrapper?> = arrayOfNulls(size)
            }

            /**
             * Returns null for any other item type, and State.writeToParcel drops those items, so
             * they are not restored.
             */
            fun wrap(feedItem: StaggeredFeedItem): StaggeredFeedItemWrapper? =
                when (feedItem) {
                    is Cards -> StaggeredFeedItemWrapper(feedItem, null, null, null)
                    is BaseFeedItem -> StaggeredFeedItemWrapper(null, feedItem, null, null)
                    is ActivityItem -> StaggeredFeedItemWrapper(null, null, feedItem, null)
                    is SectionTitle -> StaggeredFeedItemWrapper(null, null, null, feedItem)
                    else -> null
                }
        }
    }

    /**
     * Snapshot of the presenter's feed state; the fields are read in exactly the order
     * writeToParcel writes them.
     */
    private data class State(
        val feedCategoryList: List<FeedCategory>,
        val selectedPosition: Int,
        val feedList: List<StaggeredFeedItem>,
        val offset: String,
        val more: Boolean,
        val success: Boolean,
        val baseFeeds: List<BaseFeed>
    ) : Parcelable, KParcelable {
        /**
         * Each item comes back through its wrapper; the offset is always written from a non-null
         * String, which the non-null read relies on.
         */
        constructor(source: Parcel) : this(
            mutableListOf<FeedCategory>().also { source.readList(it as MutableList<Any?>, FeedCategory::class.java.classLoader) },
            source.readInt(),
            mutableListOf<StaggeredFeedItemWrapper>().also { source.readList(it as MutableList<Any?>, StaggeredFeedItemWrapper::class.java.classLoader) }
                .asSequence().map { it.concret }.filterNotNull().toList(),
            source.readString()!!,
            1 == source.readInt(),
            1 == source.readInt(),
            mutableListOf<BaseFeed>().also { source.readList(it as MutableList<Any?>, BaseFeed::class.java.classLoader) }
        )

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeList(feedCategoryList)
            dest.writeInt(selectedPosition)
            // Items are wrapped so each one is restored as its own concrete type.
            dest.writeList(feedList.mapNotNull { StaggeredFeedItemWrapper.wrap(it) })
            dest.writeString(offset)
            // Booleans are stored as 1 or 0 and read back by comparing with 1.
            dest.writeInt(if (more) 1 else 0)
            dest.writeInt(if (success) 1 else 0)
            dest.writeList(baseFeeds)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                override fun createFromParcel(source: Parcel): State = State(source)
                override fun newArray(size: Int): Array<State?> = arrayOfNulls(size)
            }
        }
    }
}
