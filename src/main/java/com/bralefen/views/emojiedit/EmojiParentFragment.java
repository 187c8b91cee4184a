/*
 * Container view that holds a ViewPager of emoji grid pages and a dot indicator.
 * EmojisPagerAdapter builds one EmojiSubFragment for each Emojicon array up front and hands those
 * same views to the pager; page changes come back through onPageSelected, which turns the pager
 * position into an index within its group and a page count for the indicator. When a
 * ScrollController is set, touches tell it to stop scrolling and not intercept while a finger is
 * down, so swipes reach the pager. The static input and backspace helpers edit an EditText for
 * emoji and delete clicks.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.views.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiParentFragment extends RelativeLayout implements ViewPager.OnPageChangeListener
{
	private ViewPager emojisPager;
	private EmojisPagerAdapter mEmojisAdapter;
	
	private  ViewpagerIndicator indicator;
	
	private ScrollController mScrollController = null;
	
	/**
	 * Lets a page report its group, how many pages that group has and its position within it; the
	 * setter returns the page itself.
	 */
	public interface EmojiFragmentStub
	{
		Object SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup( int m_n_group_num, int m_n_group_index, int m_n_member_index );
		
		int GetGroupIndex();
		
		int GetGroupMemberCount();
		
		int GetMemberIndexInGroup();
	};

	/**
	 * Pager adapter over page views built in advance; a list index equals a pager position, and
	 * the constructor places every page in group 0.
	 */
	public static class EmojisPagerAdapter extends PagerAdapter
	{
		List<RelativeLayout> views = new ArrayList<RelativeLayout>();
		WordEmojiSubFragment.WordEmojiSubFragmentListenner m_word_emoji_listner;
		EmojiSubFragment.EmojiSubFragmentListenner m_emoji_listner;
		List<Emojicon[]> m_emoji_data;
		
		private Context context;
		
		public EmojisPagerAdapter( Context context, List<Emojicon[]> m_emoji_data, EmojiSubFragment.EmojiSubFragmentListenner m_emoji_listner, WordEmojiSubFragment.WordEmojiSubFragmentListenner m_word_emoji_listner )
		{
			this.context = context;
			this.m_emoji_data = m_emoji_data;
			this.m_emoji_listner = m_emoji_listner;
			this.m_word_emoji_listner = m_word_emoji_listner;
			
			// Each page gets the number of arrays as its group count, group 0, member index i, its
			// own array and the shared emoji listener; for three arrays the pages get (3,0,0),
			// (3,0,1) and (3,0,2).
			for( int i = 0; i < this.m_emoji_data.size(); i++ )
			{
				EmojiSubFragment mEmojiItem = null;
				if( i < this.m_emoji_data.size() )
				{
					mEmojiItem = new EmojiSubFragment( context );
					mEmojiItem.SetGroupMemberCountAndGroupIndexAndMemberIndexInGroup( this.m_emoji_data.size(), 0, i );
					mEmojiItem.setData( this.m_emoji_data.get( i ) );
					mEmojiItem.SetListener( this.m_emoji_listner );
					views.add( mEmojiItem );
				}
			}
		}

		/**
		 * Adds the cached view for this position and returns that same view as the page key, which
		 * isViewFromObject matches by identity.
		 */
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views.get(position));
			return views.get(position);
		}

		/**
		 * The view stays in the list after removal, so a later instantiateItem can add it again;
		 * any exception from removal is swallowed.
		 */
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			try
			{
				container.removeView(views.get(position));
			}
			catch(Exception e)
			{
				
			}
		}

		/**
		 * The page count comes from the data list, which matches the views list built in the
		 * constructor.
		 */
		public int getCount()
		{
			return m_emoji_data.size();
		}
		
		/**
		 * Positions below the data size are group 0 and anything past it is group 1; with 4
		 * arrays, position 4 gives group 1.
		 */
		public int GetGroupIndex( int n_pos )
		{
			if( n_pos < m_emoji_data.size() )
			{
				return 0;
			}
			return 1;
		}
		
		/**
		 * Index within the group: group-0 positions map to themselves and later ones subtract the
		 * data size, so with 4 arrays position 5 gives 1.
		 */
		public int GetGroupSubIndex( int n_pos )
		{
			if( n_pos < m_emoji_data.size() )
			{
				return n_pos;
			}
			return n_pos - m_emoji_data.size();
		}

		/**
		 * Pages per group: group 0 has one page per data array and any other group has none.
		 */
		public int GetCateSizeDurtoIndex(int groupIndex) {
			if (groupIndex == 0) {
				return  m_emoji_data.size();
			}else {
				return 0;
			}
		}


		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	public EmojiParentFragment(Context context)
	{
		super(context);
		init( context );
	}

	public EmojiParentFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init( context );
	}

	public EmojiParentFragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init( context );
	}
	
	/**
	 * Setting an adapter resets the pager; a non-null adapter also moves the indicator to dot 0
	 * out of the group-0 page count.
	 */
	public void SetAdapter( EmojisPagerAdapter mEmojisAdapterA )
	{
		mEmojisAdapter = mEmojisAdapterA;
		emojisPager.setAdapter( mEmojisAdapter );
		if (mEmojisAdapter != null) {
			indicator.SetCurrentIndexAndToll(0,mEmojisAdapter.GetCateSizeDurtoIndex(0));
		}
	}	
	public EmojisPagerAdapter getAdapter() {
		return mEmojisAdapter;
	}

	public void init(Context context)
	{
		// Inflates emoji_parent_fragment into this layout, so that layout must contain the
		// emojis_pager and indicator views; the pager reports page changes to this view.
		View view = LayoutInflater.from(context).inflate(R.layout.emoji_parent_fragment, this);
		emojisPager = (ViewPager) view.findViewById(R.id.emojis_pager);
		emojisPager.setOnPageChangeListener( this );
		indicator = (ViewpagerIndicator) view.findViewById(R.id.indicator);
		getContext().getResources().getDisplayMetrics();
		SetBottomButtonStatus(0);
	}
	
	public void SetBottomButtonStatus(int index)
	{
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch coordination only happens after setScrollController has been given a controller.
		if (mScrollController != null) {
			switch (ev.getAction()) {
			// Down freezes the outer scroller and asks it not to intercept; up and cancel undo
			// both, and move keeps repeating the no-intercept request.
			case MotionEvent.ACTION_DOWN :
				mScrollController.setCanScroll(false);
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				mScrollController.setCanScroll(true);
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				mScrollController.setCanScroll(true);
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sends the same intercept requests as dispatchTouchEvent but leaves setCanScroll alone.
		if (mScrollController != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				mScrollController.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				mScrollController.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Moves the indicator to the page's index within its group, out of that group's page
		// count; SetCurrentIndexAndToll ignores pairs that are out of range.
		if (mEmojisAdapter != null) {
			indicator.SetCurrentIndexAndToll( mEmojisAdapter.GetGroupSubIndex(position), mEmojisAdapter.GetCateSizeDurtoIndex(mEmojisAdapter.GetGroupIndex(position)) );
			SetBottomButtonStatus( mEmojisAdapter.GetGroupIndex(position) );
		}
	}


	/*** 向输入框里添加表情 */
	public static void input(EditText editText, Emojicon emjocion)
	{
		if ((editText == null) || (emjocion == null))
		{
			return;
		}

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		// With no selection the emoji text is appended; otherwise it replaces the selected range,
		// with min and max ordering the ends of a backwards selection, and an empty selection
		// becomes an insert at the cursor.
		if (start < 0)
		{
			editText.append(emjocion.getEmoji());
		}
		else
		{
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emjocion.getEmoji(), 0, emjocion.getEmoji().length());
		}
	}

	/** 删除图标执行事件 */
	public static void backspace(EditText editText)
	{
		// Sends a soft-keyboard delete key-down (action 0) to the EditText, so the text is removed
		// as it would be by the keyboard's backspace.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	/**
	 * Passing null turns off the touch coordination in the two touch handlers.
	 */
	public void setScrollController(ScrollController c) {
		mScrollController = c;
	}
}
