/*
 * Replaces ShareView's page setup with a single RecyclerView of share types, inflated directly
 * into this view. Both the share items and the listener held in mListener are forwarded to one
 * ShareTypesAdapter. That adapter holds the list of share types and the click listener together.
 */
package com.bralefen.video.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.bralefen.R;
import com.bralefen.share.ShareView;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.video.adapter.ShareTypesAdapter;

import java.util.List;

/**
 * 分享界面抽屉
 */
public class FullVideoShareView extends ShareView {

	private RecyclerView shareTypesRecycler;

	private ShareTypesAdapter shareTypesAdapter;

	public FullVideoShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initPager(Context context) {
		// Inflates with attachToRoot true before initViews runs, because initViews uses
		// findViewById and needs the inflated children to be present.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		initViews();
	}

	private void initViews() {
		shareTypesRecycler = (RecyclerView) findViewById(R.id.rv_share_types);
		// A GridLayoutManager with a span count of 1 lays the items out as one column.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
		shareTypesRecycler.setLayoutManager(layoutManager);
		shareTypesAdapter = new ShareTypesAdapter();
		shareTypesRecycler.setAdapter(shareTypesAdapter);
	}

	@Override
	public void setShareItems(List<ShareViewType> types) {
		shareTypesAdapter.setShareTypes(types);
	}

	/**
	 * The adapter must already exist here, so initPager has to run before listeners are bound.
	 */
	@Override
	protected void updateListeners() {
		shareTypesAdapter.setListener(mListener);
	}

	private int getLayoutId() {
		return R.layout.fullvideo_share_container;
	}

}
