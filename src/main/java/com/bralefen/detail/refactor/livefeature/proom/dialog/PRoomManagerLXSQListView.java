/*
 * Lists link requests for a live room in a RecyclerView, with a title, an empty-state text and a
 * delete mode in which rows whose status is 1 can be checked one by one or all at once. The outer
 * view holds the paging cursor, the liveId and two id sets that its inner adapter reads and
 * writes: linkIds holds the linkid of each selectable row, and selectedIds the checked ones.
 * setAdapterData replaces the rows and appendLinkUsers adds a page; both rebuild linkIds and
 * report through SelectedListener whether every selectable row is checked. Tapping a row's state
 * label outside delete mode sends a request through ProomNetUtils and updates the row when it
 * answers, unless the view has been detached.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PRoomManagerLXSQListView extends LinearLayout {

	private Context context;
	private TextView titleView;
	private TextView emptyView;
	private RecyclerView recyclerView;
	private WrapContentLinearLayoutManager layoutManager;
	private PRoomManagerLinkRequestListAdapter adapter;

    /**
     * Set by setLiveId; each request sent from a row uses whatever value is here at that moment.
     */
    private String liveId;
    /**
     * Paging state copied from the last page given to setAdapterData or appendLinkUsers, read back
     * through getNextOffset and hasMore.
     */
    private String nextOffset;
    private boolean moreAvailable;
    /**
     * When true, rows with status 1 show the check view and taps toggle their selection instead of
     * acting.
     */
    private boolean deleteMode;
    /**
     * linkids of rows with status 1 that have not been removed through their state label; these
     * are the only ids that can stay selected, and the set keeps a repeated linkid once.
     */
    private Set<String> linkIds = new HashSet<>();
    private Set<String> selectedIds = new HashSet<>();
	
	public PRoomManagerLXSQListView(Context context) {
		super(context);
		initView(context);
	}

	public PRoomManagerLXSQListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PRoomManagerLXSQListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public int getItemCount3(){
		return adapter == null ? 0 : adapter.getItemCount();
	}

    /**
     * Leaving delete mode drops every selection; the full refresh makes each row show or hide its
     * check view.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (!deleteMode) {
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy, so a caller that changes it changes this view's selection.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

	public void clearSelection()
    {
        selectedIds.clear();
    }

    /**
     * Counts selectable rows, not all rows; getItemCount3 gives the total row count.
     */
    public int getLinkCount() {
        return linkIds.size();
    }

    public String getNextOffset() {
        return nextOffset;
    }

    public boolean hasMore() {
        return moreAvailable;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

	private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.proom_manager_link_request_lxsq_list_view, this);
        
        titleView = (TextView) this.findViewById(R.id.proom_manager_link_request_list_title);
        emptyView = (TextView) this.findViewById(R.id.proom_manager_link_empty);
       
        recyclerView = (RecyclerView) this.findViewById(R.id.proom_manager_link_request_recyclerview);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PRoomManagerLinkRequestListAdapter(context);
        recyclerView.setAdapter(adapter);
    }
	
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}
	
	/**
	 * The title is set even when data is null, and a null data leaves rows and paging state as
	 * they were. data.list goes straight to addAll, so it must not be null.
	 */
	public void setAdapterData(String title, LinkUserListData.LinkUserListBean data, OnItemClickListener listener) {
		titleView.setText(title);
        if (data == null) {
            return;
        }
        this.nextOffset = data.offset;
        this.moreAvailable = data.more;
		adapter.setItemClickListener(listener);
		adapter.setItems(data.list);
	}

	public void setEmptyText(String text) {
        if (emptyView != null) {
            emptyView.setText(text);
        }
    }

	public void setEmptyVisible(boolean visible) {
		if(emptyView != null) {
			if(visible) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}


    public void setProomDialogManagerCallBack(ProomDialogManagerCallBack managerCallBack) {
        if (adapter != null) {
            adapter.setManagerCallBack(managerCallBack);
        }
    }

    public void setSelectListener(SelectedListener listener) {
        if (adapter != null) {
            adapter.setSelectionListener(listener);
        }
    }

    /**
     * Like setAdapterData, but the page is added after the current rows; a null bean changes
     * nothing.
     */
    public void appendLinkUsers(LinkUserListData.LinkUserListBean bean) {
        if (bean == null) {
            return;
        }
        this.nextOffset = bean.offset;
        this.moreAvailable = bean.more;
        adapter.appendItems(bean.list);
    }

    /**
     * Clears both sets and leaves delete mode without refreshing rows or notifying the
     * SelectedListener, so rows keep their last drawn state until they are bound again.
     */
    public void resetSelection() {
        selectedIds.clear();
        linkIds.clear();
        deleteMode = false;
    }

    /**
     * Selecting adds every selectable id; the adapter then prunes, redraws and reports. Example:
     * with linkIds {a, b} and selectedIds {c}, selecting gives {a, b, c}, pruned to {a, b}, and
     * true is reported.
     */
    public void selectAll(boolean toSelected) {
        if (toSelected) {
            selectedIds.addAll(linkIds);
        } else {
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();
        adapter.updateSelectAllState();
    }
	
	/**
	 * An inner class, so it reads and writes the outer view's sets, deleteMode, liveId and
	 * detached flag directly.
	 */
	class PRoomManagerLinkRequestListAdapter extends RecyclerView.Adapter{
		
		private List<LinkUserListData.LinkUserItemBean> items;
		private LayoutInflater inflater;
		private OnItemClickListener itemClickListener;
		private ProomDialogManagerCallBack managerCallBack;
        private SelectedListener selectListener;

		public PRoomManagerLinkRequestListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void setItemClickListener(OnItemClickListener l) {
			itemClickListener = l;
		}
		
		public void setManagerCallBack(ProomDialogManagerCallBack c) {
			managerCallBack = c;
		}

        public void setSelectionListener(SelectedListener listener) {
            this.selectListener = listener;
        }

        /**
         * Drops selected ids that are no longer selectable, then reports whether all selectable
         * rows are checked. Example: linkIds {a, b} and selectedIds {a, c}: c is removed, 1 >= 2
         * is false, so false is reported. With nothing selected, false is reported even if linkIds
         * is empty.
         */
        public void updateSelectAllState()
        {
            int selectedCount = selectedIds.size();
            boolean allSelected = false;
            if (selectedCount > 0) {
                // Ids are gathered into removeIds first, because removing from a HashSet while
                // iterating over it throws ConcurrentModificationException.
                Iterator<String> it = selectedIds.iterator();
                Set<String> removeIds = new HashSet<>();
                while (it.hasNext()) {
                    String id = it.next();
                    if (!linkIds.contains(id)) {
                        removeIds.add(id);
                    }
                }
                selectedIds.removeAll(removeIds);
                allSelected = (selectedIds.size() >= linkIds.size());
            }
            if (selectListener != null) {
                selectListener.onSelectionChanged(allSelected);
            }
        }
		
		public List<LinkUserListData.LinkUserItemBean> getItems() {
			return items;
		}

		/**
		 * Replaces the rows while keeping the same list object, and rebuilds linkIds from scratch
		 * before reporting selection state.
		 */
		public void setItems(List<LinkUserListData.LinkUserItemBean> items) {
			if(this.items == null){
				this.items = new ArrayList<LinkUserListData.LinkUserItemBean>();
			}else{
				this.items.clear();
			}
			this.items.addAll(items);

            linkIds.clear();
            for (LinkUserListData.LinkUserItemBean bean : this.items) {
                if (bean.status == 1) {
                    linkIds.add(bean.linkid);
                }
            }
            updateSelectAllState();
			notifyDataSetChanged();
		}

        /**
         * linkIds is refilled from every row, old and new, not only from the appended ones; ids
         * already present stay once in the set.
         */
        public void appendItems(List<LinkUserListData.LinkUserItemBean> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            for (LinkUserListData.LinkUserItemBean bean : this.items) {
                if (bean.status == 1) {
                    linkIds.add(bean.linkid);
                    if (!selectedIds.contains(bean.linkid)) {
                        selectedIds.remove(bean.linkid);
                    }
                }
            }
            updateSelectAllState();
            notifyDataSetChanged();
        }
    	
		public LinkRequestViewHolder inflateHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.proom_manager_link_request_lxsq_list_item, parent, false);
			return new LinkRequestViewHolder(v);
		}

		/**
		 * Draws the row at position: status 1 gets the accept text in white on a button
		 * background, 5 the finish text and 3 the waiting text in grey, and any other status shows
		 * no label text.
		 */
		public void bindItem(final LinkRequestViewHolder holder, final int position) {
			if(holder == null || items == null) {
				return;
			}
			final LinkUserListData.LinkUserItemBean item = items.get(position);
			if(item == null) {
				return;
			}
			switch(item.status){
			case 1:
				holder.stateView.setText(R.string.proom_manage_link_accept);
                holder.stateView.setTextColor(Color.WHITE);
                holder.stateView.setBackgroundResource(R.drawable.lianmai_button1);
				break;
			case 5:
				holder.stateView.setText(R.string.proom_manage_link_finish);
                holder.stateView.setTextColor(Color.parseColor("#999999"));
                holder.stateView.setBackgroundResource(R.drawable.transparentdrawable);
				break;
			case 3:
				holder.stateView.setText(R.string.proom_manage_link_waiting);
                holder.stateView.setTextColor(Color.parseColor("#999999"));
                holder.stateView.setBackgroundResource(R.drawable.transparentdrawable);
				break;
			default:
				holder.stateView.setText("");
				break;
			}

            // Only rows with status 1 can show the check view, and only in delete mode; its
            // checked look follows selectedIds.
            if (item.status == 1 && deleteMode) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            holder.selectedView.setSelected(selectedIds.contains(item.linkid));

            // Rows without a user get a blank index and name and no click handlers.
            if (item.user == null) {
                holder.indexView.setText("");
                holder.nameView.setText("");
                holder.avatarView.setOnClickListener(null);
                holder.stateView.setOnClickListener(null);
                holder.itemView.setOnClickListener(null);
                return;
            }

			// The index is 1-based: position 0 shows 1.
			holder.indexView.setText(String.valueOf(position + 1));
			FrescoImageLoader.getInstance().loadImage(holder.avatarView, item.user.avatar);

			// use_host takes precedence over position; a positive position puts the seat number
			// into the text, and otherwise a generic request text is shown.
			if (item.use_host) {
				holder.subView.setText("申请上主持人位置");
			} else if (item.position > 0) {
				holder.subView.setText("申请上" + item.position + "号麦");
			} else {
				holder.subView.setText("申请连麦");
			}
			
			if (TextUtils.isEmpty(item.user.role_icon)) {
				holder.majiaIcon.setVisibility(View.GONE);
			} else {
				holder.majiaIcon.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().loadImage(holder.majiaIcon, item.user.role_icon);
			}

			// yirenIcon is always hidden here, so the first flag passed to computeMaxWidth is
			// always false.
			holder.yirenIcon.setVisibility(View.GONE);

            // The name's maximum width is recomputed on every bind from the icons this row
            // currently shows.
            boolean yerenTextViewISVisibility=holder.yirenIcon.getVisibility()== View.VISIBLE?true:false;
            boolean majiaIconISVisibility=holder.majiaIcon.getVisibility()== View.VISIBLE?true:false;
            boolean selectViewISVisibility=holder.selectedView.getVisibility()== View.VISIBLE?true:false;
            int MaxWidth=computeMaxWidth(yerenTextViewISVisibility,majiaIconISVisibility,selectViewISVisibility);
            holder.nameView.setMaxWidth(MaxWidth);
			holder.nameView.setText(item.user.nickname);

			// Outside delete mode, the user is opened only when a uid is present; the AuchorBean
			// carries uid, nickname and avatar copied from the row.
			holder.avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(deleteMode) {
                        toggleSelection(holder, item);
                        return;
                    }
					if(item != null && item.user != null && !TextUtils.isEmpty(item.user.uid) && itemClickListener != null) {
						AuchorBean author = new AuchorBean();
						author.uid = item.user.uid;
						author.nickname = item.user.nickname;
						author.avatar = item.user.avatar;
						itemClickListener.onAnchorClick(author);
					}
				}
			});
			
			// Outside delete mode, a request is sent only for status 1, but the id leaves both
			// sets right away in every case, so the row stops being selectable before the server
			// answers; a failed request puts it back into linkIds.
			holder.stateView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(deleteMode) {
                        toggleSelection(holder, item);
                        return;
                    }
					removeLinkItem(item);
                    linkIds.remove(item.linkid);
                    selectedIds.remove(item.linkid);
                    holder.selectedView.setSelected(false);
                    updateSelectAllState();
				}
			});
			
			// Whole-row taps only matter in delete mode; toggleSelection ignores them otherwise.
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelection(holder, item);
				}
			});
		}

        /**
         * Ignores rows whose id is not in linkIds, so rows with other statuses or already removed
         * rows cannot be checked.
         */
        private void toggleSelection(final LinkRequestViewHolder holder, final LinkUserListData.LinkUserItemBean item) {
            if (!deleteMode) {
                return;
            }
            if(item == null || holder == null) {
                return;
            }
            if (!linkIds.contains(item.linkid)) {
                return;
            }
            if(selectedIds.contains(item.linkid)) {
                selectedIds.remove(item.linkid);
                holder.selectedView.setSelected(false);
            } else {
                selectedIds.add(item.linkid);
                holder.selectedView.setSelected(true);
            }
            updateSelectAllState();
        }

        // screen width minus the fixed parts of the row and any visible icons
        public int computeMaxWidth(boolean yerenTextViewISVisibility,boolean majiaIconISVisibility,boolean selectViewISVisibility) {
            // Example: on a 1080px-wide screen at density 3 with majiaIcon and the check view
            // showing, 1080 - 522 - 96 - 78 = 384px.
            int WidthMAX=DisplayUtils.getWidth()-dpToPx(174);

            if(yerenTextViewISVisibility)
                WidthMAX=WidthMAX-dpToPx(40);

            if(majiaIconISVisibility)
                WidthMAX=WidthMAX-dpToPx(32);

            if(selectViewISVisibility)
                WidthMAX=WidthMAX-dpToPx(26);

            LivingLog.log("getMaxWidth","DisplayUtils.getWidth()=="+DisplayUtils.getWidth()+"\n"+
                                           "yerenTextViewISVisibility=="+yerenTextViewISVisibility+"  "+ dpToPx(40)+"\n"+
                                           "majiaIconISVisibility=="+majiaIconISVisibility+ "  "+ dpToPx(28)+"\n"+
                                            "selectViewISVisibility=="+selectViewISVisibility+ "  "+ dpToPx(23)+"\n"+
                                             "MaxWidth=="+WidthMAX);

            return WidthMAX;

        }


        @Override
		public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
			super.onViewAttachedToWindow(holder);
		}

		@Override
		public int getItemCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return this.inflateHolder(parent,viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			this.bindItem((LinkRequestViewHolder)holder, position);
		}

		private void removeLinkItem(final LinkUserListData.LinkUserItemBean item) {
			if(item == null) {
				return;
			}
			if(item.status == 1){
				sendRemoveRequest(item);
			}
		}

		/**
		 * Sends ProomNetUtils.inviteGuest with liveId, the user's uid (null when the row has no
		 * user) and the linkid. The loading indicator is turned on here and turned off by either
		 * handler unless the view was detached.
		 */
		private void sendRemoveRequest(final LinkUserListData.LinkUserItemBean item) {
			String uid = null;
			String linkid;
			if(item != null && item.user != null) {
				uid = item.user.uid;
			}
			linkid = item.linkid;
			if(managerCallBack != null) {
				managerCallBack.onLoadingStateChanged(true);
			}
			ProomNetUtils.inviteGuest(liveId, uid, linkid, new ModelRequestListener<BaseBean>() {

				@Override
				public void onAsyncResponse(BaseBean result) {

				}

				@Override
				public void onResponse(BaseBean result) {
					handleSuccess(result);
				}

				// On success the row is marked status 3, which bindItem draws with the waiting
				// text; nothing is done once the view is detached.
				private void handleSuccess(BaseBean result) {
					if(detached) {
						return;
					}
					item.status = 3;
					notifyDataSetChanged();
					if(managerCallBack != null) {
						managerCallBack.onLoadingStateChanged(false);
					}
				}

				@Override
				public void onFailure(HttpError error, int errorNo, String msg,BaseBean result) {
					handleFailure(error, errorNo, msg, result);
				}

				// Restores the id removed by the state-label tap so the row can be selected again,
				// then shows the server message.
				private void handleFailure(HttpError error, int errorNo, String msg,BaseBean result) {
					if(detached) {
						return;
					}
                    linkIds.add(item.linkid);
                    updateSelectAllState();
					ToastUtils.showToast(context, msg);
					if(managerCallBack != null) {
						managerCallBack.onLoadingStateChanged(false);
					}
				}
			});
		}
		
		
		
		/**
		 * Looks up the row's child views once so that each bind reuses them.
		 */
		class LinkRequestViewHolder extends RecyclerView.ViewHolder{
			
			View itemView;
			TextView indexView;
			RoundedImageView avatarView;
			LinearLayout yrLayout;
			TextView yirenIcon;
			RoundedImageView majiaIcon;
			TextView nameView;
			TextView stateView;
			TextView subView;
            ImageView selectedView;
			
			public LinkRequestViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				yrLayout = (LinearLayout) itemView.findViewById(R.id.yr_layout);
				yirenIcon = (TextView) itemView.findViewById(R.id.yiren_icon);
				majiaIcon = (RoundedImageView) itemView.findViewById(R.id.majia_icon);
				avatarView = (RoundedImageView) itemView.findViewById(R.id.img_header);
				nameView = (TextView) itemView.findViewById(R.id.name_tv);
				stateView = (TextView) itemView.findViewById(R.id.state_tv);
                selectedView = (ImageView) itemView.findViewById(R.id.proom_item_selected);
				indexView = (TextView) itemView.findViewById(R.id.index);
				subView = (TextView) itemView.findViewById(R.id.sub_tv);
			}
		}
	}
	
	/**
	 * Of these callbacks, this view calls only onAnchorClick, from the avatar tap.
	 */
	public interface OnItemClickListener {
		public Context getContext();
		
		public void onLinkItemClick(LinkUserListData.LinkUserItemBean item);
		
		public void onAnchorClick(AuchorBean anchor);
		
		public void onItemIndexClick(int position);

		public void onStatusChanged(boolean status);
	}
	
	/**
	 * True while the view is off the window; network callbacks check it and skip all row and
	 * loading updates when it is set.
	 */
	boolean detached = false;

    public interface SelectedListener {
        public void onSelectionChanged(boolean allSelected);
    }

    /**
     * Converts dp to whole pixels with the application context's display metrics, adding 0.5
     * before truncating so the result rounds to the nearest pixel: 26dp at density 3 gives 78.
     */
    public static int dpToPx(float dp)
    {
        Context appContext = AppEnvLite.getContext();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics()) + 0.5);
    }


    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching clears the flag so later responses update rows again.
		detached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}
}
