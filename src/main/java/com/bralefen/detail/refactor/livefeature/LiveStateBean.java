/*
 * Extends the room state with live-show details: UI flags, income, sync times, PK and link (连麦)
 * state, the proom flag, and the H5, mirror and allow switches. One OnLiveDataChangeListener is
 * registered through setLiveListener, which also installs it as the base dataListener, so a single
 * object hears both the base events and the mirror, H5, allow and proom changes. Proom time, card
 * and link updates go both to an optional OnPRoomDataChangeListener and to the base pRoomListener.
 * getLiveMode and getProomMode turn the flags into numeric mode codes.
 */
package com.bralefen.detail.refactor.livefeature;

import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.gamefeature.GameStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.utils.DisplayUtils;
import com.fentavex.noble.NoblePushBean;
import com.prinono.zego.LiveMode;

public class LiveStateBean extends GameStateBean {

	public boolean simpleUI;
	public boolean privacy;
	public boolean special;
	public long income;
	public long openTime;
	public long serverTime;
	// 横屏时用户列表最多显示的人数
	public int maxCount = 50;
	public boolean coinEnabled;

	public void setSimpleUiState(boolean simpleUI) {
		this.simpleUI = simpleUI;
	}

	public void setPrivacy(boolean privacy) {
		this.privacy = privacy;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public void setIncome(long income) {
		this.income = income;
	}

	// PK 状态
	public boolean pkMode;
	public int linkCount;
	public long linkDuration;

	public void setPkState(boolean pkMode) {
		this.pkMode = pkMode;
	}

	public boolean isPkMode() {
		return pkMode;
	}

	public boolean isLinkMode() {
		return linkMode;
	}

	public int getLinkCount() {
		return linkCount;
	}

	public long getLinkDuration() {
		return linkDuration;
	}

	/** Gifts outside a PK go to the watched room. */
	public String getSourceRoomId() {
		return relateId;
	}

	public String getTargetRoomId() {
		return relateId;
	}

	public void setSyncTime(long openTime, long serverTime) {
		this.openTime = openTime;
		this.serverTime = serverTime;
	}

	private boolean allowed = false;
	private boolean guest;
	private boolean h5Enabled = false;

	private boolean mirror = false;
	private boolean showTips = false;

	public boolean proom;// 是否为 proom

	// 连麦
	public boolean linkMode;

	public long roomTime;

	/**
	 * Stores the time, then reports it twice: as onPRoomTime to the proom data listener and as a
	 * tick to pRoomListener. Listeners added with addMessageListener are not told.
	 */
	public void setRoomTime(long roomTime) {
		this.roomTime = roomTime;
		if (pRoomDataListener != null) {
			pRoomDataListener.onPRoomTime(roomTime);
		}
		if (pRoomListener != null) {
			pRoomListener.onPRoomTick(roomTime);
		}
	}

	public boolean getMirror() {
		return mirror;
	}

	/**
	 * Reports on every call, even when the value is unchanged.
	 */
	public void setMirror(boolean mirror) {
		this.mirror = mirror;
		if (liveListener != null) {
			liveListener.onMirrorChanged(mirror);
		}
	}

	public boolean getH5Enabled() {
		return h5Enabled;
	}

	/**
	 * h5Enabled becomes true only when H5PluginManager reports support and enabled is true. The
	 * listener receives the enabled argument exactly as passed.
	 */
	public void setH5Enabled(boolean enabled) {
		this.h5Enabled = H5PluginManager.isH5Supported() && enabled;

		if (liveListener != null) {
			liveListener.onH5Changed(enabled);
		}
	}

	/**
	 * Without a feed, nothing changes and nothing is reported. Otherwise the value goes into the
	 * feed settings when present, and allowed is set from the value and reported.
	 */
	public void applySwitchAllow(int switch_allow) {

		if (feed == null) {
			return;
		}

		if (feed.setting != null) {
			feed.setting.switch_allow = switch_allow;
		}

		// Only 1 counts as allowed; 0, 2 or any other value clears the flag.
		this.allowed = switch_allow == 1;

		if (liveListener != null) {
			liveListener.onAllowedChanged(allowed);
		}

	}

	public boolean getAllowed() {
		return allowed;
	}

	/**
	 * Set only through setLiveListener, which makes the same object the base dataListener.
	 */
	private OnLiveDataChangeListener liveListener;

	public interface OnLiveDataChangeListener extends OnDataChangeListener {

		void onMirrorChanged(boolean mirror);

		void onH5Changed(boolean enabled);

		void onAllowedChanged(boolean allowed);

		void onProomChanged(boolean proom);
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	}

	/**
	 * The listener is told before the field changes, so getters called inside onProomChanged still
	 * return the old value. The static audience filter is then rebuilt from a new LiveMode built
	 * from the current orientation and this flag.
	 */
	public void setProom(boolean proom) {
		if (liveListener != null) {
			liveListener.onProomChanged(proom);
		}
		AudienceFileter.updateFilter(new LiveMode(DisplayUtils.isLandscape(), false, false, false, false, false, proom, false));
		this.proom = proom;
	}

	public boolean getShowTips() {
		return showTips;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean getGuest() {
		return guest;
	}

	public void notifyLiveStarted() {
		if (dataListener != null) {
			dataListener.onLiveStart();
		}
	}

	public void notifyLiveStopped() {
		if (dataListener != null) {
			dataListener.onLiveStop();
		}
	}

	@Override
	public void reset() {
		super.reset();
		audiences.clear();
		mirror = false;
		allowed = false;
		h5Enabled = false;
		closed = false;
		ready = false;
		guest = false;
		proom = false;
		showTips = false;
		linkMode = false;
		paused = false;
	}

	@Override
	public void release() {
		super.release();
		this.liveListener = null;
	}

	/**
	 * Passing null clears both dataListener and liveListener.
	 */
	public void setLiveListener(OnLiveDataChangeListener l) {
		super.setDataListener(l);
		this.liveListener = l;
	}

	/**
	 * Returns 20 when proom is set, otherwise 1.
	 */
	public int getProomMode() {
		if (proom) {
			return 20;
		}
		return 1;
	}

	/**
	 * Flags are checked in priority order: link, guest, proom. A guest in link mode yields 25, and
	 * a proom guest yields 17. proom gives 20 only when link and guest are both false; otherwise
	 * the result is 1.
	 */
	public int getLiveMode() {
		if (linkMode) {
			return 25;
		}
		if (guest) {
			return 17;
		}
		if (proom) {
			return 20;
		}
		return 1;
	}

	public interface OnPRoomDataChangeListener {

		void onPRoomTime(long time);

		void onPRoomCard(PRoomCardBean cardBean);

		void onPRoomLink(PRoomLinkBean linkBean);
	}

	/**
	 * The proom data listener hears first, then pRoomListener; notifyPRoomCard uses the same
	 * order.
	 */
	public void notifyPRoomLink(PRoomLinkBean linkBean) {
		if (pRoomDataListener != null) {
			pRoomDataListener.onPRoomLink(linkBean);
		}
		if (pRoomListener != null) {
			pRoomListener.onPRoomLinkMessage(linkBean);
		}
	}

	public void notifyPRoomCard(PRoomCardBean cardBean) {
		if (pRoomDataListener != null) {
			pRoomDataListener.onPRoomCard(cardBean);
		}
		if (pRoomListener != null) {
			pRoomListener.onPRoomCardMessage(cardBean);
		}
	}

	public void notifyPRoomH5(PRoomH5Message h5) {
		if (pRoomListener != null) {
			pRoomListener.onPRoomH5(h5);
		}
	}

	public void notifyNoble(NoblePushBean n) {
		if (pRoomListener != null) {
			pRoomListener.onPRoomNoble(n);
		}
	}

	public void notifyBossSeat(ProomBossSeatBean card) {
		if (pRoomListener != null) {
			pRoomListener.onPRoomBossSeat(card);
		}
	}

	private OnPRoomDataChangeListener pRoomDataListener;

	public void setLinkMode(boolean link) {
		this.linkMode = link;
	}

	/**
	 * Returns "" instead of null when there is no feed; with a feed it returns whatever publicroom
	 * holds.
	 */
	public String getPublicRoom() {
		return feed != null ? feed.publicroom : "";
	}

	public void setPRoomDataListener(OnPRoomDataChangeListener l) {
		this.pRoomDataListener = l;
	}

}
