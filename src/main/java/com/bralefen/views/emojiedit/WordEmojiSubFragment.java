/*
 * A page of picture-only faces laid out as a 3-by-3 grid of ImageViews that fill equal cells of
 * the panel. setData copies the FaceIDString array and builds the grid, and onConfigurationChanged
 * rebuilds it from the current display metrics; both use the screen width minus 12dp and the
 * emoji_panel_height dimension. Each cell shows its entry's n_face_id drawable and passes the
 * entry to the listener on click. The group fields are only stored and returned for
 * EmojiFragmentStub.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;

import java.io.Serializable;
import java.util.Arrays;

public class WordEmojiSubFragment extends RelativeLayout implements EmojiParentFragment.EmojiFragmentStub
{
	/**
	 * A page shows at most 9 entries; any further entries are not laid out.
	 */
	private static final int m_n_emoticon_row = 3;
	private static final int m_n_emoticon_col = 3;

	private FaceIDString[] mData;

	public static interface WordEmojiSubFragmentListenner
	{
		public void onClickItem(View v, FaceIDString item);
	};
	
	private WordEmojiSubFragmentListenner m_listenner = null;
	
	public WordEmojiSubFragment(Context context)
	{
		super(context);
	}
	
	public WordEmojiSubFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public WordEmojiSubFragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void SetListener( WordEmojiSubFragmentListenner listenner )
	{
		m_listenner = listenner; 
	}

	/** 设置表情数据 */
	public void setData(FaceIDString[] emojicons)
	{
		// Shallow copy of the caller's array; the FaceIDString objects themselves are shared.
		mData = Arrays.asList(emojicons).toArray(new FaceIDString[emojicons.length]);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int n_height = getResources().getDimensionPixelSize(R.dimen.emoji_panel_height);
		IniEmoticonView(this, metrics.widthPixels - (int)(metrics.density * 12), n_height);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int n_height = getResources().getDimensionPixelSize(R.dimen.emoji_panel_height);
		IniEmoticonView(this, metrics.widthPixels - (int)(metrics.density * 12), n_height);
	}

	/** 初始化表情界面视图 */
	private void IniEmoticonView(ViewGroup emoticonsPageView, int WindowWidth, int WindowHeight)
	{
		// Nothing is built before setData is called.
		if (mData == null)
		{
			return;
		}

		emoticonsPageView.removeAllViews();

		// Each image fills its whole cell, so cells touch; for a width of 1044px, the columns
		// start at 0, 348 and 696.
		int n_cell_width = WindowWidth / m_n_emoticon_col, n_cell_height = WindowHeight / m_n_emoticon_row;

		float n_density = getResources().getDisplayMetrics().density;

		for (int i = 0; i < m_n_emoticon_row; ++i)
		{
			for (int j = 0; j < m_n_emoticon_col; ++j)
			{
				ImageView view = new ImageView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( n_cell_width, n_cell_height );
				params.leftMargin = j * n_cell_width;
				params.topMargin = i * n_cell_height;
				int indx = i * m_n_emoticon_col + j;
				// Short data ends each row at the first missing entry, so the rest of the grid
				// stays empty.
				if (indx >= mData.length)
				{
					break;
				}
				final FaceIDString emoj = mData[indx];
				// n_face_id must be a drawable resource id.
				view.setImageResource( emoj.n_face_id );
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if( m_listenner != null )
						{
							m_listenner.onClickItem( v, emoj);
						}
					}
				});
				emoticonsPageView.addView(view, params);
			}
		}
	}
	
	private int m_n_group_index = 0;
	private int m_n_group_num = 0;
	private int m_n_member_index = 0;
	
	@Override
	public int GetGroupIndex() {
		return m_n_group_index;
	}

	@Override
	public int GetGroupMemberCount() {
		return m_n_group_num;
	}

	@Override
	public int GetMemberIndexInGroup() {
		return m_n_member_index;
	}
	
	@Override
	public Object SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(int m_n_group_num, int m_n_group_index, int m_n_member_index) {
		this.m_n_group_index = m_n_group_index;
		this.m_n_group_num = m_n_group_num;
		this.m_n_member_index = m_n_member_index;
		return this;
	}
	
	/**
	 * Pairs a drawable resource id with a string; it is Serializable, so it can be passed in
	 * serialized form.
	 */
	static public class FaceIDString implements Serializable   {
		public int n_face_id;
		public String str_text;
	}
}
