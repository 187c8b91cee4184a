/*
 * One emoji page laid out as a fixed 3-row by 7-column grid of absolutely positioned cells inside
 * this RelativeLayout. setData copies the emoji array and builds the grid at once, and
 * onConfigurationChanged rebuilds it from the current display metrics; both use the screen width
 * minus 12dp and the emoji_panel_height dimension. An entry whose emoji text equals "delete",
 * ignoring case, becomes a button with the delete drawable, and every other entry becomes an
 * EmojiconTextView; both send clicks to the listener. The group fields are only stored and
 * returned for EmojiFragmentStub.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.views.emoji.Emojicon;
import com.bralefen.views.emoji.EmojiconTextView;

import java.util.Arrays;

public class EmojiSubFragment extends RelativeLayout implements EmojiParentFragment.EmojiFragmentStub
{
	/**
	 * With this grid a page shows at most 21 entries; entries past index 20 are never laid out.
	 */
	private static final int m_n_emoticon_row = 3;
	private static final int m_n_emoticon_col = 7;
	private static final int m_n_emoticon_size = 25;// 表情大小为25dp
	/**
	 * Compared case-insensitively with each entry's emoji text to pick the delete button.
	 */
	public static String g_str_delete = "delete";

	private Emojicon[] mData;
	
	public static interface EmojiSubFragmentListenner
	{
		public void onClickItem(View v, Emojicon item);
	};
	
	/**
	 * Null until SetListener is called; clicks before that are dropped.
	 */
	private EmojiSubFragmentListenner m_listenner = null;
	
	public EmojiSubFragment(Context context)
	{
		super(context);
	}
	
	public EmojiSubFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public EmojiSubFragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void SetListener( EmojiSubFragmentListenner listenner )
	{
		m_listenner = listenner; 
	}

	/** 设置表情数据 */
	public void setData(Emojicon[] emojicons)
	{
		// Shallow copy: later changes to slots in the caller's array don't affect this page, but
		// the Emojicon objects are shared.
		mData = Arrays.asList(emojicons).toArray(new Emojicon[emojicons.length]);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int n_height = getResources().getDimensionPixelSize(R.dimen.emoji_panel_height);
		// The width leaves a 12dp margin; at density 3 on a 1080px screen that is 1080 - 36 =
		// 1044px.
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
		// Before setData there is nothing to lay out, so a configuration change on its own draws
		// nothing.
		if (mData == null)
		{
			return;
		}
		// Clearing first keeps a rebuild from stacking a second grid on top of the first.
		emoticonsPageView.removeAllViews();

		// Each cell is an equal share of the area, and the icon is a fixed 25dp square centered in
		// its cell with half the leftover space on each side.
		int n_cell_width = WindowWidth / m_n_emoticon_col, n_border_x, n_cell_height = WindowHeight / m_n_emoticon_row, n_border_y;
		
		int n_emo_size = (int)( m_n_emoticon_size * getResources().getDisplayMetrics().density);
		
		// Example: 1044px at density 3 gives cells of 149px, a 75px icon and n_border_x = 37, so
		// column 2 starts at 2*75 + 37*4 + 37 = 335, which equals 2*149 + 37.
		n_border_x	= ( n_cell_width - n_emo_size ) / 2;
		n_border_y	= ( n_cell_height - n_emo_size ) / 2;

		for (int i = 0; i < m_n_emoticon_row; ++i)
		{
			for (int j = 0; j < m_n_emoticon_col; ++j)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( n_emo_size, n_emo_size);
				params.leftMargin = (j * n_emo_size) + n_border_x * j * 2 + n_border_x;
				params.topMargin = (i * n_emo_size) + n_border_y * i * 2 + n_border_y;
				int indx = i * m_n_emoticon_col + j;
				// Running out of data ends the row, and later rows stop at their first cell, so a
				// short last page leaves the trailing cells empty.
				if (indx >= mData.length)
				{
					break;
				}
				final Emojicon emoj = mData[indx];
				View view;
				// Each entry and its emoji text must be non-null, since both are dereferenced
				// here.
				if (emoj.getEmoji().equalsIgnoreCase( g_str_delete ))
				{
					view = new Button(getContext());
					((Button)view).setBackgroundResource(R.drawable.emoji_delete);
					((Button)view).setOnClickListener(new OnClickListener()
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
				}
				else
				{	
					// The emoji size matches the 25dp icon in pixels, and setText runs the text
					// through the emoji span conversion.
					view = new EmojiconTextView(getContext());
					((EmojiconTextView)view).setEmojiconSize( (int)( m_n_emoticon_size * getResources().getDisplayMetrics().density ) );
					((EmojiconTextView)view).setText(emoj.getEmoji());
					((EmojiconTextView)view).setOnClickListener(new OnClickListener()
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
				}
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
	
	/**
	 * Returns this so calls can be chained; the adapter passes the page count, group 0 and the
	 * page position.
	 */
	@Override
	public Object SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup(int m_n_group_num, int m_n_group_index, int m_n_member_index) {
		this.m_n_group_index = m_n_group_index;
		this.m_n_group_num = m_n_group_num;
		this.m_n_member_index = m_n_member_index;
		return this;
	}
	
}
