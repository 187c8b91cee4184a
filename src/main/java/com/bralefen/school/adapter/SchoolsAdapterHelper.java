/*
 * Builds and fills school list rows for SchoolsAdapter. createItemView inflates the row layout,
 * caches its child views in the holder and hooks the click area to the adapter's listener.
 * bindItem then writes a school's name, highlighting the first keyword match in orange, and
 * switches between the letter header and the divider line. A row is created once and then bound
 * many times as the list recycles it.
 */
package com.bralefen.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.school.bean.SchoolBean;

public class SchoolsAdapterHelper {

	private Context context = null;

	public SchoolsAdapterHelper(Context context) {
		this.context = context;
	}

	public View createItemView(SchoolsAdapter.SchoolHolder holder, SchoolsAdapter.OnItemClickListener listener) {

		return inflateItemView(holder, listener);
	}

	private View inflateItemView( final SchoolsAdapter.SchoolHolder holder, final SchoolsAdapter.OnItemClickListener listener) {
		View rootLayout = LinearLayout.inflate(context,R.layout.view_school_listitem, null);
		holder.lineView = rootLayout.findViewById(R.id.school_listitem_line);
		holder.pinyinView = (TextView) rootLayout.findViewById(R.id.school_listitem_textpy);
		holder.nameView = (TextView) rootLayout.findViewById(R.id.school_listitem_textname);
		holder.clickLayout = (RelativeLayout) rootLayout.findViewById(R.id.school_listitem_onclicklayout);


		if(listener != null){
			// The position is read from the listener at click time, not at creation, because the
			// adapter updates it on every bind.
			holder.clickLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick3(v, listener.getPosition());
				}
			});
		}



		return rootLayout;
	}

	public void bindItem(SchoolsAdapter.SchoolHolder holder, SchoolBean school, String keyword) {
		// A null holder or school leaves the row showing whatever it held before.
		if (holder == null || school == null) {
			return;
		}
		String shoolName = school.getName();
		// An empty name leaves the previous text of a recycled row in place.
		if (!TextUtils.isEmpty(shoolName)) {
			if (TextUtils.isEmpty(keyword)) {
				holder.nameView.setText(shoolName);
			} else { // 设置关键字高亮显示
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(244, 101, 7));
				SpannableStringBuilder builder = new SpannableStringBuilder(shoolName);
				// Only the first, case-sensitive occurrence is colored. For example, name "ABCB"
				// with keyword "B" gives start 1 and end 2, and the end is exclusive.
				int start = shoolName.indexOf(keyword);
				if (start != -1) {
					int end = start + keyword.length();
					builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.nameView.setText(builder);
				} else {
					holder.nameView.setText(shoolName);
				}
	        }
		}

		// Header and divider line are mutually exclusive: a row that starts a new letter shows the
		// letter instead of the line.
		if(school.isShowPinYin()) {
			holder.pinyinView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.GONE);
			holder.pinyinView.setText(school.getFirstchar());
		} else {
			holder.pinyinView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.VISIBLE);
		}
	}
}
