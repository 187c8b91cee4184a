/*
 * Shows a grid of categories passed in through the launching intent and returns the one the user
 * taps as the activity result. onCreate converts the parcelable extras into the array the inner
 * adapter reads, and each grid cell's click handler sets RESULT_OK with the chosen category before
 * finishing; the close button finishes without setting a result.
 */
package com.bralefen.main.exploretag.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.exploretag.hot.supertag.SuperTagGridView;
import com.bralefen.views.TopBarView;

public class AllCategoryActivity extends BaseActivity {

	private LayoutInflater inflater;
	private TopBarView topBar;
	private GridView gridView;
	private TitleCategoryBean[] categories;
	private TagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_tag);
		findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		Parcelable[] tags = getIntent().getParcelableArrayExtra("tags");
		inflater = LayoutInflater.from(this);

		// With a null or empty extra no adapter is attached, so the grid stays empty and only the
		// close button does anything.
		if (tags != null && tags.length > 0) {
			categories = new TitleCategoryBean[tags.length];
			for (int i = 0; i < tags.length; i++) {
				// Each element must be a TitleCategoryBean or this cast throws ClassCastException.
				categories[i] = (TitleCategoryBean) tags[i];
			}
			adapter = new TagAdapter(categories);
			gridView.setAdapter(adapter);
		}
	}

	class TagAdapter extends BaseAdapter {
		TitleCategoryBean[] categories;

		public TagAdapter(TitleCategoryBean[] categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.length;
		}

		@Override
		public Object getItem(int position) {
			return categories[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Relies on the inflater field set in onCreate before the adapter was created.
			final SuperTagGridView gridTextView = (SuperTagGridView) inflater
					.inflate(R.layout.super_tag_grid_view, parent, false);
			final TitleCategoryBean category = (TitleCategoryBean) getItem(position);
			gridTextView.bindCategory(category);
			gridTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller reads the chosen bean back from the "category" extra of this
					// result intent.
					Intent intent = new Intent();
					intent.putExtra("category", category);
					setResult(RESULT_OK, intent);
					AllCategoryActivity.this.finish();
				}
			});
			return gridTextView;
		}
	}
}
