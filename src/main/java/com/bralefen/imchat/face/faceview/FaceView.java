/*
 * Hosts a paged emoji panel: a ViewPager of grid pages, a row of tab icons and a dot indicator.
 * loadEmojis picks the gif attribute and list sets in landscape and the plain ones in portrait,
 * then turns every page into a grid. If attribute 0 is not ready yet, it asks a worker
 * HandlerThread to run EmojiHelper's loader, and the worker posts back to the UI handler, which
 * calls loadEmojis(false). Page changes map the page's adapter attributeId to an attribute model,
 * which drives the dot indicator and tab highlight. Taps and drags go out through the send and
 * touch listeners, and touch dispatch toggles an optional ScrollController.
 */
package com.bralefen.imchat.face.faceview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.WeakHandler;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.face.faceadapterview.adapter.ViewPagerAdapter;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.facehelper.GitTouchListener;
import com.bralefen.imchat.face.model.EmojiAttributeModel;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.face.model.EmojiPageModel;
import com.bralefen.imchat.face.model.EmojiTypeListModel;
import com.bralefen.imchat.face.view.GifGridView;
import com.bralefen.imchat.face.view.GifGridViewTouchMoveListener;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FaceView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler{

    private ViewPager viewPager;
    private GitTouchListener touchListener;

    private EmojiOnSendListener sendListener;
    private int indicatorSize;
    /**
     * The level seen at the last load; refreshUserLevel compares it with the current one to decide
     * whether to rebuild.
     */
    public int userLevel = 0;
	/**
	 * 0 is the default. 1 hides the tab row, changes margins, and skips gif pages in addGridPages.
	 * Only the two-argument constructor reads it from attributes.
	 */
	public int layoutType = 0;
    
    /**
     * Holds the tab views in the order they were added; highlightTab indexes into it.
     */
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<EmojiViewAdapter> pageAdapters;
    /**
     * Holds one grid per pager page, in pager order; onPageSelected looks pages up here by pager
     * index.
     */
    private ArrayList<GridView> gridPages;

    private ViewPagerDotIndicator dotIndicator = null;
    private LinearLayout tabContainer;

    private Context context;

    /**
     * Runs on handlerThread's looper, so message 301 triggers a reload off the UI thread.
     */
    private FaceThreadHandler emojiHandler;
    private HandlerThread handlerThread;

	/**
	 * Delivers message 1203 back to handleMessage on the thread that created the view.
	 */
	private WeakHandler uiHandler = new WeakHandler(this);

    private int verticalSpacing = 0;
    /**
     * Reset to 0 on every load and updated to the attribute of the selected page.
     */
    private int currentAttributeId = 0;
    private ScrollController scrollController = null;



	/**
	 * Keeps only a weak reference, so a message still queued on the worker thread does not hold
	 * the view in memory. A collected view makes the message a no-op.
	 */
	private static class FaceThreadHandler extends Handler {

		private WeakReference<FaceView> viewRef;

		public FaceThreadHandler(FaceView view,Looper looper) {
            super(looper);
			viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			FaceView view = viewRef.get();
			if(view == null) {
				return;
			}
			switch (msg.what) {
			case 301:
				view.reloadEmojis();
				break;
			default:
				break;
			}
		}
	}
    
	public void setTouchListener(GitTouchListener listener) {
		this.touchListener = listener;
	}

	public void setSendListener(EmojiOnSendListener listener){
		sendListener =  listener;
	}

	/**
	 * Any orientation other than portrait counts as landscape. Before init has stored the context
	 * it returns false.
	 */
	public boolean isLandscape() {
		if (context != null) {
			int mOrientation = getResources().getConfiguration().orientation;
			if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}
	
	/**
	 * Needs existing layout params, so call it only after the view has been added to a parent.
	 */
	public void setLayoutHeight(int height){
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	private void init(Context context){
		this.context = context;
		// The layout is inflated before the edit-mode check so the layout editor still shows it,
		// but no thread is started and no data is loaded there.
		inflate(context, R.layout.aZ, this);
		if (isInEditMode()){
			return;
		}
		// The worker handler must exist before loadEmojis, which may post message 301 to it.
		startHandlerThread();

		indicatorSize = AppEnvLite.getAppContext().getResources().getDimensionPixelSize(R.dimen.bJ);
		userLevel = UserUtils.getLevel();
		verticalSpacing = ImChatUitl.dpToPx(AppEnvLite.getAppContext(),23);
		viewPager = (ViewPager) findViewById(R.id.aq);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        tabContainer = (LinearLayout)findViewById(R.id.as);

        dotIndicator = (ViewPagerDotIndicator)findViewById(R.id.ar);
        dotIndicator.setType(1);
        dotIndicator.setIndicatorShape(indicatorSize/2, indicatorSize*2);
        dotIndicator.setCurrentIndexAndCount(0, 0);
		// layoutType is already set here only when the attribute constructor assigned it before
		// calling init.
		if (layoutType == 1) {
			tabContainer.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) dotIndicator
					.getLayoutParams();
			layoutParams.bottomMargin = ImChatUitl.dpToPx(
					AppEnvLite.getAppContext(), 15);
			dotIndicator.setLayoutParams(layoutParams);
		}
		if(EmojiHelper.loadEnabled){
			loadEmojis(true);
		}
	}
	
	public void refreshUserLevel(){		
		// Rebuilds only when the level has changed and loading is enabled, because the level
		// decides which gif pages and locks appear.
		if(userLevel!=UserUtils.getLevel() && EmojiHelper.loadEnabled){
			userLevel = UserUtils.getLevel();
			loadEmojis(true);
		}
	}

	public FaceView(Context context) {
		super(context);
		init(context);
	}

	public FaceView(Context context, AttributeSet attrs) {
		super(context,attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.jU);
		layoutType = ta.getInt(R.styleable.jU_faceLayoutType,0);
		ta.recycle();
		init(context);
	}
	/**
	 * This constructor does not read faceLayoutType, so layoutType stays 0.
	 */
	public FaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}

    public void loadEmojis(boolean needReload) {
        // Attribute 0 is the first tab; its presence is used as the sign that emoji data is ready.
        currentAttributeId = 0;
        EmojiAttributeModel model;
        if (isLandscape()){
            model = EmojiHelper.gifTypeAttributes.get(currentAttributeId);
        }else{
            model = EmojiHelper.typeAttributes.get(currentAttributeId);
        }

        // Only the first call may request a reload. The reload comes back as loadEmojis(false),
        // which builds whatever data exists instead of looping.
        if (model == null&&needReload){
            // attributes not ready yet: reload them on the worker thread
            emojiHandler.sendEmptyMessage(301);
            LivingLog.logWarn("emoji", "表情重新初始化");
        }else{
            // Pages and adapters from any previous load are dropped, and the pager is given a new
            // adapter below.
            gridPages = new ArrayList<>();
            pageAdapters = new ArrayList<>();

            if (isLandscape()){
                buildTabs(EmojiHelper.gifTypeAttributes);
                for(int i=0;i<EmojiHelper.gifTypeLists.size();i++){
                    addGridPages(EmojiHelper.gifTypeLists.get(i));
                }
                // In layout type 1, landscape uses a 10 dp top and 8 dp bottom margin; the
                // portrait branch uses 25 dp and 15 dp.
                if(layoutType==1){
                    ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                    if (layoutParams != null
                            && layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).topMargin = ImChatUitl
                                .dpToPx(getContext(), 10);
                        viewPager.setLayoutParams(layoutParams);
                    }
                    ViewGroup.LayoutParams layoutParams1 = dotIndicator
                            .getLayoutParams();
                    if (layoutParams != null
                            && layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams1).bottomMargin = ImChatUitl
                                .dpToPx(getContext(), 8);
                        dotIndicator.setLayoutParams(layoutParams1);
                    }
                }
            }else{
                buildTabs(EmojiHelper.typeAttributes);
                for (int i = 0; i < EmojiHelper.typeLists.size(); i++) {
                    addGridPages(EmojiHelper.typeLists.get(i));
                }
                if (layoutType == 1){
                    ViewGroup.LayoutParams layoutParams = viewPager
                            .getLayoutParams();
                    if (layoutParams != null
                            && layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).topMargin = ImChatUitl
                                .dpToPx(getContext(), 25);
                        viewPager.setLayoutParams(layoutParams);
                    }
                    ViewGroup.LayoutParams layoutParams1 = dotIndicator
                            .getLayoutParams();
                    if (layoutParams != null
                            && layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams1).bottomMargin = ImChatUitl
                                .dpToPx(getContext(), 15);
                        dotIndicator.setLayoutParams(layoutParams1);
                    }
                }
            }

            // gridPages is complete by this point, so the adapter sees every page from both the
            // static and gif lists.
            viewPager.setAdapter(new ViewPagerAdapter(gridPages));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {


                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int index) {
                    // The page's adapter carries the list type as attributeId, which is the key
                    // into the attribute map for the current orientation.
                    GridView gridview = gridPages.get(index);
                    EmojiAttributeModel model;
                    EmojiViewAdapter adapter = (EmojiViewAdapter) gridview.getAdapter();
                    int attributeIdInner = adapter.attributeId;
                    if (isLandscape()){
                        model = EmojiHelper.gifTypeAttributes.get(attributeIdInner);
                    }else{
                        model = EmojiHelper.typeAttributes.get(attributeIdInner);
                    }
                    if (model!=null){
                        int pageCount = model.pageCount;
                        // The page index relative to its tab. For example, pager index 5 in an
                        // attribute whose startPageIndex is 3 shows dot 2 of pageCount.
                        int currentPage = index - model.startPageIndex;
                        if (currentAttributeId == attributeIdInner) {
                            dotIndicator.setCurrentIndexAndCount(currentPage, pageCount);
                        } else {
                            currentAttributeId = attributeIdInner;
                            dotIndicator.setCurrentIndexAndCount(currentPage, pageCount);
                        }
                        highlightTab(model.type);
                    }
                }
            });

        }

    }

    private void addGridPages(EmojiTypeListModel typeListModel) {
		// A null list, null pages or no pages adds nothing.
		if ((typeListModel==null)||(typeListModel.pages==null)||typeListModel.pages.size()<=0){
			return;
		}
		for (int j = 0; j < typeListModel.pages.size(); j++) {
			int type = typeListModel.type;
			EmojiPageModel pageModel = typeListModel.pages.get(j);
			if (type == 0){
				final GridView gridView = new GridView(getContext());
				// The list type, not the page index, becomes attributeId, so every page of one
				// list maps to the same tab.
				EmojiViewAdapter adapter = new EmojiViewAdapter(getContext(), pageModel.emojis, typeListModel.type);
				gridView.setAdapter(adapter);
				pageAdapters.add(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						EmojiModel emojiModel = (EmojiModel) gridView.getAdapter().getItem(position);
						// The two checks are independent, so an item can both delete and add if it
						// has the R.drawable.bV image and a non-empty code.
						if (emojiModel.imageResId == R.drawable.bV) {
							if (sendListener!=null){
								sendListener.deleteEmoji(emojiModel);
							}
						}
						if (!TextUtils.isEmpty(emojiModel.code)){
							if (sendListener!=null){
								sendListener.addEmoji(emojiModel);
							}
						}

					}
				});
				int column;
				if (isLandscape()) {
					column = 2;
				} else {
					column = 3;
				}
				// Integer division sets the column count. For example, pageSize 20 gives 21/3 = 7
				// columns in portrait and 21/2 = 10 in landscape.
				gridView.setNumColumns((typeListModel.pageSize + 1) / column);
				gridView.setBackgroundColor(Color.TRANSPARENT);
				gridView.setHorizontalSpacing(1);
				gridView.setVerticalSpacing(verticalSpacing);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setCacheColorHint(0);
				gridView.setSelector(R.color.db);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gridView.setGravity(Gravity.CENTER);
				gridPages.add(gridView);
			}
			// In layout type 1, no gif pages are added.
			if ((layoutType==0)&&(type==1)){
				// gif pages beyond the next reachable level stop the list
				int levelNext = EmojiHelper.getInstance().getNextLevel();
				if (levelNext>=pageModel.firstLevel){
					addGifPage(typeListModel,pageModel);
				}else{
                    // This leaves the whole method, so the rest of this list's pages are skipped
                    // once one page's firstLevel is beyond the next level.
                    return;
				}
				
			}			
		}

	}

	private void  addGifPage(EmojiTypeListModel typeListModel,EmojiPageModel pageModel){
		final GifGridView gifGridView = new GifGridView(getContext());
		// If the next level is not above the user's level, every emoji is shown. Otherwise only
		// emojis up to the next level are kept: with next level 4, items of level 5 and above are
		// dropped.
		int levelNext = EmojiHelper.getInstance().getNextLevel();
		List<EmojiModel> lists = new ArrayList<EmojiModel>();
		if (levelNext<=UserUtils.getLevel()){
			lists.addAll(pageModel.emojis);
		}else{
			for (int m=0;m<pageModel.emojis.size();m++){
				if(pageModel.emojis.get(m).level<=levelNext){
					lists.add(pageModel.emojis.get(m));
				}
			}
		}
		// A page whose emojis were all filtered out gets no grid, so page counts can be lower than
		// the list's page count.
		if (lists.size()>0){
			EmojiViewAdapter adapter = new EmojiViewAdapter(getContext(), lists ,typeListModel.type);
			gifGridView.setAdapter(adapter);
			pageAdapters.add(adapter);				
			gifGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EmojiModel emojiModel = (EmojiModel) gifGridView.getAdapter().getItem(position);
					// Items kept by the filter above the user's own level stay visible but only
					// show a toast when tapped.
					if (emojiModel.level<=UserUtils.getLevel()){
						if (sendListener!=null){
							sendListener.sendGif(emojiModel);
						}
					}else{
						ToastUtils.showToastText(getContext(), StringUtilsLite.getAppString(R.string.br));
					}	
				}
			});
			gifGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press once a drag has started.
					if (position != -1) {
						gifGridView.startDrag(position);
					} else {
						return false;
					}
					return true;
				}
			});
			gifGridView.setTouchMoveListener(new GifGridViewTouchMoveListener() {

				@Override
				public void onTouchMove(int premovePotion, int position, float x,
						float y, float rawX, float rawY) {
					EmojiModel emojiModel = (EmojiModel) gifGridView.getAdapter().getItem(position);
					// getChildAt indexes visible children. The current cell's background is
					// selected and the previous one's is cleared, so only one cell appears pressed
					// during a drag.
					View view = gifGridView.getChildAt(position);
					if (view != null) {
						EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) view.getTag();
						if (holder != null) {
							holder.selectedBackground.setSelected(true);
						}
					}
					View preView = gifGridView.getChildAt(premovePotion);
					if (preView != null) {
						EmojiViewAdapter.EmojiViewHolder preHolder = (EmojiViewAdapter.EmojiViewHolder) preView
								.getTag();
						if (preHolder != null) {
							preHolder.selectedBackground.setSelected(false);
						}
					}

					LivingLog.logWarn("faceview", "premovePotion=="
							+ premovePotion + "   position=" + position);
					if (touchListener != null) {
						touchListener.onTouchMove(emojiModel, position, x, y, rawX,
								rawY);
					}

				}

				@Override
				public void onTouchEnd(int premovePotion, int position) {
					View view = gifGridView.getChildAt(position);
					if (view != null) {
						EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) view.getTag();
						if (holder != null) {
							holder.selectedBackground.setSelected(false);
						}
					}
					View preView = gifGridView.getChildAt(premovePotion);
					if (preView != null) {
						EmojiViewAdapter.EmojiViewHolder preHolder = (EmojiViewAdapter.EmojiViewHolder) preView
								.getTag();
						if (preHolder != null) {
							preHolder.selectedBackground.setSelected(false);
						}
					}
					if (touchListener != null) {
						touchListener.onTouchEnd();
					}
				}
				
			});
			int column;
			if (isLandscape()) {
				column = 1;
			} else {

				column = 2;
			}
			// For example, pageSize 8 gives 8/2 = 4 columns in portrait and 8/1 = 8 in landscape.
			gifGridView.setNumColumns(typeListModel.pageSize/column);
			gifGridView.setBackgroundColor(Color.TRANSPARENT);
			gifGridView.setHorizontalSpacing(1);
			gifGridView.setVerticalSpacing(verticalSpacing);
			gifGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gifGridView.setCacheColorHint(0);
			gifGridView.setSelector(R.color.db);
			gifGridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			gifGridView.setGravity(Gravity.CENTER);
			gridPages.add(gifGridView);
		}
	}

    /**
     * Rebuilds the tab row from scratch, clearing old views and icons first so repeated loads do
     * not pile up tabs.
     */
    private void buildTabs(LinkedHashMap<Integer,EmojiAttributeModel> attributeModels) {
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }
        if (tabIcons.size() > 0) {
            tabIcons.clear();
        }
        if (attributeModels.size() > 0) {

            int padding = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 6);
            int tabWidth = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 50);
            // Looks keys up as 0..size-1. A missing key skips that tab, so the keys are expected
            // to be consecutive from 0.
            for (int i = 0; i < attributeModels.size(); i++) {
                final EmojiAttributeModel emojiAttributeModel = attributeModels.get(i);
                if (emojiAttributeModel == null){
                    continue;
                }
                ImageView iconView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                iconView.setPadding(padding, padding, padding, padding);
                iconView.setLayoutParams(params);
                iconView.setTag(emojiAttributeModel);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setImageResource(emojiAttributeModel.iconResId);
                iconView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EmojiAttributeModel emoji = (EmojiAttributeModel) v.getTag();
                        if (emoji != null) {
                            int currentItem = viewPager.getCurrentItem();
                            // Jumps to the tab's first page without animation only when the
                            // current page lies outside the tab's start to end range; tapping the
                            // tab already shown keeps the page.
                            if (currentItem < emoji.startPageIndex || currentItem > emoji.endPageIndex) {
                                viewPager.setCurrentItem(emoji.startPageIndex, false);
                            }
                        }
                        highlightTab(emoji.type);
                    }
                });
                // The first tab starts highlighted, and the dot indicator is set from its pages.
                if (i == 0) {
                    iconView.setBackgroundResource(R.color.am);
                } else {
                    iconView.setBackgroundResource(R.color.db);
                }
                tabIcons.add(iconView);
                tabContainer.addView(iconView);
                if (i == 0) {
                    int count = emojiAttributeModel.pageCount;
                    int currentPage = emojiAttributeModel.startPageIndex;
                    dotIndicator.setCurrentIndexAndCount(currentPage, count);
                }
            }
        }
    }

    private void highlightTab(int position) {
		// The value is used as an index into tabIcons. An index beyond the list leaves every
		// background unchanged.
		if(tabIcons.size()> position){
			for (int i = 0; i < tabIcons.size(); i++) {
				if (position == i) {
					tabIcons.get(i).setBackgroundResource(R.color.am);
				} else {
					tabIcons.get(i).setBackgroundResource(R.color.db);
				}
			}
		}

    }

    @Override
    public void onClick(View v) {

    }

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Arrives after the worker thread has finished reloading; false prevents another reload
		// request if the data is still missing.
		case 1203:
			loadEmojis(false);
			break;

		default:
			break;
		}
	}


	/**
	 * Runs on the worker thread, so the UI work is handed back through uiHandler.
	 */
	private void reloadEmojis() {
		EmojiHelper.getInstance().loadEmojis();
		uiHandler.sendEmptyMessage(1203);
	}
	
	public void startHandlerThread(){
		handlerThread = new HandlerThread("emojiThread");
		handlerThread.start();
		// getLooper blocks until the started thread has prepared its looper, so the handler is
		// bound to a live looper.
		emojiHandler = new FaceThreadHandler(this,handlerThread.getLooper());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Quitting the looper stops the worker. Messages sent to emojiHandler after this are not
		// delivered.
		releaseThread();
		super.onDetachedFromWindow();
	}

	public void releaseThread(){
		if (handlerThread != null) {
			handlerThread.quit();
		}
	}
	
	public void setScrollController(ScrollController controller){
		this.scrollController = controller;
	}
	
	/**
	 * While a finger is down on the panel, the outer scroll is disabled and parent interception is
	 * blocked. ACTION_UP or ACTION_CANCEL restores both.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (scrollController!=null){
			switch (event.getAction() ) {  
				case MotionEvent.ACTION_DOWN:  
						scrollController.setCanScroll(false);
						scrollController.requestDisallowInterceptTouchEvent(true);
					break;  
				case MotionEvent.ACTION_UP:  
				case MotionEvent.ACTION_CANCEL:
					scrollController.setCanScroll(true);
					scrollController.requestDisallowInterceptTouchEvent(false);
					break;
				// Repeated on every move, so the parent keeps passing the gesture to this panel.
				case MotionEvent.ACTION_MOVE:
					scrollController.requestDisallowInterceptTouchEvent(true);
					break;
				default:
					break;
			}  
		 }
		return super.dispatchTouchEvent(event);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sets the same parent-intercept blocking as dispatchTouchEvent without touching
		// setCanScroll. The super result is returned, so this override does not intercept by
		// itself.
		if (scrollController!=null){
			switch (ev.getAction() ) {  
				case MotionEvent.ACTION_DOWN:  
					scrollController.requestDisallowInterceptTouchEvent(true);
					break;  
				case MotionEvent.ACTION_UP:  
					scrollController.requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
					scrollController.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					scrollController.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
			}  
		 }
        return super.onInterceptTouchEvent(ev);
    }

}
