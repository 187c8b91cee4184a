/*
 * Shows a paged picker of face effects grouped into categories, with a strip of category tabs
 * above a ViewPager whose pages are five-column grids. An effect's archive is downloaded and
 * unzipped the first time it is used. init computes cell sizes and parses the stored effect list
 * and charm-lock data into categories. Index 0 is a favorites category of recently used effects.
 * Tab clicks and page swipes keep currentIndex, the tab highlight and the visible grid in step.
 * Tapping an effect either sends MSG_SELECT_FACEU or MSG_CLEAR_FACEU to the handler given to
 * setHandler, or queues a download whose result returns through handleMessage. The adapters, click
 * listeners and download callback share selectedId, previousId, currentIndex and the favorites
 * list, and favorites are saved when the view detaches.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.png.CheckPngManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.bralefen.views.recyclerview.SpaceItemDecoration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that download results posted from the worker thread through
 * the handler field arrive at handleMessage; everything else is plain fields shared by the
 * adapters, listeners and that callback.
 */
public class ChooseFaceLayout extends RelativeLayout implements WeakHandler.IHandler {

    private static final String FAVORITE_CATE_KEY = "my_favorite_cate";
    private static final int    ZERO_INDEX        = 0;

    private static final String EMPTY_TEXT_C    = "";
    /**
     * Sentinel held in selectedId and previousId while no effect is chosen; the tap-again path,
     * the empty-item click, a failed download and resetSelection all fall back to it.
     */
    private static final String EMPTY_FACEU_ID  = "empty_faceu_id";

    private static final String EMPTY_TEXT_D    = "";
    public static final String DEFAULT_SCENE_CODE   = "66";
    public static final String PUBLIC_EMPTY_TEXT    = "";

    /**
     * Preference key whose int value, read in parseFaceuCategories with a default of 1, picks the
     * page shown first.
     */
    String                  prefKey             = "hualian_default_faceu_type";

    private int     horizontalSpacing;  // 水平行距
    private int     verticalSpacing;    // 列垂直距
    private int     itemSize;           // 每项的宽高

    private ViewPager               pager;
    private CategoryViewAdapter     categoryAdapter;
    private FaceuPagerAdapter       pagerAdapter;

    /**
     * Effect id whose cell shows the selection overlay; it is set as soon as an item is tapped,
     * even before its download finishes, so handleMessage can tell whether a finished download is
     * still the wanted one.
     */
    private String                  selectedId;
    /**
     * Selection held before the last tap; a failed download of the selected effect restores it,
     * and clearing the selection resets it.
     */
    private String                  previousId;

    protected List<FaceData>        categories;         // 表情列表
    protected FaceData              favoriteCategory;
    /**
     * Keyed by faceuId; parseCharmFaceu fills it before the categories are parsed, so
     * parseFaceuCategories can attach each entry to the matching item.
     */
    private Map<String, CharmFaceU> charmFaceuMap = new HashMap<>();      // 魅力值表情映射
    /**
     * Category id taken from the first charm entry with a non-empty category id; only the category
     * with this id gets charm data attached.
     */
    private String                  charmCategoryId = "";    // 魅力值表情的分类id
    DisplayMetrics displayMetrics;
    /**
     * Sent to externalHandler with the chosen faceuId as obj, both when a downloaded item is
     * tapped and when the selected item's download completes.
     */
    public static final int MSG_SELECT_FACEU = 9812;
    /**
     * Sent to externalHandler as an empty message when the selection is cleared by tapping the
     * selected item again or the empty item.
     */
    public static final int MSG_CLEAR_FACEU  = 9813;

    public static final int MSG_RESERVED_E = 9814;
    public static final int MSG_RESERVED_F = 9815;
    public static final int MSG_RESERVED_G = 9816;
    /**
     * Subfolder of the no-media directory; isItemDownloaded looks for each effect in a folder
     * named after its faceuId below it.
     */
    public static final String FACEU_DIR_NAME = "faceeff";

    public ChooseFaceLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    Context context;

    public ChooseFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChooseFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Set only by release; once true, handleMessage ignores download results and download tasks
     * post none.
     */
    boolean detached     = false;
    Handler externalHandler;

    /**
     * Marks the layout as released so later download results are dropped; it does not stop a
     * running download or touch the selection.
     */
    public void release() {
        detached = true;
    }

    /**
     * Receives MSG_SELECT_FACEU and MSG_CLEAR_FACEU. While it is null, taps still change the
     * selection locally, but no message is sent and, for downloaded items, favorites are not
     * updated.
     */
    public void setHandler(Handler handler) {
        this.externalHandler = handler;
    }

    /**
     * Order matters: the sizes must be known before any cell is created, and addDefaultCategory
     * must fill categories and currentIndex before both adapters are bound and the pager moves to
     * currentIndex.
     */
    protected void init() {
        // 根据当前屏幕的宽度计算所需要的参数
        if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
            // Landscape uses a fixed 60dp cell; portrait instead divides the screen width among
            // five columns.
            horizontalSpacing = DisplayUtils.dip2px(15.0F);
            verticalSpacing = DisplayUtils.dip2px(10.0F);
            itemSize = DisplayUtils.dip2px(60.0F);

        } else {
            horizontalSpacing = DisplayUtils.dip2px(12.0F);
            verticalSpacing = DisplayUtils.dip2px(10.0F);
            int screenWidth = AppEnvLite.getAppContext().getResources().getDisplayMetrics().widthPixels;
            // Five cells and six gaps share the screen width. For example, with a 1080px screen
            // and 36px spacing, itemSize = (1080 - 6 * 36) / 5 = 172px, so the grid from
            // createGridLayoutManager fits exactly.
            itemSize = (screenWidth - (5 + 1) * horizontalSpacing) / 5;
        }

