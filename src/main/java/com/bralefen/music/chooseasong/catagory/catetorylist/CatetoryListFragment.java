/*
 * Shows the song categories saved in preferences as a grid, inside a parent fragment that acts as
 * FragmentListener. After the view is created, initViews wires the grid and top bar and posts
 * message 901 to a private HandlerThread. On that thread loadCategories parses the stored JSON
 * into a fresh list, publishes it through the volatile songCategories field and posts 91 to the
 * main handler. handleMessage then either fills the adapter or shows the empty view. The refresh
 * button repeats the same 901 round trip, and resuming or unhiding the fragment refreshes user
 * data.
 */
package com.bralefen.music.chooseasong.catagory.catetorylist;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.SongsCategoryBean;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 「歌曲分类」页面
 * 
 * Fragment: Categoty列表
 * 
 **/
public class CatetoryListFragment extends BaseFragment implements
		View.OnClickListener, WeakHandler.IHandler {

	public static final String TAG = "CatetoryListFragment";
	private CategoryListAdapter adapter;
	private FragmentListener listener = null;
	private HandlerThread workerThread;
	private CatetoryListThreadHandler threadHandler;
	/**
	 * Receives the 91 message that loadCategories posts; handleMessage below reacts to it.
	 */
	private WeakHandler handler = new WeakHandler(this);
	
	private View contentView;
	private View errorView;
	private View loadingView;
	private ViewEmpty emptyView = null;

	private GridView gridView;
	private boolean hasLoaded;

	private int backIndex = 0;
	/**
	 * Written on the worker thread and read on the main thread. Because the field is volatile and
	 * the whole list is replaced rather than changed in place, the reader sees a fully filled
	 * list.
	 */
	private volatile ArrayList<SongsCategoryBean> songCategories = new ArrayList<SongsCategoryBean>();
	private boolean fromLiveRoom = false;

	private TopBarView topBar;
	
	public static CatetoryListFragment newInstance(Bundle arg) {
		CatetoryListFragment fragment = new CatetoryListFragment();
		fragment.setArguments(arg);
		return fragment;
	}
	
	public int getBackIndex() {
		return backIndex;
	}

	// 从本地获取歌曲分类
	private void loadCategories() {
		// Runs on the worker thread. If parseString returns null, an empty list is published,
		// which leads to the empty view.
		String categorieJson = PreferenceManager.getString("kmusic_song_category");
		ArrayList<SongsCategoryBean> categories = SongsCategoryBean.parseString(categorieJson);

		ArrayList<SongsCategoryBean> loaded = new ArrayList<SongsCategoryBean>();
		if( null != categories ) {
			loaded.addAll(categories);
		}
		songCategories = loaded;
		handler.sendEmptyMessage(91);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check is needed because EventBus rejects registering the same subscriber twice;
		// onDestroy unregisters behind the same check.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return (ViewGroup) inflater.inflate(
				R.layout.categorylistfragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View rootView) {

		if( null == rootView ) {
			return;
		}
		
		// The parent fragment must implement FragmentListener or be null, or this cast throws. The
		// same listener is handed to the adapter below for category taps.
		listener = ((FragmentListener) getParentFragment());
		if( listener != null ) {
			fromLiveRoom = listener.isLoading();
		}
		
		Bundle args = getArguments();
		if( args != null) {
			// Bundle.getInt returns 0 when the key is absent, so backIndex stays 0 by default.
			backIndex = args.getInt("fragmentBackIndex");
		}
		
		topBar = (TopBarView) rootView.findViewById(R.id.choosesongdialogfragment_topbar);
		gridView = (GridView) rootView.findViewById(R.id.categorylist_gridview);
		adapter = new CategoryListAdapter(getActivity().getApplicationContext());

		errorView = rootView.findViewById(R.id.error_view);
		emptyView = (ViewEmpty) rootView.findViewById(R.id.empty_view);
		loadingView = rootView.findViewById(R.id.loading_view);
		rootView.findViewById(R.id.refresh_btn).setOnClickListener(this);
		
		gridView.setAdapter(adapter);
		
		topBar.titleText.setText(StringUtils.getString(R.string.music_category, new Object[0]));
		topBar.backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if( listener != null ) {					
					listener.onIndexChanged(7);
				}
			};
		});
		
		adapter.setFragmentListener(listener);
		
		// If the view is created again, the earlier worker thread is stopped before a new one
		// replaces it.
		if (workerThread != null) {
			workerThread.quit();
		}
		workerThread = new HandlerThread("singerThread");
		workerThread.start();

		// getLooper waits until the started thread has prepared its looper, so the handler is
		// bound to the worker thread before 901 is posted.
		threadHandler = new CatetoryListThreadHandler(this,
				workerThread.getLooper());
		threadHandler.sendEmptyMessage(901);
	}
	
	@Override
	public void onDestroy() {
		// Quitting the looper drops any load still queued on the worker thread.
		workerThread.quit();
		super.onDestroy();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageBean messageBean) {
		if (isDestoryed() == true) {
			return;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			// Runs each time the fragment becomes visible again, like the refresh in onResume.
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
		int id = v.getId();
		if (id == R.id.refresh_btn) {
			// Reloads from preferences on the worker thread, the same path as the first load.
			threadHandler.sendEmptyMessage(901);
		}
	}

	static class CatetoryListThreadHandler extends Handler {
		/**
		 * Weak, so a queued message does not keep a destroyed fragment alive; once the reference
		 * is cleared, the message does nothing.
		 */
		private WeakReference<CatetoryListFragment> fragmentRef;

		public CatetoryListThreadHandler(CatetoryListFragment fragment,
				Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<CatetoryListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CatetoryListFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}

			switch (msg.what) {
			case 901:
				fragment.loadCategories();
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 91:
			ArrayList<SongsCategoryBean> current = songCategories;
			// Only a non-empty list reaches the adapter. A null or empty one shows the empty view,
			// and the adapter keeps its earlier items.
			if( current != null && current.size() > 0) {
				showContent();
				adapter.setCategories(current);
			}else {
				showEmptyView();
			}
			break;
		}
	}
	
	/**
	 * 加载到数据，可以显示内容
	 */
	private void showContent() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载时发生错误
	 */
	private void showErrorView() {
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载到空数据时，显示空View
	 */
	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载中的View
	 */
	private void showLoadingView() {
		emptyView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
}
