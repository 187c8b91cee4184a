/*
 * Searches the full country list by name and shows matches with the matched text highlighted.
 * Typing or tapping the search button stores the keyword and posts 521 to a worker HandlerThread,
 * where search matches substrings of each entry's zh name, drops repeated names and colours each
 * match with spans. The worker replaces searchResults and posts 621, and the UI handler then shows
 * the results or the empty layout. allNumbers is filled once, by the first setPhoneNumbers call
 * that passes a non-empty list.
 */
package com.bralefen.phonenumber.views;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.phonenumber.OnClickCallbackListener;
import com.bralefen.phonenumber.adapter.PhoneNumberSearchAdapter;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberSearchView implements View.OnClickListener,WeakHandler.IHandler{

	private View rootView;
	private EditText searchInput;
	private TextView searchButton;
	private ImageView clearButton;
	private ImageView closeButton;
	private ListView resultListView;
	private PhoneNumberSearchAdapter adapter;
	private WeakHandler handler = new WeakHandler(this);
	private HandlerThread searchThread;
	private PhoneNumberSearchThreadHandler searchThreadHandler;
	/**
	 * Names already present in the current result, used to skip beans with a repeated zh; cleared
	 * at the start of every search.
	 */
	private ArrayList<String> matchedNames = new ArrayList<String>();
	/**
	 * Written on the UI thread and read once by search on the worker thread.
	 */
	private String keyword = "";
	private OnClickCallbackListener callbackListener = null;
	private FragmentActivity activity;
    public ArrayList<PhoneNumberBean> allNumbers = new ArrayList<PhoneNumberBean>();
	/**
	 * Each search assigns a new list here; clearing the input empties the current list in place.
	 */
	public ArrayList<PhoneNumberBean> searchResults = new ArrayList<PhoneNumberBean>();
    private LinearLayout emptyLayout;

    public PhoneNumberSearchView(FragmentActivity activity, OnClickCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
		this.activity = activity;
		initView();
	}

    /**
     * Focus and the keyboard are requested on every call, even for a null or empty list; once
     * allNumbers holds entries, later lists are ignored.
     */
    public void setPhoneNumbers(ArrayList<PhoneNumberBean> phoneNumberBeens) {
		searchInput.requestFocus();
		showKeyboard();
        if (phoneNumberBeens == null || phoneNumberBeens.size() <= 0) {
            return;
        }
        if (allNumbers.size() <= 0) {
            allNumbers.addAll(phoneNumberBeens);
        }
    }

	public View getRootView() {
		return rootView;
	}

	private void initView() {
		rootView = LinearLayout.inflate(BaseApplication.getContext(),
				R.layout.iK, null);
        clearButton = (ImageView) rootView.findViewById(R.id.EA);
        clearButton.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.EB);
		closeButton.setOnClickListener(this);
		searchButton = (TextView)rootView.findViewById(R.id.Ex);
		searchButton.setOnClickListener(this);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.Ez);

		searchInput = (EditText) rootView.findViewById(R.id.Ey);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
                // Each non-empty change posts a search. search() reads the latest keyword when it
                // runs, so a burst of typing searches the latest text, possibly several times.
                if (!TextUtils.isEmpty(s.toString())) {
                    // Changes the button label; onClick treats the button as a search while input
                    // exists and as navigation when it is empty.
                    searchButton.setText(StringUtils.getFormattedString(R.string.nS));
                    keyword = s.toString();
                    // 521: run the search on the worker thread
                    searchThreadHandler.sendEmptyMessage(521);
				} else {
                    // Clearing the input empties the shown results immediately and hides the
                    // no-match layout.
                    if (searchResults != null) {
					searchResults.clear();
					adapter.setItems(searchResults);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    searchButton.setText(StringUtils.getFormattedString(R.string.bu));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		resultListView = (ListView) rootView.findViewById(R.id.EC);
		adapter = new PhoneNumberSearchAdapter(activity, callbackListener);
		resultListView.setAdapter(adapter);
		// searchThreadHandler is only assigned here, at the end of initView.
		startSearchThread();
	}

	public void search() {
		// Snapshots the keyword so the whole pass, highlighting included, uses one value even if
		// typing continues.
		String tempKeyword = keyword;
		synchronized (this) {
			matchedNames.clear();
			// With no keyword or no data nothing is posted, so the list keeps showing its previous
			// items.
			if (TextUtils.isEmpty(tempKeyword) || allNumbers == null || allNumbers.size() <= 0) {
				return;
			}

			ArrayList<PhoneNumberBean> peonNumberBeans = new ArrayList<PhoneNumberBean>();

			for (int i = 0; i < allNumbers.size(); i++) {
				PhoneNumberBean phoneNumberBean = allNumbers.get(i);
				if (phoneNumberBean != null && !TextUtils.isEmpty(phoneNumberBean.zh)) {
					// Matching is a plain case-sensitive substring test; when several beans share
					// a name, only the first one is kept.
					if (phoneNumberBean.zh.contains(tempKeyword)
							&& !matchedNames.contains(phoneNumberBean.zh)) {
						peonNumberBeans.add(allNumbers.get(i));
						matchedNames.add(phoneNumberBean.zh);
					}
				}
			}

			ArrayList<PhoneNumberBean> peonNumberBeenResults = highlightMatches(peonNumberBeans, tempKeyword);
			// The new list replaces the old reference before 621 is posted, so the UI reads the
			// finished result.
			searchResults = peonNumberBeenResults;
			// 621: show the results on the UI thread
			handler.sendEmptyMessage(621);
		}
	}

	/**
	 * Cuts each name into alternating unmatched and matched segments and stores the coloured text
	 * on the bean itself. For "banana" with keyword "an" the segments are "b", "an", "an", "a";
	 * the empty prefix between the two matches is skipped; the colours are bD, bM, bM, bD.
	 */
	private ArrayList<PhoneNumberBean> highlightMatches(List<PhoneNumberBean> results, String keyword) {
		ArrayList<PhoneNumberBean> highlightedResults = new ArrayList<PhoneNumberBean>();

		for (int i = 0; i < results.size(); i++) {
			PhoneNumberBean searchResult = results.get(i);

			String text = searchResult.zh;

			ArrayList<String> texts = new ArrayList<String>();

			ArrayList<Integer> colors = new ArrayList<Integer>();

			int index = 0;
			int startIndex = text.indexOf(keyword, index);
			StringBuffer stringBuffer = new StringBuffer();

			while (startIndex >= 0) {

				int endIndex = startIndex + keyword.length();

				String prefix = text.substring(index, startIndex);
				String target = text.substring(startIndex, endIndex);
                index = endIndex;

                if (!TextUtils.isEmpty(prefix)) {
                    texts.add(prefix);
                    colors.add(R.color.bD);
                    stringBuffer.append("%s");
                }
                if (!TextUtils.isEmpty(target)) {
				texts.add(target);
				colors.add(R.color.bM);
				stringBuffer.append("%s");
				}

				startIndex = text.indexOf(keyword, index);
				if (startIndex < 0) {
					// After the last match the remaining tail becomes one segment, or is skipped
					// when the match ends the string.
					String suffix = text.substring(index);
                    if (!TextUtils.isEmpty(suffix)) {
					texts.add(suffix);
					colors.add(R.color.bD);
					stringBuffer.append("%s");
					}
					break;
				}
			}

			SpannableStringBuilder spanBuilder = this.buildHighlightedText(BaseApplication.getContext(), stringBuffer.toString(), colors, texts);

			searchResult.spannableStringBuilder = spanBuilder;

			highlightedResults.add(searchResult);
		}
		return highlightedResults;
	}

	/**
	 * Concatenates args in order, then colours each segment with the colour at the same index, so
	 * both lists must be parallel and of equal length. For "b","an","an","a" the spans cover 0-1,
	 * 1-3, 3-5 and 5-6.
	 */
	public SpannableStringBuilder buildHighlightedText(Context c, String format, ArrayList<Integer> colorInts, ArrayList<String> args) {
		int size = args.size();
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			strbuf.append(args.get(i));
		}
		CharSequence text = strbuf.toString();

		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		int ipos = 0;
		for (int n = 0; n < size; n++) {
			int foreColor = colorInts.get(n);
			ForegroundColorSpan span = new ForegroundColorSpan(c.getResources().getColor(foreColor));

			// SPAN_EXCLUSIVE_INCLUSIVE extends a span over text later inserted at its end.
			ssb.setSpan(span, ipos, ipos + args.get(n).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ipos += args.get(n).length();
		}
		return ssb;
	}

	@Override
	public void onClick(View view) {

        if (view.getId() == R.id.EA) {
            // Emptying the input runs the watcher's empty branch, which clears results and hides
            // the no-match layout.
            searchInput.setText("");
        }

        if (view.getId() == R.id.Ex) {
			hideKeyboard();
			// With empty input the button navigates with 1 and clears the list; otherwise it
			// re-runs the search with the current text.
			if (searchInput.length() == 0) {
				if (callbackListener != null) {
                    callbackListener.onNavigate(1);
				}
				clearResults();
			} else {
				keyword = searchInput.getText().toString();
				searchThreadHandler.sendEmptyMessage(521);
			}
		}
	}

	/**
	 * Empties only the adapter; searchResults itself is left as is.
	 */
	private void clearResults() {
		if (adapter != null) {
			adapter.clear();
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// A 621 that arrives after the input was cleared is ignored, so late results cannot refill
		// the cleared list.
		if (msg.what == 621 && searchInput.length() > 0) {
            updateResultVisibility();
		}
	}

    /**
     * The adapter is always rebound; the no-match layout shows only when the result is null or
     * empty.
     */
    private void updateResultVisibility() {
        if (searchResults != null && searchResults.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.setItems(searchResults);
    }

	public void startSearchThread() {
		searchThread = new HandlerThread("phonenumberSerachThread");
		searchThread.start();
		// The handler is bound to the new thread's looper, so 521 messages run search off the UI
		// thread.
		searchThreadHandler = new PhoneNumberSearchThreadHandler(this, searchThread.getLooper());
	}

	public void quitSearchThread() {
		searchThread.quit();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)BaseApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	private void showKeyboard() {
		searchInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) BaseApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInput, 0);
	}

	private int dipToPx(Context context, float dip) {
		return (int) (TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dip,
						context.getResources().getDisplayMetrics()) + 0.5);
	}

	/**
	 * Static with a weak reference so pending search messages do not keep the view alive; a
	 * collected view makes messages no-ops.
	 */
	private static class PhoneNumberSearchThreadHandler extends Handler {
		private WeakReference<PhoneNumberSearchView> viewRef;

		public PhoneNumberSearchThreadHandler(PhoneNumberSearchView view, Looper looper) {
			super(looper);
			viewRef = new WeakReference<PhoneNumberSearchView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			if (viewRef == null) {
				return;
			}
			if (viewRef.get() != null) {
				try {
					if (msg.what == 521) {
						viewRef.get().search();
					}
				} catch (NullPointerException e) {
				}
			}
		}
	}
}
