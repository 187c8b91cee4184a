/*
 * Shows one paged song list with a normal browsing mode and a multi-select delete mode. The
 * arguments pick a SungMusicManager through SungMusicFactory.createManager(isCompere); the manager
 * supplies the adapter, an optional header, the texts and the network request. The fragment keeps
 * the paging cursor, the loading flag and the count of loaded rows. refresh() resets the cursor
 * and loadData() sends the request; its callback updates the footer and switches among the list,
 * empty, error and loading views. showNormalMode() and showSelectMode() rewire the top bar buttons
 * and tell the manager the mode through onTabSelected(0) or onTabSelected(1).
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.kmusic.helper.SungMusicFactory;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

/**已唱列表
 *
 */
public class SungMusicFragment extends BaseFragment implements RefreshAbsListView.OnRefreshListener{
	public static final int TYPE_USER_SUNG = 0;
	public static final int TYPE_COMPERE_SUNG = 1;
	public static final int TYPE_USER_SELECTED = 2;
	public static final int TYPE_COMPERE_SELECTED = 3;
	public static final String TAG = "SungMusicFragment";
	/**
	 * Kept once inflated; onCreateView returns this same view on later calls, so headerAdded and
	 * footerAdded still describe the views inside it.
	 */
	public FrameLayout rootView;
	
	public static final String ARG_IS_COMPERE = "bundle_is_compere";
	public static final String ARG_LIVE_ID = "bundle_liveid";
	public static final String ARG_COMPERE_ID = "bundle_compereid";
	/**
	 * Passed to factory.createManager to choose the manager implementation; Bundle.getInt gives 0
	 * when the key is absent.
	 */
	private int isCompere = 0;
	private String compereId;
	private String liveId;
	
	
	private SungMusicManager manager = null;
	private SungMusicFactory factory = null;

	private RefreshListView listView = null;

	private TopBarView topBar;
	private View errorView;
	private View loadingView;
	private View deleteView;
	private View placeholderView;

	/**
	 * Set while a request is outstanding; loadData drops new calls until a callback clears it.
	 */
	private boolean loading = false;
	/**
	 * Paging cursor from the server: "0" marks the first page, each successful response replaces
	 * it with bean.offset, and onLoadMore sends it back.
	 */
	private String offset = "0";
	/**
	 * Milliseconds when the latest request was sent, shown relative to now on the first pull of
	 * the header.
	 */
	private long lastRefreshTime;
	private boolean headerAdded = false;

	private ViewEmpty emptyView = null;
	private TextView countText = null;
	private int backIndex = 0;
	private BaseSongBean songBean;
	private View footerView;
	/**
	 * Latest count from the manager's select listener, used in the delete dialog title.
	 */
	private int selectedCount = 0;
	/**
	 * Rows loaded since the last first-page load; compared with the select count to tell whether
	 * every loaded row is selected.
	 */
	private int loadedSongCount = 0;
	private boolean footerAdded = false;
	public int getBackIndex() {
		return backIndex;
	}

