/*
 * Shows one category of dress-up items as a three-column grid, in one of two modes (the user's
 * owned items or the shop), with a bottom bar that acts on the selected item. initViews wires the
 * grid, adapter, listeners and bottom-bar button, then posts a delayed load. The load picks the
 * owned or shop request by mode and turns the response into PropBean rows. It then restores any
 * preset selection, fills the adapter and refreshes the bottom bar. Item clicks and selections go
 * out to the listeners the host sets, and buy, equip and empty-state actions go out through
 * OnOperateListener.
 */
package com.pelmevio.pretend;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.party.PartyRecyclerView;
import com.bralefen.yuewan.widget.ScrollableHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 装扮 列表 Fragment
 */
public class PretendListFragment extends ItemViewHolder implements ScrollableHelper.ScrollableContainer {

    /**
     * Supplies the id sent as "did" on list loads, keeps selectedPosition across view setups, and
     * carries the one-shot initTid/initPid used by restoreSelection; while it is null the list
     * requests are built but never enqueued.
     */
    private PretendCategoryBean category;
    /**
     * Either MODE_OWNED or MODE_SHOP, set through newInstance; the public no-arg constructor
     * leaves it at 0, which equals MODE_SHOP.
     */
    private int mode;
    public static int MODE_OWNED = 1, MODE_SHOP = 0;

    private PartyRecyclerView recyclerView;
    private PretendListAdapter adapter;
    private GridLayoutManager layoutManager;

    private TextView mButton;
    private LinearLayout mLayout;
    private TextView mTextView;
    private RelativeLayout bottomBar;
    /**
     * Bottom-bar views whose texts and labels are rewritten by updateOwnedBar or updateShopBar for
     * the selected item.
     */
    private TextView expiryText, descText, actionButton;

    private ViewLoading mLoadingView;

