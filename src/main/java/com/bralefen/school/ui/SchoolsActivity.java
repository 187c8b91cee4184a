/*
 * Shows a searchable, letter-indexed list of schools. onCreate builds the views, registers with
 * the event bus and the cloud-control manager, and starts a background thread that parses the
 * school XML and sorts it with the adapter's pinyin comparator. The thread hands the result to the
 * main thread through the weak handler as MSG_SCHOOLS_LOADED. The loaded flag gates filtering, and
 * decides whether hot-school names from the "hot_schools_config" entry are prepended at once or
 * held in pendingHotSchools until loading ends. Each keyword edit filters the adapter's list, and
 * the side bar scrolls the list to a letter's section.
 */
package com.bralefen.school.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.cloudcontrol.CallbackOnlyProcessor;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.school.adapter.SchoolsAdapter;
import com.bralefen.school.bean.SchoolBean;
import com.bralefen.school.parser.AllSchoolsParser;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own text watcher, click listener and handler target, so keyboard, button and loader
 * results all come back to methods of this class.
 */
public class SchoolsActivity extends BaseActivity implements TextWatcher, View.OnClickListener, WeakHandler.IHandler {
	private static final String TAG = "SchoolsActivity";

	/**
	 * Set to null in onDestroy; the loader thread reads it into a local and checks for null before
	 * sending.
	 */
	private WeakHandler handler = new WeakHandler(this);
	private ImageView emptyImageView;
	private ListView listView;
	private SchoolsAdapter adapter;
	private SideBar sideBar;
	private TextView searchButton;
	private ImageView clearButton;
	private EditTextWithFont keywordEdit;
	/**
	 * Updated in onTextChanged; zero turns the search button into a cancel button that finishes
	 * the activity.
	 */
	private int keywordLength = 0;
	private SchoolsAdapter.PinyinComparator pinyinComparator;
	/**
	 * Written by the loader thread, then handed to the adapter and cleared in handleMessage.
	 */
	private List<SchoolBean> allSchools;
	private View loadingView;
	private View emptyLayout;
	private View errorView;
	/**
	 * False while loading; filterSchools returns early and hot schools stay pending until
	 * handleMessage sets it.
	 */
	private boolean loaded = false;

