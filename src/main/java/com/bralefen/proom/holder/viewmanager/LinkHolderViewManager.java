/*
 * Binds the link-mic panel's views from an inflated layout, forwards their taps to one
 * OnLinkHolderViewClick listener, and drives the queue list, apply button, loading spinner and the
 * manager dialog. bindView must run first: it fills the view fields and the three-slot
 * clickableViews array that the bind and unbind loops walk, and the dialog callbacks read their
 * Context from the bound view. The list's adapter and tap handlers are built lazily on the first
 * showList, so updateList before that only refreshes the count text. After release the bound view
 * is gone, so dialog or list setup that needs its Context cannot run.
 */
package com.bralefen.proom.holder.viewmanager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLinkDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerPrepareListView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.EmoticonChatView;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.yuewan.live.LinkApplyItemHolder;

import java.util.ArrayList;
import java.util.List;

public class LinkHolderViewManager implements View.OnClickListener {

    public RelativeLayout rootView;

    public ViewGroup leftPanel;//左侧面板

    public ImageView loadingIcon;

    public EmoticonChatView emoticonView;

    public ViewGroup listContainer;//列表的容器

    public ViewGroup listContent;//列表的容器

    public TextView countText;//列表的标题

    public RecyclerView listRecyclerView;

    public View listMask;//点击遮罩

    public View closeButton;//关闭按钮

    public View applyButton;//点击申请按钮

    public ImageView applyIcon;//'申请''图标

    public TextView applyText;//申请文字

    /**
     * Slots 0, 1 and 2 hold the left panel, loading icon and apply button once bindView runs; the
     * bind and unbind loops touch every slot.
     */
    public View[] clickableViews = new View[3];

    /**
     * Null until the first showList; being null also means the list's tap handlers and layout
     * manager are not yet installed.
     */
    private HeaderEasyAdapter<LinkUserListData.LinkUserItemBean> listAdapter; // 列表适配器

    private RotateAnimation loadingAnimation;

    /**
     * The latest dialog from showLinkDialog; it is kept after dismissLinkDialog, so isShowing, not
     * null, tells whether it is live.
     */
    private PRoomManagerLinkDialog linkDialog;

    /**
     * Set by bindView and cleared by release; every Context this class needs comes from it.
     */
    private View boundView;
    private OnLinkHolderViewClick viewClickListener;


    /**
     * 点击view操作
     */
    public interface OnLinkHolderViewClick {
        void onPanelClick();

        void onItemClick(AuchorBean item);

        void onListToggle(boolean toggle);

        void onCloseClick(boolean byUser);

        void onLoadingIconClick();

        void onApplyClick();

    }


    /**
     * 连麦弹框点击操作
     */
    private final PRoomManagerPrepareListView.OnItemClickListener itemClickListener = new PRoomManagerPrepareListView.OnItemClickListener() {

        @Override
        public Context getContext() {
            // Reads the bound view's Context, so the dialog may only call back between bindView
            // and release.
            return boundView.getContext();
        }

        @Override
        public void onAnchorClick(AuchorBean item) {
            if (viewClickListener != null) {
                viewClickListener.onItemClick(item);
            }
        }

        // Toggle, seat-position and user taps from the dialog are ignored; only anchor taps reach
        // viewClickListener.
        @Override
        public void onToggle(boolean opentab) {
        }

        @Override
        public void onPositionClick(int position) {
        }

        @Override
        public void onUserClick(LinkUserListData.LinkUserItemBean item) {
        }
    };


    /**
     * 绑定view
     */
    public void bindView(View v) {
        // v must contain all these ids, since the three clickable views are dereferenced when
        // their listeners are attached.
        this.boundView = v;
        rootView = boundView.findViewById(R.id.proom_link_root);

        leftPanel = boundView.findViewById(R.id.link_left_panel);
        clickableViews[0] = leftPanel;

        loadingIcon = boundView.findViewById(R.id.link_loading_icon);
        clickableViews[1] = loadingIcon;

        emoticonView = this.boundView.findViewById(R.id.emoticon_chat_view);

        listContainer = boundView.findViewById(R.id.link_list_container);
        listContent = boundView.findViewById(R.id.link_list_content);
        countText = boundView.findViewById(R.id.link_list_count);
        listMask = boundView.findViewById(R.id.link_list_mask);
        listRecyclerView = boundView.findViewById(R.id.link_list_recycler);
        closeButton = boundView.findViewById(R.id.link_list_close);

        applyButton = boundView.findViewById(R.id.link_apply_button);
        clickableViews[2] = applyButton;
        applyIcon = boundView.findViewById(R.id.link_apply_icon);
        applyText = boundView.findViewById(R.id.link_apply_text);

        emoticonView.showEmoticon();

        bindClickListeners();
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        for (View v : clickableViews) {
            v.setOnClickListener(this);
        }
    }


