/*
 * Recycler adapter for the task list that flattens a TaskSession into one list of an optional
 * CardInfo followed by its missions. It picks a view per item and relays reward events from the
 * item views to a single ITaskAdatperReceivedAwardListener. Head data from the refresh wrapper
 * replaces the whole list through applySession, while foot data goes to onTaskSessionLoaded, which
 * does nothing here. The item type comes from the object's class and from the mission's special
 * and settings fields, and the same position is used to read the item both when binding and when a
 * dialog callback fires later.
 */
package com.bralefen.mytask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.mytask.bean.TaskSession;
import com.bralefen.mytask.bean.TitleBean;
import com.bralefen.mytask.view.NewUserBigTaskView;
import com.bralefen.mytask.view.TaskCardView;
import com.bralefen.mytask.view.TaskItemContentView;
import com.bralefen.mytask.view.TaskItemTitleView;
import com.bralefen.mytask.view.TaskLevelContentView;

import java.util.ArrayList;

/**
 * 新的任务系统列表adapter
 */
public class NewTaskAdapter extends RecyclerListViewWrapper.RefreshAdapter {

	private static final int TYPE_TITLE = 1;
	private static final int TYPE_CONTENT = 2;
	private static final int TYPE_LEVEL = 3;
	private static final int TYPE_SIGNIN = 4;
	private static final int TYPE_CARD = 5;
	private static final int TYPE_BIG_TASK = 6;

	public static final String SIGNIN_SPECIAL = "signin";
	public static final String LEVEL_SPECIAL = "level";

	private String tag = NewTaskAdapter.class.getSimpleName();
	private final Context context;
	private Container container = new Container();
	boolean livingRoom = false;
	private ITaskAdatperReceivedAwardListener awardListener;
	private boolean dataLoaded = false;

	public static class Container {
		/**
		 * Raw list mixing CardInfo and NewMissionBean objects, so every reader checks the class
		 * before casting.
		 */
		ArrayList items = new ArrayList();

		public Container() {
			if (items == null) {
				items = new ArrayList();
			}
		}

		void addSession(TaskSession session) {
			// A session with no missions adds nothing, not even its card.
			if (session == null || session.missions == null || session.missions.size() <= 0) {
				return;
			}
			if (session.cardInfo != null) {
				items.add(session.cardInfo);
			}
			items.addAll(session.missions);
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Returns 0 when no mission matches, the same value as a match at the first item.
		 */
		public int indexOfMissionId(int missionId){
			int taskPosition = 0;
			for (Object o :items) {
				if (!(o instanceof NewMissionBean)) {
					continue;
				}

				NewMissionBean item = (NewMissionBean) o;
				if (missionId == item.id) {
					taskPosition = items.indexOf(item);
					break;
				}
			}

			return taskPosition;
		}

		/**
		 * Only NewMissionBean items are checked; e.g. a card plus three missions, one of them with
		 * mission_status 1 and reward_status 0, gives 1.
		 */
		private int countUnclaimed() {
			int count = 0;
			for (Object data : items) {
				if (!(data instanceof NewMissionBean)) {
					continue;
				}
				NewMissionBean mission = (NewMissionBean) data;
				if (mission.mission_status == 1
						&& mission.reward_status == 0) {
					count++;
				}
			}

			return count;
		}

		public int size() {
			return items.size();
		}

		public void clear() {
			items.clear();
		}
	}

	public NewTaskAdapter(AdapterLoadingView.Listener listener, Context context, boolean livingroom) {
		super(listener, context);
		this.context = context;
		this.livingRoom = livingroom;
		setShowNoMore(false);	//隐藏正在加载更多和没有更多的提示
	}

	@Override
	public void onFootData(Object session) {
		onTaskSessionLoaded((TaskSession) session);
	}

	/**
	 * Both head and foot data are cast to TaskSession, so the wrapper has to pass that type; head
	 * data resets the list.
	 */
	@Override
	public void onHeadData(Object object) {
		applySession((TaskSession) object);
	}

	@Override
	public int getDataCount() {
		return container.size();
	}

