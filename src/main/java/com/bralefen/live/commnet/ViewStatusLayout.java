/*
 * An overlay that shows one of three child views (loading, empty or error) or hides everything,
 * itself included. The children come from state_layout and are looked up once in initView. Each
 * show method makes this layout visible and turns on exactly one child. The error view's refresh
 * button forwards taps to the registered ViewStateLayoutCallBack.
 */
package com.bralefen.live.commnet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.R;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

public class ViewStatusLayout extends FrameLayout {

	private View contentView = null;

	private ViewError errorView;

	private ViewLoading loadingView;

	private ViewEmpty emptyView;

	private ViewStateLayoutCallBack callBack;

	public ViewStatusLayout(Context context) {
		super(context);
		initView();
	}

	public ViewStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ViewStatusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// With this view as the root, inflate attaches state_layout and returns this view, so the
		// findViewById casts below search the inflated children.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.state_layout, this);
		errorView = (ViewError) findViewById(R.id.error_view);
		errorView.refresh_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The field is read when the tap happens, so a callback registered later still
				// receives retries, and with none registered the tap is ignored.
				if (callBack != null){
					callBack.onRetry();
				}
			}

		});
		loadingView = (ViewLoading) findViewById(R.id.loading_view);
		emptyView = (ViewEmpty) findViewById(R.id.empty_view);
	}

	public void setmViewStateLayoutCallBack(ViewStateLayoutCallBack mViewStateLayoutCallBack) {
		this.callBack = mViewStateLayoutCallBack;
	}

	public void hide() {
		setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	public void showError() {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void showLoading() {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public interface ViewStateLayoutCallBack {
		void onRetry();
	}

	/**
	 * Returns the same instance that showEmpty toggles, so changes made through it appear whenever
	 * the empty state is shown.
	 */
	public ViewEmpty getEmptyView() {
		return emptyView;
	}

}