	/**
	 * Arguments must be supplied: onCreate and onHiddenChanged call getArguments() without a null
	 * check.
	 */
	public static SungMusicFragment newInstance(Bundle bundle){
		SungMusicFragment fragment=new SungMusicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// The arguments are read again each time the fragment is shown; refresh pushes the live
			// id to the factory again, and the manager keeps the type and compere id it was built
			// with.
			compereId=getArguments().getString(ARG_COMPERE_ID);
			isCompere=getArguments().getInt(ARG_IS_COMPERE);
			liveId=getArguments().getString(ARG_LIVE_ID);
			backIndex = getArguments().getInt("fragmentBackIndex");
			refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		compereId=getArguments().getString(ARG_COMPERE_ID);
		isCompere = getArguments().getInt(ARG_IS_COMPERE);
		backIndex = getArguments().getInt("fragmentBackIndex");
		liveId=getArguments().getString(ARG_LIVE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(rootView == null){
			rootView = (FrameLayout) inflater.inflate(R.layout.kmusic_sung_layout, container, false);
		}		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new factory and manager are built each time the view is created. The live id goes into
		// setCompereId and the compere id into setSelectedId. The manager must exist before
		// initViews, which reads its adapter, header and texts.
		factory=new SungMusicFactory(this);
		factory.setCompereId(liveId);
		factory.setSelectedId(compereId);
		manager=factory.createManager(isCompere);
		manager.setSelectListener(new KMVonSelectListener() {

			@Override
			public void onSelectCountChanged(int count) {
				selectedCount = count;
				// Acts only once a page has loaded. With 20 rows loaded and count 20 the left
				// button becomes cancel-select and calls manager.onDestroy(); with count 7 it
				// reads select and calls manager.onStart().
				if (songBean != null&& songBean.songs != null) {

					if (loadedSongCount == count) {
						topBar.leftButton
								.setText(StringUtils.getString(R.string.music_cancel_select,new Object[] {}));
						topBar.leftButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								manager.onDestroy();
							}
						});

					} else {
						topBar.leftButton.setText(StringUtils.getString(R.string.select,
								new Object[] {}));
						topBar.leftButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								manager.onStart();
							}
						});
					}
					countText.setText(getResources().getString(R.string.music_mv_delete_txt,""+count));
				}

			}
		});
		initViews();
		// The loading view is shown first so it stays up until the first callback replaces it.
		showLoading();
		refresh();
		
		
		
	}
	
	
	
	private void initViews() {
		listView = (RefreshListView) rootView.findViewById(R.id.recycler_sung_result);
		topBar = (TopBarView) rootView.findViewById(R.id.sung_fragment_topbar);
		errorView = rootView.findViewById(R.id.error_view);
		emptyView = (ViewEmpty) rootView.findViewById(R.id.empty_view);
		loadingView = rootView.findViewById(R.id.loading_view);
		// The top bar title comes from getEmptyText() and the empty view's message from
		// getListUrl().
		topBar.titleView.setText(manager.getEmptyText());
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		listView.setHeaderRefreshEnable(manager.isRefreshable());
		listView.setFooterRefreshEnable(true);
		listView.setAdapter(manager.getAdapter());
		
		View header = manager.getHeaderView();
		// The header is added at most once; headerAdded also keeps the list visible in the
		// loading, empty and error states.
		if (header!=null && !headerAdded) {
			headerAdded = true;
			listView.addHeaderView(header);
		}
		countText = (TextView) rootView.findViewById(R.id.txt_count);
		deleteView = rootView.findViewById(R.id.txt_delete_view);
		// Must follow the lookups of countText and deleteView, which showNormalMode writes to.
		showNormalMode();
		emptyView.setEmptyText(manager.getListUrl());
		// The jump button appears only when the manager has a non-empty subtitle; its click calls
		// manager.onResume().
		if (!TextUtils.isEmpty(manager.getSubtitle())) {
			emptyView.showJumpBtn();
			emptyView.setJumpBtnText(manager.getSubtitle());
			emptyView.jump_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.onResume();
				}
			});
		}
		listView.setFirstPullCallBackInterface(new RefreshAbsListView.FirstPullCallBackInterface() {
			@Override
			public void action() {
				// Both times are cut to whole seconds before TimeUtils formats the gap, so a
				// request sent 90 000 ms ago gives 90 seconds.
				long currentTime = System.currentTimeMillis();
				String totalTime = TimeUtils.formatRelativeSeconds(lastRefreshTime / 1000,
						currentTime / 1000);
				listView.getRefreshTimeView().setText(totalTime);
			}
		});
		listView.setOnRefreshListener(this);
	}


	
	/**
	 * Adds a blank 45 dp footer, stops and disables header refresh, shows the delete bar, and
	 * gives the right button a cancel that returns to normal mode.
	 */
	public void showSelectMode() {
		addFooter();
		listView.setHeaderRefreshFinish(true);
		listView.setHeaderRefreshEnable(false);
		deleteView.setVisibility(View.VISIBLE);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomBottomDialog dialog = new CustomBottomDialog(getActivity());
				dialog.setTitleText(getActivity().getResources().getString(R.string.kmusic_music_delete_tips,selectedCount));
				dialog.setNegativeText(StringUtils
						.getString(R.string.music_cancel,
								new Object[] {}));
				dialog.setPositiveText(StringUtils
						.getString(R.string.music_delete,
								new Object[] {}));
				dialog.show();
				dialog.setDismissListener(new CustomBottomDialog.DismissListener() {
					@Override
					public void onDismissed(Object result) {
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onConfirm() {
						// 确定按钮，执行删除
						manager.setDeleteCallBack(new SungDeleteCallBack() {
							
							@Override
							public void onSuccess() {
								showNormalMode();
								refresh();
							}
							
							@Override
							public void onResult(boolean isCancel) {
								if (!isCancel) {
									topBar.rightButton.setVisibility(View.INVISIBLE);
								}
								showNormalMode();
								refresh();
							}
						});
						
					}

					@Override
					public void onCancel() {
						// 返回按钮
						dialog.dismiss();
					}
				});
			}
		});
		manager.onTabSelected(1);
		topBar.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNormalMode();

			}
		});
		topBar.rightButton.setText(StringUtils.getString(
				R.string.music_cancel, new Object[] {}));
		topBar.leftButton.setTextSize(16f);	
		topBar.leftButton.setPadding(KMusicManager.getInstance().dipToPx(10), 0, 0, 0);
		topBar.leftButton.setText(StringUtils.getString(R.string.select,
				new Object[] {}));
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.onStart();
			}
		});
	}

	/**
	 * Clears the count text to 0, hides the delete bar, restores header refresh as far as the
	 * manager allows, and turns the left button back into a back button.
	 */
	public void showNormalMode() {
		removeFooter();
		listView.setHeaderRefreshEnable(manager.isRefreshable());
		countText.setText(getResources().getString(R.string.music_mv_delete_txt,"0"));
		deleteView.setVisibility(View.INVISIBLE);
		manager.onTabSelected(0);
		topBar.rightButton.setText(manager.getTabTitle());
		topBar.rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select mode opens only while the pull header's visible height is under 5, so a
				// tap during a pull does nothing.
				if (listView.getHeaderVisibleHeight() < 5) {
					showSelectMode();
				}

			}
		});
		
		topBar.leftButton.setText("");
		topBar.leftButton.setPadding(KMusicManager.getInstance().dipToPx(10), 0, 0, 0);
		topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_back_selector_bingbing,
				0, 0, 0);
		topBar.leftButton.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		// The cast needs the parent fragment to implement FragmentListener.
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentListener)getParentFragment()).showFragment(6);
			}
		});
	}



	private void refresh() {
		// The first page is requested with a null offset while the field is reset to "0"; the
		// managers treat null, empty and "0" alike and replace the adapter data.
		offset = "0";
		factory.setCompereId(liveId);
		loadData(null);
	}

	private void loadData(final String offset) {
		// A call during a pending request is dropped, not queued, so a load-more during a pull
		// refresh is lost.
		if(loading){
			return;
		}
		loading = true;
		manager.loadData(offset, new SungMusicManager.RequestDataCallBack() {

			@Override
			public void onSuccess(BaseSongBean bean) {
				loading = false;
				listView.setFooterRefreshFinish();
				listView.setHeaderRefreshFinish(true);
				// A response counts as content if it has songs or is a later page; only an empty
				// first page shows the empty view. The field, not the parameter, is tested because
				// refresh passes null.
				if ((bean!=null&&bean.songs!=null&&bean.songs.size() != 0) ||  !SungMusicFragment.this.offset.equals("0")) {
					songBean = bean;
					// Example: first page of 20 with more=true sets the count to 20 and keeps the
					// footer on; a next page of 5 with more=false makes it 25 and marks the footer
					// as no-more.
					if (SungMusicFragment.this.offset.equals("0")) {
						loadedSongCount = 0;
					}
					if (bean.songs != null) {
						loadedSongCount += bean.songs.size();
					}
					if (bean.more) {
						listView.setFooterRefreshEnable(true);
						listView.setFooterRefreshNoMore(false);
					} else {
						listView.setFooterRefreshEnable(false);
						listView.setFooterRefreshNoMore(true);
					}
					
					showList();
					// The cursor moves only after a response with content, so after an error the
					// next load-more asks for the same page again.
					SungMusicFragment.this.offset = bean.offset;
				} else {
					showEmpty();
				}
				
			}

			@Override
			public void onError(int errno) {
				loading = false;
				// Clearing songBean makes the select listener stop updating the top bar until a
				// page loads.
				songBean = null;
				listView.setFooterRefreshFinish();
				listView.setHeaderRefreshFinish(true);
				showError();
			}
		});
		// Stamped when the request is sent, not when it returns, and skipped when the call was
		// dropped.
		lastRefreshTime = System.currentTimeMillis();
	}

	private void showList() {
		topBar.rightButton.setClickable(true);
		topBar.rightButton.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showError() {
		topBar.rightButton.setClickable(false);
		topBar.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		// With a header in the list, the list stays visible so the header remains on screen;
		// without one the list is hidden.
		if (headerAdded) {
		} else {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.VISIBLE);
	}

	private void showEmpty() {
		topBar.rightButton.setClickable(false);
		topBar.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		if (headerAdded) {
		} else {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.GONE);
	}

	private void showLoading() {
		topBar.rightButton.setClickable(false);
		topBar.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		if (headerAdded) {
		} else {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Sends the cursor taken from the last response that had content.
		loadData(offset);
	}
	
	private void addFooter() {
		// Guarded by footerAdded so the single footer view is never added twice; the view is built
		// once and reused.
		if(footerAdded) {
			return;
		}
		if(footerView == null) {
			footerView = new View(getActivity());
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,dpToPx(45)));
		}
		listView.addFooterView(footerView);
		footerAdded = true;
	}
	
	/**
	 * applyDimension scales by screen density and the cast truncates: 45 dp at density 2.0 gives
	 * 90 px.
	 */
	private int dpToPx(int dip) {
		float value = 0f;
		value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, BaseApplication.getContext()
						.getResources().getDisplayMetrics());

		return (int) value;
	}
	
	
	private void removeFooter() {
		// Does nothing unless addFooter has placed the footer.
		if(!footerAdded || footerView == null) {
			return;
		}
		listView.removeFooterView(footerView);
		footerAdded = false;
	}

}
