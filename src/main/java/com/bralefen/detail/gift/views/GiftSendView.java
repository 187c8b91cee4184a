/*
 * A bottom bar for the gift panel that picks a recipient mic, picks a quantity and sends the
 * selected gift. The mic list keeps an empty placeholder at row 0 for the all-mic entry, with real
 * mics from row 1. selectedAnchorIndex holds the chosen row, or -2 for all-mic, and the popup
 * highlight, isAllAnchorMode and getSelectedCount all read it. Mic lists from setAnchorList are
 * held back while the mic popup is open and applied when it closes. Every quantity change lands in
 * selectedBean and is reported through updateNumberText, and the send button prices selectedBean
 * against the wallet before passing it to the send listener.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.detail.gift.PaymentMethod;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.main.feed.RecyclerViewDivider;
import com.bralefen.picturecreate.view.AndroidScheduler;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The view is its own click listener, so the mic label, the quantity area and the send button
 * share the one handler in onClick.
 */
public class GiftSendView extends RelativeLayout implements View.OnClickListener {
    /**
     * Inflated once and reused; anchorPopup is set to null by its dismiss listener, so
     * initAnchorPopup builds a fresh window and adapter on the next opening.
     */
    private View anchorPopupView;//礼物送给谁
    private PopupWindow anchorPopup;
    private RecyclerView anchorRecycler;
    private TextView anchorView;
    /**
     * Inflated once; numberPopup is nulled on dismiss the same way and rebuilt by initNumberPopup.
     */
    private View numberPopupView;//礼物数量
    private PopupWindow numberPopup;
    private RecyclerView numberRecycler;
    private TextView numberStrView;
    private TextView numberView;
    public SendButton sendButton;

    private RelativeLayout numberLayout;
    private ChioceAnchorAdapter anchorAdapter;

    /**
     * 是否显示全麦
     */
    private boolean allAnchors = false;
    private ChioceGiftNumberAdapter numberAdapter;

    /**
     * Receives mic selection events; while it is null, selectAnchor only changes the label and
     * selectAllAnchors only changes the index.
     */
    private GiftProomAuchorListView.OnPRoomSelectAuchorListener pRoomSelectListener;
    /**
     * One divider instance decorates both popup lists.
     */
    private RecyclerViewDivider divider;

    /**
     * Handle for the 500 ms delayed replay of receiver animations started in selectAnchor;
     * cancelCountDown disposes it when the view detaches.
     */
    private @Nullable
    Disposable countDownDisposable;


    /**
     * 当前选择的是第几个麦
     */
    private int selectedAnchorIndex = -1;
    /**
     * 当前选择了第几个礼物数量
     */
    private int selectedNumberIndex = -1;

    private Context context;

    /**
     * 当前选择是哪位主播
     */
    private AuchorBean selectedAnchor = null;
    /**
     * 全麦模式下保存的主播
     */
    private AuchorBean pendingAnchor=null;
    /**
     * 所有主播
     */
    private List<ContentsBean> anchorList = new ArrayList<>();
    /**
     * 等待更新的主播列表 然后进行选择
     */
    private List<ContentsBean> pendingAnchorList = new ArrayList<>();
    /**
     * 礼物的个数数量
     */
    private List<GiftCustomRepeatBean> numberList = new ArrayList<>();
    /**
     * 是否发送全麦
     */
    private boolean allAnchorSelected = false;
    /**
     * 默认选择个数
     */
    private GiftCustomRepeatBean defaultBean = new GiftCustomRepeatBean();

    /**
     * 选择的个数
     */
    private GiftCustomRepeatBean selectedBean = new GiftCustomRepeatBean();

    /**
     * Reused buffer for the all-in dialog message, emptied before each message is built.
     */
    private StringBuffer sb = new StringBuffer();

    private LayoutInflater inflater;
    private View unusedPopupView;
    /**
     * 礼物
     */
    private GiftModel selectedGift;
    private GiftSendButton.OnClickListener sendListener;
    /**
     * Cost of the full all-in count at the last all-in tap, compared against the balance.
     */
    private long totalCost;
    private boolean hasPendingSend= false;
    private GiftView giftView;
    private boolean sendEnabled = false;
    /**
     * Starts as defaultBean; sendGift points it at selectedBean, which is never reassigned and
     * only refilled through cloneOwner, so it follows later quantity changes.
     */
    private GiftCustomRepeatBean sendBean;
    private final long maxRepeatNumber = 10000;
    /**
     * Created on the first all-in tap with a gift and reused for every later one.
     */
    private CustomDialogNew balanceDialog;