	private void initListViews() {
		sideBar = (SideBar) findViewById(R.id.schools_sidebar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onLetterChanged(String str) {
				// -1 means no row belongs to that letter, so the list is left where it is.
				int position = adapter.positionForSection(str);
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		sideBar.setTextView((TextView) findViewById(R.id.schools_text_pinyin));

		loadingView = findViewById(R.id.loading_view);
		emptyLayout = findViewById(R.id.layout_empty);
		listView = (ListView) findViewById(R.id.schools_listview);
		adapter = new SchoolsAdapter(this);
		listView.setAdapter(adapter);
		// The same comparator sorts the full list on the loader thread and each set of search
		// results.
		pinyinComparator = SchoolsAdapter.getPinyinComparator();
	}

	private void initSearchViews() {
		searchButton = (TextView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.clear_key_iv);
		clearButton.setOnClickListener(this);
		keywordEdit = (EditTextWithFont) findViewById(R.id.edit_keyword);
		keywordEdit.addTextChangedListener(this);
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A blank keyword shows a hint and returns true to consume the action; otherwise
				// the search button's click runs, so keyboard and button share one path in
				// onClick.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if (TextUtils.isEmpty(keywordEdit.getText().toString().trim())) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.search_page_hint));
						return true;
					}
					searchButton.performClick();
					return false;
				}
				return false;
			}
		});
		findViewById(R.id.search_top_bar_container).setBackgroundColor(getResources().getColor(R.color.white));
		searchButton.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		keywordEdit.setBackgroundResource(R.drawable.explore_search_bar_background_bingbing);
		keywordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_search_bingbing, 0, 0, 0);
		keywordEdit.setHintTextColor(Color.parseColor("#999999"));
		keywordEdit.setTextColor(Color.parseColor("#333333"));
		clearButton.setImageResource(R.drawable.input_clear_bingbing);
		findViewById(R.id.topbar_bottom_line).setVisibility(View.VISIBLE);
		showSoftInput();
	}

	private void showSoftInput() {
		// The keyboard request runs 200 ms later on the view's queue rather than at once.
		keywordEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftInput(SchoolsActivity.this, keywordEdit);
			}
		}, 200);
	}

	/**
	 * Hot-school names that arrived before loading finished; handleMessage consumes and clears
	 * them.
	 */
	private List<String> pendingHotSchools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schools);

		// The guard avoids registering twice, which the event bus rejects.
		if(!EventBusManager.getInstance().getEventBus().isRegistered(this))
			EventBusManager.getInstance().getEventBus().register(this);

		emptyImageView = (ImageView) findViewById(R.id.empty_iv);
		initListViews();
		initSearchViews();
		searchButton.setTextColor(getResources().getColor(R.color.text_pink_bingbing));
		keywordEdit.setBackgroundResource(R.drawable.explore_search_bar_background_bingbing);
		keywordEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_search_bingbing, 0, 0, 0);
		keywordEdit.setHintTextColor(Color.parseColor("#999999"));
		keywordEdit.setTextColor(Color.parseColor("#333333"));
		clearButton.setImageResource(R.drawable.input_clear_bingbing);
		findViewById(R.id.topbar_bottom_line).setVisibility(View.VISIBLE);
		emptyImageView.setImageResource(R.drawable.state_empty_bingbing);

		//热门学校推荐
		ControlManager.getInstance().registerProcessor("hot_schools_config", new CallbackOnlyProcessor() {
			@Override
			public void onCallback(ControlDBInfo info) {
				onEventMainThread(info);
			}
		});

		// Started after the views exist, because showLoading and the handler's result touch them.
		loadSchoolsAsync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a MSG_SCHOOLS_LOADED still queued; nulling the field lets the loader thread see
		// the activity has gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if (EventBusManager.getInstance().getEventBus().isRegistered(this))
			EventBusManager.getInstance().getEventBus().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ControlDBInfo data) {
		if (isDestroy)
			return;
		if(data.key.equals("hot_schools_config")) {
			if(data != null && !TextUtils.isEmpty(data.key) && !TextUtils.isEmpty(data.value)){
				String value = data.value;
				pendingHotSchools = AllSchoolsParser.splitNames(data.value);
				if(pendingHotSchools != null && pendingHotSchools.size() > 0) {
					// If the config arrives while parsing is still running, the names stay pending
					// and handleMessage prepends them after setSchools.
					if(loaded){
						adapter.prependSchools(toSchoolBeans(pendingHotSchools));
						pendingHotSchools = null;
					}
				}
			}
		}
		LivingLog.e(TAG, "onEventMainThread data.key=" + data.key);
	}

	private void loadSchoolsAsync() {
		showLoading();
		loaded = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isDestroy is checked before parsing and again after it, since parsing can take a
				// while.
				if (isDestroy)
					return;
				allSchools = AllSchoolsParser.loadSchools(SchoolsActivity.this, R.xml.all_schools_config);
				if (allSchools != null && allSchools.size() > 0) {
					// Sorting is skipped for a null or empty result.
					Collections.sort(allSchools, pinyinComparator);
				}
				WeakHandler h = handler;
				if (isDestroy || h == null)
					return;
				Message msg = new Message();
				msg.what = MSG_SCHOOLS_LOADED;
				h.sendMessage(msg);
			}
		}, TAG + "-loadAll").start();
	}

	/**
	 * Turns each non-empty name into a bean whose section label is the hot-schools recommend
	 * string instead of a letter; null input gives an empty list.
	 */
	private List<SchoolBean> toSchoolBeans(List<String> hots) {
		List<SchoolBean> list = new ArrayList<SchoolBean>();
		if(hots == null)
			return list;
		for(int i = 0; i < hots.size(); i++) {
			String name = hots.get(i);
			if(TextUtils.isEmpty(name))
				continue;
			SchoolBean schoolBean = new SchoolBean();
			schoolBean.setName(name);
			schoolBean.setFirstchar(StringUtils.getString(R.string.school_hot_schools_recommend));
			list.add(schoolBean);
		}
		return list;
	}

	private void showEmpty() {
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.VISIBLE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (listView != null)
			listView.setVisibility(View.GONE);
		if (sideBar != null)
			sideBar.setVisibility(View.GONE);
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}

	private void showNoResult() {
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.VISIBLE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (listView != null)
			listView.setVisibility(View.GONE);
		if (sideBar != null)
			sideBar.setVisibility(View.GONE);
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}

	private void showError() {
		if (errorView != null)
			errorView.setVisibility(View.VISIBLE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (listView != null)
			listView.setVisibility(View.GONE);
		if (sideBar != null)
			sideBar.setVisibility(View.GONE);
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
	}

	/**
	 * Each show method makes one pane visible and hides the others; the null checks cover views
	 * that were not found.
	 */
	private void showList() {
		if (listView != null)
			listView.setVisibility(View.VISIBLE);
		if (sideBar != null)
			sideBar.setVisibility(View.VISIBLE);
		if (errorView != null)
			errorView.setVisibility(View.GONE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
	}

	private void showLoading() {
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
		if (sideBar != null)
			sideBar.setVisibility(View.GONE);
		if (listView != null)
			listView.setVisibility(View.GONE);
		if (errorView != null)
			errorView.setVisibility(View.GONE);
		if (emptyLayout != null)
			emptyLayout.setVisibility(View.GONE);
	}


	/**
	 * An empty filter restores the full list and scrolls to the top. Otherwise a school matches
	 * when its name contains the filter or its pinyin starts with it; the check is case-sensitive,
	 * so with the filter "bei" a school whose pinyin starts with "beijing" matches.
	 */
	private void filterSchools(String filterStr) {
		if(!loaded)
			return;
		List<SchoolBean> filterDateList = new ArrayList<SchoolBean>();
		if (TextUtils.isEmpty(filterStr)) {
			showList();
			adapter.setFiltering(false);
			listView.setSelection(0);
		} else {
			List<SchoolBean> list = adapter.getSchools();
			filterDateList.clear();
			for (SchoolBean bean : list) {
				String name = bean.getName();
				if (name.indexOf(filterStr.toString()) != -1 || bean.getPinYin().startsWith(filterStr.toString())) {
					// skip a name equal to the one just added
					if (filterDateList.size() > 0) {
						if (name.compareTo(filterDateList.get(filterDateList.size() - 1).getName()) == 0)
							continue;
					}
					// Each match is copied, so hiding the pinyin header and clearing the section
					// label leaves the beans in the full list untouched.
					SchoolBean copy = new SchoolBean(bean);
					copy.setShowPinYin(false);
					copy.setFirstchar(null);
					filterDateList.add(copy);
				}
			}
			// No matches shows the empty layout instead of an empty list.
			if (filterDateList.size() == 0) {
				showNoResult();
			} else {
				showList();
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setSearchResults(filterDateList, filterStr);
				listView.setSelection(0);
			}
		}
	}

	/**
	 * Sent by the loader thread once allSchools is ready.
	 */
	private static final int MSG_SCHOOLS_LOADED = 101;

	@Override
	public void handleMessage(Message msg) {
		if (isDestroy)
			return;
		// setSchools runs before the prepend so that hot schools end up ahead of the loaded list.
		// Any keyword typed during loading is applied afterwards, since filterSchools ignored it
		// while loaded was false.
		if (msg.what == MSG_SCHOOLS_LOADED) {
			showList();
			adapter.setSchools(allSchools);
			allSchools = null;
			loaded = true;

			if(pendingHotSchools != null){
				adapter.prependSchools(toSchoolBeans(pendingHotSchools));
				pendingHotSchools = null;
			}

			String filterStr = keywordEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(filterStr))
				filterSchools(filterStr);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clear_key_iv:
				// Clearing the text triggers afterTextChanged with an empty filter, which brings
				// back the full list.
				keywordEdit.setText("");
				showSoftInput();
				break;

			case R.id.btn_search:
				// With text present the button searches; whitespace-only text has a nonzero length
				// but trims to empty, so it only shows the hint. With no text the button cancels
				// and finishes.
				if (keywordLength > 0) {
					String keyword = keywordEdit.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						ToastUtils.showToast(SchoolsActivity.this.getApplicationContext(),getString(R.string.search_page_hint));
						Utils.showSoftInput(SchoolsActivity.this, keywordEdit);
					} else {
						Utils.hideSoftInput(SchoolsActivity.this, keywordEdit.getWindowToken());
						filterSchools(keyword);
					}
				} else {
					Utils.hideSoftInput(SchoolsActivity.this, keywordEdit.getWindowToken());
					finish();
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Switches the button label between search and cancel, matching the branch onClick will take.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			keywordLength = s.length();
		} else {
			keywordLength = 0;
		}
		if (keywordLength > 0) {
			if (searchButton != null) {
				searchButton.setText(StringUtils.getString(R.string.search));
			}
		} else {
			if (searchButton != null) {
				searchButton.setText(StringUtils.getString(R.string.cancel));
			}
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String filterStr = editable.toString().trim();
		filterSchools(filterStr);
	}
}