    /**
     * Set in onDestroy so that loadRunnable does nothing if it still runs afterwards.
     */
    private boolean isDestroyed;
    /**
     * Bound to the looper of the thread that constructs this object, so the delayed load runs on
     * that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Posted once from initViews, 100 ms after setup, and removed again in onDestroy.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) return;
            if (mode == MODE_OWNED) {
                loadOwnedList();
            } else {
                loadShopList();
            }
        }
    };

    private PretendListAdapter.OnItemClickListener itemClickListener;
    private PretendListAdapter.OnItemSelectedListener itemSelectedListener;
    private OnOperateListener operateListener;

    @Override
    public int getLayoutId() {
        return R.layout.eL;
    }

    @Override
    public void onCreate(int position) {
        // The position argument is ignored; all setup depends on category and mode, which the
        // constructor set.
        initViews(getView());
    }

    private void initViews(View view) {
        mLoadingView = (ViewLoading) view.findViewById(R.id.xz);
        bottomBar = (RelativeLayout) view.findViewById(R.id.Cw);
        expiryText = (TextView) view.findViewById(R.id.WR);
        descText = (TextView) view.findViewById(R.id.Br);
        actionButton = (TextView) view.findViewById(R.id.Cx);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter uses -1 for no selection; any other value indexes
                // adapter.getItems().
                int selectedIndex = adapter.getSelectedIndex();
                if (adapter == null || adapter.getItems() == null || selectedIndex == -1) return;
                final PropBean bean = adapter.getItems().get(selectedIndex);
                if (bean == null) return;
                if (mode == MODE_OWNED) {
                    // 更换装扮
                    equipProp(bean);
                } else {
                    // 购买装扮
                    if (bean.is_sell == 0) {
                        // 不可购买的装扮不处理
                    } else {
                        // Compares against the locally cached balance, so with price 100 and
                        // balance 100 the confirmation opens, while with balance 99 the recharge
                        // prompt opens; the server can still refuse with errno 2202 in buyProp.
                        long balance = WalletManager.getBalance(UserUtils.getUserId());
                        if (bean.price <= balance) {
                            //若当前装扮需要不大于账户内余额， 则购买
                            showBuyDialog(bean);
                        } else {
                            showRechargeDialog();
                        }
                    }
                }
            }
        });

        mLayout = (LinearLayout) view.findViewById(R.id.mk);
        mTextView = (TextView) view.findViewById(R.id.mo);
        mButton = (TextView) view.findViewById(R.id.mp);
        // This button sits in the empty-state layout and is only made visible by showEmpty in
        // owned mode.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateListener != null) {
                    operateListener.onShopClick();
                }
            }
        });
        // The empty-state layout starts hidden and is toggled by showEmpty and showContent once a
        // load finishes.
        mLayout.setVisibility(View.GONE);

        recyclerView = (PartyRecyclerView) view.findViewById(R.id.DD);
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        // Lets up to 15 scrapped views of view type 2 be kept for reuse instead of the default
        // pool size.
        pool.setMaxRecycledViews(2, 15);
        recyclerView.setRecycledViewPool(pool);

        layoutManager = new GridLayoutManager(getContext(), 3);
        // Full-width rows for itemType 1 (group titles from buildItems) and 3 (the item appended
        // after the list); itemType 2 and any other value take one of the three columns. For
        // example, rows [1, 2, 2, 2, 2, 3] lay out as a title row, a row of three cells, a row
        // with one cell, then the appended row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                PropBean bean = adapter.getItems().get(position);
                int spanCount;
                switch (bean.itemType) {
                    case 1:
                    case 3:
                        spanCount = 3;
                        break;
                    case 2:
                    default:
                        spanCount = 1;
                        break;
                }
                return spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PretendListAdapter();
        // The list type must be set before data arrives, because the same adapter serves both
        // modes.
        adapter.setListType(mode);
        if (category != null) {
            // Reapplies the position saved by the click listener below, so a rebuilt view keeps
            // the earlier selection.
            adapter.setSelectedIndex(category.selectedPosition);
        }
        adapter.setOnItemClickListener(new PretendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, PropBean bean) {
                if (category != null) {
                    category.selectedPosition = position;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, bean);
                }
            }
        });
        adapter.setOnItemSelectedListener(new PretendListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, PropBean bean) {
                Log.i("pretend", "PretendListFragment  onItemSelected:" + position);

                // Runs before the outer listener so the bar already shows the new item when the
                // host reacts.
                refreshBottomBar();

                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position, bean);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives each cell 5 dp on the left, top and right and 6 dp at the bottom.
                outRect.set(DisplayUtils.dip2px(5.0F), DisplayUtils.dip2px(5.0F), DisplayUtils.dip2px(5.0F), DisplayUtils.dip2px(6.0F));
            }
        });
        // NoAlphaItemAnimator is a support-library animator; this list is androidx, so the same
        // animator (no cross-fade on in-place changes) is set up here.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        // 加载数据
        mLoadingView.setVisibility(View.VISIBLE);
        // The load is deferred by 100 ms rather than started inside setup; loadRunnable then picks
        // the request by mode.
        handler.postDelayed(loadRunnable, 100);
    }

    private void showBuyDialog(final PropBean bean) {
        CustomDialogNew dialogNew = new CustomDialogNew(getContext());
        dialogNew.cancelButton.setTextColor(Color.parseColor("#666666"));
        // Asks the user to confirm spending bean.price beans for bean.expire_day days of
        // bean.title; only the OK callback acts, by calling buyProp.
        dialogNew.setMessageText("消耗" + bean.price + "豆，购买【" + bean.title + "】" + bean.expire_day + "天使用权，是否继续");
        dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {
            }

            @Override
            public void onCLickOk() {
                buyProp(bean);
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialogNew.show();
    }

    private void showRechargeDialog() {
        CustomDialogNew dialogNew = new CustomDialogNew(getContext());
        dialogNew.setMessageText("当前余额不足，去充值吧～");
        // The OK button is relabelled as recharge, and pressing it opens PaymentActivity.
        dialogNew.setOkText("充值");
        dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {
            }

            @Override
            public void onCLickOk() {
                //充值
                getContext().startActivity(new Intent(getContext(), PaymentActivity.class));
            }

            @Override
            public void onClickCancel() {
            }
        });
        dialogNew.show();
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        // Removes the delayed load if it has not run yet; requests already enqueued are not
        // cancelled here.
        handler.removeCallbacks(loadRunnable);
        super.onDestroy();
    }

    private void loadData() {
        // Same mode switch as loadRunnable, but it shows the loading view and requests at once,
        // without the 100 ms delay.
        mLoadingView.setVisibility(View.VISIBLE);
        if (mode == MODE_OWNED) {
            loadOwnedList();
        } else {
            loadShopList();
        }
    }

    private void loadOwnedList() {
        ModelRequest request = new ModelRequest<BaseBean>(0, HttpConstant.Pretend.decorateMyListUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                handleError(error, errno, errorMsg, baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleSuccess(baseBean);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsync(baseBean);
            }

            public void handleSuccess(BaseBean bean) {
                mLoadingView.setVisibility(View.GONE);
                if (bean != null && bean.errno == 0) {
                    // Every owned item becomes a grid cell (itemType 2); a null parse result is
                    // replaced by an empty list only for this loop, and the null check below then
                    // leads to showEmpty.
                    List<PropBean> items = JSONUtils.parseList(PropBean[].class, bean.data);
                    for (PropBean propBean : items != null ? items : new ArrayList<PropBean>()) {
                        propBean.itemType = 2;
                    }
                    if (items != null && items.size() > 0) {
                        // An extra empty PropBean with itemType 3 is appended after the real
                        // items; its null pid and tid keep it from matching in restoreSelection.
                        PropBean hover = new PropBean();
                        hover.itemType = 3;
                        items.add(hover);

                        // The selection must be restored before the adapter gets the list so the
                        // index refers to the new rows, and refreshBottomBar runs last because
                        // showContent always makes the bar visible and only the refresh hides it
                        // again when nothing is selected.
                        restoreSelection(items);
                        setAdapterData(items);
                        showContent();
                        refreshBottomBar();
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }

            public void handleError(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                // A failed reload keeps a list that is already shown; the empty state appears only
                // when there were no items before.
                if (null == adapter || null == adapter.getItems() || adapter.getItems().size() == 0) {
                    showEmpty();
                }
                mLoadingView.setVisibility(View.GONE);
            }

            public void handleAsync(BaseBean baseBean) {
            }
        });
        if (category != null) {
            request.addGetParameter("did", category.id);
            HttpClient.enqueue(request);
        }
    }

    private void loadShopList() {
        ModelRequest request = new ModelRequest<BaseBean>(0,
                HttpConstant.Pretend.shopListUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                handleError(error, errno, errorMsg, baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleSuccess(baseBean);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsync(baseBean);
            }

            public void handleSuccess(BaseBean bean) {
                mLoadingView.setVisibility(View.GONE);
                if (bean != null && bean.errno == 0) {
                    // The shop response is a list of groups, each flattened by buildItems into a
                    // title row and its items.
                    List<PretendListBean> items = JSONUtils.parseList(PretendListBean[].class, bean.data);
                    List<PropBean> list = buildItems(items);
                    if (list != null && list.size() > 0) {
                        PropBean hover = new PropBean();
                        hover.itemType = 3;
                        list.add(hover);

                        restoreSelection(list);
                        setAdapterData(list);
                        showContent();
                        refreshBottomBar();
                    } else {
                        showEmpty();
                    }
                } else {
                    showEmpty();
                }
            }


            public void handleError(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                if (null == adapter || null == adapter.getItems() || adapter.getItems().size() == 0) {
                    showEmpty();
                }
                mLoadingView.setVisibility(View.GONE);
            }

            public void handleAsync(BaseBean baseBean) {
            }
        });
        if (category != null) {
            request.addGetParameter("did", category.id);
            HttpClient.enqueue(request);
        }
    }

    /**
     * Flattens groups into grid rows: a title row (itemType 1) for each group with a non-empty
     * title, followed by its props as cells (itemType 2) tagged with that title. For example,
     * groups {"A": p1, p2} and {"": p3} become [title A, p1, p2, p3]; a null list gives an empty
     * result.
     */
    private List<PropBean> buildItems(List<PretendListBean> list) {
        List<PropBean> items = new ArrayList<>();
        for (int index = 0; list != null && index < list.size(); index++) {
            PretendListBean bean = list.get(index);
            if (!TextUtils.isEmpty(bean.title)) {
                PropBean item = new PropBean();
                item.itemType = 1;
                item.tab_title = bean.title;
                items.add(item);
            }
            if (null != bean.prop && bean.prop.size() > 0) {
                for (int i = 0; i < bean.prop.size(); i++) {
                    PropBean propBean = bean.prop.get(i);
                    propBean.itemType = 2;
                    propBean.tab_title = bean.title;
                    items.add(propBean);
                }
            }
        }
        return items;
    }

