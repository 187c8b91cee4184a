/*
 * Runs the search screen, which switches among a default panel of hot anchors, a
 * keyword-associates list, a results view, and overlay fragments listing more users or more public
 * rooms. Text typed into keywordEdit reaches the TextWatcher callbacks: onTextChanged switches the
 * button between search and cancel, and afterTextChanged passes the text to associatesView. A
 * search can start from the button, the keyboard's search action or an associate click. Each of
 * these records the keyword in recentSearches and asks searchResultView to search. Recent keywords
 * are loaded in onResume and saved in onPause. UserBean events arriving through EventBus update
 * follow state in the results or rerun the current search.
 */
package com.bralefen.search;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.recommend.SearchDefaultFragment;
import com.bralefen.search.view.SearchAssociatesView;
import com.bralefen.search.view.SearchResultView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索主页面.
 * 该页面有4种状态、 1:默认页面、2:联想关键词页面、3:搜索结果页面、4：更多用户页面
 */
public class SearchActivity extends BaseFragmentActivity implements
		TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
		SearchKeyResultAdapter.OnItemClickLitener {
	private EditTextWithFont keywordEdit;
	private TextViewWithFont searchButton;
	private ImageView clearKeyView;
	/**
	 * The two tag constants name the overlay fragments, so the show methods and onBackPressed can
	 * look up the fragment they added earlier instead of adding a second one.
	 */
	private final String tag = SearchActivity.class.getSimpleName(),
			moreUserTag = "more_user_fragment";
	private final String morePublicRoomTag = "more_public_room_fragment";

	private View hotAnchorsContainer;
	private SearchResultView searchResultView;
	private SearchAssociatesView associatesView;
	/**
	 * Length of the raw, untrimmed text, kept up to date by onTextChanged; doSearch reads it to
	 * choose between searching and closing, so text made only of spaces counts as non-empty here.
	 */
	private int keywordLength;
	/**
	 * Constructed with the activity, so its delayed keyboard runnables are posted to the main
	 * thread's looper.
	 */
	private Handler handler = new Handler();
	private CustomDialogConfirm deleteDialog;
    /**
     * The keyword the reused delete dialog acts on; each long click overwrites it before the
     * dialog is shown.
     */
    private SearchKeyItemInfo pendingKeyItem;
	/**
	 * Assigned only when showHotAnchors adds a new default fragment; a fragment found again by its
	 * tag leaves this unchanged, so it can still be null in onRestart.
	 */
	private SearchDefaultFragment defaultFragment = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.activity_search_all);
		// The check ensures register is called at most once for this subscriber.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		// initViews must come first, because showHotAnchors uses hotAnchorsContainer,
		// associatesView and searchResultView.
		initViews();
        showHotAnchors();
        // Tapping an empty field lists the recent keywords in the associates view; with no history
        // the visible panel stays as it is. The click is logged in both cases.
        keywordEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(keywordEdit.getText().toString())) {
                    List<String> keywords = recentSearches.getKeywords();
                    if (keywords != null && keywords.size() > 0) {
                        associatesView.showKeywords(keywords);
                        showAssociates();
                    }
                }

                EventAgentWrapper.onEvent(SearchActivity.this, "default_box_click");
            }
        });
	}

	/**
	 * Back closes a visible overlay before it closes the activity: the user list is checked first,
	 * then the public room list, and only when neither is showing does the activity finish.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment userFragment = fm.findFragmentByTag(moreUserTag);
		Fragment publicRoomFragment = fm.findFragmentByTag(morePublicRoomTag);

		if (userFragment != null && userFragment instanceof MoreUserFragment
				&& !userFragment.isHidden()) {
			transaction.setCustomAnimations(R.anim.push_up_in,
					R.anim.push_up_out);
			transaction.hide(userFragment);
			transaction.commit();

			// The result list is redrawn once the overlay is hidden; resetting userListShown lets
			// follow results show toasts again.
			searchResultView.refreshAdapter();
			userListShown = false;
		} else if (publicRoomFragment != null
				&& publicRoomFragment instanceof MorePublicRoomFragment
				&& !publicRoomFragment.isHidden()) {
			transaction.setCustomAnimations(R.anim.push_up_in,
					R.anim.push_up_out);
			transaction.hide(publicRoomFragment);
			transaction.commit();

			// Hiding the room list does not touch userListShown, which only the user list sets.
			searchResultView.refreshAdapter();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit slide mirrors the entry slide set in onCreate.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs in onDestroy, after super.onDestroy, so the keyboard is hidden and EventBus stops
		// delivering events to this activity once it is gone.
		Utils.hideSoftInput(this, keywordEdit.getWindowToken());
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	// 界面初始化
	private void initViews() {
		searchButton = (TextViewWithFont) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		clearKeyView = (ImageView) findViewById(R.id.clear_key_iv);
		clearKeyView.setOnClickListener(this);

		keywordEdit = (EditTextWithFont) findViewById(R.id.edit_keyword);
		keywordEdit.addTextChangedListener(this);
		keywordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// An empty trimmed keyword shows the hint and consumes the action;
						// otherwise the action clicks the search button, so the keyboard and the
						// button share doSearch.
						if (EditorInfo.IME_ACTION_SEARCH == actionId) {
							String content = keywordEdit.getText().toString()
									.trim();
							if (TextUtils.isEmpty(content)) {
								ToastUtils.showToast(getApplicationContext(),
										getString(R.string.search_page_hint));
								return true;
							} else {
								searchButton.performClick();
							}
						}
						return false;
					}
				});
		if (PreferenceManager.isNewSearchHintEnabled()) {
			keywordEdit.setHint(getString(R.string.search_edit_hint_new));
		} else {

			keywordEdit.setHint(getString(R.string.search_edit_hint));
		}
		hotAnchorsContainer = findViewById(R.id.hot_anchors_container);

		searchResultView = (SearchResultView) findViewById(R.id.search_result);
		searchResultView.init();

		associatesView = (SearchAssociatesView) findViewById(R.id.keyword_associates);
		associatesView.init();
		associatesView.setOnItemClickListener(this);
	}

	protected void updateResult(String key, String type) {
		searchResultView.searchPage(key, type);
	}

	public void hideAssociates() {
		associatesView.setVisibility(View.GONE);
	}

	public void showSearchResult() {
		hideAssociates();
		hideHotAnchors();

		searchResultView.setVisibility(View.VISIBLE);
	}

	/**
	 * Initialised with the activity itself, before onCreate, so the field click listener and
	 * onResume can use it.
	 */
	private RecentSearchManager recentSearches = new RecentSearchManager();

	/**
	 * True between onPause and onResume; follow results then show no toast.
	 */
	private boolean isPaused;

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Loading on resume and saving on pause keeps the stored history in step with changes made
		// while the screen is in front.
		recentSearches.load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		recentSearches.save();
	}

	public void hideHotAnchors() {
		hotAnchorsContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			doSearch();
			break;
		case R.id.clear_key_iv:
			// Clearing the text goes through the TextWatcher, which turns the button back to
			// cancel and hides the clear icon. The hot anchors panel then returns and the keyboard
			// opens 200 ms later.
			keywordEdit.setText("");
			associatesView.hideLoading();
			showHotAnchors();
			showKeyboardDelayed();
			break;
		default:
			break;
		}
	}

	/**
	 * Zero raw length means the button reads cancel, so the activity closes. Text of "  " has
	 * length 2 but trims to empty, so it shows the hint toast and reopens the keyboard instead of
	 * searching.
	 */
	private void doSearch() {
		if (keywordLength > 0) {
			String key = keywordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				ToastUtils.showToast(getApplicationContext(),
						getString(R.string.search_page_hint));
				Utils.showSoftInput(this, keywordEdit);
			} else {

				// This exact keyword is never searched: it sets key_watches_monitor_switch_show to
				// 1, shows a toast and closes the page.
				if (key.equals("888getlog")) {
					ToastUtils.showToast(getApplicationContext(), "已经打开看播监控");
					PreferenceManager
							.putInt("key_watches_monitor_switch_show",
									1);
					finish();
					return;
				}

				// A real search is logged with the user id and keyword, then added to recent
				// history and run with false as the second argument; associate clicks pass true.
				EventAgentWrapper.onEvent(getApplicationContext(), "search_click",
						"uid", UserUtils.getUserId(), "keyword", key);
				Utils.hideSoftInput(this, keywordEdit.getWindowToken());

				recentSearches.addKeyword(key);
				searchResultView.searchKeyword(key, false);
			}
		} else {
			finish();
		}
	}

	private void hideSearchResult() {
		searchResultView.setVisibility(View.GONE);
	}

	/**
	 * The first id holds the more-users and more-rooms overlays; the second holds the default hot
	 * anchors fragment.
	 */
	private static final int CONTAINER_LAYOUT_ID = R.id.search_all_container,
			CONTAINER_LAYOUT_HOT_ANCHORS = R.id.hot_anchors_container;

	/**
	 * The other two panels are hidden first so that only the hot anchors panel is visible. The
	 * default fragment is added under the tag "hot_anchors" only when it is not already present,
	 * and shown again otherwise.
	 */
	public void showHotAnchors() {

		hideAssociates();
		hideSearchResult();

		hotAnchorsContainer.setVisibility(View.VISIBLE);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		String tag = "hot_anchors";

		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null || !(fragment instanceof SearchDefaultFragment)) {
			fragment = SearchDefaultFragment
					.newInstance("", true);
			defaultFragment = (SearchDefaultFragment) fragment;
			transaction.add(SearchActivity.CONTAINER_LAYOUT_HOT_ANCHORS,
					fragment, tag);
		}
		transaction.show(fragment);
		// commitAllowingStateLoss lets this run from event or dialog callbacks even after state
		// has been saved, at the cost of the transaction possibly being lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Returns the trimmed text; onEventMainThread uses it to decide whether there is a search to
	 * rerun.
	 */
	public String getKeyword() {
		return keywordEdit.getText().toString().trim();
	}

	private void showKeyboardDelayed() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.showSoftInput(SearchActivity.this, keywordEdit);
			}
		}, 200);
	}
	private void hideKeyboardDelayed() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Utils.hideSoftInput(SearchActivity.this, keywordEdit.getWindowToken());
			}
		}, 200);

	}

	/**
	 * Returns early once finishing. Type 3 is handled as a follow and type 4 as an unfollow; types
	 * 1 and 15 rerun doSearch only when the field holds a trimmed keyword.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean user) {
		if (isFinishing()) {
			return;
		}

		switch (user.type) {
		case 3:
			// A type 3 error shows errmsg, or a generic failure string when errmsg is empty, and
			// returns before onFollowResult, so the result adapter is not updated. These toasts do
			// not check isPaused.
			if (user.errno != 0) {
				if (TextUtils.isEmpty(user.errmsg)) {
					ToastUtils.showToast(BaseApplication.getContext(),
							R.string.toast_operation_failed);
				} else {
					ToastUtils.showToast(
							BaseApplication.getContext(),
							user.errmsg);
				}

				return;
			}

			// While the more-users overlay is showing, userListShown is true, so no toast appears,
			// but the adapter is still updated.
			onFollowResult(user.errno, user.mUserId, true, !userListShown);
			break;

		case 4:
			onFollowResult(user.errno, user.mUserId, false, !userListShown);
			break;

		case 1:
		case 15:

			if (!TextUtils.isEmpty(getKeyword())) {
				doSearch();
			}
			break;
		}
	}

	/**
	 * A non-zero errno only shows the failure toast, when allowed, and leaves the adapter
	 * untouched. Success shows a follow or unfollow toast and updates the entry for userId. Toasts
	 * appear only when showToast is true and the activity is not paused.
	 */
	private void onFollowResult(int errno, String userId, boolean isFollowed,
			boolean showToast) {
		if (errno != 0) {
			if (showToast && !isPaused) {
				ToastUtils.showToast(this, R.string.toast_operation_failed);
			}

			return;
		}

		if (showToast && !isPaused) {

			if (isFollowed) {

				ToastUtils.showToast(this, R.string.toast_focus_success);
			} else {

				ToastUtils.showToast(this, R.string.toast_focus_cancel_success);
			}
		}

		searchResultView.updateAdapter(userId, isFollowed);
	}

	private boolean userListShown = false;

	/**
	 * The fragment is added once under moreUserTag, but it receives the current keyword and
	 * anchors on every call before being shown, so it always reflects the latest results. Focus is
	 * cleared and the keyboard hidden so the overlay is not covered.
	 */
	public void showMoreUserFragment() {
		keywordEdit.clearFocus();
		Utils.hideSoftInput(this, keywordEdit.getWindowToken());

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);

		// 实例化fragment
		Fragment fragment = fragmentManager.findFragmentByTag(moreUserTag);
		if (fragment == null || !(fragment instanceof MoreUserFragment)) {
			fragment = new MoreUserFragment();
			transaction.add(CONTAINER_LAYOUT_ID, fragment, moreUserTag);

		}
		MoreUserFragment moreUserFragment = (MoreUserFragment) fragment;
		moreUserFragment.setUsers(searchResultView.getKeyword(),
				searchResultView.getAnchors());
		transaction.show(moreUserFragment);
		transaction.commit();

		userListShown = true;
	}

	/**
	 * Same steps as the user overlay, fed with the anchor rooms, but it leaves userListShown
	 * unchanged.
	 */
	public void showMorePublicRoomFragment() {
		keywordEdit.clearFocus();
		Utils.hideSoftInput(this, keywordEdit.getWindowToken());

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);

		// 实例化fragment
		Fragment fragment = fragmentManager
				.findFragmentByTag(morePublicRoomTag);
		if (fragment == null
				|| !(fragment instanceof MorePublicRoomFragment)) {
			fragment = new MorePublicRoomFragment();
			transaction.add(CONTAINER_LAYOUT_ID, fragment, morePublicRoomTag);

		}
		MorePublicRoomFragment morePublicRoomFragment = (MorePublicRoomFragment) fragment;
		morePublicRoomFragment.setRooms(searchResultView.getKeyword(),
				searchResultView.getAnchorRooms());
		transaction.show(morePublicRoomFragment);
		transaction.commit();
	}

	public void showAssociates() {
		hideHotAnchors();
		hideSearchResult();

		associatesView.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Any character, including a space, switches the button to search; an empty field switches it
	 * to cancel, which doSearch treats as a close.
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
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the clear icon's space in the layout while it is
		// hidden.
		if (TextUtils.isEmpty(s.toString())) {
			clearKeyView.setVisibility(View.INVISIBLE);
		} else {
			clearKeyView.setVisibility(View.VISIBLE);
		}

		associatesView.onSearchTextChanged(s);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private int lastFirstVisibleItem = -1;

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a change of the first visible row queues a delayed keyboard hide, so repeated
		// callbacks at the same position add nothing. Starting from -1 makes the first callback
		// always queue one.
		if (lastFirstVisibleItem != firstVisibleItem) {
			lastFirstVisibleItem = firstVisibleItem;
			hideKeyboardDelayed();
		}
	}

	@Override
	public void onItemClick(String keyword, int position, String jsonText) {
        recentSearches.addKeyword(keyword);
		// The flag is set before setText, so it is already set when setText fires afterTextChanged
		// and associatesView.onSearchTextChanged.
		associatesView.setKeywordAssociateChosen(true);
		keywordEdit.setText(keyword);

		try {
			// Moves the cursor to the end of the inserted keyword; any exception is only printed.
			keywordEdit.setSelection(keyword.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

		Utils.hideSoftInput(this, keywordEdit.getWindowToken());
		searchResultView.searchKeyword(keyword, true);
		// Reports the chosen suggestion with its list position; the empty resid means no resid
		// parameter is sent.
		sendSearchRequest(keyword, "suggest", position, keyword, "");
	}

	@Override
	public void onClearHistory() {
		recentSearches.clear();
		showHotAnchors();
	}

	/**
	 * The dialog and its listener are built on the first long click and reused afterwards. On
	 * confirm, the pending word is removed; the remaining history is shown if any is left,
	 * otherwise the screen falls back to hot anchors.
	 */
	@Override
	public void onItemLongClick(SearchKeyItemInfo item) {
		if (deleteDialog == null) {
			deleteDialog = new CustomDialogConfirm(this);
			deleteDialog.setContentText(StringUtils
					.getString(R.string.search_delete_history));
			deleteDialog
					.setDismissListener(new CustomDialogConfirm.DismissListener() {

						@Override
						public void onConfirm() {
							if (pendingKeyItem != null) {

								recentSearches
										.removeKeyword(pendingKeyItem.word);
								List<String> keywords = recentSearches
										.getKeywords();
								if (keywords != null && keywords.size() > 0) {
									associatesView.showKeywords(keywords);
									showAssociates();
								} else {

									showHotAnchors();
								}
							}
						}

						@Override
						public void onDismissed(Object reason) {
						}

						@Override
						public void onCancel() {
						}
					});
		}
		pendingKeyItem = item;
		deleteDialog.show();
	}

	public void refreshResults() {
		searchResultView.hideLoading();
	}

	/**
	 * Sends one report to SEARCH.REPORT with position sent as a decimal string; resid is added
	 * only when it is non-empty.
	 */
	private void sendSearchRequest(String keyword, String type, int position,
			String content, String resid) {

		ModelRequest request = new ModelRequest<>(
				HttpConstant.SEARCH.REPORT, null);
		request.addParam("keyword", keyword);
		request.addParam("type", type);
		request.addParam("position", String.valueOf(position));
		request.addParam("content", content);
		if (!TextUtils.isEmpty(resid)) {
			request.addParam("resid", resid);
		}

		HttpClient.send(request);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The rank switch resumes only if a default fragment was created by showHotAnchors and is
		// visible now.
		if (defaultFragment != null && defaultFragment.isVisible()) {
			defaultFragment.resumeRankSwitch();
		}
	}
	

}
