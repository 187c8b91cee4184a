/*
 * Shows a sliding banner that rotates through world red packets reported by
 * WorldRedPackageManager. Its listener adds packets on the UI thread to a ts_id-deduplicated list
 * and to a high queue (ext.level of 3 or more) or a normal queue. showNext then takes one packet,
 * slides the view in, and posts message 0 after showMainTime. That message slides the view out,
 * and the end of the slide-out calls showNext again. The animating flag keeps a shown packet from
 * being interrupted until that cycle ends, and the closed flag stops the cycle for good.
 */
package com.bralefen.redpacket.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorldRedpackageFlyView extends RelativeLayout implements WeakHandler.IHandler{

	private RelativeLayout layout;

	private ImageView closeButton;

	private TextView textTip;

	private TextView numText;

	private WorldRedPackageManager packageManager;
	
	private WorldRedPacketItemBean currentBean;
	
	/**
	 * startX and endX are not used by any code in this class.
	 */
	private int startX;
	
	private int endX;
	
	private ViewPropertyAnimator animator;
	
	/**
	 * True from slideIn in showNext until the slide-out ends or message highType resets it; while
	 * it is true, showNext does nothing.
	 */
	private AtomicBoolean animating = new AtomicBoolean(false);
	
	/**
	 * normalType and highType are the handler message codes: 0 ends the current display normally,
	 * 1 forces an immediate reset.
	 */
	private final int normalType = 0;
	
	private final int highType = 1;
	
	private ConcurrentLinkedQueue<WorldRedPacketItemBean> highQueue = new ConcurrentLinkedQueue<WorldRedPacketItemBean>();
	
	private ConcurrentLinkedQueue<WorldRedPacketItemBean> normalQueue = new ConcurrentLinkedQueue<WorldRedPacketItemBean>();
	
	/**
	 * ts_ids already accepted by addBean, so a packet reported twice is listed and queued once.
	 */
	private HashSet<String> ids = new HashSet<String>();
	
	/**
	 * Guards beans and ids; the two queues are concurrent and also guarded by their own monitors
	 * in pollNext.
	 */
	private final Object lock = new Object();
	
	private ArrayList<WorldRedPacketItemBean> beans = new ArrayList<WorldRedPacketItemBean>();
	
	/**
	 * Set only by confirming the close dialog, after which added packets are ignored and showNext
	 * returns at once.
	 */
	private AtomicBoolean closed = new AtomicBoolean(false);
	
	private LayoutInflater inflater;
	
	private WeakHandler handler;

	private CustomDialogNew customDialog;

	private WorldRedPacketFlyDialog flyDialog;
	
	public WorldRedpackageFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.world_redpackage_fly_view, this);
		layout = (RelativeLayout) findViewById(R.id.worldpacket_fly_layout);
		layout.setOnClickListener(clickListener);
		closeButton = (ImageView) findViewById(R.id.worldpacket_fly_close);
		closeButton.setOnClickListener(clickListener);
		textTip = (TextView) findViewById(R.id.worldpacket_fly_text);
		numText = (TextView) findViewById(R.id.worldpacket_fly_num);
		// Parks the whole view off the right edge at once (duration 0) so the first slideIn moves
		// it in from the right.
		animateTranslation(true, 0, DisplayUtils.getScreenWidth());
		packageManager = WorldRedPackageManager.getInstance();
		packageManager.setMainListener(new WorldRedPackageManager.OnMainWorldRedPacketListener() {
			
			@Override
			public void onPacketAdded(final WorldRedPacketItemBean bean) {
				// The manager may call back on another thread, so the view and collection updates
				// are moved to the UI thread.
				ThreadUtils.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (bean != null && !closed.get()) {
							addBean(bean);
							refreshCount();
							showNext();
						}
					}
				});
				
			}
			
			@Override
			public void onPacketRemoved(final WorldRedPacketItemBean bean) {
				ThreadUtils.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (lock) {
							boolean removed = beans.remove(bean);
							highQueue.remove(bean);
							normalQueue.remove(bean);
							int num = beans.size();
							// Same rule as refreshCount: the count badge is shown only when more
							// than one packet is listed.
							if (num > 1) {
								numText.setText(String.valueOf(num));
								numText.setVisibility(View.VISIBLE);
							} else {
								numText.setText(String.valueOf(num));
								numText.setVisibility(View.GONE);
							}
							LivingLog.e("dev-packet", "有过期的了看看删了没有, expired mUserId:"+String.valueOf(bean) + ", itemBean.hostuid:"+bean.hostuid + "  b="+removed);
						}
						// Only when the removed packet is the one on screen is a replacement
						// requested; showNext still returns at once while an animation is running.
						if (currentBean != null && bean != null && TextUtils.equals(currentBean.ts_id, bean.ts_id)) {
							showNext();
						}
					}
				});
			}
		});
		handler = new WeakHandler(this);
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}
	
	/**
	 * With a null packet or sender the banner is hidden; otherwise the packet becomes currentBean
	 * and the tip shows the sender's verified name and amount/10000 using integer division, so an
	 * amount of 55000 shows 5.
	 */
	private void showSender(WorldRedPacketItemBean p) {
		if (p == null || p.senderinfo == null) {
			layout.setVisibility(View.INVISIBLE);
			numText.setVisibility(View.GONE);
		} else {
			currentBean = p;
			textTip.setText(StringUtils.getString(R.string.redpacket_sent_with_user_name_tip, p.senderinfo.getVerifiedName(), p.amount/10000L));
			// Selecting the TextView is what lets a marquee-style text scroll.
			textTip.setSelected(true);
		}
		
		refreshCount();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.worldpacket_fly_close:
				showCloseDialog();
				break;
			case R.id.worldpacket_fly_layout:
				// With several packets a list dialog opens; with one, it jumps using that packet's
				// feedid and hostuid; with none, it falls back to the packet still on screen, if
				// any.
				int num = beans.size();
				if (num > 1) {
					showListDialog();
					EventAgentWrapper.yearbag_listbar(getContext());
				} else if (num == 1) {
					WorldRedPacketItemBean itemBean = beans.get(0);
					if (itemBean != null) {
						ActivityJumpCenter.jumpWithDefaults(getContext(), itemBean.feedid, "", itemBean.hostuid);
					}
					EventAgentWrapper.yearbag_toroom(getContext());
				} else if (num == 0){
					if (currentBean != null) {
						ActivityJumpCenter.jumpWithDefaults(getContext(), currentBean.feedid, "", currentBean.hostuid);
						EventAgentWrapper.yearbag_toroom(getContext());
					}
				}
				break;
			}
		}
	};
	
	private void refreshCount() {
		int num = beans.size();
		if (num > 1) {
			numText.setText(String.valueOf(num));
			numText.setVisibility(View.VISIBLE);
		} else {
			numText.setText(String.valueOf(num));
			numText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sorting happens only when the new packet is level 3 or higher, so beans stays ordered by
	 * level, then newer addtime, as long as such packets arrive.
	 */
	public void addBean(WorldRedPacketItemBean bean) {
		synchronized (lock) {
			if (ids.contains(bean.ts_id)) {
				return;
			}
			beans.add(bean);
			ids.add(bean.ts_id);
			if (bean.ext != null && bean.ext.level >= 3) {
				Collections.sort(beans, comparator);
			}
		}
		// Called outside the lock; enqueue touches only the concurrent queues.
		enqueue(bean);
	}
	
	private void enqueue(WorldRedPacketItemBean bean) {
		if (bean.ext != null && bean.ext.level >= 3) {
			highQueue.add(bean);
		} else {
			normalQueue.add(bean);
		}
	}
	
	/**
	 * Both guards come first: a closed banner never shows again, and a running display is never
	 * replaced mid-animation.
	 */
	private void showNext() {
		if (closed.get()) {
			return;
		}
		if (animating.get()) {
			return;
		}
		WorldRedPacketItemBean next = pollNext();
		if (next != null) {
			showSender(next);
			animating.set(true);
			slideIn();
			// Clearing earlier message-0 posts leaves one pending end-of-display per shown packet;
			// the delay is next.showMainTime milliseconds.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, next.showMainTime);
			LivingLog.e("dev-w", "startAnimation" );
		} else {
			// Nothing left to show, so the banner and badge are hidden and no packet counts as
			// current.
			currentBean = null;
			layout.setVisibility(View.GONE);
			numText.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case normalType:
			slideOut();
			break;
		case highType:
			// Message highType stops the running animation, parks the view off the right edge, and
			// shows the next packet without waiting for showMainTime.
			if (animator != null) {
				animator.cancel();
			}
			clearAnimation();
			animating.set(false);
			layout.setVisibility(View.INVISIBLE);
			numText.setVisibility(View.INVISIBLE);
			animateTranslation(true, 0, DisplayUtils.getScreenWidth());
			currentBean = null;
			showNext();
			break;
		default:
			break;
		}
	}

	public void slideIn() {
		layout.setVisibility(View.VISIBLE);
		animateTranslation(true, 300, 0);
	}

	public void slideOut() {
		animateTranslation(false, 300, -DisplayUtils.getScreenWidth());
	}

	/**
	 * animate() hands back this view's ViewPropertyAnimator, so each call replaces the previous
	 * listener. Only a hide (show == false) has an end action. That action clears animating, hides
	 * the content, parks the view off the right edge and calls showNext, which links one display
	 * to the next.
	 */
	private void animateTranslation(final boolean show, int duration,
			int translation) {
		animator = animate();
		animator.setDuration(duration);
		animator.translationX(translation);
		animator.start();
		animator.setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!show) {
					animating.set(false);
					layout.setVisibility(View.INVISIBLE);
					numText.setVisibility(View.INVISIBLE);
					animateTranslation(true, 0, DisplayUtils.getScreenWidth());
					showNext();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * Packets with a null ext compare as equal to anything, so they keep their relative order in
	 * the stable sort.
	 */
	private Comparator<WorldRedPacketItemBean> comparator = new Comparator<WorldRedPacketItemBean>() {

		@Override
		public int compare(WorldRedPacketItemBean lhs, WorldRedPacketItemBean rhs) {
			return compareBeans(lhs, rhs);
		}

		// Higher level first, then newer addtime first
		public int compareBeans(WorldRedPacketItemBean lhs, WorldRedPacketItemBean rhs) {
			if (lhs != null && lhs.ext != null && rhs != null && rhs.ext != null) {
				if (lhs.ext.level < rhs.ext.level) {
					return 1;
				} else if (lhs.ext.level > rhs.ext.level) {
					return -1;
				} else {
					if (lhs.ext.level == rhs.ext.level) {
						if (lhs.addtime < rhs.addtime) {
							return 1;
						} else if (lhs.addtime > rhs.addtime) {
							return -1;
						} else {
							if (lhs.addtime == rhs.addtime) {
								return 0;
							}
						}
					}
				}
			}
			return 0;
		}
		
	};
	
	/**
	 * First drops from beans and both queues every entry whose isShowMain() is false, walking
	 * backwards so removals don't shift unvisited indices. Then returns the head of the high
	 * queue, else of the normal queue.
	 */
	private WorldRedPacketItemBean pollNext() {
		synchronized (lock) {
			for (int index = beans.size()-1; index >= 0; index--) {
				WorldRedPacketItemBean next = beans.get(index);
				LivingLog.e("dev-w", "shownext");
				if (next == null || !next.isShowMain()) {
					LivingLog.e("dev-packet", "循环的时候删除的是当前的" + ", expired mUserId:"+String.valueOf(next) + ", itemBean.hostuid:"+next.hostuid);
					beans.remove(next);
					highQueue.remove(next);
					normalQueue.remove(next);
					LivingLog.e("dev-w", "next.isShowMain()"+next.isShowMain() +"       next.isExpire()" + next.isExpire());
				}
			}
		}
		WorldRedPacketItemBean next = null;
		synchronized (highQueue) {
			while (!highQueue.isEmpty()) {
				next = highQueue.poll();
				if (next != null) {
					return next;
				}
			}
		}
		synchronized (normalQueue) {
			while (!normalQueue.isEmpty()) {
				next = normalQueue.poll();
				if (next != null) {
					return next;
				}
			}
		}
		// Example: a single packet was shown and both queues are now empty, but it still passes
		// isShowMain(), so it is queued again and shown once more. This is how the banner loops
		// through packets that remain valid.
		if (highQueue.isEmpty() && normalQueue.isEmpty() && !beans.isEmpty()) {
			// Both queues drained: refill them from the remaining packets and try again
			if (!beans.isEmpty()) {
				int size = beans.size();
				for (int index = 0; index < size; index++) {
					WorldRedPacketItemBean bean = beans.get(index);
					if (bean != null && bean.ext != null) {
						if (bean.isShowMain()) {
							enqueue(bean);
						}
					}
				}
				if (highQueue.isEmpty() && normalQueue.isEmpty()) {
					return null;
				}
				// The recursion runs only when at least one packet was re-queued, so the next call
				// returns that packet from a queue.
				return pollNext();
			} else {
				layout.setVisibility(View.INVISIBLE);
				numText.setVisibility(View.GONE);
				return null;
			}
				
		}
		return null;
	}
	
    private void showCloseDialog() {
		if (customDialog == null) {
			customDialog = new CustomDialogNew(getContext());
			customDialog.setContent(StringUtils.getString(R.string.redpacket_close_tip_msg));
			customDialog.cancelButton.setText(StringUtils.getString(R.string.redpacket_always_on));
			customDialog.confirmButton.setText(StringUtils.getString(R.string.redpacket_close_tip));
			customDialog.cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			// Confirming turns the feature off globally through WorldRedPackageManager.enabled,
			// stops this view from taking more packets, and pushes a visible banner off the left
			// edge without animation.
			customDialog.confirmButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
					WorldRedPackageManager.enabled = false;
					closed.set(true);
					if (packageManager != null) {
						packageManager.setMainListener(null);
					}
					if (layout.getVisibility() == View.VISIBLE) {
						animateTranslation(true, 0, -DisplayUtils.getScreenWidth());
					}
				}
			});
		}
		customDialog.show();
	}

	private void showListDialog() {
		ArrayList<WorldRedPacketItemBean> list = getBeans();
		if (list == null || list.size() == 0) {
			return;
		}
		// The dialog is built once and reused; each opening passes it the current packet list.
		if (flyDialog == null) {
			flyDialog = new WorldRedPacketFlyDialog(getContext());
			flyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					setVisibility(View.VISIBLE);
				}
			});
		}
		flyDialog.setItems(list);
		flyDialog.show();
		// The banner stays hidden while the list dialog is open and is shown again by the dismiss
		// listener.
		setVisibility(View.INVISIBLE);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Integer eventnum) {//事件的参数类型必须和订阅的事件参数类型一致
		// For integer events 12001 or 12003 the manager's receivers are cleared and a highType
		// reset is scheduled for 500 ms later. Any earlier pending reset is replaced first.
		if (eventnum == 12001 || eventnum == 12003) {
			WorldRedPackageManager.getInstance().clearReceivers();
			handler.removeMessages(highType);
			handler.sendEmptyMessageDelayed(highType, 500);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending display and reset messages are dropped so no handler callback reaches the
		// detached view.
		if (handler != null) {
			handler.removeMessages(normalType);
			handler.removeMessages(highType);
		}
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		if (packageManager != null) {
			packageManager.setMainListener(null);
		}
		// All listed and queued packets and known ts_ids are forgotten; the closed flag keeps its
		// value.
		ids.clear();
		normalQueue.clear();
		highQueue.clear();
		beans.clear();
	}


	public void scheduleRequest(){
		// Asks the manager to load data with argument "0" three seconds after this call, through
		// the view's own handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (packageManager != null) {
					packageManager.loadData("0");
				}
			}
		}, 3*1000);
	}


	/**
	 * Returns the live internal list, not a copy, so callers see later additions and removals.
	 */
	public ArrayList<WorldRedPacketItemBean> getBeans(){
		synchronized (lock) {
			return beans;
		}
	}
}