    /**
     * Shared by all three constructors. The layout must be inflated into this view before
     * findViewById can reach the labels and button, and the inflater and divider must exist before
     * either popup is built.
     */
    private void initView(Context context) {
        this.context = context;
        divider = new RecyclerViewDivider(this.context,
                0, R.drawable.icon_giftview_pop_w_line);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gift_send_view_new, this);
        numberStrView = findViewById(R.id.tv_chioce_gift_num_str);
        anchorView = findViewById(R.id.tv_chioce_anchor);
        numberView = findViewById(R.id.tv_chioce_gift_num);
        sendButton = findViewById(R.id.btn_send_gift);
        numberLayout = findViewById(R.id.rl_chioce_gift_num);
        numberLayout.setOnClickListener(this);
        anchorView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The fallback quantity is one, of amount type; resets copy it into selectedBean.
        defaultBean.number = 1;
        defaultBean.type = "amount";
        defaultBean.title = StringUtils.getString(R.string.gift_one_thing_one_heart);
        // Until the first send, sendBean refers to the default.
        this.sendBean = defaultBean;

        initAnchorPopup();
        initNumberPopup();
    }

    public GiftSendView(Context context) {
        super(context);
        initView(context);
    }

    public GiftSendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftSendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 设置显示主播列表的监听 监听是否显示全麦
     */
    public void setOnPRoomSelectAuchorListener(GiftProomAuchorListView.OnPRoomSelectAuchorListener listener) {
        this.pRoomSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three controls wired in initView.
        switch (v.getId()) {
            case R.id.btn_send_gift:
                sendGift(sendButton);
                break;
            case R.id.tv_chioce_anchor:
                // With no mics the popup stays closed and a toast is shown instead.
                if (anchorList != null && anchorList.size() > 0) {
                    showAnchorPopup(anchorView);
                } else {
                    ToastUtils.showToast(context, R.string.gift_view_no_anchor_later);
                }
                break;

            case R.id.rl_chioce_gift_num:
                showNumberPopup(numberView);
                break;
        }
    }

    /**
     * Builds one combined recipient for all-mic sending. Example: rows [placeholder, A with uid
     * 11, B with uid 22] give a clone of A with receverUids "11,22" and quanmaiType true. Returns
     * null for a null or empty list, or when no real row carries an author.
     */
    private AuchorBean buildAllAnchor(List<ContentsBean> list) {
        AuchorBean bean = null;
        if (list != null && list.size() > 0) {
            // Works on a shallow copy so dropping the placeholder row leaves anchorList intact;
            // the cast needs an ArrayList, which anchorList is.
            ArrayList cloneList = (ArrayList) ((ArrayList) list).clone();
            // 删除第一个全麦
            cloneList.remove(0);
            StringBuffer sb = new StringBuffer();
            ContentsBean contentBean = null;
            for (int i = 0; i < cloneList.size(); i++) {
                contentBean = (ContentsBean) cloneList.get(i);
                if (contentBean != null && contentBean.getContent() != null && contentBean.getContent().getAuthor() != null) {
                    if (bean == null) {
                        // The first author found is cloned and becomes the template for the
                        // combined bean.
                        bean = contentBean.getContent().getAuthor().clone();
                    }
                    // Joins the uids with commas, with no leading or trailing separator.
                    if (sb.length() == 0) {
                        sb.append(contentBean.getContent().getAuthor().getUid());
                    } else {
                        sb.append("," + contentBean.getContent().getAuthor().getUid());
                    }
                }
            }

            if (bean != null) {
                bean.receverUids = sb.toString();
                bean.quanmaiType = true;
            }
        }
        return bean;
    }

    /**
     * 给开关p房提供直接赋值主播列表
     */
    public void setPRoomAuchorList(List<ContentsBean> list, int index) {

        // index is a position in the incoming list, which has no placeholder; updateSelectedIndex
        // shifts it by one, so index 2 selects row 3, which holds list.get(2). A negative index
        // picks the host row, or row 1 when there is no host.
        if (list != null && list.size() > 0) {
            // Discards any held-back list, so a later dismiss of the mic popup will not overwrite
            // this one.
            this.pendingAnchorList = null;
            updateSelectedIndex(list, index);
            anchorList.clear();
            // Row 0 is an empty placeholder standing for the all-mic entry; real mics start at row
            // 1.
            anchorList.add(new ContentsBean());
            anchorList.addAll(list);
            if(anchorList!=null && anchorList.size()>0) {
                if (selectedAnchorIndex >= 0 && selectedAnchorIndex < anchorList.size()) {
                    setAnchor(getAuthor2(anchorList.get(selectedAnchorIndex)), false);
                    selectAnchor(anchorList, selectedAnchorIndex);
                }
            }
            initAnchorPopup();
            initNumberPopup();
        } else {
            // A null or empty list clears the single recipient, and selectAnchor on the now empty
            // list blanks the label.
            setAnchor(null, false);
            anchorList.clear();
            selectAnchor(anchorList, selectedAnchorIndex);
        }
    }

    /**
     * 设置主播列表 弹窗显示时先暂存 关闭后再更新
     */
    public void setAnchorList(List<ContentsBean> list) {
        // A non-null pendingAnchorList is refilled with a placeholder plus the new rows; a null or
        // empty input holds back an empty list with no placeholder. When no holding list exists,
        // one is created and the method re-enters once to take the refill path.
        if (pendingAnchorList != null) {
            pendingAnchorList.clear();
            if (list != null && list.size() > 0) {
                pendingAnchorList.add(new ContentsBean());
                pendingAnchorList.addAll(list);
            }
        } else {
            pendingAnchorList = new ArrayList<ContentsBean>();
            setAnchorList(list);
        }

        // A null popup counts as closed, since its dismiss listener nulls it; the held list is
        // then applied at once, otherwise onDismiss applies it. On this immediate path the
        // selected row is not recomputed.
        if (anchorPopup == null || !anchorPopup.isShowing()) {
            if (pendingAnchorList != null) {
                anchorList.clear();
                anchorList.addAll(pendingAnchorList);
                pendingAnchorList = null;
            }
        }
    }

    /**
     * Writes pendingAnchor for all-mic mode, else selectedAnchor; getAnchor reads back the same
     * slot for the same flag.
     */
    private void setAnchor(AuchorBean anchor, boolean allAnchors) {
        if (allAnchors) {
            pendingAnchor = anchor;
        } else {
            selectedAnchor = anchor;
        }
    }

    /**
     * Returns null when the bean, its content or its author is missing.
     */
    private static AuchorBean getAuthor2(ContentsBean bean) {
        if (bean != null) {
            if (bean != null && bean.getContent() != null) {
                if (bean.getContent().getAuthor() != null) {
                    return bean.getContent().getAuthor();
                }
            }
        }
        return null;
    }

    private void sendGift(View view) {
        // Does nothing without both a quantity and a gift. The total is count × price × mic count,
        // with a mic count under 1 taken as 1: 10 × 50 × 3 = 1500. A balance of at least that goes
        // to sendListener.onSend; less opens the no-balance dialog through giftView, which must
        // have been set.
        if (selectedBean != null && selectedGift != null) {
            // From here sendBean and selectedBean are the same object, so the amount written next
            // also lands on selectedBean.
            this.sendBean = selectedBean;
            sendBean.amount = (sendBean.number * this.selectedGift.getPrice()) *  (this.selectedGift.quanmaiSize>=1?this.selectedGift.quanmaiSize:1) ;
            if (sendBean.amount <= WalletManager.getBalance(UserUtils.getUserId())) {
                if (this.sendListener != null) {
                    this.sendListener.onSend(view, selectedBean);
                }
            } else {
                this.giftView.sendManager.showNoEnoughBalanceDialog(this.giftView.getContext(), this.giftView.noBalanceListener);
            }
        }
    }

    private void showAnchorPopup(View view) {
        if (view == null) {
            return;
        }
        // Rebuilds the window if a previous dismiss nulled it.
        initAnchorPopup();
        if (anchorPopup != null && anchorPopupView != null) {

            // In all-mic mode the choice is left alone, because selectAnchor would treat -2 as out
            // of range and fall back to row 1. Any other row is reselected, which reports it to
            // the listener again.
            if (selectedAnchorIndex != -2) {
                selectAnchor(anchorList, selectedAnchorIndex);
            }

            // Zero specs measure the content unconstrained, giving the width needed for the offset
            // before the window is shown.
            anchorPopupView.measure(0, 0);
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            // Puts the popup's horizontal center 9dp right of the label's left edge, with its
            // bottom 82dp above the screen bottom.
            anchorPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, location[0] - anchorPopupView.getMeasuredWidth() / 2 + DisplayUtils.dip2px(9), DisplayUtils.dip2px(82));
            // The arrow points down while the list is open; onDismiss turns it back up.
            setArrowDrawable((TextView) view, true, false);
        }
    }

    private void selectAnchor(List<ContentsBean> list, int index) {
        if (list != null && list.size() > 0) {
            // An index outside the list falls back to row 1, the first real mic.
            if(index < 0 || index >= list.size()) {
                selectedAnchorIndex = 1;
                index=1;
            }
            // A host row shows the host title; any other row shows its mic position followed by
            // the mic suffix.
            ContentsBean bean=list.get(index);
            if(bean.isHostRole()){
                anchorView.setText("主持人");
            }else{
                anchorView.setText(bean.getPosition()+"号麦");
            }
            // With a listener the row becomes the single recipient, all-mic sending is cleared,
            // and only then is the listener told.
            if (pRoomSelectListener != null) {
                selectedAnchorIndex = index;
                setAnchor(getAuthor2(list.get(index)), false);
                allAnchorSelected = false;
                pRoomSelectListener.onAnchorSelected(getAuthor2(list.get(index)), false);
                // 已就绪则立即刷新 否则延迟500毫秒后刷新
                if(!giftView.playView.giftAnimManager.isAnchorRectMissing()) {
                    giftView.playView.giftAnimManager.playReceiverAnimations();
                }else{
                    // A one-shot on the main thread; its handle is stored so detaching can cancel
                    // it, and a newer call replaces the stored handle.
                    countDownDisposable = Flowable.just(true).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidScheduler.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean supportGiftViewShow) throws Exception {
                                    giftView.playView.giftAnimManager.playReceiverAnimations();
                                }
                            });
                }
            }
        }else{
            // An empty list blanks the label and leaves every selection field as it was.
            anchorView.setText("");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending delayed animation so it cannot run after the view leaves the window.
        super.onDetachedFromWindow();
        cancelCountDown();
    }

    public void cancelCountDown(){
        // The handle is kept after disposal; disposing it again has no further effect.
        if(countDownDisposable!=null){
            countDownDisposable.dispose();
        }
    }

    private void setArrowDrawable(TextView view, boolean isMulti, boolean isUp) {
        // isMulti picks the side, left of the mic label when true and right of the quantity label
        // when false; isUp picks the up or down icon.
        Drawable drawable = getResources().getDrawable(isUp ? R.drawable.icon_anchor_chioce_up:R.drawable.icon_anchor_chioce_down);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (isMulti) {
            view.setCompoundDrawables(drawable, null, null, null);
        } else {
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 获取麦的主播
     */
    private AuchorBean getAnchor(boolean allAnchors) {
        if (allAnchors) {
            return pendingAnchor;
        } else {
            return selectedAnchor;
        }
    }

    public void setPopupData(List<GiftCustomRepeatBean> list) {
        // Refills numberList in place because the adapter is built over that list; null leaves it
        // empty. The popup is built if missing before the adapter is told to redraw.
        numberList.clear();
        if (list != null) {
            numberList.addAll(list);
        }
        initNumberPopup();
        if (numberAdapter != null) {
            numberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重置默认值
     */
    public void resetDefaultNumber(boolean enable) {
        // Copies the default into selectedBean and shows 1, which also notifies onCountChanged;
        // index -1 makes the quantity list highlight its last row.
        setNumberEnabled(enable);
        selectedBean.cloneOwner(defaultBean);
        updateNumberText(String.valueOf(defaultBean.number));
        selectedNumberIndex = -1;
    }

    private void setNumberEnabled(boolean enable) {
        // A disabled layout no longer opens the quantity popup on click; text colors and the arrow
        // switch between white and gray variants to match.
        if (enable) {
            numberLayout.setEnabled(true);
            numberStrView.setTextColor(context.getResources().getColor(R.color.white));
            numberView.setTextColor(context.getResources().getColor(R.color.white));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_anchor_chioce_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            numberView.setCompoundDrawables(null, null, drawable, null);
        } else {
            numberLayout.setEnabled(false);
            numberStrView.setTextColor(context.getResources().getColor(R.color.gift_view_gift_number));
            numberView.setTextColor(context.getResources().getColor(R.color.gift_view_gift_number));
            Drawable drawable = getResources().getDrawable(R.drawable.icon_anchor_chioce_up_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            numberView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    // 设置倒计时按钮的状态
    public void setCountDownTime(String text) {
        // Passes the text on unchecked; updateCountDownText below skips empty text.
        this.sendButton.setCountDownText(text);
    }

    /**
     * 设置当前礼物
     *
     * @param model
     */
    public void setGiftModel(GiftModel model) {
        // While the model is null, sendGift and the all-in path do nothing.
        this.selectedGift = model;
    }

    /**
     * 更换状态时重置为另一个状态
     *
     * @param enable
     */
    public void setSendEnabled(boolean enable) {
        // Acts only on a real change. Turning off resets the quantity with the picker disabled and
        // drops the gift; either way selectedBean returns to the default, and turning on also
        // refreshes the label and notifies the listener.
        if (enable != this.sendEnabled) {
            this.sendEnabled = enable;
            if (!this.sendEnabled) {
                // 不可用 直接置为最小值
                resetDefaultNumber(false);
                this.selectedGift = null;
            }

            selectedBean.cloneOwner(defaultBean);
            if (this.sendEnabled) {
                updateNumberText(String.valueOf(defaultBean.number));
            }
        }
    }

    public void updateCountDownText(String text) {
        // Null or empty text leaves the button's current text in place.
        if (!TextUtils.isEmpty(text)) {
            this.sendButton.setCountDownText(text);
        }
    }

    private void initAnchorPopup() {
        // While a window exists nothing is rebuilt; the recycler setup, adapter and window are
        // made again only after a dismiss has nulled anchorPopup.
        if (anchorPopupView == null) {
            anchorPopupView = inflater.inflate(R.layout.popwindow_chioce_anchor, null);
        }
        if (anchorPopup == null) {
            anchorRecycler = anchorPopupView.findViewById(R.id.rv_pop_anchor_list);
            anchorRecycler.setLayoutManager(new LinearLayoutManager(context));
            // Removing before adding keeps a rebuilt popup from drawing two dividers on the same
            // list.
            anchorRecycler.removeItemDecoration(divider);
            anchorRecycler.addItemDecoration(divider);
            anchorAdapter = new ChioceAnchorAdapter(anchorList);
            anchorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Row 0 is the all-mic entry and any other row becomes the single recipient;
                    // the popup closes after either choice.
                    selectedAnchorIndex = position;
                    if (selectedAnchorIndex == 0) {
                        selectAllAnchors(true);
                    } else {
                        selectAnchor(adapter.getData(), position);
                    }
                    if (anchorPopup != null && anchorPopup.isShowing()) {
                        anchorPopup.dismiss();
                    }
                }
            });
            anchorRecycler.setAdapter(anchorAdapter);

            // Wrap-content in both directions (-2) and focusable, with a background set so a tap
            // outside closes it.
            anchorPopup = new PopupWindow(anchorRecycler, -2, -2, true);
            anchorPopup.setBackgroundDrawable(new BitmapDrawable());
            anchorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Nulling the window makes the next showAnchorPopup build a fresh one with a
                    // new adapter.
                    anchorPopup = null;
                    setArrowDrawable(anchorView, true, true);
                    // Applies a list held back while the popup was open, then recomputes the row
                    // from the real mics only: [placeholder, A, host B] gives sublist [A, B] and
                    // row 2. The isEmpty check avoids subList(1, 0), which would throw on an empty
                    // list.
                    if (pendingAnchorList != null) {
                        anchorList.clear();
                        anchorList.addAll(pendingAnchorList);
                        updateSelectedIndex(anchorList.isEmpty() ? anchorList : anchorList.subList(1, anchorList.size()), -1);
                        pendingAnchorList = null;
                    }

                }
            });

            anchorPopup.setTouchable(true);
            anchorPopup.update();
        }
    }

    // 进来时 选择第几个是哪一个 显式麦序号
    private void updateSelectedIndex(List<ContentsBean>list,int index){
        // list holds only real mics, so positions shift by one into row numbers. A negative index
        // picks the first host at row i + 1, or row 1 when there is none; index 0 gives row 1.
        if(index < 0){
            selectedAnchorIndex = 1;
            for(int i=0;i<list.size();i++){
                if(list.get(i).isHostRole()){
                    selectedAnchorIndex = i +1;
                    break;
                }
            }
        } else {
            selectedAnchorIndex = index + 1;
        }
    }

    /**
     * 选择全麦
     */
    private void selectAllAnchors(boolean allAnchors) {
        // Only true has an effect. The index moves to -2 even when no combined bean can be built,
        // but the label and listener change only when a bean exists and a listener is set; the
        // listener first hears the previous recipient cancelled, then the combined bean confirmed.
        if (allAnchors) {
            selectedAnchorIndex = -2;
            AuchorBean allBean = buildAllAnchor(anchorList);
            if (allBean != null && pRoomSelectListener != null) {
                anchorView.setText("全麦");
                pRoomSelectListener.onAnchorCancelled(this.allAnchors, getAnchor(this.allAnchors));
                // The allAnchors field is never reassigned in this class and stays false, so this
                // clears selectedAnchor.
                setAnchor(null, this.allAnchors);
                allAnchorSelected = allAnchors;
                pRoomSelectListener.onAnchorConfirmed(allBean, allAnchors);
            }
        }
    }

    /**
     * 是否已经全麦发送礼物
     */
    public boolean hasAllAnchorSent() {
        // True after an all-mic confirmation; selectAnchor sets it back to false whenever it runs
        // with a listener.
        return allAnchorSelected;
    }

    private void initNumberPopup() {

        // The content view is inflated once; the list, adapter and window are rebuilt only when
        // the window is missing.
        if (numberPopupView == null) {
            numberPopupView = inflater.inflate(R.layout.gift_repeat_chioce_number_popupview, null, false);
        }
        if (numberPopup == null) {
            numberRecycler = (RecyclerView) numberPopupView.findViewById(R.id.gift_repeat_popup_listview);
            numberRecycler.setLayoutManager(new LinearLayoutManager(context));
            numberRecycler.removeItemDecoration(divider);
            numberRecycler.addItemDecoration(divider);
            numberAdapter = new ChioceGiftNumberAdapter(numberList);
            numberRecycler.setAdapter(numberAdapter);
            numberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    long num = 0;
                    if (numberList != null) {
                        // The popup closes before the tapped row is handled.
                        dismissNumberPopup();
                        GiftCustomRepeatBean bean = numberList.get(position);
                        if (bean != null) {
                            // Type "1" is the all-in row and needs a gift; every other row, and
                            // all-in without a gift, is applied directly in the else branch.
                            if (selectedGift != null && TextUtils.equals(bean.type, "1")) {
                                sb.replace(0, sb.length(), "");
                                long balance = 0;
                                // Balance is read only for wallet payment; otherwise it stays 0
                                // and the affordable count comes out 0.
                                if (PaymentMethod.isWalletPayment()) {
                                    balance = WalletManager.getBalance(UserUtils.getUserId());
                                }
                                // A count of 0 or less on the all-in row is replaced by 10000,
                                // written into the list's own bean.
                                if (bean.number <= 0) {
                                    bean.number = 10000;
                                }
                                if (selectedGift != null) {
                                    int multi = (selectedGift.quanmaiSize >= 1 ? selectedGift.quanmaiSize : 1);
                                    totalCost = (bean.number * selectedGift.getPrice()) * multi;
                                    // A balance above the full cost allows the whole count;
                                    // otherwise the count is what the balance buys by integer
                                    // division: balance 1000, price 30, one mic gives 1000 / 30 /
                                    // 1 = 33.
                                    if (balance > totalCost) {
                                        num = bean.number;
                                        sb.append(StringUtils.getString(R.string.gift_balance_max_send));
                                    } else {
                                        num = balance / selectedGift.getPrice() / multi;
                                        sb.append(StringUtils.getString(R.string.gift_balance_can_send));
                                    }
                                    // The message is the prefix, the gift name, a space, the count
                                    // and the unit.
                                    sb.append(selectedGift.giftname).append(" ").append(num).append(StringUtils.getString(R.string.gift_unit_one));
                                }
                                // The amount is priced on num, the count actually offered, not on
                                // the row's full count.
                                bean.amount = selectedGift.getPrice() * num * (selectedGift.quanmaiSize >= 1 ? selectedGift.quanmaiSize : 1);
                                // The selection changes only if the dialog is confirmed.
                                showBalanceDialog(sb.toString(), bean, num);
                            } else {// 赠送
                                // Other rows apply at once: the tapped row is highlighted, its
                                // amount priced as sendGift does, and its values copied into
                                // selectedBean.
                                selectedNumberIndex = position;
                                if (selectedGift != null) {
                                    int multi = (selectedGift.quanmaiSize >= 1 ? selectedGift.quanmaiSize : 1);
                                    bean.amount = (bean.number * selectedGift.getPrice()) * multi;
                                }
                                selectedBean.cloneOwner(bean);
                                updateNumberText(String.valueOf(selectedBean.number));
                            }
                        }
                    }
                }
            });

            // Created unfocusable, then made focusable and outside-touchable with a background, so
            // a tap outside closes it.
            numberPopup = new PopupWindow(numberPopupView, -2, -2, false);
            numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Nulling it lets initNumberPopup rebuild the window and adapter on the next
                    // opening.
                    numberPopup = null;
                    setArrowDrawable(numberView, false, true);
                }
            });
            numberPopup.setFocusable(true);
            numberPopup.setBackgroundDrawable(new BitmapDrawable());
            numberPopup.setOutsideTouchable(true);
            numberPopup.update();
        }
    }

    public void showNumberPopup(View view) {
        if (view == null) {
            return;
        }
        initNumberPopup();
        if (numberPopup != null && numberPopupView != null) {
            numberPopupView.measure(0, 0);
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            // Puts the popup's horizontal center 9dp left of the label's right edge, with its
            // bottom 82dp above the screen bottom.
            numberPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT,
                    location[0] + view.getWidth() - numberPopupView.getMeasuredWidth() / 2 - DisplayUtils.dip2px(9), DisplayUtils.dip2px(82));
            setArrowDrawable((TextView) view, false, false);
        }
    }

    public void showBalanceDialog(String title, final GiftCustomRepeatBean bean, final long quantity) {
        // Built once; its text and listener are replaced on each call, so OK always applies the
        // latest bean and count.
        if (this.balanceDialog == null) {
            this.balanceDialog = new CustomDialogNew(getContext());
            this.balanceDialog.setTitleText(StringUtils.getString(R.string.gift_balance_clear));
        }
        this.balanceDialog.setContentText(title);
        this.balanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (balanceDialog != null) {
                    balanceDialog.dismiss();
                }
                // OK copies the tapped row, then overrides its count: 0 or less falls back to 1
                // with the last-row highlight (-1), otherwise the affordable count is used and row
                // 0 is highlighted.
                selectedBean.cloneOwner(bean);
                if (quantity <= 0) {
                    selectedBean.number = 1;
                    selectedNumberIndex = -1;
                } else {
                    selectedBean.number = quantity;
                    selectedNumberIndex = 0;
                }
                updateNumberText(String.valueOf(selectedBean.number));
            }

            @Override
            public void onClickCancel() {
                // Cancel only closes the dialog; the selection stays as it was.
                if (balanceDialog != null) {
                    balanceDialog.dismiss();
                }
            }

            @Override
            public void Trigger(Object tag) {

            }

        });
        this.balanceDialog.show();
    }

    public void setGiftSendOnClickListener(GiftSendButton.OnClickListener listener) {
        // Receives sends from sendGift and every quantity change from updateNumberText.
        this.sendListener = listener;
    }

    class ChioceAnchorAdapter extends BaseQuickAdapter<ContentsBean, BaseViewHolder> {
        public ChioceAnchorAdapter(@Nullable List<ContentsBean> data) {
            super(R.layout.popwindow_chioce_anchor_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentsBean item) {
            bindAnchorItem(helper, item);
        }

        protected void bindAnchorItem(BaseViewHolder helper, ContentsBean item) {
            TextView textView = (TextView) helper.getView(R.id.tv_anchor_name);

            // A row is highlighted when it is the selected row, or when it is row 0 while all-mic
            // mode (-2) is on.
            if (((selectedAnchorIndex == -2 && helper.getAdapterPosition() == 0) || selectedAnchorIndex == helper.getAdapterPosition())) {
                textView.setTextColor(mContext.getResources().getColor(R.color.C12CFF));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            // Row 0 is the placeholder and shows only the centered all-mic label with no avatar.
            if (helper.getAdapterPosition() == 0) {
                textView.setText("全麦");
                textView.setGravity(Gravity.CENTER);
                helper.getView(R.id.sv_popwindow_headimage_view).setVisibility(View.GONE);
            } else {
                // Real rows show the host title or the mic position and load the author's avatar,
                // so they expect content and author to be present.
                if(item.isHostRole()){
                    textView.setText("主持人");
                    textView.setGravity(Gravity.LEFT);
                    helper.getView(R.id.sv_popwindow_headimage_view).setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.sv_popwindow_headimage_view), item.getContent().getAuthor().getAvatarM());
                }else{
                    textView.setText(item.getPosition()+"号麦");
                    textView.setGravity(Gravity.LEFT);
                    helper.getView(R.id.sv_popwindow_headimage_view).setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) helper.getView(R.id.sv_popwindow_headimage_view), item.getContent().getAuthor().getAvatarM());
                }
            }
        }

    }

    class ChioceGiftNumberAdapter extends BaseQuickAdapter<GiftCustomRepeatBean, BaseViewHolder> {
        public ChioceGiftNumberAdapter(@Nullable List<GiftCustomRepeatBean> data) {
            super(R.layout.gift_repeat_list_itemview, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, GiftCustomRepeatBean item) {
            bindNumberItem(helper, item);
        }

        protected void bindNumberItem(BaseViewHolder helper, GiftCustomRepeatBean item) {
            TextView numTv = (TextView) helper.getView(R.id.gift_popup_num);
            TextView nameTv = (TextView) helper.getView(R.id.gift_popup_name);
            // A row is highlighted when it matches selectedNumberIndex; at -1 the last row is
            // highlighted instead, as the default choice.
            if (selectedNumberIndex == helper.getAdapterPosition() || (selectedNumberIndex == -1 && helper.getAdapterPosition() == numberList.size() - 1)) {
                numTv.setTextColor(mContext.getResources().getColor(R.color.C12CFF));
                nameTv.setTextColor(mContext.getResources().getColor(R.color.C12CFF));
            } else {
                numTv.setTextColor(mContext.getResources().getColor(R.color.white));
                nameTv.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            if (item != null) {
                if (TextUtils.equals(item.type, "1")) {// all in 特殊处理
                    numTv.setText("all in");
                    nameTv.setText(item.title);
                } else {
                    // Ordinary rows show their count as a number.
                    numTv.setText(String.valueOf(item.number));
                    nameTv.setText(item.title);
                }
            }

        }
    }

    private void updateNumberText(String text) {
        // Hides the prefix label when the count text is longer than two characters: "99" keeps it,
        // "100" hides it. Every quantity change ends here and reports selectedBean through
        // onCountChanged.
        if (text.length() > 2) {
            numberStrView.setVisibility(View.GONE);
        } else {
            numberStrView.setVisibility(View.VISIBLE);
        }
        numberView.setText(String.valueOf(text));
        if (this.sendListener != null) {
            this.sendListener.onCountChanged(this.selectedBean);
        }
    }

    public void reset() {
        // setSendEnabled(false) acts only when sending was on, so the explicit reset and gift
        // clear also cover the case where it was already off.
        setSendEnabled(false);
        resetDefaultNumber(false);
        selectedGift = null;
    }

    public void dismissNumberPopup() {
        if (numberPopup != null && numberPopup.isShowing()) {
            numberPopup.dismiss();
        }
    }

    public int getAnchorCount() {
        // Rows minus the placeholder: [placeholder, A, B] gives 2. A list with no rows still
        // reports 1.
        if (anchorList != null && anchorList.size() >= 1) {
            return anchorList.size() - 1;
        }
        return 1;
    }

    public boolean hasSelectedAuthor() {
        // Looks in pendingAnchor during all-mic mode, else in selectedAnchor.
        return getAnchor(isAllAnchorMode()) != null;
    }

    /**
     * How many receive the gift: every mic in all-mic mode, else the one chosen.
     */
    public int getSelectedCount() {
        // In all-mic mode with rows [placeholder, A, B, C] this gives 3.
        return isAllAnchorMode() ? getAnchorCount() : 1;
    }

    public boolean isAllAnchorMode() {
        // -2 is set only by selectAllAnchors; any row selection replaces it with a row number.
        return selectedAnchorIndex == -2;
    }

    public void setGiftView(GiftView view) {
        // Needed before a low-balance send and before selectAnchor runs with a listener, since
        // both reach through this view.
        this.giftView = view;
    }

}
