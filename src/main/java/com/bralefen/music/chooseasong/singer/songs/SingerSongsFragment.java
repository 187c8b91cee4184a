/*
 * Shows one singer's songs, loaded page by page from the SINGER_SONGS endpoint. onViewCreated
 * calls initViews, which reads the arguments, takes the parent fragment as FragmentListener,
 * builds the header and adapter, and then calls refresh. refresh and loadMore are guarded by
 * refreshing and requestSongs by loading, and the response handler clears both flags. The handler
 * appends songs, keeps the server's offset for the next page, sets the footer and switches between
 * the list, empty, error and loading views. The fragment is registered with EventBus from onCreate
 * until onDestroy.
 */
package com.bralefen.music.chooseasong.singer.songs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.music.chooseasong.bean.SingerSongsBean;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerSongsFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
	
	public static final String TAG = "SingerSongsFragment";
	
	private TopBarView topBar;
	private RefreshListView listView;
	
	private View errorView;
	private ViewEmpty emptyView = null;
	private View loadingView;
	private View placeholderView;

	private String uid;
	private String liveId;
	
	/**
	 * refreshing is set by refresh and loadMore, loading by requestSongs, and the response
	 * handlers clear both.
	 */
	private boolean refreshing;
	private boolean loading;
	private boolean hasMore;
	/**
	 * The offset from the last response; it is sent as the next request's offset parameter.
	 */
	private String offset;
	
	private SingerSongsAdapter adapter;
	private WeakHandler handler = new WeakHandler(this);
	private boolean firstLoad = true;
	
	private boolean compere = false;
	private String singerId;
	private SingerSongsHeadView headView;
	/** 碎片返回的位置 */
	private int backIndex = 0;
	private FragmentListener listener = null;
	
	/**
	 * The bundle keys are the ones read in initViews: singersongslistname, icon,
	 * fragmentBackIndex, uid, liveid and singerid.
	 */
	public static SingerSongsFragment newInstance(Bundle data) {
		SingerSongsFragment fragment = new SingerSongsFragment();
		fragment.setArguments(data);
		return fragment;
	}
	
	/**
	 * Taken from the fragmentBackIndex argument, and 0 when the key or the arguments are absent.
	 */
	public int getBackIndex() {
		return backIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded because greenrobot EventBus throws when the same subscriber is registered twice.
		if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.singersongsfragment_layout, container, false);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}
	
	private void initViews(View view) {
		if(view==null){
			return;
		}
		// The parent fragment must implement FragmentListener or the cast throws; compere mode is
		// then taken from its isLoading().
		listener = (FragmentListener)getParentFragment();
		if (listener != null) {
			compere = listener.isLoading();
		}
		topBar = (TopBarView) view.findViewById(R.id.singersongsfragment_topbar);
		listView = (RefreshListView) view.findViewById(R.id.singersongsfragment_listview);
		// Pull-to-refresh at the top is switched off, so the list only pages through the footer's
		// load-more.
		listView.setHeaderRefreshEnable(false);
		errorView = view.findViewById(R.id.error_view);
		emptyView =(ViewEmpty) view.findViewById(R.id.empty_view);
		loadingView = view.findViewById(R.id.loading_view);
		View refreshBtn = view.findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(this);
		Bundle arguments = getArguments(); 
		String listName= "";
		String icon = "";
		// The title and header view are only set up when arguments are present; without them the
		// title keeps its layout default.
		if (arguments != null) {
			listName = arguments.getString("singersongslistname");
			icon = arguments.getString("icon");
			backIndex = arguments.getInt("fragmentBackIndex");
			uid = arguments.getString("uid");
			liveId = arguments.getString("liveid");
			singerId = arguments.getString("singerid");
			if (!TextUtils.isEmpty(listName)) {
				topBar.titleText.setText(listName);
			} else {
				topBar.titleText.setText(StringUtils.getString(R.string.music_song_list));
			}
			headView = new SingerSongsHeadView(getActivity());
			headView.setListener(listener);
			listView.addHeaderView(headView.getRootView());
			headView.setHeader(listName, icon);
		}
		// Built after compere has been read, so the adapter gets the final mode.
		adapter = new SingerSongsAdapter(this, compere);
		adapter.setFragmentListener(listener);
		listView.setAdapter(adapter);
		topBar.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// The back button asks the listener to switch to index 3.
					listener.onIndexChanged(3);
				}				
			}
		});
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
			@Override
			public void onRefresh() {
				
			}
		});
		// Starts the first page load as soon as the views exist.
		refresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageBean event) {
		// Returns at once after destruction; the event is otherwise not used.
		if(isDestoryed()){
			return;
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes user data each time the fragment becomes visible again.
		if(!hidden){
			UserHttpManager.refreshUserData();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		UserHttpManager.refreshUserData();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refresh_btn:
			refresh();
			break;
		}
	}
	
	/**
	 * Unlike refresh, this leaves the list on screen and shows no loading view.
	 */
	private void loadMore(){
		if(refreshing){
			return;
		}
		refreshing = true;
		requestSongs(offset);
	}
	
	/**
	 * Shows the loading view before the request, and sends the stored offset like loadMore does.
	 */
	private void refresh(){
		if(refreshing){
			return;
		}
		refreshing = true;
		showLoading();
		requestSongs(offset);
	}
	
	private void requestSongs(final String pageOffset){
		// A request already in flight makes this return, so two requests never run at the same
		// time.
		if (loading) {
			return;
		}
		loading = true;
		ModelRequestListener listener = new ModelRequestListener<SingerSongsBean>() {

			@Override
			public void onAsyncResponse(SingerSongsBean arg0) {
				
			}

			@Override
			public void onResponse(SingerSongsBean info) {
				handleSuccess(info);
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, SingerSongsBean info) {
				handleError(error, errno, errmsg, info);
			}
			
			public void handleSuccess(SingerSongsBean info) {
				// After destruction only the loading flag is released and no view is touched.
				if(isDestoryed()){
					loading = false;
					return;
				}
				// A null body goes through the error path with errno -1.
				if (info == null) {
					handleError(null, -1, null, null);
					return;
				}
				// A response without an offset keeps the previous one.
				if (!TextUtils.isEmpty(info.offset)) {
					offset = info.offset;
				}
				// The first page and later pages are handled the same way: hasMore comes from
				// info.more and songs are appended. info.songs must not be null. For example,
				// pages of 20 and 15 give 35 rows.
				if (TextUtils.isEmpty(pageOffset)) {
					hasMore = info.more;
					if (info.songs.size() > 0) {
						adapter.addSongs(info.songs);
					}
				} else {
					LivingLog.debug("choosesongfragment", "加载更多-----返回");
					hasMore = info.more;
					if (info.songs.size() > 0) {
						adapter.addSongs(info.songs);
					}
				}
				
				// Switches to the empty view only when no rows exist at all after this response.
				if (adapter.getCount() == 0) {
					showEmpty();
				} else {
					showList();
				}
				
				headView.setCount(info.total);
				
				listView.setFooterRefreshFinish();
				loading = false;
				refreshing= false;
				// With more pages the footer load-more stays on; otherwise the footer shows its
				// no-more state.
				if (hasMore) {
					listView.setFooterRefreshEnable(true);
					listView.setFooterRefreshNoMore(false);
				} else {
					listView.setFooterRefreshEnable(false);
					listView.setFooterRefreshNoMore(true);
				}
			}

			public void handleError(HttpError error, int errno, String errmsg, SingerSongsBean info) {
				if(isDestoryed()){
					loading = false;
					return;
				}
				LivingLog.debug("choosesongfragment", "加载失败");
				// With no rows the error view and its refresh button replace the list. With rows
				// the list stays and the footer returns to the state hasMore gives.
				if (adapter.getCount() == 0) {
					listView.setFooterRefreshEnable(false);
					listView.setFooterRefreshNoMore(true);
					showError();
				} else {
					showList();
					listView.setFooterRefreshFinish();
					if (hasMore) {
						listView.setFooterRefreshEnable(true);
						listView.setFooterRefreshNoMore(false);
					} else {
						listView.setFooterRefreshEnable(false);
						listView.setFooterRefreshNoMore(true);
					}
				}
				loading = false;
				refreshing= false;
			}
		};
		// singerid and liveid go with every request, and offset only when the page offset is not
		// empty.
		ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SINGER_SONGS, listener);
		request.addParam("singerid", singerId);
		request.addParam("liveid", liveId);
		if (!TextUtils.isEmpty(pageOffset)) {
			request.addParam("offset", pageOffset);
		}
		HttpClient.send(request);
	}
	
	private void showList(){
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void showError(){
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	private void showEmpty(){
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}
	
	private void showLoading() {
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleMessage(Message msg) {
		
	}
}
