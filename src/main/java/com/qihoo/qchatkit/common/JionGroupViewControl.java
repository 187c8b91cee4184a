/*
 * Builds and runs a screen that lists requests to join a group, where each request can be accepted
 * with a tap or deleted with a long press and a confirm. The code inflates a layout, attaches
 * JionGroupAdapter to a pull-to-refresh ImChatListview, and loads pages of requests through
 * QChatKitAgent. Network callbacks post their results to mHandler, which updates the adapter, list
 * and dialogs. A single isLoadingJoinList flag makes a new fetch, accept or delete return early
 * while any of them is still running. Callers construct the control, add getLayout() to their UI,
 * call onCreate() to start the first load, and call onDestroy() so that late list callbacks stop
 * touching the views.
 */
package com.qihoo.qchatkit.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant.ChatViewType;
import com.qihoo.qchatkit.dialog.ButtonListDialog;
import com.qihoo.qchatkit.dialog.LoadingDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ImChatListview;
import com.qihoo.qchatkit.view.RefreshAbsListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JionGroupViewControl {

	LinearLayout RootFrameLayout;
	View TopView;
	/**
	 * Page size sent with every join-list request, for both the first page and each later page.
	 */
	public static final int JoinRequestListSize = 20;

	private TextView txt_title;
	FrameLayout ListviewOut;
	/**
	 * Measured height of the list container in pixels, taken at the first pre-draw and again on
	 * each deal_FootRefresh call.
	 */
	int ListviewOut_height;
	/**
	 * Row height in pixels for 68dp, the same height getView forces on every row, so Item_height
	 * times the row count estimates the list content height.
	 */
	int Item_height;
	/**
	 * When true, onCreate shows 20 generated rows instead of fetching, and a fetch appends 10
	 * generated rows; onCreate forces it to false on debuggable builds.
	 */
	boolean test_mark = false;         //是否使用测试数据
	ImChatListview listView;
	Activity mActivity = null;
	ChatViewType mChatViewType = null;
	/**
	 * Pixel height the visible content should keep in PORTRAIT_VIEW mode; -1 when the caller gives
	 * none. It is also passed to every LoadingDialog.
	 */
	int hopeHeight = -1;

	JionGroupAdapter mJionGroupAdapter = null;
	/**
	 * The three click runnables may stay null: back then does nothing outside PORTRAIT, close
	 * falls back to finishActivity, and a top-area tap is ignored.
	 */
	Runnable BackLeftClickRunnable = null;
	Runnable CloseRightClickRunnable = null;
	Runnable TopTransparentClickRunnable;

	private ViewTreeObserver vto = null;
	/**
	 * Shared by setTopViewHeight and initSize. initView calls setTopViewHeight first, then
	 * initSize overwrites the field, so at that point the field refers to initSize's listener.
	 */
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

	/**
	 * Set to true by the first pass of either pre-draw listener.
	 */
	boolean OnPreDrawListener_mark = false;

	long groupId, userId;

	/**
	 * Busy flag shared by accept, delete and list fetches. It is set to true before a request and
	 * cleared in the runnable posted from that request's callback.
	 */
	boolean isLoadingJoinList = false;

	/**
	 * first_load allows one delayed scroll-to-top after the first non-empty first page.
	 * first_load_deal, once true, cancels that scroll; it is set by a list touch-down, by the
	 * scroll itself, or by onDestroy.
	 */
	boolean first_load = true;
	boolean first_load_deal = false;

	/**
	 * Replaced in initHandler; onDestroy calls setDo_Notihng on it.
	 */
	WHandler mHandler = new WHandler();

	/**
	 * The order matters: initView inflates the views that setListener, the list setup and initSize
	 * all use, and the adapter must exist before a touch-down can call deal_FootRefresh.
	 */
	public JionGroupViewControl(Activity activity, ChatViewType mChatViewType, long sessionId, int hopeHeight) {
		this.mChatViewType = mChatViewType;
		mActivity = activity;
		groupId = sessionId;
		this.hopeHeight = hopeHeight;
		userId = QChatKitAgent.getUserId();

		initHandler();
		initView();
		setListener();
		// Pulling the header reloads the first page. The footer stays off until deal_FootRefresh
		// finds more rows than the container can hold.
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(false);
		listView.setFooterRefreshNoMore(false);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setScrollBackTime(200);
		listView.setStackFromBottom(false);
		mJionGroupAdapter = new JionGroupAdapter(mActivity);
		listView.setAdapter(mJionGroupAdapter);
		initSize(activity);
	}

	public JionGroupViewControl(Activity activity, ChatViewType mChatViewType, long sessionId) {
		this(activity, mChatViewType, sessionId, -1);
	}

	public View getLayout() {
		return RootFrameLayout;
	}

	/**
	 * Item_height is fixed here. The visible display frame is only logged, and ListviewOut's
	 * height is read once at its first pre-draw, when layout has given it a real size.
	 */
	private void initSize(Context mContext) {
		Item_height = Tools.dip2px(mContext, 68);

		Rect outRect = new Rect();
		((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		ALog.i("wjw02", "--JionGroupViewControl--initSize----left-->>" + outRect.left);
		ALog.i("wjw02", "--JionGroupViewControl--initSize-----top-->>" + outRect.top);
		ALog.i("wjw02", "--JionGroupViewControl--initSize---right-->>" + outRect.right);
		ALog.i("wjw02", "--JionGroupViewControl--initSize--bottom-->>" + outRect.bottom);

		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;

					ListviewOut_height = ListviewOut.getHeight();

					vto = ListviewOut.getViewTreeObserver();
					// Removes through the field, which by now refers to this listener because
					// initSize assigned it after setTopViewHeight did.
					vto.removeOnPreDrawListener(mOnPreDrawListener);//避免多次调用
				}
				// Returning true lets the current frame draw.
				return true;
			}
		};

		vto = ListviewOut.getViewTreeObserver();
		vto.addOnPreDrawListener(mOnPreDrawListener);
	}

	/**
	 * Turns footer refresh on only when the rows overflow the container. For example, with
	 * Item_height 136 px and a container of 1000 px, 7 rows (952 px) keep it off and 8 rows (1088
	 * px) turn it on.
	 */
	public void deal_FootRefresh(int item_num) {
		ListviewOut_height = ListviewOut.getHeight();
		ALog.i("wjw02", "--JionGroupViewControl--deal_FootRefresh--item_num-->>" + item_num);
		ALog.i("wjw02", "--JionGroupViewControl--deal_FootRefresh--ListviewOut_height-->>" + ListviewOut_height);
		ALog.i("wjw02", "--JionGroupViewControl--deal_FootRefresh--Item_height-->>" + Item_height);

		int height_total = Item_height * item_num;
		ALog.i("wjw02", "--JionGroupViewControl--deal_FootRefresh--height_total-->>" + height_total);

		if (height_total > ListviewOut_height) {
			listView.setFooterRefreshEnable(true);
		} else {
			listView.setFooterRefreshEnable(false);
		}
	}

	public void setTopTransparentClick(Runnable mOnClick) {
		TopTransparentClickRunnable = mOnClick;
	}

	public void setBackLeftClick(Runnable mOnClick) {
		BackLeftClickRunnable = mOnClick;
	}

	public void setCloseRightClick(Runnable mOnClick) {
		CloseRightClickRunnable = mOnClick;
	}

	/**
	 * No arg1 value is handled; the handler exists so that network callbacks can post runnables
	 * that run on its looper instead of on the callback thread.
	 */
	private void initHandler() {
		mHandler = new WHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.arg1) {
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * In PORTRAIT_VIEW a clickable blank view is inserted above the inflated content.
	 * PORTRAIT_VIEW also takes the non-PORTRAIT branch below, so it shows the close icon as well.
	 */
	private void initView() {
		RootFrameLayout = (LinearLayout) LinearLayout.inflate(mActivity, R.layout.activity_jiongroup, null);

		if (mChatViewType == ChatViewType.PORTRAIT_VIEW) {
			ALog.i("wjw03", "--JionGroupViewControl--initView--PORTRAIT_VIEW-->>");
			TopView = new View(mActivity);
			RootFrameLayout.addView(TopView, 0);
			setTopViewHeight();
			TopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TopTransparentClickRunnable != null) {
						TopTransparentClickRunnable.run();
					}
				}
			});
		}

		// In PORTRAIT the right icon is hidden. In every other type, title_right_rel loses its
		// click listener and only the close image reacts.
		if (mChatViewType == ChatViewType.PORTRAIT) {
			View view = RootFrameLayout.findViewById(R.id.img_right);
			view.setVisibility(View.GONE);
		} else {
			ALog.i("wjw03", "--JionGroupViewControl--initView--not-PORTRAIT-->>");
			RelativeLayout title_right_rel = (RelativeLayout) RootFrameLayout.findViewById(R.id.title_right_rel);
			title_right_rel.setOnClickListener(null);

			ImageView img_right = (ImageView) RootFrameLayout.findViewById(R.id.img_right);
			img_right.setVisibility(View.VISIBLE);
			img_right.setImageResource(R.drawable.live_profile_close);
			img_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CloseRightClickRunnable != null) {
						CloseRightClickRunnable.run();
					} else {
						finishActivity();
					}
				}
			});
		}

		txt_title = (TextView) RootFrameLayout.findViewById(R.id.txt_title);
		txt_title.setText("群通知");

		ListviewOut = (FrameLayout) RootFrameLayout.findViewById(R.id.ListviewOut);
		listView = (ImChatListview) RootFrameLayout.findViewById(R.id.list);
		// A touch-down re-evaluates whether the footer can load more. Returning false leaves the
		// event to the list so that scrolling still works.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ALog.i("wjw02", "--ImChatViewControl--listView.setOnTouchListener--01--event.getAction()-->>" + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					deal_FootRefresh(mJionGroupAdapter.getCount());
				}
				return false;
			}
		});

		// Marks that the user has interacted, which cancels the pending delayed scroll-to-top in
		// deal_GetApplyJoinListBack.
		listView.setDeal_ACTION_DOWN(new Runnable() {
			@Override
			public void run() {
				first_load_deal = true;
				deal_FootRefresh(mJionGroupAdapter.getCount());
			}
		});

		// Tapping the title jumps back to the first request.
		txt_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
				listView.setStackFromBottom(false);
			}
		});
	}

	/**
	 * Sizes the top view once, at the first pre-draw, so that the content below it keeps
	 * hopeHeight pixels. For example, a root of 1920 and a hopeHeight of 1200 give a top view of
	 * 720. With the default of -1, the top view gets the root height plus one.
	 */
	private void setTopViewHeight() {
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;
					if (TopView == null) {
						// If TopView is gone, this draw pass is skipped. hasMeasured is already
						// true, so the listener does nothing more on later passes.
						return false;
					}

					int height_new = RootFrameLayout.getMeasuredHeight() - hopeHeight;
					android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_new);
					TopView.setLayoutParams(layoutParams);

					vto = RootFrameLayout.getViewTreeObserver();
					vto.removeOnPreDrawListener(this);//避免多次调用
				}
				return true;
			}
		};
		vto = RootFrameLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(mOnPreDrawListener);
	}

	/**
	 * Back finishes the activity in PORTRAIT. In other types it only runs BackLeftClickRunnable,
	 * and does nothing when that runnable is null.
	 */
	private void setListener() {
		RootFrameLayout.findViewById(R.id.back_lin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChatViewType != ChatViewType.PORTRAIT) {
					if (BackLeftClickRunnable != null) {
						BackLeftClickRunnable.run();
					}
				} else {
					finishActivity();
				}
			}
		});
	}

	/**
	 * Replaces everything in ListviewOut, including the list view itself, with a centered
	 * empty-state layout. Nothing in this class adds the list back.
	 */
	private void setViewNull() {
		ALog.i("wjw02", "--JionGroupViewControl--setViewNull--01-->>");
		if (ListviewOut != null) {
			ListviewOut.removeAllViews();
			ALog.i("wjw02", "--JionGroupViewControl--setViewNull--02-->>");
			LinearLayout RootView = (LinearLayout) LinearLayout.inflate(mActivity, R.layout.activity_jiongroup_null, null);
			ALog.i("wjw02", "--JionGroupViewControl--setViewNull--03-->>");
			// The layout is inflated with no parent, so the params are normally null and a new
			// MATCH_PARENT by WRAP_CONTENT set is built.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) RootView.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			} else {
				layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			}
			layoutParams.gravity = Gravity.CENTER;
			RootView.setLayoutParams(layoutParams);
			ALog.i("wjw02", "--JionGroupViewControl--setViewNull--04-->>");
			ListviewOut.addView(RootView);
			ALog.i("wjw02", "--JionGroupViewControl--setViewNull--05-->>");
		}
		ALog.i("wjw02", "--JionGroupViewControl--setViewNull--last-->>");
	}

	/**
	 * Returns silently while another request is in flight. On success, the row at index is marked
	 * accepted through the adapter, after the dialog closes on the handler thread.
	 */
	public void asyncAcceptJoinRequest(final int index, final JionGroupData accept) {
		if (isLoadingJoinList) {
			return;
		}
		isLoadingJoinList = true;

		ProgressBarShow("正在请求数据...", 1, true);
		QChatKitAgent.asyncAcceptJoinRequest(accept.gid, accept.uid, new QChatCallback() {

			@Override
			public void onSuccess(Object object) {
				try {
					ALog.i("wjw02", "--JionGroupViewControl--asyncAcceptJoinRequest--onSuccess-->>" + object);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingJoinList = false;
							ProgressBarDismiss();
							mJionGroupAdapter.deal_AcceptJoinRequestBack(index);
						}
					});
				} catch (Exception e) {
					// Error paths also clear the busy flag; otherwise accept, delete and refresh
					// would stay blocked for good.
					isLoadingJoinList = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingJoinList = false;
							ProgressBarDismiss();
							Toast.makeText(mActivity, "请求数据失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void onError(final int errorCode, final String errorMsg) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isLoadingJoinList = false;
						ProgressBarDismiss();
						// One specific server code gets its own message saying the group is full;
						// every other code shows the raw code and message.
						if (errorCode == 3107) {
							Toast.makeText(mActivity, "当前群人数已满，不能加人了哦", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(mActivity, errorCode + "  " + errorMsg, Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		});
	}

	/**
	 * Works like asyncAcceptJoinRequest, but on success it removes the row. When the list becomes
	 * empty, the adapter reloads the first page.
	 */
	public void asyncDeleteJoinRequest(final int index, final JionGroupData accept) {
		if (isLoadingJoinList) {
			return;
		}
		isLoadingJoinList = true;

		ProgressBarShow("正在删除数据...", 1, true);
		QChatKitAgent.asyncDeleteJoinRequest(accept.gid, accept.uid, new QChatCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					ALog.i("wjw02", "--JionGroupViewControl--asyncDeleteJoinRequest--onSuccess-->>" + object);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingJoinList = false;
							ProgressBarDismiss();
							mJionGroupAdapter.deal_DeleteJoinRequestBack(index);
						}
					});
				} catch (Exception e) {
					isLoadingJoinList = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							isLoadingJoinList = false;
							ProgressBarDismiss();
							Toast.makeText(mActivity, "请求数据失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

			@Override
			public void onError(final int errorCode, final String errorMsg) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isLoadingJoinList = false;
						ProgressBarDismiss();
						Toast.makeText(mActivity, errorCode + "  " + errorMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * A last_time of 0 asks for the first page. Any other value is the apply_time of the last
	 * loaded row and asks for the page after it. When busy, the method only closes the refresh
	 * indicators so they do not stay spinning.
	 */
	private void asyncGetApplyJoinList(final long last_time) {
		ALog.i("wjw02", "--JionGroupViewControl--asyncGetApplyJoinList--02-1--->>");
		if (isLoadingJoinList) {
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();
			return;
		}
		isLoadingJoinList = true;

		QChatKitAgent.asyncGetJoinRequestList(userId, last_time, JoinRequestListSize, new QChatCallback() {

			@Override
			public void onSuccess(Object object) {
				// The destroyed flag is checked both here and again inside each posted runnable,
				// because the control can be destroyed between the post and the run.
				if (onDestroy) return;
				try {
					ALog.i("wjw02", "--JionGroupViewControl--asyncGetJoinRequestList--onSuccess-->>" + object);
					final String reString = (String) object;
					final JSONObject jsonObj = new JSONObject(reString);
					// A response without apply_list makes optJSONArray return null, so the loop
					// throws and the failure path below runs. Missing row fields fall back to -1,
					// "-1" or an empty string.
					JSONArray JionGroupDataArray = jsonObj.optJSONArray("apply_list");
					final List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>();
					for (int i = 0; i < JionGroupDataArray.length(); i++) {
						JSONObject item = JionGroupDataArray.getJSONObject(i);
						JionGroupData data = new JionGroupData();
						data.uid = item.optLong("uid", -1);
						data.gid = item.optLong("gid", -1);
						data.nickname = item.optString("name", "-1");
						data.apply_time = item.optLong("apply_time", -1);
						data.status = item.optInt("status", -1);
						data.avatar = item.optString("avatar", "");
						JionGroupDataList.add(data);
					}

					if (test_mark) {
						for (int i = 0; i < 10; i++) {
							JionGroupData data = new JionGroupData();
							data.uid = i + 1000;
							data.gid = i + 1000 + 1000;
							data.nickname = data.gid + "";
							data.apply_time = System.currentTimeMillis();
							data.status = 0;
							data.avatar = "";
							JionGroupDataList.add(data);
						}
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (onDestroy) return;
							isLoadingJoinList = false;
							ProgressBarDismiss();

							ALog.i("wjw02", "--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--11-->>");
							deal_GetApplyJoinListBack(last_time, JionGroupDataList);
							ALog.i("wjw02", "--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--last-->>");
						}
					});
				} catch (Exception e) {
					ALog.i("wjw02", "--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--Exception-->>" + e);
					isLoadingJoinList = false;
					if (test_mark) {
						if (onDestroy) return;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (onDestroy) return;
								final List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>();
								for (int i = 0; i < 10; i++) {
									JionGroupData data = new JionGroupData();
									data.uid = i + 1000;
									data.gid = i + 1000 + 1000;
									data.nickname = data.gid + "";
									data.apply_time = System.currentTimeMillis();
									data.status = 0;
									data.avatar = "";
									JionGroupDataList.add(data);
								}
								isLoadingJoinList = false;
								ProgressBarDismiss();
								deal_GetApplyJoinListBack(last_time, JionGroupDataList);
							}
						});
					}

					if (onDestroy) return;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (onDestroy) return;
							isLoadingJoinList = false;
							Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_LONG).show();
							ProgressBarDismiss();
							if (last_time == 0) {
								listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
								listView.setHeaderRefreshFinish(true);
								listView.setFooterRefreshFinish();
							} else {
								listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
								listView.setHeaderRefreshFinish(true);
								listView.setFooterRefreshFinish();
							}
						}
					});
				}
			}

			@Override
			public void onError(final int errorCode, final String errorMsg) {
				if (onDestroy) return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (onDestroy) return;
						isLoadingJoinList = false;
						Toast.makeText(mActivity, errorCode + "  " + errorMsg, Toast.LENGTH_LONG).show();
						ProgressBarDismiss();

						if (last_time == 0) {
							listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
							listView.setHeaderRefreshFinish(true);
							listView.setFooterRefreshFinish();
						} else {
							listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
							listView.setHeaderRefreshFinish(true);
							listView.setFooterRefreshFinish();
						}
					}
				});
			}
		});
	}

	/**
	 * A first page (last_time 0) replaces the adapter data; a later page is appended. The adapter
	 * keeps the given list object itself, so later addData and remove calls change that same list.
	 */
	private void deal_GetApplyJoinListBack(long last_time, List<JionGroupData> JionGroupDataList_) {
		ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--last_time-2->>" + last_time);
		if (last_time == 0) {
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();
			listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
			if (JionGroupDataList_.size() > 0) {
				listView.setStackFromBottom(false);
				mJionGroupAdapter.setData(JionGroupDataList_);
				mJionGroupAdapter.notifyDataSetChanged();
				// The adapter is set again after new data, so the list rebinds from the top before
				// setSelection(0).
				listView.setAdapter(mJionGroupAdapter);
				listView.setSelection(0);

				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--28-->>");
				if (first_load) {
					first_load = false;
					// One retry of the scroll to the top after 50 ms, on the first load only; it
					// is skipped if a touch-down has already set first_load_deal.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--postDelayed--first_load_deal-->>" + first_load_deal);
								if (!first_load_deal) {
									first_load_deal = true;
									listView.setSelection(0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 50);
				}

				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--29-->>");
			} else {
				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--31-->>");
				mJionGroupAdapter.setData(JionGroupDataList_);
				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--32-->>");
				mJionGroupAdapter.notifyDataSetChanged();
				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--33-->>");
				ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--34-->>");
			}
		} else {
			listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();
			mJionGroupAdapter.addData(JionGroupDataList_);
		}

		ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--98-->>");
		// The footer is switched off after every load and is turned back on only by
		// deal_FootRefresh at the next touch-down.
		listView.setFooterRefreshEnable(false);
		ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--99-->>");

		// When nothing is left after a load, the empty-state view takes the list's place.
		if (mJionGroupAdapter.getCount() <= 0) {
			setViewNull();
		}
		ALog.i("wjw02", "--JionGroupViewControl--deal_GetApplyJoinListBack--last-->>");
	}

	/**
	 * The runnable handed to ButtonListDialog.show deletes the row: locally in test mode,
	 * otherwise on the server, after which the dialog is dismissed.
	 */
	private void clearApply(final JionGroupData mJionGroupData, final int index) {
		final ButtonListDialog mButtonListDialog = new ButtonListDialog(mActivity);
		mButtonListDialog.show(new Runnable() {
			@Override
			public void run() {
				if (test_mark) {
					mJionGroupAdapter.deal_DeleteJoinRequestBack(index);
				} else {
					asyncDeleteJoinRequest(index, mJionGroupData);
					mButtonListDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Holds the rows in display order, so a position from a view tag is also the index into
	 * JionGroupDataList and the index passed to the accept and delete calls.
	 */
	class JionGroupAdapter extends BaseAdapter {
		private List<JionGroupData> JionGroupDataList = new ArrayList<>();
		private Context mContext;
		private long mChatId;
		/**
		 * The last accept button that was tapped; deal_AcceptJoinRequestBack refreshes the rows
		 * only once this has been set.
		 */
		private TextView View_now = null;

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView sets the button's tag to its Integer position, so the tag identifies the
				// row.
				int index = (Integer) v.getTag();
				ALog.i("wjw02", "--JionGroupAdapter--index-->>" + index);

				JionGroupData mJionGroupData = getItem(index);
				if (mJionGroupData != null) {
					View_now = (TextView) v;
					asyncAcceptJoinRequest(index, mJionGroupData);
				}
			}
		};

		View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The row view's tag is its ViewHolder, whose position is rewritten on every bind,
				// so a recycled row reports its current position.
				ViewHolder rel = (ViewHolder) v.getTag();
				int index = rel.position;
				ALog.i("wjw02", "--JionGroupAdapter--index-->>" + index);

				final JionGroupData mJionGroupData = getItem(index);
				clearApply(mJionGroupData, index);
				return true;
			}
		};

		View.OnClickListener HeadOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Avatar taps act only in PORTRAIT. They open a profile activity in an external
				// package, passing the applicant's uid.
				if (mChatViewType != ChatViewType.PORTRAIT) {
					ALog.i("wjw02", "--JionGroupAdapter--HeadOnClickListener--非PORTRAIT不跳-->>");
					return;
				}

				int index = (Integer) v.getTag();
				ALog.i("wjw02", "--JionGroupAdapter--index-->>" + index);
				JionGroupData mJionGroupData = getItem(index);
				if (mJionGroupData != null) {
					GlobalUtils.throwPackageStartActivity((Activity) mContext, "com.bralefen", "com.bralefen.profile.ta.PersonalActivity", mJionGroupData.uid);
					GlobalUtils.goActivity((Activity) mContext);
				}

			}
		};

		public JionGroupAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public void setData(List<JionGroupData> JionGroupDataList_) {
			ALog.i("wjw02", "--JionGroupAdapter--setData--Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
			ALog.i("wjw02", "--JionGroupAdapter--setData--JionGroupDataList_-->>" + JionGroupDataList_.size());
			JionGroupDataList = JionGroupDataList_;
		}

		public void addData(List<JionGroupData> addList) {
			JionGroupDataList.addAll(addList);
		}

		/**
		 * Returns the oldest loaded row, whose apply_time footerRefresh uses as the cursor for the
		 * next page; returns null when there are no rows.
		 */
		public JionGroupData getLastData() {
			if (JionGroupDataList.size() > 0) {
				return JionGroupDataList.get(JionGroupDataList.size() - 1);
			} else return null;
		}

		public void deal_DeleteJoinRequestBack(int index) {
			ALog.i("wjw02", "--JionGroupAdapter--deal_DeleteJoinRequestBack--index-->>" + index);
			// Accepts only 0 to size-1; for example, with 3 rows, index 3 or -1 is ignored.
			if (index >= 0 && index <= JionGroupDataList.size() - 1) {
				listView.setFooterRefreshEnable(false);
				JionGroupDataList.remove(index);
				notifyDataSetChanged();

				if (JionGroupDataList == null || JionGroupDataList.size() <= 0) {
					asyncGetApplyJoinList(0);
				}
			}
		}

		/**
		 * Marks the row accepted in memory only; the next bind then shows the accepted label
		 * instead of the button.
		 */
		public void deal_AcceptJoinRequestBack(int index) {
			ALog.i("wjw02", "--JionGroupAdapter--deal_AcceptJoinRequestBack--index-->>" + index);
			ALog.i("wjw02", "--JionGroupAdapter--deal_AcceptJoinRequestBack--View_now-->>" + View_now);
			JionGroupData mJionGroupData = getItem(index);
			if (mJionGroupData != null) {
				mJionGroupData.status = 1;
			}

			if (View_now != null) {
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// 条目个数
			return JionGroupDataList.size();
		}

		@Override
		public JionGroupData getItem(int position) {
			// 索引对应条目的数据
			if (position >= 0 && position < getCount()) {
				return JionGroupDataList.get(position);
			} else {
				return null;
			}
		}

		public JionGroupData getItem_b(int position) {
			// 索引对应条目的数据
			if (position >= 0 && position < getCount()) {
				return JionGroupDataList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			// 条目索引对应item的id
			return position;
		}

		/**
		 * Recycles convertView through its ViewHolder. Each bind rewrites the position, tags and
		 * listeners, so a reused row never keeps the state of the row it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView为可复用的缓存视图
			View view = null;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_jiongroup_item, null);
				viewHolder.out_layout = (FrameLayout) view;
				// The row is forced to 68dp, matching Item_height, so that deal_FootRefresh's
				// estimate holds.
				ViewGroup.LayoutParams layoutParams = viewHolder.out_layout.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tools.dip2px(mContext, 68));
				} else {
					layoutParams.height = Tools.dip2px(mContext, 68);
				}
				viewHolder.out_layout.setLayoutParams(layoutParams);
				viewHolder.head_iv = (ImageView) view.findViewById(R.id.head_iv);
				viewHolder.nick = (TextView) view.findViewById(R.id.nick);
				viewHolder.hintText = (TextView) view.findViewById(R.id.hintText);
				viewHolder.YesOrNo = (TextView) view.findViewById(R.id.YesOrNo);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.position = position;
			viewHolder.out_layout.setOnLongClickListener(mOnLongClickListener);

			final JionGroupData jionData = getItem_b(position);

			ImageUtils.showAvator(jionData.avatar, viewHolder.head_iv);
			viewHolder.head_iv.setTag(position);
			viewHolder.head_iv.setOnClickListener(HeadOnClickListener);
			if (jionData != null) {
				// Status 0 shows the accept button with its click handler. Any other status shows
				// the accepted label, with no click and no background.
				if (jionData.status == 0) {
					viewHolder.YesOrNo.setText("同意");
					viewHolder.YesOrNo.setTextColor(Color.WHITE);
					viewHolder.YesOrNo.setOnClickListener(mOnClickListener);
					viewHolder.YesOrNo.setTag(position);
					viewHolder.YesOrNo.setBackgroundResource(R.drawable.jiongroup_item_accept_selector);
				} else {
					viewHolder.YesOrNo.setText("已同意");
					viewHolder.YesOrNo.setTag(position);
					viewHolder.YesOrNo.setTextColor(mContext.getResources().getColor(R.color.FC27));
					viewHolder.YesOrNo.setOnClickListener(null);
					viewHolder.YesOrNo.setBackgroundDrawable(null);
				}
			} else {
				viewHolder.YesOrNo.setOnClickListener(null);
				viewHolder.YesOrNo.setBackgroundDrawable(null);
			}
			viewHolder.nick.setText(jionData.nickname);
			viewHolder.hintText.setText("申请加入守护群");
			return view;
		}
	}

	/**
	 * Cached child views for one row; position is rewritten on every bind.
	 */
	static class ViewHolder {
		FrameLayout out_layout;
		int position;
		ImageView head_iv;
		TextView nick;
		TextView hintText;
		TextView YesOrNo;
	}

	boolean test = true;
	/**
	 * Set by onDestroy; the join-list callbacks return early once it is true.
	 */
	boolean onDestroy = false;

	LoadingDialog mLoadingDialog;

	/**
	 * Creates a new LoadingDialog on every call. The field keeps only the newest one, which
	 * ProgressBarDismiss closes.
	 */
	public void ProgressBarShow(String Message, int mProgressDialog_Style, boolean canCancel) {
		mLoadingDialog = new LoadingDialog(mActivity, hopeHeight);
		mLoadingDialog.show(Message);
	}

	public void ProgressBarDismiss() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Clears the reference only when the dialog is still showing; a dialog that is already hidden
	 * stays referenced.
	 */
	public void ProgressBarRecycle() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Closes the hosting activity with a slide-right animation.
	 */
	public void finishActivity() {
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Raises the destroyed flag, closes any loading dialog, and sets both first-load flags so that
	 * the delayed scroll does nothing.
	 */
	public void onDestroy() {
		onDestroy = true;
		ProgressBarRecycle();
		first_load = false;
		first_load_deal = true;
		mHandler.setDo_Notihng();

	}

	/**
	 * Always returns false; this control takes no action on back.
	 */
	public boolean onBackPressed() {

		return false;
	}

	/**
	 * Starts the first load. In test mode it shows 20 generated rows through the same first-page
	 * path instead of fetching.
	 */
	public void onCreate() {
		ALog.i("wjw02", "--JionGroupViewControl--onCreate-->>");
		if (Tools.isApkDebugable(mActivity)) {
			test_mark = false;
		}

		if (test_mark) {
			final List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>();
			for (int i = 0; i < 20; i++) {
				JionGroupData data = new JionGroupData();
				data.uid = i + 1000;
				data.gid = i + 1000 + 1000;
				data.nickname = data.gid + "";
				data.apply_time = System.currentTimeMillis();
				data.status = 0;
				data.avatar = "";
				JionGroupDataList.add(data);
			}
			isLoadingJoinList = false;
			ProgressBarDismiss();
			deal_GetApplyJoinListBack(0, JionGroupDataList);
			return;
		}

		ProgressBarShow("正在请求数据...", 1, true);
		asyncGetApplyJoinList(0);
	}

	/**
	 * One join request, filled from the JSON keys uid, gid, name, apply_time, status and avatar;
	 * nickname comes from "name".
	 */
	public static class JionGroupData {
		public long uid;      //申请者id
		public long gid;      //群id
		public String nickname;         //请求人昵称
		public long apply_time;             //申请时间
		public int status;          //0：未处理，1：已同意
		public String avatar;//申请者头像
	}

	/**
	 * A header pull reloads page 0. A footer pull continues from the last row's apply_time and
	 * returns without closing the footer when there are no rows.
	 */
	private RefreshAbsListView.OnRefreshListener onRefreshListener = new RefreshAbsListView.OnRefreshListener() {

		@Override
		public void headerRefresh() {
			ALog.i("wjw02", "--JionGroupViewControl--headerRefresh--01-->>");
			try {
				ALog.i("wjw02", "--JionGroupViewControl--headerRefresh--01->>");
				asyncGetApplyJoinList(0);
			} catch (Exception e) {
				listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
				listView.setHeaderRefreshFinish(true);
			}
		}

		@Override
		public void footerRefresh() {
			ALog.i("wjw02", "--JionGroupViewControl--footerRefresh--01-->>");
			try {
				JionGroupData LastData = mJionGroupAdapter.getLastData();
				if (LastData == null) {
					return;
				}
				ALog.i("wjw02", "--JionGroupViewControl--asyncGetApplyJoinList--03->>");
				asyncGetApplyJoinList(LastData.apply_time);
			} catch (Exception e) {
				listView.setTranscriptMode(ImChatListview.TRANSCRIPT_MODE_NORMAL);
				listView.setFooterRefreshFinish();
			}
		}
	};

}
