package com.bralefen.views.listview.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新头：普通、松手刷新、刷新中、刷新成功、刷新失败五种状态，状态切换时调用对应的 action
 */
public abstract class AbsRefreshHeader extends LinearLayout {

	/** -1 means no visible height has been set yet, so a first setVisiableHeight(0) still applies. */
	protected int height = -1;
	/** 开始刷新的时间戳，由子类在进入刷新状态时记录 */
	protected long beginMillis;
	private int mNormalHeight;

	private enum State {
		NORMAL, READY, REFRESH, FINISH, FAILED
	}

	private State mLastState = State.NORMAL;

	public AbsRefreshHeader(Context context) {
		super(context);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置header 正常状态下的高度
	 */
	public void setHeaderNormalHeight(int headerNormalHeight) {
		this.mNormalHeight = headerNormalHeight;
	}

	public int getHeaderNormalHeight() {
		return mNormalHeight;
	}

	public long getBeginMillis() {
		return beginMillis;
	}

	public int getVisiableHeight() {
		return height;
	}

	public void setStateNormal() {
		setState(State.NORMAL);
	}

	public boolean isStateNormal() {
		return mLastState == State.NORMAL;
	}

	public void setStateReady() {
		setState(State.READY);
	}

	public boolean isStateReady() {
		return mLastState == State.READY;
	}

	public void setStateRefresh() {
		setState(State.REFRESH);
	}

	public boolean isStateRefresh() {
		return mLastState == State.REFRESH;
	}

	public void setStateSuccess() {
		setState(State.FINISH);
	}

	public boolean isStateFinish() {
		return mLastState == State.FINISH;
	}

	public void setStateFailed() {
		setState(State.FAILED);
	}

	public boolean isStateFailed() {
		return mLastState == State.FAILED;
	}

	/**
	 * 根据当前状态和目标状态调用对应的action. Setting the current state again does nothing; a pair
	 * with no action (for example ready to success) only records the new state.
	 */
	private void setState(State state) {
		if (mLastState == state) {
			return;
		}
		switch (mLastState) {
			case NORMAL:
				if (state == State.READY) {
					action_normal_to_ready();
				} else if (state == State.REFRESH) {
					action_normal_to_refresh();
				}
				break;
			case READY:
				if (state == State.REFRESH) {
					action_ready_to_refresh();
				} else if (state == State.NORMAL) {
					action_ready_to_normal();
				}
				break;
			case REFRESH:
				if (state == State.FINISH) {
					action_refresh_to_success();
				} else if (state == State.FAILED) {
					action_refresh_to_failed();
				} else if (state == State.NORMAL) {
					action_refresh_to_normal();
				}
				break;
			case FINISH:
				if (state == State.NORMAL) {
					action_success_to_normal();
				}
				break;
			case FAILED:
				if (state == State.NORMAL) {
					action_failed_to_normal();
				}
				break;
		}
		mLastState = state;
	}

	/**
	 * The argument is a change added to the visible height. While refreshing the height stays
	 * between the normal height and twice that; otherwise it stays between 0 and twice the normal
	 * height, and crossing the normal height moves normal to ready and back. After a successful
	 * refresh nothing changes.
	 */
	public void updateHeaderHeight(int delta) {
		if (delta == 0 || isStateFinish()) {
			return;
		}
		if (isStateRefresh()) {
			if (delta > 0) {
				setVisiableHeight(Math.min(getHeaderNormalHeight() * 2, getVisiableHeight() + delta));
			} else {
				setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + delta));
			}
			return;
		}
		if (getVisiableHeight() + delta >= getHeaderNormalHeight() * 2) {
			delta = getHeaderNormalHeight() * 2 - getVisiableHeight();
		} else if (getVisiableHeight() + delta <= 0) {
			delta = -getVisiableHeight();
		}
		setVisiableHeight(getVisiableHeight() + delta);
		if (isStateNormal()) {
			if (getVisiableHeight() >= getHeaderNormalHeight()) {
				setStateReady();
			}
		} else if (isStateReady()) {
			if (getVisiableHeight() < getHeaderNormalHeight()) {
				setStateNormal();
			}
		}
	}

	/**
	 * 设置header的可见高度
	 */
	public abstract void setVisiableHeight(int height);

	public abstract void setShowTips(boolean isNeedShow);

	public abstract TextView getTipsStatusTv();

	public abstract TextView getTipsContentTv();

	public abstract void action_normal_to_ready();

	public abstract void action_normal_to_refresh();

	public abstract void action_ready_to_refresh();

	public abstract void action_ready_to_normal();

	public abstract void action_refresh_to_success();

	public abstract void action_refresh_to_failed();

	public abstract void action_refresh_to_normal();

	public abstract void action_success_to_normal();

	public abstract void action_failed_to_normal();
}