    /**
     * 取消view监听事件
     */
    private void unbindClickListeners() {
        for (View v : clickableViews) {
            v.setOnClickListener(null);
        }
    }

    /**
     * 销毁操作
     */
    public void release() {
        // Needs bindView to have filled every slot; afterwards the three views no longer call back
        // into this object.
        unbindClickListeners();
        boundView = null;
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // With no listener set, taps on all three views are dropped; the list and close button
        // have their own handlers, set in showList.
        if (viewClickListener == null) {
            return;
        }
        if (R.id.link_left_panel == viewId) {
            viewClickListener.onPanelClick();
        } else if (R.id.link_loading_icon == viewId) {
            viewClickListener.onLoadingIconClick();
        } else if (R.id.link_apply_button == viewId) {
            viewClickListener.onApplyClick();
        }
    }


    /**
     * 显示申请列表
     */
    public void showList() {
        // Before bindView nothing is shown and onListToggle is not sent.
        if (listContainer == null) {
            return;
        }
        ViewUtils.showView(listContainer);
        // First call only: the adapter doubles as the initialised flag, so handlers, layout
        // manager and adapter are installed once.
        if (listAdapter == null) {
            listMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideList();
                }
            });
            // Mask and container taps close the list without telling viewClickListener, unlike the
            // close button.
            listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideList();
                }
            });
            // The empty handler makes the content area consume its own taps, so they do not reach
            // the container and hide the list.
            listContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the close as user-initiated before hiding the list.
                    if (viewClickListener != null) {
                        viewClickListener.onCloseClick(true);
                    }
                    hideList();
                }
            });

            listRecyclerView.setLayoutManager(new LinearLayoutManager(boundView.getContext()));
            listRecyclerView.setHasFixedSize(true);
            listAdapter = new HeaderEasyAdapter<LinkUserListData.LinkUserItemBean>(boundView.getContext()) {
                @Override
                protected ItemViewHolder getViewHolder(int viewType) {

                    return new LinkApplyItemHolder();
                }
            };
            listRecyclerView.setAdapter(listAdapter);
        }

        // Sent on every showList, repeat calls included; hideList never sends a matching false.
        if (viewClickListener != null) {
            viewClickListener.onListToggle(true);
        }
    }

    /**
     * 更新列表数据
     */
    public void updateList(List<LinkUserListData.LinkUserItemBean> data) {
        // The adapter is null until the first showList, so items passed earlier are not kept.
        if (listAdapter != null) {
            listAdapter.setItems(data);
        }
        if (countText != null) {
            // Cleared first so the text stays empty when the current user is not in data; data
            // must not be null.
            countText.setText("");
            for (int i = 0; i < data.size(); i++) {
                LinkUserListData.LinkUserItemBean bean = data.get(i);
                // The index is zero-based, so i + 1 is the queue position: a match at index 2
                // shows 当前第3位. If the uid appears more than once, the last match wins.
                if (TextUtils.equals(UserUtils.getUid(), bean.user.uid)) {
                    countText.setText(String.format("当前第%d位", i + 1));
                }
            }
        }
    }

    /**
     * 清除列表
     */
    public void clearList() {
        if (listAdapter != null) {
            // Empties the adapter only; countText keeps its last value.
            listAdapter.setItems(new ArrayList<>());
        }
    }


    /**
     * 隐藏列表
     */
    public void hideList() {
        if (listContainer != null) {
            ViewUtils.hideView(listContainer);
        }
    }


    /**
     * 设置申请状态
     */
    public void setApplyState(boolean applyState) {
        // Needs bindView to have run, since applyText and applyIcon are used without null checks.
        if (applyState) {
            //已申请
            applyText.setText("排麦中");
            applyText.setVisibility(View.VISIBLE);
            applyIcon.setImageResource(R.drawable.ic_link_apply_waiting);
        } else {
            // INVISIBLE keeps the text's layout space, unlike GONE; leaving the queued state also
            // closes the list.
            applyText.setVisibility(View.INVISIBLE);
            applyIcon.setImageResource(R.drawable.ic_link_apply);
            hideList();
        }
    }

    public void setApplyHidden(boolean hidden) {
        if (applyButton != null) {
            // GONE removes the whole button from layout, unlike the INVISIBLE used for the apply
            // text.
            applyButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 显示或者隐藏root
     */
    public void setRootVisible(boolean visible) {
        if (rootView != null) {
            if (visible) {
                ViewUtils.showView(rootView);
            } else {
                ViewUtils.makeInvisible(rootView);
            }
        }
    }

    /**
     * 显示loading图片
     */
    public void showLoadingIcon() {
        ViewUtils.showView(loadingIcon);
    }

    /**
     * 隐藏loading图片
     */
    public void hideLoadingIcon() {
        ViewUtils.hideView(loadingIcon);
    }

    /**
     * 显示左侧面板
     */
    public void showLeftPanel() {
        ViewUtils.showView(leftPanel);
    }

    /**
     * 隐藏左侧面板
     */
    public void hideLeftPanel() {
        ViewUtils.hideView(leftPanel);
    }


    /**
     * 开始加载动画
     */
    public void startLoadingAnimation() {
        if (loadingIcon == null) {
            return;
        }
        if (loadingAnimation == null) {
            // Built once and reused. It spins 0 to 359 degrees around the icon's centre, one turn
            // per 1000 ms, and repeats without end.
            loadingAnimation = new RotateAnimation(0.0F, 359.0F,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatMode(Animation.RESTART);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            // The interpolator applies to each repeat, so every turn starts slow and speeds up
            // rather than spinning evenly.
            loadingAnimation.setInterpolator(new AccelerateInterpolator());
        }
        // The image is reset on each start because updateLoadingIcon may have swapped in a
        // selected or normal image.
        loadingIcon.setImageResource(R.drawable.ic_link_loading);
        loadingIcon.startAnimation(loadingAnimation);
    }

    /**
     * 结束loading加载动画
     */
    public void updateLoadingIcon(boolean selected) {
        if (loadingIcon == null) {
            return;
        }
        // Stops the spin from startLoadingAnimation before the static image for the selected state
        // goes in.
        loadingIcon.clearAnimation();
        loadingIcon.setImageResource(selected ? R.drawable.ic_link_loading_selected : R.drawable.ic_link_loading_normal);
    }


    /**
     * 显示麦下用户弹框
     */
    public void showLinkDialog(String sn, String coserUid, int linkType, boolean isBoss, boolean isPRoom, int position) {
        // A previous dialog still showing is dismissed so only one is open; one no longer showing
        // is just replaced.
        if (linkDialog != null && linkDialog.isShowing()) {
            linkDialog.dismiss();
            linkDialog = null;
        }
        linkDialog = new PRoomManagerLinkDialog();
        // The bound view's Context is cast to Activity, so bindView must have run with a view
        // whose Context is an Activity.
        linkDialog.show((Activity) boundView.getContext(), sn, coserUid, linkType, isBoss, isPRoom, position, itemClickListener);
    }

    /**
     * 隐藏麦下用户弹框
     */
    public void dismissLinkDialog() {
        // The reference is kept, so a later handleBackPress checks isShowing rather than null.
        if (linkDialog != null) {
            linkDialog.dismiss();
        }
    }


    /**
     * 处理返回按钮操作
     */
    public boolean handleBackPress(boolean isPRoom) {
        // While the dialog shows, back switches its selected mode instead of dismissing it, and
        // the press is consumed.
        if (linkDialog != null && linkDialog.isShowing()) {
            linkDialog.setSelectedMode(isPRoom);
            return true;
        }
        // With the list visible, back hides the list without notifying, as a tap on the mask does.
        if (listContainer != null && listContainer.getVisibility() == View.VISIBLE) {
            hideList();
            return true;
        }
        // false lets the caller run its own back handling.
        return false;
    }

    public void setViewClickListener(OnLinkHolderViewClick viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

}
