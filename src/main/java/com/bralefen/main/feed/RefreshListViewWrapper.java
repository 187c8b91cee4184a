/*
 * Hosts a refresh list together with loading, error and empty views inflated from one layout, and
 * shows exactly one of the four at a time. Callers pick which one with setViewStatus. The empty
 * view's jump button and the error view's refresh button report their clicks to a single optional
 * listener. Subclasses can reach the list through the onListViewBound hook during construction,
 * and other callers through getListView.
 */
package com.bralefen.main.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.listview.RefreshListView;

public class RefreshListViewWrapper extends RelativeLayout{

	/**
	 * Status codes accepted by setViewStatus; each maps to one show method, and that method hides
	 * the other three views.
	 */
	public static final int STATUS_CONTENT = 1;
	public static final int STATUS_EMPTY = 2;
	public static final int STATUS_LOADING = 3;
	public static final int STATUS_ERROR = 4;

	protected RefreshListView listView;
	protected ViewLoading loadingView;
	protected ViewError errorView;
	protected ViewEmpty emptyView;

	/**
	 * Both constructors set this to STATUS_LOADING, but applyViewStatus is not called there, so
	 * the visibility on first display comes from the layout until setViewStatus runs.
	 */
	private int viewStatus;

	public interface RefreshListViewWrapperListener{
		public void onEmptyClick(View v);
		public void onErrorClick(View v);
	}

	private RefreshListViewWrapperListener listener;

	public RefreshListViewWrapper(Context context) {
		super(context);
		viewStatus = STATUS_LOADING;
		initView(context);
	}

	public RefreshListViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewStatus = STATUS_LOADING;
		initView(context);
	}

	/**
	 * 设置视图的现实状态
	 *
	 */
	public void setViewStatus(int status) {
		// Any int is stored, but a value outside 1 to 4 hits the default branch and leaves every
		// view's visibility as it was.
		this.viewStatus = status;
		applyViewStatus();
	}

	private void applyViewStatus() {
		switch (viewStatus) {
			case STATUS_CONTENT:
				showContent();
				break;
			case STATUS_LOADING:
				showLoading();
				break;
			case STATUS_ERROR:
				showError();
				break;
			case STATUS_EMPTY:
				showEmpty();
				break;
			default:
				break;
		}
	}

	private void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showError() {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showLoading() {
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	private void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
	}

	private void initView(Context context) {
		// Inflating with attachToRoot true makes the layout's children children of this view,
		// which the following findViewById calls depend on.
		LayoutInflater.from(context).inflate(R.layout.refresh_listview_wrapper_layout, this, true);
		listView = (RefreshListView) findViewById(R.id.listview);
		loadingView = (ViewLoading) findViewById(R.id.loading_view);
		errorView = (ViewError) findViewById(R.id.error_view);
		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
		// Both click handlers read the listener field when the click happens, so setListener can
		// be called after construction, or not at all, without reinstalling them.
		setEmptyClickListener(emptyView);
		setErrorClickListener(errorView);
		// The constructor calls this hook, so an override runs before the subclass's own field
		// initializers have run.
		onListViewBound(listView);
	}

	protected void setErrorClickListener(ViewError errorView){
		errorView.refresh_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onErrorClick(v);
				}
			}
		});
	}

	protected void setEmptyClickListener(ViewEmpty emptyView){
		emptyView.jump_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onEmptyClick(v);
				}
			}
		});

	}

	/**
	 * 当listView被绑定后调用
	 */
	protected void onListViewBound(RefreshListView listView){

	}

	public RefreshListView getListView() {
		return listView;
	}

	public void setListener(RefreshListViewWrapperListener listener) {
		this.listener = listener;
	}
}