	@Override
	public int getDataViewType(int adapterPosition) {
		// Items that are neither missions nor cards fall through to TYPE_CONTENT. The order
		// matters: special "signin" wins over "level", and both win over a background image in
		// settings.
		final Object object = container.getItem(adapterPosition);
		if (object instanceof NewMissionBean) {
			final NewMissionBean item = (NewMissionBean) object;
			if (!TextUtils.isEmpty(item.special) && item.special.equals(SIGNIN_SPECIAL)) {
				//签到
				return TYPE_SIGNIN;
			} else if (!TextUtils.isEmpty(item.special) && item.special.equals(LEVEL_SPECIAL)) {
				//等级任务
				return TYPE_LEVEL;
			}else if (item.settings != null && item.settings != null && !TextUtils.isEmpty(item.settings.background_image)) {
				//新增单大任务
				return TYPE_BIG_TASK;
			} else {
				//普通任务
				return TYPE_CONTENT;
			}
		} else if (object instanceof CardInfo) {
			//基地卡片
			return TYPE_CARD;
		}
		//默认普通任务
		return TYPE_CONTENT;
	}

	@Override
	protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
		final View view;

		switch (viewType) {
			case TYPE_TITLE:
				view = new TaskItemTitleView(context);
				break;

			case TYPE_CONTENT:
			// Sign-in missions share the plain content view and its living-room flag; only the
			// view type differs.
			case TYPE_SIGNIN:
				final TaskItemContentView itemContentView = new TaskItemContentView(context);
				view = itemContentView;
				itemContentView.setLivingRoomTask(livingRoom);
				break;

			case TYPE_LEVEL:
				view = new TaskLevelContentView(context);
				break;

			case TYPE_CARD:
				view = new TaskCardView(context);
				break;

			case TYPE_BIG_TASK:
				view = new NewUserBigTaskView(context);
				break;

			default:
				view = LayoutInflater.from(context).inflate(R.layout.feed_list_item_upgrade, parent, false);
				break;
		}

		return new FeedViewHolder(view);
	}

	@Override
	protected void bindDataViewHolder(FeedViewHolder vh, int position) {
		final int viewType = getItemViewType(position);
		final View view = vh.itemView;

		switch (viewType) {
			case TYPE_TITLE:
				final TaskItemTitleView titleView = (TaskItemTitleView) view;
				titleView.setTitle(((TitleBean) container.getItem(position)).getTitle());
				titleView.setDividerColor(((TitleBean) container.getItem(position)).getColor());
				break;

			case TYPE_CONTENT:
			case TYPE_SIGNIN:
				final TaskItemContentView itemContentView = (TaskItemContentView) view;
				itemContentView.bindMission((NewMissionBean) container.getItem(position));
				itemContentView.setContentItemReceiveAwardListener(new TaskItemContentView.IContentItemReceiveAwardListener() {
					@Override
					public void onReceiveAwardSuccess() {
						if (awardListener != null) {
							awardListener.onAwardReceived();
						}

						// After a successful reward, notifyOtherMissionChanged redraws the first
						// mission for which NewMissionBean.isRewardOtherMission holds.
						notifyOtherMissionChanged();
					}

					@Override
					public void onReceiveAwardFailed() {
						if (awardListener != null) {
							awardListener.onAwardDismissed();
						}
					}

					@Override
					public void onRewardDialogDismiss() {
						if(awardListener != null){
							// position is captured at bind time, so the mission is read again at
							// dismiss time, from whatever item then sits at that position.
							awardListener.onRewardRefresh(NewMissionBean.isRefreshData((NewMissionBean) container.getItem(position)));
						}
					}
				});
				break;

			case TYPE_LEVEL:
				final TaskLevelContentView itemLevelView = (TaskLevelContentView) view;
				itemLevelView.bindMission((NewMissionBean) container.getItem(position),new TaskLevelContentView.OnResultDialogDismiss() {
					@Override
					public void onDismissed() {
						if (awardListener != null) {
							awardListener.onAwardReceived();
							awardListener.onRewardRefresh(NewMissionBean.isRefreshData((NewMissionBean) container.getItem(position)));
						}
					}
				});
				break;

			case TYPE_CARD:
				final TaskCardView taskCardView = (TaskCardView) view;
				taskCardView.setCard((CardInfo) container.getItem(position));
				break;

			case TYPE_BIG_TASK:
				final NewUserBigTaskView signInTaskView = (NewUserBigTaskView) view;
				NewMissionBean missionBean = (NewMissionBean)container.getItem(position);
				// The pending-reward flag is computed once per bind from the container's current
				// contents.
				signInTaskView.bindMission(missionBean,hasPendingReward(missionBean),new NewUserBigTaskView.OnResultDialogDismiss() {
					@Override
					public void onDismiss3() {
						if (awardListener != null) {
							awardListener.onAwardReceived();
							awardListener.onRewardRefresh(NewMissionBean.isRefreshData((NewMissionBean) container.getItem(position)));
						}
					}
				});
				break;
		}
	}

