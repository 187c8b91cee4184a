/*
 * Keeps a footer view in one of three states: normal, loading (refresh) or no more data. The
 * public setters all go through setState, which picks the transition hook for the old and new
 * state, calls it, and then records the new state. The class also holds the two tip strings, which
 * default to app string resources, along with a stored normal height and visible height.
 * Subclasses use these values when they draw and resize the footer.
 */
package com.bralefen.views.listview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralefen.baseui.R;
import com.bralefen.utils.StringUtilsLite;

public abstract class AbsFooter extends LinearLayout implements Footer {

	private int mNormalHeight;
	/**
	 * Starts at -1 and stays there until a subclass writes it. getVisiableHeight returns it
	 * unchanged.
	 */
	protected int height = -1;
	/**
	 * The default is read from app resources when the view is built. setFootText replaces it.
	 */
	private String noMoreTip = StringUtilsLite.getAppString(R.string.footer_no_more,
			new Object[0]);
	private String loadingTip = StringUtilsLite.getAppString(R.string.footer_loading,
			new Object[0]);

	public AbsFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsFooter(Context context) {
		super(context);
	}

	/**
	 * 设置footer 正常状态下的高度
	 */
	public void setFooterNormalHeight(int footerNormalHeight) {
		this.mNormalHeight = footerNormalHeight;
	}
	
	/**
	 * 获得footer正常状态下的高度
	 */
	public int getFooterNormalHeight(){
		return mNormalHeight;
	}

	private enum State {
		NORMAL, REFRESH, NO_MORE
	}

	/**
	 * Starts as NORMAL, so the first setStateRefresh runs action_normal_to_refresh.
	 */
	private State mLastState = State.NORMAL;

	public void setStateNormal() {
		setState(State.NORMAL);
	}

	public boolean isStateNormal() {
		return mLastState == State.NORMAL;
	}

	public void setStateRefresh() {
		setState(State.REFRESH);
	}

	public boolean isStateRefresh() {
		return mLastState == State.REFRESH;
	}

	public void setStateNoMore() {
		setState(State.NO_MORE);
	}

	public boolean isStateNoMore() {
		return mLastState == State.NO_MORE;
	}
	
	/**
	 * 根据当前状态和目标状态调用对应的action
	 */
	private void setState(State state) {
		// Asking for the current state again does nothing, so a hook runs only on a real change.
		if (mLastState == state)
			return;

		if (isStateNormal()) {
			if (state == State.REFRESH) {
				action_normal_to_refresh();
			} else if (state == State.NO_MORE) {
				action_normal_to_nomore();
			}
		} else if (isStateRefresh()) {
			if (state == State.NORMAL) {
				action_refresh_to_normal();
			} else if (state == State.NO_MORE) {
				action_refresh_to_nomore();
			}
		} else if (isStateNoMore()) {
			if (state == State.NORMAL) {
				action_nomore_to_normal();
			} else if (state == State.REFRESH) {
				action_nomore_to_refresh();
			}
		}
		// The state is recorded after the hook runs, so any isState* check inside a hook still
		// sees the old state.
		mLastState = state;
	}

	/**
	 * 设置footer的可见高度
	 */
	public abstract void setVisiableHeight(int height);

	public int getVisiableHeight() {
		return height;
	}

	/**
	 * 设置footer出现 已经到达底部的提示文案
	 */
	public void setFootText(String str) {
		this.noMoreTip = str;
	}
	
	/**
	 * 设置footer出现 正在加载下一页内容的提示文案
	 */
	public void setFootLoadingText(String str){
		this.loadingTip = str;
	}

	/**
	 * 给footer增加底部内边距
	 */
	public void addBottomMargin(int bottomMargin) {
		// Adds to the current bottom padding, so repeated calls stack up. For example, padding 10
		// followed by two calls of 5 gives 20.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom() + bottomMargin);
	}

	public String getFooterNoMoreTips() {
		return noMoreTip;
	}

	public String getFooterLoadingText() {
		return loadingTip;
	}
	
	/**
	 * 更新footer的高度
	 */
	public abstract void updateFooterHeight(int delta);

}
