/*
 * Backs a list of schools that can switch between a full list and a search-result list, drawing
 * each row through SchoolsAdapterHelper. The filtering flag picks which list getCount, getView,
 * click handling and section lookup read, and keyword goes to the helper for highlighting. getView
 * decides per row whether to show a first-letter header by comparing it with the previous row, so
 * the lists are expected to be sorted, as PinyinComparator does by pinyin. A row click opens the
 * topic screen for that school.
 */
package com.bralefen.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.school.bean.SchoolBean;
import com.bralefen.topic.ui.TopicListCategoryActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SchoolsAdapter extends BaseAdapter {
	private Context context;
	private SchoolsAdapterHelper helper;

	/**
	 * Full list; setSchools replaces it and prependSchools adds to its front.
	 */
	private ArrayList<SchoolBean> schools = new ArrayList<SchoolBean>();
	/**
	 * Search results, read only while filtering is true.
	 */
	private ArrayList<SchoolBean> filteredSchools = new ArrayList<SchoolBean>();
	private boolean filtering = false;
	private String keyword;
	private static final String TAG = "SchoolsAdapter";
	/**
	 * Working slot for getView only; each row keeps its own listener in its view tag.
	 */
	private OnItemClickListener clickListener;

	public SchoolsAdapter(Context context) {
		this.context = context;
		helper = new SchoolsAdapterHelper(context);
	}

	public List<SchoolBean> getSchools() {
		return schools;
	}

	/**
	 * Leaves search mode and clears the keyword even when schools is null. Only a non-null list
	 * replaces the contents and triggers a refresh.
	 */
	public void setSchools(List<SchoolBean> schools) {
		filtering = false;
		keyword = null;
		if (schools != null) {
			this.schools.clear();
			this.schools.addAll(schools);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Enters search mode and stores the keyword even when schools is null; with a null list the
	 * previous results stay and no refresh is triggered.
	 */
	public void setSearchResults(List<SchoolBean> schools, final String keyword) {
		filtering = true;
		this.keyword = keyword;
		if (schools != null) {
			this.filteredSchools.clear();
			this.filteredSchools.addAll(schools);
			notifyDataSetChanged();
		}
	}

	
	private List<SchoolBean> getCurrentList() {
		return (filtering) ? filteredSchools : schools;
	}
	
	/**
	 * Turning filtering off also drops the keyword so rows lose their highlight; turning it on
	 * reuses the last search results and keyword.
	 */
	public void setFiltering(boolean filter) {
		this.filtering = filter;
		if (!this.filtering) {
			this.keyword = null;
		}
		this.notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Leaves search mode, then inserts the given schools ahead of the full list; nothing is
	 * inserted while the full list is empty.
	 */
	public void prependSchools(List<SchoolBean> schools) {
		filtering = false;
		keyword = null;
		if (schools == null) {
			return;
		}
		int size = this.schools.size();
		if (size > 0) {
			this.schools.addAll(0, schools);
			notifyDataSetChanged();
		}
	}

	public boolean isCurrentListEmpty() {
		return getCurrentList().size() == 0;
	}

	@Override
	public int getCount() {
		return getCurrentList().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolBean school = getCurrentList().get(position);
		SchoolHolder holder = null;
		// A new row gets its own listener, stored in the view tag keyed by the click layout's id,
		// so the else branch can find it again when the row is recycled.
		if (convertView == null) {
			clickListener = new OnItemClickListener() {
				@Override
				public void onItemClick3(View v, int position) {
					onItemClick2(v, position);
				}
			};
			holder = new SchoolHolder();
			convertView = helper.createItemView(holder, clickListener);
			convertView.setTag(holder);
			convertView.setTag(holder.clickLayout.getId(), clickListener);
		} else {
			holder = (SchoolHolder) convertView.getTag();
			clickListener = (OnItemClickListener) convertView.getTag(holder.clickLayout.getId());
		}
		// The row's listener is pointed at the current position on every bind, so a recycled row
		// reports its new position when clicked.
		if(clickListener != null){
			clickListener.setPosition(position);
		}
		
		// The first row always shows its letter header; later rows show it only when their first
		// letter differs from the previous row's. For example, rows with letters A, A, B get
		// headers on rows 0 and 2.
		if (position == 0 ){
			school.setShowPinYin(true);
		} else if (position > 0){
			String currentFirstPinyin = school.getFirstchar();
			String prevFirstPinyin = getCurrentList().get(position - 1).getFirstchar();
			school.setShowPinYin(prevFirstPinyin.compareTo(currentFirstPinyin) == 0 ? false : true);
		}
		
		helper.bindItem(holder, school, keyword);


		return convertView;
	}

	/**
	 * 点击学校条目，打开该学校的话题页
	 */
	public  void onItemClick2(View view, int position) {
		// Indexes whichever list is current, so a click while filtering resolves against the
		// search results.
		SchoolBean school = getCurrentList().get(position);
		openSchoolTopic(school);
		Log.i(TAG, "onItemClick() name=" + school.getName());
	}


	/**
	 * Linear scan returning the first index in the current list whose first letter equals
	 * sectionStr, or -1 if none matches.
	 */
	public int positionForSection(String sectionStr) {
		for (int i = 0; i < getCount(); i++) {
			SchoolBean loc = getCurrentList().get(i);
			if (loc.getFirstchar().compareTo(sectionStr) == 0) {
				return i;
			}
		}
		return -1;
	}
	
	private void openSchoolTopic(SchoolBean school) {
		// The tag extra is built as "school_" plus the name, e.g. "school_X" for a school named X;
		// the plain name goes in tagname.
		Intent intent=new Intent(context, TopicListCategoryActivity.class);
	    intent.putExtra("tag_", "school_"+school.getName());
	    intent.putExtra("tagname", school.getName());
	    intent.putExtra("titlet","");
	    intent.putExtra("isSchoolChannel", true);
	    context.startActivity(intent);
	}

	public static PinyinComparator getPinyinComparator() {
		return new PinyinComparator();
	}

	/**
	 * Orders schools by their full pinyin string with String.compareTo, which compares char values
	 * and is case-sensitive. As a raw Comparator, it casts both arguments to SchoolBean.
	 */
	public static class PinyinComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return comparePinyin((SchoolBean) o1, (SchoolBean) o2);
		}

		public int comparePinyin(SchoolBean o1, SchoolBean o2) {
			String pinyin1 = o1.getPinYin();
			String pinyin2 = o2.getPinYin();
			return pinyin1.compareTo(pinyin2);
		}
	}

	public static class SchoolHolder {
		public TextView pinyinView;
		public View lineView;
		public TextView nameView;
		public RelativeLayout clickLayout;
	}

	/**
	 * Non-static, so the anonymous subclass in getView can call onItemClick2 on this adapter; the
	 * base onItemClick3 does nothing.
	 */
	public class OnItemClickListener {
		private int position = 0;

		private  void setPosition(int position){
			this.position = position;
		}

		public int getPosition(){
			return  position;
		}

		public  void onItemClick3(View v, int position) {}
	}
}