	protected void onTaskSessionLoaded(TaskSession session) {
        //默认不需要实现
    }

    /**
     * A null session keeps the current list; otherwise the list is rebuilt from scratch, and
     * getUnclaimedCount starts returning real counts.
     */
    protected void applySession(TaskSession session) {
		if (session == null) {
			return;
		}

		container.clear();
		container.addSession(session);

		dataLoaded = true;
		notifyDataSetChanged();
	}

	/**
	 * 查找是否有可领取的任务
	 * 1.如果是可领奖
	 * 2.如果是任务未完成或者完成未领奖
	 */
	private synchronized boolean hasPendingReward(NewMissionBean current){
		// A current mission already rewarded returns false at once.
		if(current != null && current.reward_status == 1){
			return false;
		}

		// An ordinary mission answers for itself: true only with reward_status 0 and
		// mission_status 1.
		if(current != null && !NewMissionBean.isRewardOtherMission(current) ){
			return current.reward_status == 0 && current.mission_status == 1;
		}

		// Otherwise (current null, or a mission that rewards the others) the result is true only
		// when every ordinary mission has both statuses non-zero; e.g. ordinary missions with
		// statuses (1,1) and (0,0) give false.
		boolean hasPendingReward = true;

		for(Object o : container.items){
			if(!(o instanceof NewMissionBean)){
				continue;
			}

			final NewMissionBean item = (NewMissionBean)o;
			//只统计基地任务，不统计子任务
			if(NewMissionBean.isRewardOtherMission(item)){
				continue;
			}
			//存在未完成或未领奖的任务
			if(item.mission_status == 0 || item.reward_status == 0){
				hasPendingReward = false;
				break;
			}
		}

		return  hasPendingReward;
	}

	/**
	 * 刷新列表中的任务
	 */
	private void notifyOtherMissionChanged(){
		// notifyPosition counts every item, cards included, so it matches container indexes; only
		// the first matching mission is refreshed.
		int notifyPosition  = 0;
		for(Object o : container.items){
			if(o instanceof NewMissionBean && NewMissionBean.isRewardOtherMission((NewMissionBean) o)){
				notifyItemChanged(notifyPosition);
				break;
			}
			notifyPosition ++;
		}
	}

	public int getUnclaimedCount() {
		// -1 until applySession has loaded a session at least once, which keeps it apart from a
		// loaded list with 0 unclaimed.
		return dataLoaded ? getContainer().countUnclaimed(): -1;
	}

	public Container getContainer() {
		return container;
	}

	public void setAwardListener(ITaskAdatperReceivedAwardListener awardListener) {
		this.awardListener = awardListener;
	}

	/**
	 * Raised from bound item views; onRewardRefresh carries NewMissionBean.isRefreshData for the
	 * mission at the bound position.
	 */
	interface ITaskAdatperReceivedAwardListener {
		//领取了奖励
		void onAwardReceived();

		//需要刷新数据的通知
		void onRewardRefresh(boolean hasPendingReward);

		//领取奖励失败了
		void onAwardDismissed();
	}
}