        // Inflates into this view itself, so the pager and the category list are found on this
        // layout; a subclass can replace the layout through getLayoutRes, but it must keep both
        // ids.
        inflate(context, getLayoutRes(), this);
        pager = (ViewPager) findViewById(R.id.faceu_pager);
        categoryRecycler = (RecyclerView) findViewById(R.id.faceu_category_list);

        selectedId = EMPTY_FACEU_ID;
        previousId = EMPTY_FACEU_ID;

        displayMetrics = this.getResources().getDisplayMetrics();
        categories = new ArrayList();
        favoriteCategory = new FaceData();
        favoriteDirty = false;

        // Fills categories from the stored JSON and may change currentIndex and lastIndex, so it
        // has to run before the adapters read them.
        addDefaultCategory();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(mLayoutManager);
        categoryAdapter = new CategoryViewAdapter();
        categoryAdapter.setData(categories);
        categoryAdapter.setClickListener(categoryClickListener);
        categoryRecycler.setAdapter(categoryAdapter);

        categoryRecycler.addItemDecoration(new SpaceItemDecoration(0, DisplayUtils.dip2px(18.0F)));
        // Highlights the tab of the restored page; currentIndex may already hold the saved
        // preference value rather than 0.
        categoryAdapter.setSelected(currentIndex);