    /**
     * With no selection the bar becomes INVISIBLE, which keeps its space in the layout; otherwise
     * it shows the selected row, and a null row (or a title row without details) leaves the texts
     * from the previous selection.
     */
    private void refreshBottomBar() {
        if (adapter == null) return;
        int selectedIndex = adapter.getSelectedIndex();
        if (selectedIndex == -1) {
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            PropBean bean = adapter.getItems().get(selectedIndex);
            if (mode == MODE_OWNED) {
                updateOwnedBar(bean);
            } else {
                updateShopBar(bean);
            }
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateOwnedBar(PropBean bean) {
        if (null == bean) return;
        if (!TextUtils.isEmpty(bean.expiry_date)) {
            expiryText.setText(bean.expiry_date);
        } else {
            expiryText.setText("");
        }
        if (!TextUtils.isEmpty(bean.desc)) {
            descText.setText(bean.desc);
        } else {
            descText.setText("");
        }
        // Status 0 means the item is not in use, so the button offers to equip it; any other
        // status offers to remove it, matching the toggle sent by equipProp.
        if (bean.status == 0) {
            actionButton.setText("立即装扮");
        } else {
            actionButton.setText("取消装扮");
        }
    }

    private void updateShopBar(PropBean bean) {
        if (null == bean) return;
        // An item with is_sell 0 shows its description and a not-for-sale label, and the button's
        // click handler skips it.
        if (bean.is_sell == 0) {
            if (!TextUtils.isEmpty(bean.desc)) {
                expiryText.setText(bean.desc);
            } else {
                expiryText.setText("");
            }
            descText.setText("");
            actionButton.setText("不可购买");
            actionButton.setBackgroundResource(R.drawable.zg);
        } else {
            // With a discount, expiryText shows the discount text and descText shows price_desc
            // struck through; without one, price_desc moves to expiryText and descText is hidden
            // but keeps its space.
            if (!TextUtils.isEmpty(bean.discount_desc)) {
                expiryText.setText(bean.discount_desc);
                descText.setVisibility(View.VISIBLE);
            } else {
                expiryText.setText(bean.price_desc);
                descText.setVisibility(View.INVISIBLE);
            }
            // This adds strike-through to the paint flags, keeping any flags the paint already
            // had.
            descText.getPaint().setFlags(descText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //加上删除线
            if (!TextUtils.isEmpty(bean.price_desc)) {
                descText.setText(bean.price_desc);
            } else {
                descText.setText("");
            }
            actionButton.setText("立即购买");
            actionButton.setBackgroundResource(R.drawable.zl);
        }
    }

    private void showEmpty() {
        if (mode == MODE_OWNED) {
            mTextView.setText("您还没有获得任何装扮哦～");
            // Only the owned list offers the empty-state button that calls onShopClick; the shop
            // list hides it.
            mButton.setVisibility(View.VISIBLE);
        } else {
            mTextView.setText("当前还没有装扮哦~");
            mButton.setVisibility(View.GONE);
        }
        mLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        // Makes the bar visible unconditionally; the callers follow with refreshBottomBar, which
        // hides it again when nothing is selected.
        bottomBar.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.GONE);
    }

    private void buyProp(final PropBean bean) {
        ModelRequest request = new ModelRequest<BaseBean>(0,
                HttpConstant.Pretend.buyUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                handleError(error, errno, errorMsg, baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleSuccess(baseBean);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsync(baseBean);
            }

            public void handleSuccess(BaseBean bean) {
                if (null != bean) {
                    // Errno 2202 leads to the recharge prompt in both the response and the failure
                    // path; any other nonzero errno in a response shows no message.
                    if (bean.errno == 0) {
                        if (operateListener != null) {
                            operateListener.onBuySuccess();
                        }
                        ToastUtils.showToastText(getContext(), "购买成功");
                    } else if (bean.errno == 2202) {
                        //余额不足
                        showRechargeDialog();
                    }
                } else {
                    ToastUtils.showToastText(getContext(), "购买失败");
                }
            }

            public void handleError(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                if (errno == 2202) {
                    //余额不足
                    showRechargeDialog();
                } else {
                    ToastUtils.showToastText(getContext(), errorMsg);
                }
            }

            public void handleAsync(BaseBean baseBean) {
            }
        });
        // Sends tid, pid and did of the chosen item; a null bean enqueues nothing.
        if (bean != null) {
            request.addGetParameter("tid", bean.tid);
            request.addGetParameter("pid", bean.pid);
            request.addGetParameter("did", bean.did);
            HttpClient.enqueue(request);
        }
    }

    private void equipProp(final PropBean bean) {
        ModelRequest request = new ModelRequest<BaseBean>(0,
                HttpConstant.Pretend.setStatusUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                handleError(error, errno, errorMsg, baseBean);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                handleSuccess(baseBean);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                handleAsync(baseBean);
            }

            public void handleSuccess(BaseBean result) {
                if (result != null && result.errno == 0) {
                    // bean.status is not changed by this request, so it still holds the state
                    // before the toggle and picks the matching message.
                    if (bean.status == 0) {
                        ToastUtils.showToastText(getContext(), "已装扮成功");
                    } else {
                        ToastUtils.showToastText(getContext(), "已取消装扮");
                    }
                    // Clears the selection both in the saved category state and in the adapter, so
                    // a rebuilt view does not select the changed item again.
                    if (category != null) {
                        category.selectedPosition = -1;
                    }
                    if (adapter != null) {
                        adapter.setSelectedIndex(-1);
                    }

                    if (operateListener != null) {
                        operateListener.onEquipChanged();
                    }
                } else {
                    ToastUtils.showToastText(getContext(), "装扮失败");
                }
            }

            public void handleError(HttpError error, int errno, String errorMsg, BaseBean baseBean) {
                ToastUtils.showToastText(getContext(), errorMsg);
            }

            public void handleAsync(BaseBean baseBean) {
            }
        });
        if (bean != null) {
            // Sends the opposite of the current status: 0 is sent as "1" and any other value as
            // "0".
            if (bean.status == 0) {
                request.addGetParameter("status", "1");
            } else {
                request.addGetParameter("status", "0");
            }
            request.addGetParameter("id", bean.id);
            request.addGetParameter("pid", bean.pid);
            request.addGetParameter("did", bean.did);
            HttpClient.enqueue(request);
        }
    }

    @Override
    public View getScrollableView() {
        // Hands the grid to ScrollableHelper so the outer scroll container can coordinate with it.
        return recyclerView;
    }

    /**
     * Applies the preset selection once: owned lists match on initPid alone, shop lists need both
     * initTid and initPid. Only the first match is taken, and only when nothing is selected yet;
     * for example, with initPid "7" matching rows 1 and 3, row 1 is selected. Both ids are then
     * cleared so later reloads do not apply them again.
     */
    private void restoreSelection(List<PropBean> items) {
        if (category == null) return;
        if (mode == MODE_OWNED) {
            if (!TextUtils.isEmpty(category.initPid)) {
                for (int i = 0; i < items.size(); i++) {
                    PropBean bean = items.get(i);
                    if (TextUtils.equals(category.initPid, bean.pid)) {
                        if (adapter.getSelectedIndex() <= -1) {
                            adapter.setSelectedIndex(i);
                        }
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(category.initTid) && !TextUtils.isEmpty(category.initPid)) {
                for (int i = 0; i < items.size(); i++) {
                    PropBean bean = items.get(i);
                    if (TextUtils.equals(category.initPid, bean.pid) &&
                            TextUtils.equals(category.initTid, bean.tid)) {
                        if (adapter.getSelectedIndex() <= -1) {
                            adapter.setSelectedIndex(i);
                        }
                    }
                }
            }
        }

        category.initTid = null;
        category.initPid = null;
    }

    private void setAdapterData(List<PropBean> list) {
        // The whole list is replaced and redrawn; no per-item change notifications are used.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public PretendListFragment() {
    }

    private PretendListFragment(PretendCategoryBean category, int mode) {
        this.category = category;
        this.mode = mode;
    }

    /**
     * The only way to set category and mode, since the constructor that takes them is private.
     */
    public static PretendListFragment newInstance(PretendCategoryBean category, int mode) {
        return new PretendListFragment(category, mode);
    }

    public void setOnItemClickListener(PretendListAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemSelectedListener(PretendListAdapter.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnOperateListener(OnOperateListener listener) {
        operateListener = listener;
    }

    public void bindCategory(PretendCategoryBean categoryBean, PositionInfo positionInfo) {

    }

    @Override
    public void onSetValues(Object obj, PositionInfo positionInfo) {
        // The value must be a PretendCategoryBean, or the cast throws ClassCastException.
        bindCategory((PretendCategoryBean) obj, positionInfo);
    }

    /**
     * Receives the results of this list: onShopClick from the empty-state button, onBuySuccess
     * after a purchase returns errno 0, and onEquipChanged after an equip or removal succeeds.
     */
    public interface OnOperateListener {
        void onShopClick();

        void onBuySuccess();

        void onEquipChanged();
    }
}
