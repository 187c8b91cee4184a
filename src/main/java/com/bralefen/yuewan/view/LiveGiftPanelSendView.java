/*
 * The send bar of a gift panel: it holds the chosen send count, offers a popup list of count
 * options, and passes send requests to a GiftListPagerView. The chosen count lives in one bean
 * instance, mutated in place by cloneOwner and handed to the pager view, so the pager always reads
 * the current choice. setGiftPanelFragment must run before sending or picking a count, because
 * both paths call into the pager view. selectRepeatGiftModel and setSendEnabled decide whether the
 * count row is usable, and they reset the choice to a default count of one. For an "all in" option
 * (type "1"), calculationPrice turns the balance into the largest count that can be paid for.
 */
package com.bralefen.yuewan.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.PaymentMethod;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.views.SendButton;
import com.bralefen.main.feed.RecyclerViewDivider;
import com.bralefen.proom.view.GiftListPagerView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.smartpopwin.SmartPopupWindow;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftPanelSendView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout mGiftSendBtnLl;
    private TextView mNumberStrTv;
    private TextView mChoiceAnchorTv;
    private TextView mChoiceGiftNumTv;
    private RelativeLayout mChoiceGiftNumRl;
    public SendButton mSendDoubleGiftBtn;
    private Button mGiftSendBtn;
    /**
     * Receives the selected bean and every send call; it stays null until setGiftPanelFragment
     * runs.
     */
    private GiftListPagerView mGiftNormalFragment;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mRepeatPopupView;
    private RecyclerView mRepeatPopupListView;
    private SmartPopupWindow popupWindow;
    private ChioceGiftNumberAdapter chioceGiftNumberAdapter;
    /**
     * -1 means no option has been picked; the adapter then highlights the last row instead.
     */
    private int selectGiftNumberPosition = -1;
    /**
     * The adapter's backing list; setPopupData refills it in place so the existing adapter sees
     * the change.
     */
    private List<GiftCustomRepeatBean> mGiftNumberList = new ArrayList<>();
    /**
     * The default choice (count 1, type "amount"), copied into the selection whenever it is reset.
     */
    private GiftCustomRepeatBean m1LocalBean = new GiftCustomRepeatBean();
    private GiftModel mRepeatGiftModel;
    //全麦最大金额
    private long maxAllIn;
    private GiftCustomRepeatBean mTempBean;
    /**
     * Never reassigned, only overwritten through cloneOwner, so the reference the pager view holds
     * stays valid.
     */
    private GiftCustomRepeatBean mSelectCustomRepeatBean = new GiftCustomRepeatBean();
    private RecyclerViewDivider mRecyclerViewDivider;
    /**
     * Used as the option count when an all-in option carries a count of zero or less.
     */
    private final long DEFAULT_MAX_NUMBER = 10000;
    /**
     * Cleared and rebuilt on every all-in calculation.
     */
    private StringBuffer mAllinContent = new StringBuffer();
    /**
     * The number carried by the picked "all in" option, kept apart from the resolved count.
     */
    private long mAllInNumber;
    /**
     * Holds the last value given to setSendEnabled; a repeat of the same value is ignored.
     */
    private boolean mEnable = false;

    public LiveGiftPanelSendView(Context context) {
        super(context);
        init(context);
    }

    public LiveGiftPanelSendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveGiftPanelSendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        //动态设置recyclerview分割线图片
        mRecyclerViewDivider = new RecyclerViewDivider(mContext, 0, R.drawable.qe);
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.gl, this);
        mNumberStrTv = findViewById(R.id.Ug);
        mChoiceAnchorTv = findViewById(R.id.Ue);
        mChoiceGiftNumTv = findViewById(R.id.Uf);
        mSendDoubleGiftBtn = findViewById(R.id.fe);
        mChoiceGiftNumRl = findViewById(R.id.KP);
        mGiftSendBtn = findViewById(R.id.oW);
        mGiftSendBtnLl = findViewById(R.id.pr);
        mGiftSendBtn.setOnClickListener(this);
        mChoiceGiftNumRl.setOnClickListener(this);
        mChoiceAnchorTv.setOnClickListener(this);
        mSendDoubleGiftBtn.setOnClickListener(this);
        m1LocalBean.number = 1;
        m1LocalBean.type = "amount";
        m1LocalBean.title = StringUtils.getFormattedString(R.string.ej);
        mTempBean = m1LocalBean;
        // The selection copies the default instead of referencing it, so later edits to the
        // selection leave the default at 1.
        mSelectCustomRepeatBean.cloneOwner(m1LocalBean);
    }

    public void setGiftPanelFragment(GiftListPagerView giftListPagerView) {
        this.mGiftNormalFragment = giftListPagerView;
        mGiftNormalFragment.setRepeatBean(mSelectCustomRepeatBean);
    }

    /**
     * With no gift chosen this shows a toast and returns. Otherwise it recomputes the count,
     * prices the selection and always sends it.
     */
    private void startSendGift() {
        if (mSelectCustomRepeatBean == null || mRepeatGiftModel == null) {
            if (mRepeatGiftModel == null) {
                ToastUtils.showToastText(mContext, "请先选中要发送的礼物");
            }
            return;
        }
        calculationPrice(mSelectCustomRepeatBean);
        mTempBean = mSelectCustomRepeatBean;
        // For example, count 10, price 5 and quanmaiSize 3 give 150; a size below 1 counts as 1.
        // mTempBean now aliases the selection, so the amount is written into it.
        mTempBean.amount = mTempBean.number * mRepeatGiftModel.getPrice()
                * (mRepeatGiftModel.quanmaiSize >= 1 ? mRepeatGiftModel.quanmaiSize : 1);
        // Both branches send; when the cost exceeds the cached balance, the pager view is asked to
        // reload its panel first.
        if (mTempBean.amount <= MyWalletCache.getProomMissDou()) {
            clickSendGiftEvent(mSelectCustomRepeatBean);
        } else {
            mGiftNormalFragment.loadGiftPanel();
            clickSendGiftEvent(mSelectCustomRepeatBean);
        }
    }

    void clickSendGiftEvent(GiftCustomRepeatBean repeatBean) {
        mGiftNormalFragment.sendGift(repeatBean);
    }

    /**
     * position true puts the arrow on the left and false on the right; isUpward picks one of the
     * two arrow drawables.
     */
    private void setDrawableUpward(TextView tv, boolean position, boolean isUpward) {
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(isUpward ? R.drawable.pD :
                R.drawable.pC);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(position ? drawable : null, null, position ? null : drawable, null);
    }

    /**
     * A null list leaves the options empty. The popup is built if needed, then the adapter is
     * refreshed.
     */
    public void setPopupData(List<GiftCustomRepeatBean> list) {
        mGiftNumberList.clear();
        if (list != null) {
            mGiftNumberList.addAll(list);
        }
        initPopupWindow();
        if (chioceGiftNumberAdapter != null) {
            chioceGiftNumberAdapter.notifyDataSetChanged();
        }
    }

    /* 设置发送组件是否可用 */
    public void changeSendView(boolean enable) {
        // Disabling also drops any picked count back to the default of 1 and clears the
        // highlighted row.
        setGiftNumberClickState(enable);
        if (!enable) {
            mSelectCustomRepeatBean.cloneOwner(m1LocalBean);
            updateSelectCustomRepeat(String.valueOf(m1LocalBean.number));
            selectGiftNumberPosition = -1;
        }
    }

    /**
     * Toggles whether the count row can be clicked, along with its text colours and arrow
     * drawable.
     */
    private void setGiftNumberClickState(boolean clickstate) {
        if (clickstate) {
            mChoiceGiftNumRl.setEnabled(true);
            mNumberStrTv.setTextColor(mContext.getResources().getColor(R.color.gw));
            mChoiceGiftNumTv.setTextColor(mContext.getResources().getColor(R.color.gw));
            Drawable drawable = getResources().getDrawable(R.drawable.pD);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mChoiceGiftNumTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            mChoiceGiftNumRl.setEnabled(false);
            mNumberStrTv.setTextColor(mContext.getResources().getColor(R.color.cM));
            mChoiceGiftNumTv.setTextColor(mContext.getResources().getColor(R.color.cM));
            Drawable drawable = getResources().getDrawable(R.drawable.pE);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mChoiceGiftNumTv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void startSendCountDown() {
        mSendDoubleGiftBtn.showPlaceholder();
        // INVISIBLE rather than GONE keeps the send layout's space while the placeholder shows.
        mGiftSendBtnLl.setVisibility(INVISIBLE);
    }

    public void finishSendCountDown() {
        mSendDoubleGiftBtn.hide();
        mGiftSendBtnLl.setVisibility(VISIBLE);
    }

    /**
     * A null or free gift disables the count row. On first selection of a gift that supports
     * repeat sending, the count resets to 1. Whether the row is enabled then follows
     * isSupportGroups.
     */
    public void selectRepeatGiftModel(GiftModel mRepeatGiftModel, boolean isInit) {
        this.mRepeatGiftModel = mRepeatGiftModel;
        if (mRepeatGiftModel == null || mRepeatGiftModel.isFreeGift()) {
            changeSendView(false);
        } else {
            if (isInit && mRepeatGiftModel.isSupportRepeatSendGift()) {
                mSelectCustomRepeatBean.cloneOwner(m1LocalBean);
                updateSelectCustomRepeat(String.valueOf(m1LocalBean.number));
                selectGiftNumberPosition = -1;
            }
            changeSendView(mRepeatGiftModel.isSupportGroups());
        }
    }

    public void setSendEnabled(boolean flag) {
        // The block acts only on a real change. Disabling also forgets the gift. Both directions
        // reset the choice, but only enabling rewrites the label, because disabling already did so
        // through changeSendView.
        if (flag != mEnable) {
            mEnable = flag;
            if (!flag) {
                changeSendView(false);
                mRepeatGiftModel = null;
            }
            mSelectCustomRepeatBean.cloneOwner(m1LocalBean);
            if (mEnable) {
                updateSelectCustomRepeat(String.valueOf(m1LocalBean.number));
            }
        }
    }

    public void updateSendText(String text) {
        // Null or empty text keeps the amount already shown.
        if (!TextUtils.isEmpty(text)) {
            mSendDoubleGiftBtn.setAmount(text);
        }
    }

    private class ChioceGiftNumberAdapter extends BaseQuickAdapter<GiftCustomRepeatBean,
            BaseViewHolder> {

        public ChioceGiftNumberAdapter(@Nullable List<GiftCustomRepeatBean> data) {
            super(R.layout.fh, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GiftCustomRepeatBean item) {
            TextView tvNumber = helper.getView(R.id.oZ);
            TextView tvTitle = helper.getView(R.id.oY);
            // The picked row is highlighted, or the last row when nothing is picked. For example,
            // with 4 options and position -1, row 3 is highlighted.
            if (selectGiftNumberPosition == helper.getAdapterPosition() || (-1 == selectGiftNumberPosition && helper.getAdapterPosition() == mGiftNumberList.size() - 1)) {
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.a));
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.a));
            } else {
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.gw));
                tvTitle.setTextColor(mContext.getResources().getColor(R.color.gw));
            }
            if (item != null) {
                // All-in options show the words "all in" instead of their raw count.
                if (TextUtils.equals(item.type, "1")) {
                    tvNumber.setText("all in");
                    tvTitle.setText(item.title);
                } else {
                    tvNumber.setText(String.valueOf(item.number));
                    tvTitle.setText(item.title);
                }
            }
        }
    }

    /**
     * The content view is inflated once and reused. The popup, adapter and listeners are rebuilt
     * whenever popupWindow is null, which includes every time after onDismiss clears it.
     */
    private void initPopupWindow() {
        if (mRepeatPopupView == null) {
            mRepeatPopupView = mLayoutInflater.inflate(R.layout.fg, null, false);
        }
        if (popupWindow == null) {
            mRepeatPopupListView = mRepeatPopupView.findViewById(R.id.pp);
            mRepeatPopupListView.setLayoutManager(new LinearLayoutManager(mContext));
            // The divider is removed before it is added, so rebuilding on the same RecyclerView
            // does not stack the divider twice.
            mRepeatPopupListView.removeItemDecoration(mRecyclerViewDivider);
            mRepeatPopupListView.addItemDecoration(mRecyclerViewDivider);
            chioceGiftNumberAdapter = new ChioceGiftNumberAdapter(mGiftNumberList);
            mRepeatPopupListView.setAdapter(chioceGiftNumberAdapter);
            chioceGiftNumberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The popup closes first; the picked option is then copied into the selection
                    // and pushed to the pager view.
                    dissmissPop();
                    selectGiftNumberPosition = position;
                    GiftCustomRepeatBean bean = (GiftCustomRepeatBean) adapter.getData().get(position);
                    if (bean != null) {
                        mSelectCustomRepeatBean.cloneOwner(bean);
                        // The option's raw count is saved so that calculationPrice can restore it
                        // after it overwrites the count with a computed one.
                        mAllInNumber = bean.number;
                        if (mRepeatGiftModel != null && TextUtils.equals(bean.type, "1")) {
                            updateSelectCustomRepeat("all in");
                        } else {
                            updateSelectCustomRepeat(String.valueOf(mSelectCustomRepeatBean.number));
                        }
                        mGiftNormalFragment.setRepeatBean(mSelectCustomRepeatBean);
                    }
                }
            });
            // The builder takes an Activity, so this view must sit in an Activity context.
            popupWindow = SmartPopupWindow.Builder.build((Activity) getContext(), mRepeatPopupView)
                    .setOutsideTouchDismiss(true)
                    .createPopupWindow();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the reference makes the next initPopupWindow build a fresh popup;
                    // the arrow switches back to its closed form.
                    popupWindow = null;
                    setDrawableUpward(mChoiceGiftNumTv, false, true);
                }
            });
        }
    }

    /**
     * Prices a bean and copies it into the selection. All-in options go through a balance
     * calculation, and all other beans are priced as count × price × size.
     */
    public void calculationPrice(GiftCustomRepeatBean bean) {
        if (bean == null) {
            return;
        }
        if (mRepeatGiftModel != null && TextUtils.equals(bean.type, "1")) {
            mAllinContent.replace(0, mAllinContent.length(), "");
            long prop = 0;
            // Unless miss beans pay, the miss-bean balance counts as 0 and the count falls back
            // to one.
            if (PaymentMethod.isAlternatePayment()) {
                prop = WalletManager.getProomMissDou(UserUtils.getUid());
            }

            if(mRepeatGiftModel != null && mRepeatGiftModel.gift_type == 1){
                prop = WalletManager.getPetsBalance(UserUtils.getUid());
            }
            long smultimillion;
            // When the selection itself is passed in, its count was overwritten by an earlier run,
            // so the saved option count is restored; for any other bean, its count is saved
            // instead.
            if (bean == mSelectCustomRepeatBean) {
                bean.number = mAllInNumber;
            } else {
                mAllInNumber = bean.number;
            }
            if (bean.number <= 0) {
                bean.number = DEFAULT_MAX_NUMBER;
            }

            if (mRepeatGiftModel != null) {
                int sizeRe = 1;
                if (mRepeatGiftModel.quanmaiSize >= 1) {
                    sizeRe = mRepeatGiftModel.quanmaiSize;
                    // maxAllIn is the cost of the option's full count. For example, 10000 × price
                    // 20 × size 2 gives 400000.
                    maxAllIn = bean.number * mRepeatGiftModel.getPrice()
                            * sizeRe;
                    // A balance above that cost sends the full count. Otherwise the count is
                    // balance / price / size in whole units; for example, a balance of 1000 with
                    // price 20 and size 2 gives 25.
                    if (prop > maxAllIn) {
                        smultimillion = bean.number;
                        mAllinContent.append(StringUtils.getFormattedString(R.string.dY));
                    } else {
                        smultimillion = (long) (prop / mRepeatGiftModel.getPrice()) / sizeRe;
                        mAllinContent.append(StringUtils.getFormattedString(R.string.dW));
                    }
                } else {
                    // Same rule as above with the size taken as 1.
                    maxAllIn = bean.number * mRepeatGiftModel.getPrice()
                            * sizeRe;
                    if (prop > maxAllIn) {
                        smultimillion = bean.number;
                        mAllinContent.append(StringUtils.getFormattedString(R.string.dY));
                    } else {
                        smultimillion = (long) (prop / mRepeatGiftModel.getPrice()) / sizeRe;
                        mAllinContent.append(StringUtils.getFormattedString(R.string.dW));
                    }
                }
                mAllinContent.append(mRepeatGiftModel.giftname).append(" ")
                        .append(smultimillion).append(StringUtils.getFormattedString(R.string.ew));
            } else {
                smultimillion = 0;
            }
            // The stored amount here is price × count, with no size factor.
            bean.amount = mRepeatGiftModel.getPrice() * smultimillion;
            mSelectCustomRepeatBean.cloneOwner(bean);
            // A balance too small for even one gift gives 0, for example 15 against a price of 20.
            // The count then falls back to 1 and the highlight returns to the default row.
            if (smultimillion <= 0) {
                mSelectCustomRepeatBean.number = 1;
                selectGiftNumberPosition = -1;
            } else {
                mSelectCustomRepeatBean.number = smultimillion;
            }
            updateSelectCustomRepeat("all in");
        } else {
            if (mRepeatGiftModel != null) {
                int sizeNo = 1;
                if (mRepeatGiftModel.quanmaiSize >= 1) {
                    sizeNo = mRepeatGiftModel.quanmaiSize;
                }
                // For example, count 3, price 10 and size 2 give 60; with no gift set, the amount
                // is left unchanged.
                long amount = (long) (bean.number
                        * mRepeatGiftModel.getPrice() * sizeNo);
                bean.amount = amount;
            }
            mSelectCustomRepeatBean.cloneOwner(bean);
            updateSelectCustomRepeat(String.valueOf(mSelectCustomRepeatBean.number));
        }
    }

    /**
     * A null anchor is ignored. The arrow switches to its open form only if a popup exists to
     * show.
     */
    public void showChioceGiftNumPop(View view) {
        if (view == null) {
            return;
        }
        initPopupWindow();
        if (popupWindow != null) {
            popupWindow.showAtAnchorView(view, 1, 0);
            setDrawableUpward(mChoiceGiftNumTv, false, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both send buttons share one path; the count row opens the popup only after a gift has
        // been chosen.
        if (id == R.id.fe || id == R.id.oW) {
            startSendGift();
        } else if (id == R.id.KP) {
            if (mRepeatGiftModel != null) {
                showChioceGiftNumPop(mGiftSendBtnLl);
            } else {
                ToastUtils.showToastText(BaseApplication.getContext(),
                        StringUtils.getFormattedString(R.string.ep));
            }
        }
    }

    /**
     * Hides the separate number label and puts the count or "all in" into the choice text.
     */
    private void updateSelectCustomRepeat(String send_title) {
        mNumberStrTv.setVisibility(GONE);
        mChoiceGiftNumTv.setText(send_title);
    }

    public void dissmissPop() {
        // Only a popup that exists and is showing is dismissed, so extra calls are harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