        initPager();
    }

    protected int getLayoutRes() {
        return R.layout.layout_choose_face;
    }

    /**
     * Stops the download executor from accepting further tasks and saves the favorites; because
     * the field is set to null, the next download call creates a new executor.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (downloadExecutor != null) {
            downloadExecutor.shutdown();
            downloadExecutor = null;
        }
        if (favoriteCategory != null) {
            // toJsonString returns null when favorites hold only the empty item or serialization
            // fails, so in those cases the saved list is left untouched.
            String string = favoriteCategory.toJsonString();
            if (!TextUtils.isEmpty(string)) {
                FaceuListManager.setFavoriteList(string);
            }
        }
    }

    /**
     * FaceuPagerAdapter builds the pages lazily from the same categories list that the tab strip
     * shows, so a page index and a tab index refer to the same category.
     */
    private void initPager() {
        pagerAdapter = new FaceuPagerAdapter();
        pagerAdapter.setData(categories);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates currentIndex, which notifyPagerChanged and updateFavorite use,
                // then moves the tab highlight to match.
                currentIndex = position;
                if (categoryAdapter != null) {
                    categoryAdapter.setSelected(position);
                }
                // Favorites are resorted only when leaving the favorites page, so items do not
                // move while it is shown. For example, tapping an item on page 0 sets
                // favoriteDirty; swiping to page 2 with lastIndex 0 then sorts and refreshes page
                // 0.
                if (favoriteDirty && position != 0 && lastIndex == 0) {
                    Collections.sort(favoriteCategory.items, new FavoriteCompare());
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyPage(0);
                    }
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyPage(position);
                }
                LivingLog.e(EMPTY_TEXT_C, "----pageSelect, position:" + position + ", " + "lastCategory:" + lastIndex);
                // Recorded after the check above, so lastIndex holds the page shown before this
                // one.
                lastIndex = position;
            }
        });
        // Moves to the restored page only when there is something to show.
        if (categories.size() > 0) {
            pager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Five columns, matching the five cells assumed when itemSize is computed in portrait.
     */
    protected RecyclerView.LayoutManager createGridLayoutManager() {
        return new GridLayoutManager(getContext(), 5);
    }

    /**
     * Each page adapter works directly on its category's own items list, so flags set on an
     * ItemData show up on the next rebind.
     */
    protected InnerHorRecyclerViewAdapter createInnerAdapter(int position) {
        return new InnerHorRecyclerViewAdapter(categories.get(position).items);
    }


    /**
     * Tab strip with one icon per category; the highlight is tracked in selected rather than in
     * the data.
     */
    protected class CategoryViewAdapter extends RecyclerView.Adapter {

        private List<FaceData> data;
        private CategoryClickListener clickListener;

        public void setData(List<FaceData> data) {
            this.data = data;
        }

        public void setClickListener(CategoryClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * Index of the highlighted tab; changed by setSelected on page changes and by a tab click.
         */
        private int selected = 0;

        /**
         * Rebinds every tab so both the old and the new highlight update, then scrolls the strip
         * to the new tab.
         */
        public void setSelected(int position) {
            selected = position;
            notifyDataSetChanged();
            if (categoryRecycler != null) {
                categoryRecycler.smoothScrollToPosition(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindCategory((CateViewHolder) holder, position);
        }

        public CateViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
            return new CateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faceu_category, parent, false));
        }

        /**
         * Tab 0 is the favorites category and uses bundled drawables; the other tabs load their
         * remote icons.
         */
        public void bindCategory(CateViewHolder holder, final int position) {
            if (data == null) {
                return;
            }
            FaceData faceData = data.get(position);
            if (faceData == null || holder == null) {
                return;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a click does nothing. With the listener set in init, the
                    // click moves the pager, and the pager's onPageSelected also calls
                    // setSelected.
                    if (clickListener != null) {
                        clickListener.onCategoryClick(position);
                        CategoryViewAdapter.this.selected = position;
                        CategoryViewAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            if (position == 0) {
                // 设置第一个tab
                if (selected == position) {
                    holder.image.setImageResource(R.drawable.faceu_favorite_selected);
                } else {
                    holder.image.setImageResource(R.drawable.faceu_favorite_normal);
                }
            } else {
                // The icon for the other state is prefetched into memory, so a later highlight
                // change can show it without waiting.
                if (selected == position) {
                    // 选中切换为点亮图片
                    FrescoImageLoader.getInstance().loadThumbnail(holder.image, faceData.selectImage);
                    // 预加载灰色图片
                    FrescoImageLoader.getInstance().prefetchToMemory(faceData.normalImage, AppEnvLite.getAppContext());
                } else {
                    FrescoImageLoader.getInstance().loadThumbnail(holder.image, faceData.normalImage);
                    // 预加载点亮图片
                    FrescoImageLoader.getInstance().prefetchToMemory(faceData.selectImage, AppEnvLite.getAppContext());
                }
            }
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        public class CateViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView image;

            public CateViewHolder(View itemView) {
                super(itemView);
                image =  itemView.findViewById(R.id.faceu_category_image);
            }
        }

    }

    /**
     * One page per category, each a RecyclerView grid; views keeps the live page at each index so
     * notifyPage and notifyAdjacent can refresh it.
     */
    protected class FaceuPagerAdapter extends PagerAdapter {
        private RecyclerView[] views;
        private List<FaceData> data;

        /**
         * A null or empty list is ignored, which leaves getCount at 0 and views null; views is
         * sized once, from the list size at this call.
         */
        public void setData(List<FaceData> data) {
            if (data == null || data.size() == 0) {
                return;
            }
            this.data = data;
            views = new RecyclerView[data.size()];
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot stops the notify methods from refreshing a page the pager has
            // dropped.
            container.removeView(views[position]);
            views[position] = null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds the grid with the overridable layout manager and inner adapter and records it
            // in views. It returns the view itself as the page key, which isViewFromObject
            // compares against.
            if (data != null && views != null) {
                RecyclerView pagerView = new RecyclerView(container.getContext());
                pagerView.setLayoutManager(createGridLayoutManager());
                pagerView.setAdapter(createInnerAdapter(position));
                pagerView.addItemDecoration(new GridItemDecoration(horizontalSpacing, verticalSpacing));
                views[position] = pagerView;
                container.addView(pagerView);
                return pagerView;
            } else {
                return super.instantiateItem(container, position);
            }
        }

        /**
         * Refreshes the page at anchor and, if they are still attached, the pages on either side,
         * because the pager keeps neighbouring pages alive and a selection change can affect items
         * shown there.
         */
        public void notifyAdjacent(int anchor) {
            if (views == null || views.length < anchor || anchor < 0) {
                return;
            }
            RecyclerView view = views[anchor];
            if (view != null && view.getAdapter() != null) {
                view.getAdapter().notifyDataSetChanged();
            }
            if (anchor + 1 < views.length) {
                RecyclerView nextView = views[anchor + 1];
                if (nextView != null  && nextView.getParent() != null && nextView.getAdapter() != null) {
                    nextView.getAdapter().notifyDataSetChanged();
                }
            }
            if (anchor - 1 > -1) {
                RecyclerView prevView = views[anchor - 1];
                if (prevView != null  && prevView.getParent() != null && prevView.getAdapter() != null) {
                    prevView.getAdapter().notifyDataSetChanged();
                }
            }
        }

        /**
         * Refreshes only the page at anchor; used when the order of a single page changed.
         */
        public void notifyPage(int anchor) {
            if (views == null || views.length < anchor || anchor < 0) {
                return;
            }
            RecyclerView view = views[anchor];
            if (view != null && view.getAdapter() != null) {
                view.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public interface CategoryClickListener {
        void onCategoryClick(int position);
    }

    /**
     * Grid adapter for one category page; it handles taps, the selection overlay, download
     * progress and charm locks for each item.
     */
    protected class InnerHorRecyclerViewAdapter extends RecyclerView.Adapter {
        List<ItemData> items;

        public InnerHorRecyclerViewAdapter(List<ItemData> items) {
            setItems(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((InnerHorRecyclerViewAdapter.ViewHolder) holder, position);
        }

        /**
         * Wraps the inflated cell in a vertical LinearLayout that forces it to itemSize by
         * itemSize; the cell gets id 1 so ViewHolder can find it again.
         */
        public InnerHorRecyclerViewAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LinearLayout container = new LinearLayout(parent.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            ViewGroup itemContainer = (ViewGroup)LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);
            itemContainer.setId(1);
            container.addView(itemContainer, layoutParams);

            return new ViewHolder(container);
        }

        protected int getItemLayout() {
            return R.layout.item_faceu;
        }

        /**
         * Toggles or changes the selection. For an effect not yet on disk it starts the download
         * instead of applying the effect.
         */
        private void onItemClicked(final int position) {
            String selectedKey = items.get(position).faceuId;
            // Tapping the effect that is already selected clears the selection and tells the
            // handler to remove the effect.
            if (TextUtils.equals(selectedId, selectedKey)) {
                previousId = EMPTY_FACEU_ID;
                selectedId = EMPTY_FACEU_ID;
                if (externalHandler != null) {
                    externalHandler.sendEmptyMessage(MSG_CLEAR_FACEU);
                }
            } else {
                // previousId keeps the old choice so a failed download can fall back to it.
                previousId = selectedId;
                selectedId = selectedKey;
                // A download already running for this item is not restarted; only the overlay
                // moves to it.
                if (items.get(position).downloading) {
                    notifyPagerChanged();
                    return;
                }
                // Checks the disk directly rather than the cached downloaded flag.
                if (isItemDownloaded(items.get(position))) {
                    if (externalHandler != null) {
                        externalHandler.sendMessage(externalHandler.obtainMessage(MSG_SELECT_FACEU, items.get(position).faceuId));
                        updateFavorite(currentIndex, items.get(position));
                    }
                } else {
                    // Marks the item so its cell shows progress, removes any folder left from an
                    // earlier attempt, then downloads. groupIndex and position travel with the
                    // task and come back as arg1 and arg2 in handleMessage.
                    items.get(position).downloading = true;
                    FileUtilsLite.deleteDir(getFaceuDir() + items.get(position).faceuId + File.separator);
                    downloadAndUnzip(items.get(position).url, items.get(position).groupIndex, position);
                }
            }
            notifyPagerChanged();
        }

        /**
         * Binds one cell. The overlay shows when the item's id equals selectedId, and the cell
         * shows either the fixed empty image or the effect's image with progress, download icon
         * and lock state.
         */
        public void bindItem(final ViewHolder holder, final int position) {
            if (items == null) {
                return;
            }
            if (TextUtils.equals(items.get(position).faceuId, selectedId)) {
                holder.selectedOverlay.setVisibility(VISIBLE);
            } else {
                holder.selectedOverlay.setVisibility(INVISIBLE);
            }

            if (items.get(position).isDefault) {
                // 空表情
                holder.progress.setVisibility(INVISIBLE);
                // The empty cell uses 10dp padding against 5dp for effect images, both scaled by
                // screen density.
                int padding = (int) (10 * displayMetrics.density);
                holder.image.setPadding(padding, padding, padding, padding);
                holder.image.setImageResource(R.drawable.faceu_empty);
                holder.image.setOnClickListener(new OnClickListener() {	// 空表情的点击事件，和itemOnClick不同，是单独的逻辑

                    @Override
                    public void onClick(View v) {	// 这里就是在选空表情的时候做了一些操作
                        previousId = EMPTY_FACEU_ID;
                        selectedId = EMPTY_FACEU_ID;
                        holder.selectedOverlay.setVisibility(VISIBLE);
                        notifyPagerChanged();
                        if (externalHandler != null) {
                            externalHandler.sendEmptyMessage(MSG_CLEAR_FACEU);
                        }
                    }
                });
                holder.statusIcon.setVisibility(INVISIBLE);
            } else {
                int padding = (int) (5 * displayMetrics.density);
                holder.image.setVisibility(VISIBLE);
                holder.image.setPadding(padding, padding, padding, padding);
                FrescoImageLoader.getInstance().loadImage(holder.image, items.get(position).normalImage);
                if (items.get(position).downloading) {
                    holder.progress.setVisibility(VISIBLE);
                } else {
                    holder.progress.setVisibility(INVISIBLE);
                }

                final CharmFaceU charm = items.get(position).charm;
                // An item is locked when it has charm data whose status is anything other than
                // DEFAULT_STATUS. A tap on a locked item only shows a toast with the required
                // charm level and never reaches onItemClicked.
                final boolean hasCharmLock = charm != null && charm.status != CharmFaceU.DEFAULT_STATUS;
                holder.image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (hasCharmLock) {
                            ToastUtils.showToastText(v.getContext(), StringUtilsLite.getAppString(R.string.faceu_charm_level_toast, charm.charmLevel));
                        } else {
                            onItemClicked(position); // 表情层普通表情点击后 item的操作
                        }
                    }
                });
                // The status icon marks items not yet downloaded; isDownloaded checks the disk
                // once per item and then reuses the cached answer.
                if (!items.get(position).downloading) {
                    holder.statusIcon.setVisibility(items.get(position).isDownloaded() ? INVISIBLE : VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(INVISIBLE);
                }
                holder.lockMask.setVisibility(hasCharmLock ? VISIBLE : GONE);
                holder.lockIcon.setVisibility(hasCharmLock ? VISIBLE : GONE);
                holder.lockText.setVisibility(hasCharmLock ? VISIBLE : GONE);
                // A lock hides the status icon, overriding the value set above.
                holder.statusIcon.setVisibility(hasCharmLock ? View.INVISIBLE : holder.statusIcon.getVisibility());
                if (hasCharmLock) {
                    holder.lockText.setText(StringUtilsLite.getAppString(R.string.faceu_charm_level_tip, charm.charmLevel));
                }
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        private void setItems(List<ItemData> items) {
            this.items = items;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView image;
            public ImageView        statusIcon;
            public ProgressBar      progress;
            public RelativeLayout   selectedOverlay;
            public View             lockMask;
            public ImageView        lockIcon;
            public TextView         lockText;

            /**
             * Every view is looked up inside the cell given id 1 by createItemViewHolder; the lock
             * views start hidden and only bindItem shows them.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                View relativeLayout = itemView.findViewById(1);
                image = (SimpleDraweeView) relativeLayout.findViewById(R.id.faceu_image);
                statusIcon = (ImageView) relativeLayout.findViewById(R.id.faceu_status_icon);
                progress = (ProgressBar) relativeLayout.findViewById(R.id.faceu_progress);
                selectedOverlay = (RelativeLayout) relativeLayout.findViewById(R.id.faceu_selected_overlay);
                lockMask = relativeLayout.findViewById(R.id.faceu_lock_mask);
                lockMask.setVisibility(GONE);
                lockIcon = (ImageView) relativeLayout.findViewById(R.id.faceu_lock_icon);
                lockIcon.setVisibility(GONE);
                lockText = (TextView) relativeLayout.findViewById(R.id.faceu_lock_text);
                lockText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is the category index and arg2 the item index passed to downloadAndUnzip; both are
        // used directly to index categories.
        switch (msg.what) {
            case MSG_DOWNLOAD_OK: {
                if (detached) {
                    return;
                }
                // Marks the item done and sets checked, so isDownloaded trusts downloaded without
                // touching the disk.
                categories.get(msg.arg1).items.get(msg.arg2).downloading = false;
                categories.get(msg.arg1).items.get(msg.arg2).downloaded = true;
                categories.get(msg.arg1).items.get(msg.arg2).checked = true;
                // The same effect can also appear as a separate ItemData in another category, such
                // as favorites, so every copy with this id is marked downloaded.
                updateSelectedState(categories.get(msg.arg1).items.get(msg.arg2).faceuId);
                // The effect is applied only if the user has not picked something else while it
                // downloaded.
                if (TextUtils.equals(categories.get(msg.arg1).items.get(msg.arg2).faceuId, selectedId)) {
                    if (externalHandler != null) {
                        externalHandler.sendMessage(externalHandler.obtainMessage(MSG_SELECT_FACEU,
                                categories.get(msg.arg1).items.get(msg.arg2).faceuId));    // 列表下载完成的时候出发这个，用来换表情效果
                        updateFavorite(msg.arg1, categories.get(msg.arg1).items.get(msg.arg2));
                    }
                }
                notifyPagerChanged();
                break;
            }

            case MSG_DOWNLOAD_FAIL: {
                if (detached) {
                    return;
                }
                // Clearing checked makes the next isDownloaded call look at the disk again.
                categories.get(msg.arg1).items.get(msg.arg2).downloading = false;
                categories.get(msg.arg1).items.get(msg.arg2).downloaded = false;
                categories.get(msg.arg1).items.get(msg.arg2).checked = false;
                // If the failed effect was selected, the selection falls back to the previous
                // choice, or to none; no message goes to externalHandler.
                if (TextUtils.equals(selectedId, categories.get(msg.arg1).items.get(msg.arg2).faceuId)) {
                    if (!TextUtils.equals(previousId, EMPTY_FACEU_ID)) {
                        selectedId = previousId;
                    } else {
                        selectedId = EMPTY_FACEU_ID;
                    }
                }
                notifyPagerChanged();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Searches every category, skipping null categories and null item lists; an empty id is
     * ignored.
     */
    private void updateSelectedState(String faceuId) {
        if (TextUtils.isEmpty(faceuId)) {
            return;
        }
        for (FaceData category : categories) {
            if (category == null || category.items == null) {
                continue;
            }
            for (ItemData item : category.items) {
                if (faceuId.equals(item.faceuId)) {
                    item.downloading = false;
                    item.downloaded = true;
                    item.checked = true;
                }
            }
        }
    }

    /**
     * Refreshes the current page and its neighbours after any change to the selection or the
     * download state.
     */
    private void notifyPagerChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyAdjacent(currentIndex);
        }
    }

    /**
     * Records use of an item in favorites, where item 0 is the empty item and newer timestamps
     * come first after it.
     */
    private void updateFavorite(int position, ItemData item) {
        if (item == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<ItemData> items = favoriteCategory.items;
        boolean exsit = false;
        // Matching is by faceuId, because favorites can hold a different ItemData object for the
        // same effect.
        for (ItemData item2 : items) {
            if (TextUtils.equals(item2.faceuId, item.faceuId)) {
                item2.timestamp = now;
                exsit = true;
                break;
            }
        }
        // On the favorites page only the timestamp changes, and sorting waits until the user
        // leaves the page. An item missing from favorites is not added in this case.
        if (position == 0) {
            favoriteDirty = true;
        } else {
            if (exsit) {
                Collections.sort(items, new FavoriteCompare());
            } else {
                item.timestamp = now;
                // Index 1 places a new item right after the empty item, which is already the
                // newest position, so no sort is needed; this relies on item 0 existing.
                items.add(1, item);
            }
            favoriteDirty = false;
        }
    }

    /**
     * An effect counts as downloaded when its folder exists and holds the config file that
     * CheckPngManager names for it; no other file is checked.
     */
    private static boolean isItemDownloaded(ItemData item) {
        if (item == null) {
            return false;
        }
        String dir = getFaceuDir() + item.faceuId + File.separator;
        String suffix = CheckPngManager.getConfigFolderName(dir);
        File dirFile = new File(dir);
        File confFile = new File(dir + suffix); // 只判断有没有配置文件
        return dirFile.isDirectory() && (confFile.isFile());
    }




    /**
     * Orders favorites with the empty item first and then by timestamp, newest first; for example,
     * timestamps 100 and 300 sort as 300, 100.
     */
    protected class FavoriteCompare implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((ItemData) lhs, (ItemData) rhs);
        }

        public int compareItems(ItemData lhs, ItemData rhs) {
            if (lhs.isDefault) {
                return -1;
            } else if (rhs.isDefault) {
                return 1;
            } else {
                if (lhs.timestamp < rhs.timestamp) {
                    return 1;
                } else if (lhs.timestamp > rhs.timestamp) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Loads the categories; the block below runs only when loadCategories returns 0 and categories
     * is still empty.
     */
    private void addDefaultCategory() {
        if (loadCategories() == 0 && categories.size() == 0) {
            favoriteCategory.id = EMPTY_TEXT_C;
            favoriteCategory.normalImage = EMPTY_TEXT_C;
            favoriteCategory.selectImage = EMPTY_TEXT_C;
            ItemData item = new ItemData();
            item.isDefault = true;
            item.faceuId = EMPTY_TEXT_C;
            item.groupIndex = 0;
            favoriteCategory.items.add(item);
            categories.add(favoriteCategory);
        }
    }

    /**
     * Charm data must be parsed first because parseFaceuCategories reads charmFaceuMap and
     * charmCategoryId. A charm parse error stops charm parsing at the bad entry, but category
     * parsing still runs.
     */
    private int loadCategories() {
        // 分割魅力值
        try {
            parseCharmFaceu(FaceuListManager.getCharmFaceuList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseFaceuCategories(FaceuListManager.getFaceuList());
    }

    /**
     * Each entry becomes a CharmFaceU; a later entry with the same faceuId replaces an earlier one
     * in the map.
     */
    private void parseCharmFaceu(String charmStr) throws JSONException {
        if (TextUtils.isEmpty(charmStr)) {
            return;
        }
        JSONArray array = new JSONArray(charmStr);
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = (JSONObject) array.get(i);
            if (item == null) {
                continue;
            }
            CharmFaceU charmFaceu = new CharmFaceU();
            charmFaceu.parse(item);
            if (TextUtils.isEmpty(charmCategoryId)) {
                charmCategoryId = charmFaceu.categoryId;
            }
            charmFaceuMap.put(charmFaceu.faceuId, charmFaceu);
        }
    }

    /**
     * Rebuilds categories: favorites first, from the saved list or as a lone empty item, then one
     * category per server entry. Returns -1 on any exception, keeping whatever was added so far,
     * and 0 otherwise, including when there is no server list.
     */
    private int parseFaceuCategories(String faceuStr) {
        try {
            categories.clear();
            String favorite = FaceuListManager.getFavoriteList();
            if (!TextUtils.isEmpty(favorite)) {
                JSONObject fav = new JSONObject(favorite);
                favoriteCategory.parse(fav, 0);
            } else {
                favoriteCategory.id = EMPTY_TEXT_C;
                favoriteCategory.normalImage = EMPTY_TEXT_C;
                favoriteCategory.selectImage = EMPTY_TEXT_C;
                ItemData item = new ItemData();     // 空内容的item
                item.isDefault = true;
                item.faceuId = EMPTY_TEXT_C;
                item.groupIndex = ZERO_INDEX;
                favoriteCategory.items.add(item);
            }
            categories.add(favoriteCategory);

            if (TextUtils.isEmpty(faceuStr)) {
                return 0;
            }
            JSONObject data =  new JSONObject(faceuStr);
            JSONArray array = data.optJSONArray("faceu");
            if (null == array) {
                return 0;
            }
            int length = array.length();

            // The saved page index is accepted only within 0..length, where 0 is favorites and
            // length is the last server category. For example, with 4 categories a saved 4 is kept
            // and a saved 5 is ignored, leaving currentIndex unchanged.
            int type = PreferenceManagerLite.getIntValue(prefKey, 1);
            if (type > -1 && type <= length) {
                currentIndex = type;
                lastIndex = currentIndex;
            }
            for (int i = 0; i < length; ++i) {
                JSONObject category = (JSONObject) array.get(i);
                FaceData faceData = new FaceData();
                // groupIndex is i + 1 because favorites take index 0, so each item's groupIndex
                // equals its category's position in categories.
                faceData.parse(category, i + 1);
                categories.add(faceData);
                // Only the items of the charm category get charm data, looked up by faceuId.
                if (TextUtils.equals(faceData.id, charmCategoryId) && Utils.isNotEmpty(faceData.items)) {
                    // 设置魅力值表情的状态
                    for (ItemData item : faceData.items) {
                        if (item == null || TextUtils.isEmpty(item.faceuId)) {
                            continue;
                        }
                        CharmFaceU charmFaceu = charmFaceuMap.get(item.faceuId);
                        if (charmFaceu == null) {
                            continue;
                        }
                        item.charm = charmFaceu;
                    }
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    // ------------------------------------------下载相关----------------------------------------
    private static final int MSG_DOWNLOAD_OK            = 11;
    private static final int MSG_DOWNLOAD_FAIL          = 12;

    /**
     * A category with its id, its tab icons and its items; parse and the fallback code put the
     * empty item at index 0.
     */
    protected class FaceData {

        public String       id;
        public String       normalImage;
        public String       selectImage;
        public List<ItemData> items;

        public FaceData() {
            items = new ArrayList();
        }

        /**
         * Serializes with the same keys that parse reads, so saved favorites can be parsed back.
         * Returns null when only the empty item exists, and the empty item itself is left out
         * because toJsonObject returns null for it.
         */
        public String toJsonString() {
            try {
                if (items.size() > 1) {
                    JSONObject json = new JSONObject();
                    json.put("fenlei_id", id);
                    json.put("fenlei_img_normal", normalImage);
                    json.put("fenlei_img_select", selectImage);
                    JSONArray array = new JSONArray();
                    for (ItemData item : items) {
                        JSONObject itemJson = item.toJsonObject();
                        if (itemJson != null) {
                            array.put(itemJson);
                        }
                    }
                    json.put("fenlei_arr", array);
                    return json.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Appends to items rather than replacing them, starting with a new empty item, and stamps
         * every item with groupIndex.
         */
        public FaceData parse(JSONObject category, int groupIndex) throws JSONException {
            id = category.optString("fenlei_id");
            normalImage = category.optString("fenlei_img_normal");
            selectImage = category.optString("fenlei_img_select");
            ItemData item = new ItemData();
            item.isDefault = true;
            item.faceuId = EMPTY_TEXT_C;
            item.groupIndex = groupIndex;
            items.add(item);

            JSONArray array = category.optJSONArray("fenlei_arr");
            if (array != null) {
                int length = array.length();
                for (int j = 0; j < length; ++j) {
                    JSONObject obj = (JSONObject) array.get(j);
                    ItemData dl = new ItemData().parse(obj);
                    dl.groupIndex = groupIndex;
                    items.add(dl);
                }
            }
            return this;
        }

        /**
         * True when the category holds at most the empty item.
         */
        public boolean hasOnlyDefault() {
            return items.size() < 2;
        }
    }

    /**
     * Data for one effect cell plus its runtime state: downloading while a task runs, and
     * downloaded and checked caching the disk check.
     */
    protected class ItemData {


        public String   faceuId;    // 表情id
        public String   normalImage;
        public boolean  isDefault;
        public boolean  downloading;
        public boolean  downloaded;
        public String   url;        // 表情的下载地址
        public long     timestamp;
        public int      groupIndex; // itempager的位置
        public CharmFaceU charm;

        /**
         * Whether downloaded already reflects a disk check or a download result; false makes
         * isDownloaded check the disk.
         */
        private boolean checked;

        public ItemData() {
            downloading = false;
            isDefault = false;
            checked = false;
            downloaded = false;
        }

        // 判断表情下载是否完成
        public boolean isDownloaded() {
            // Checks the disk only on the first call or after a failed download has cleared
            // checked.
            if (checked) {
                return downloaded;
            } else {
                downloaded = isItemDownloaded(this);
                checked = true;
                return downloaded;
            }
        }

        /**
         * The empty item is never serialized; timestamp is kept so favorites restore their order.
         */
        public JSONObject toJsonObject() {
            if (isDefault) {
                return null;
            }

            try {
                JSONObject json = new JSONObject();
                json.put("texiao_id", faceuId);
                json.put("texiao_img_normal", normalImage);
                json.put("texiao_url", url);
                json.put("texiao_time", timestamp);

                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Missing keys give empty strings or 0 from optString and optLong.
         */
        public ItemData parse(JSONObject json) {
            faceuId = json.optString("texiao_id");
            normalImage = json.optString("texiao_img_normal");
            url = json.optString("texiao_url");
            timestamp = json.optLong("texiao_time");
            return this;
        }
    }

    /**
     * Builds the effects root and ensures it exists on every call; an effect's folder is this path
     * plus its faceuId.
     */
    private static String getFaceuDir() {
        String dir = GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext()) + FACEU_DIR_NAME + File.separator;
        GlobalFunctionsLite.ensureDirectory(dir);
        return dir;
    }

    /**
     * Charm-lock data for one effect, matched to items by faceuId.
     */
    private class CharmFaceU {

        /**
         * Status meaning unlocked; any other status locks the item in bindItem.
         */
        static final int            DEFAULT_STATUS  = 1;

        public String               categoryId;             // 表情分类id
        public String               faceuId;
        public int                  status;
        public int                  charmLevel;

        public CharmFaceU parse(JSONObject item) throws JSONException {
            categoryId = item.optString("fenlei_id");
            faceuId = item.optString("texiao_id");
            charmLevel = item.optInt("charm_level");
            status = item.optInt("status");
            return this;
        }
    }
    private CategoryClickListener categoryClickListener = new CategoryClickListener() {
        @Override
        public void onCategoryClick(int position) {
            // Keeps currentIndex in step before the pager switches; onPageSelected then sets it
            // again and updates the tabs.
            currentIndex = position;
            if (pager != null) {
                pager.setCurrentItem(position);
            }
        }
    };

    /**
     * Index of the shown category page; restored from preferences in parseFaceuCategories and kept
     * current by page and tab changes.
     */
    int currentIndex   = 0;
    int lastIndex      = currentIndex;
    /**
     * Set when a favorite is used while the favorites page is shown; cleared when an item used on
     * another page updates favorites.
     */
    boolean            favoriteDirty;
    protected RecyclerView          categoryRecycler;

    /**
     * Extracts every zip entry under destPath, creating folders as needed. Returns false if any
     * entry resolves outside destPath or any error occurs, and entries extracted before that stay
     * on disk.
     */
    private boolean unzipFile(String filename, String destPath) {
        try {
            ZipInputStream zipStream = new ZipInputStream(new FileInputStream(filename));
            File baseDir = new File(destPath);
            ZipEntry entry = null;
            while ((entry = zipStream.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    // Directory entry names end with a slash, which is dropped before the folder
                    // path is built.
                    name = name.substring(0, name.length() - 1);
                    File folder = new File(destPath + File.separator  + name);
                    if (!isInsideDir(baseDir, folder)) {
                        zipStream.close();
                        return false;
                    }
                    folder.mkdirs();
                } else {
                    if (!isInsideDir(baseDir, new File(destPath + File.separator + name))) {
                        zipStream.close();
                        return false;
                    }
                    // For a file in a subfolder, such as the name a/b/c.png, the folder
                    // destPath/a/b is created before the file is written.
                    int index = name.lastIndexOf("/");
                    if (index != -1) {
                        // 如果是子目录中的文件
                        File folder = new File(destPath + File.separator + name.substring(0, index));
                        if (!folder.isDirectory()) {
                            folder.mkdirs();
                        }
                    }
                    File file = new File(destPath + File.separator + name);
                    file.createNewFile();
                    FileOutputStream fileStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = zipStream.read(buffer)) != -1) {
                        fileStream.write(buffer, 0, count);
                        fileStream.flush();
                    }
                    fileStream.close();
                }
            }
            zipStream.close();
            return true;
        } catch (Throwable e) {
            return false;

        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; true when
     * target is baseDir or lies below it. The separator suffix stops a sibling such as base2 from
     * matching base.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Copies until the end of the stream; any read or write error silently ends the copy, so the
     * caller has to detect short output itself.
     */
    private void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[5 * 1024];
            for (int length; (length = input.read(buffer, 0, buffer.length)) != -1; ) {
                output.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // do nothing
        }
    }
    ExecutorService downloadExecutor = null;

    /**
     * Runs on a lazily created single-thread executor, so downloads run one at a time in tap
     * order. The result is posted back as MSG_DOWNLOAD_OK or MSG_DOWNLOAD_FAIL with currentItem
     * and position as arg1 and arg2.
     */
    private void downloadAndUnzip(final String url, final int currentItem, final int position) {
        if (downloadExecutor == null) {
            downloadExecutor = Executors.newSingleThreadExecutor();
        }
        downloadExecutor.execute(new Runnable() {

            @Override
            public void run() {
                boolean success      = false;
                File    downloadFile = new File(getFaceuDir() + EMPTY_TEXT_D);

                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect timeout of 3 seconds and read timeout of 10 seconds.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setInstanceFollowRedirects(true);
                    success = true;
                    InputStream urlInputStream = urlConnection.getInputStream();
                    long contentLength = urlConnection.getContentLength();
                    OutputStream fileOutputStream       = new FileOutputStream(downloadFile);
                    copyStream(urlInputStream, fileOutputStream);
                    // A file size that differs from the reported content length deletes the file,
                    // so the isFile check below fails and the download is reported as failed. This
                    // covers a copy cut short by copyStream and a server that reports no length
                    // (-1).
                    if (downloadFile.length() != contentLength) {
                        downloadFile.delete();
                    }
                    fileOutputStream.close();
                    urlInputStream.close();
                } catch (Throwable e) {
                    success = false;
                }

                boolean unzip = false;
                // Unzips only a complete file into the effects root. isItemDownloaded later looks
                // for the faceuId folder under this same root, so the archive's contents decide
                // whether the effect counts as downloaded.
                if (success && downloadFile.isFile()) {
                    unzip = unzipFile(downloadFile.getAbsolutePath(), getFaceuDir());
                    FileUtilsLite.deleteFile(downloadFile);    // 解压完成后删除压缩包
                }

                // After release nothing is posted, so handleMessage never receives results for a
                // released layout.
                if (!detached) {
                    if (unzip) {
                        handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_OK, currentItem, position));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FAIL, currentItem, position));
                    }
                }
            }
        });
    }
    /**
     * Carries download results from the worker thread back to handleMessage through
     * WeakHandler.IHandler.
     */
    WeakHandler              handler = new WeakHandler(this);

    //////////////////////////外部调用/////////////////
    public void resetSelection() {
        // External reset of the selection that only refreshes the visible pages; unlike the clear
        // paths inside the layout, it sends no MSG_CLEAR_FACEU.
        previousId = EMPTY_FACEU_ID;
        selectedId = EMPTY_FACEU_ID;
        notifyPagerChanged();
    }

}
