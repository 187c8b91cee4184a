/*
 * A gift send control: a count selector opens a popup list of repeat options, and a send or
 * confirm button passes the current selection to the listener. The selection lives in `bean`,
 * which is reset from `defaultbean` (number 1, type "amount") when the panel shows or the enabled
 * state changes. Choosing an "all in" entry (type "1") works out from a wallet balance how many of
 * the gift can be afforded, and applies that count only after the user confirms a dialog. Every
 * change to the selection goes through setCountText, which updates the label and calls
 * onCountChanged. setGift must be called before the popup is used, or the price-based amounts are
 * skipped.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.PaymentMethod;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.wallet.WalletManager;

import java.util.ArrayList;
import java.util.List;

public class GiftSendButton extends RelativeLayout implements View.OnClickListener {

    private LinearLayout clickLayout;
    private TextView countText;
    private Button sendButton, confirmButton;
    private OnClickListener clickListener;
    private PopupWindow popupWindow;
    private View popupView;
    private ListView popupListView;

    /**
     * The template every reset copies into `bean`. It is filled in initView.
     */
    private GiftCustomRepeatBean defaultbean = new GiftCustomRepeatBean();
    /**
     * The live selection sent with onSend. It is never reassigned; it is only overwritten in place
     * through cloneOwner or by setting number.
     */
    private GiftCustomRepeatBean bean = new GiftCustomRepeatBean();

    private LayoutInflater inflater;

    private GiftModel gift;

    private StringBuffer sb = new StringBuffer();

    /**
     * Mirrors the buttons' enabled state so setSendEnabled only acts on a real change.
     */
    private boolean enable = false;

    private CustomDialogNew popWindow;
    /**
     * Set only by the all-in branch of the popup click, as number × price × seat count.
     */
    private long totalPrice;

    /**
     * Stands in for an all-in entry whose number is zero or negative. It is written back into that
     * list item.
     */
    private long defaultNum = 10000;


    public GiftSendButton(Context context) {
        super(context);
        initView(context);
    }

    public GiftSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftSendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        View buttonView = inflater.inflate(R.layout.fj, this);
        clickLayout = (LinearLayout) buttonView.findViewById(R.id.pn);
        clickLayout.setOnClickListener(this);
        countText = (TextView) buttonView.findViewById(R.id.po);
        confirmButton = (Button) buttonView.findViewById(R.id.oM);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        sendButton = (Button) buttonView.findViewById(R.id.pm);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        defaultbean.number = 1;
        defaultbean.type = "amount";
        defaultbean.title = StringUtils.getFormattedString(R.string.ej);
        // Passing the field itself leaves the list empty, because clear() empties it before addAll
        // reads it. The effect here is to build the popup once.
        setRepeatList(repeatList);
    }

    /**
     * Shown: the send button and count selector appear and the selection returns to the default,
     * which notifies the listener. Hidden: only the confirm button appears, and the selection is
     * left as it was.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            confirmButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
            clickLayout.setVisibility(VISIBLE);
            bean.cloneOwner(defaultbean);
            setCountText(String.valueOf(defaultbean.number));
        } else {
            confirmButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
            clickLayout.setVisibility(GONE);
        }
    }

    public void setGift(GiftModel gift) {
        this.gift = gift;
    }

    /**
     * Disabling hides the panel and drops the gift. Both directions reset the selection, but only
     * enabling refreshes the label and notifies the listener.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled != enable) {
            enable = enabled;
            sendButton.setEnabled(enable);
            confirmButton.setEnabled(enable);
            if (!enable) {
                setPanelVisible(false);
                gift = null;
            }
            // Needed on disable as well, because setPanelVisible(false) does not reset `bean`.
            bean.cloneOwner(defaultbean);
            if (enable) {
                setCountText(String.valueOf(defaultbean.number));
            }
        }
    }

    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            sendButton.setText(text);
            confirmButton.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // The count area opens the option list. Both buttons send the same current selection.
        switch (v.getId()) {
            case R.id.pn:
                showPopup(clickLayout);
                break;
            case R.id.oM:
            case R.id.pm:
                if (clickListener != null) {
                    clickListener.onSend(v, bean);
                }
                break;
        }
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * setSendEnabled(false) does nothing if the control is already disabled, so hiding the panel
     * and clearing the gift are repeated here to force that state.
     */
    public void reset() {
        setSendEnabled(false);
        setPanelVisible(false);
        gift = null;
    }


    /**
     * Lazy and run once: the view is inflated on first call, and the listener, adapter and window
     * are wired only while popupWindow is still null.
     */
    private void initPopup() {
        if (popupView == null) {
            popupView = inflater.inflate(R.layout.fi, null,
                    false);
        }

        if (popupWindow == null) {
            popupListView = (ListView) popupView.findViewById(R.id.pp);
            popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (repeatList != null) {
                        // The popup is closed before any dialog can open.
                        dismissPopup();
                        GiftCustomRepeatBean item = repeatList.get(position);
                        if (item != null) {
                            long selfNum = 0;
                            if (gift != null
                                    && TextUtils.equals(item.type, "1")) {
                                // The shared buffer is emptied so each all-in choice builds a
                                // fresh message.
                                sb.replace(0, sb.length(), "");
                                long num = 0;
                                // Balance source, checked in order: voucher payment, alternate
                                // payment, then the gift kind. If none match, the balance stays 0.
                                if (PaymentMethod.isVoucherPayment()) {
                                    selfNum = WalletManager.getNobleBeanBalance(UserUtils.getUserId());
                                } else if (PaymentMethod.isAlternatePayment()) {
                                    selfNum = WalletManager.getMissBeanBalance(UserUtils.getUserId());
                                } else if (gift.isGift()) {
                                    selfNum = WalletManager.getBalance(UserUtils.getUserId());
                                } else if (gift.isSunGift()) {
                                    selfNum = WalletManager.getSunBalance(UserUtils.getUserId());
                                }
                                if (item.number <= 0) {
                                    item.number = defaultNum;
                                }
                                // Seat count multiplier: quanmaiSize when it is at least 1,
                                // otherwise 1.
                                int count = 1;
                                if (gift != null) {
                                    long price = gift.getPrice();
                                    if (gift.quanmaiSize >= 1) {
                                        count = gift.quanmaiSize;
                                    }
                                    // Example: number 10000, price 10, count 2 gives 200000. A
                                    // balance of 500000 keeps 10000 with message dY. A balance of
                                    // 150 gives 150/10/2 = 7 with message dW.
                                    totalPrice = item.number * price * count;
                                    if (selfNum > totalPrice) {
                                        num = item.number;
                                        sb.append(StringUtils.getFormattedString(R.string.dY));
                                    } else {
                                        num = selfNum / price / count;
                                        sb.append(StringUtils.getFormattedString(R.string.dW));
                                    }
                                    // Message layout: prefix, gift name, a space, the count, then
                                    // the suffix string.
                                    sb.append(gift.giftname).append(" ").append(num).append(StringUtils.getFormattedString(R.string.ew));
                                }
                                // This amount is price × count chosen, without the seat
                                // multiplier.
                                item.amount = gift.getPrice() * num;
                                // The selection is not changed here; only OK in the dialog applies
                                // it.
                                showConfirmDialog(sb.toString(), item, num);
                            } else {
                                if (gift != null) {
                                    int count = 1;
                                    if (gift.quanmaiSize >= 1) {
                                        count = gift.quanmaiSize;
                                    }
                                    // Example: number 5, price 10, seat count 3 gives amount 150.
                                    item.amount = item.number * gift.getPrice() * count;
                                }
                                bean.cloneOwner(item);
                                setCountText(String.valueOf(bean.number));
                            }

                        }
                    }

                }
            });
            popupListView.setAdapter(listAdapter);

            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);// 加入焦点
            // Together with focusable and outside-touchable, the background lets a touch outside
            // the window close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    /**
     * The dialog is created and titled once. The message and listener are replaced on every call,
     * so OK applies the latest custom and num.
     */
    public void showConfirmDialog(String message, final GiftCustomRepeatBean custom, final long num) {
        if (popWindow == null) {
            popWindow = new CustomDialogNew(getContext());
            popWindow.setTitleText(StringUtils.getFormattedString(R.string.dX));
        }
        popWindow.setMessageText(message);
        popWindow.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (null != popWindow) {
                    popWindow.dismiss();
                }
                // Copies the chosen entry, then overrides its count with the affordable one, never
                // below 1. For example, num 0 becomes 1.
                bean.cloneOwner(custom);
                if (num <= 0) {
                    bean.number = 1;
                } else {
                    bean.number = num;
                }
                setCountText(String.valueOf(bean.number));
            }

            @Override
            public void onClickCancel() {
                if (null != popWindow) {
                    popWindow.dismiss();
                }
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        popWindow.show();
    }

    /**
     * The single path for selection changes: it updates the label and reports the current `bean`.
     */
    private void setCountText(String text) {
        countText.setText(String.valueOf(text));
        if (clickListener != null) {
            clickListener.onCountChanged(bean);
        }
    }

    private List<GiftCustomRepeatBean> repeatList = new ArrayList<GiftCustomRepeatBean>();

    /**
     * Copies the given list into the field, treating null as empty, so later changes to the
     * caller's list do not reach the popup.
     */
    public void setRepeatList(List<GiftCustomRepeatBean> list) {
        repeatList.clear();
        if (list != null) {
            repeatList.addAll(list);
        }
        initPopup();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return repeatList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the bean. Callers needing the entry read repeatList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both text views are rewritten on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fh, parent, false);
            }
            TextView amountView = (TextView) convertView.findViewById(R.id.oZ);
            TextView titleView = (TextView) convertView.findViewById(R.id.oY);
            GiftCustomRepeatBean bean = repeatList.get(position);
            if (bean != null) {
                // All-in entries show a fixed label instead of their number.
                if (TextUtils.equals(bean.type, "1")) {
                    amountView.setText("all in");
                    titleView.setText(bean.title);
                } else {
                    amountView.setText(String.valueOf(bean.number));
                    titleView.setText(bean.title);
                }
            }
            return convertView;
        }
    };

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(View anchor) {
        if (anchor == null) {
            return;
        }
        initPopup();
        if (popupWindow != null && popupView != null) {
            // Measuring with no limits gives the popup's natural width before it is shown.
            popupView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);

            int xy[] = new int[2];
            anchor.getLocationOnScreen(xy);

            // The popup's centre is placed on the anchor's right edge, 40dp above the screen
            // bottom. Example: anchor at x 300, width 100, popup width 200 gives x = 300.
            popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM,
                    xy[0] + anchor.getWidth() - popupView.getMeasuredWidth() / 2,
                    DisplayUtils.dpToPx(40));
        }
    }

    /**
     * Returns the live selection object, which later selections keep changing.
     */
    public GiftCustomRepeatBean getSelectedBean() {
        return bean;
    }


    /**
     * onSend fires from either button. onCountChanged fires on every selection change.
     */
    public interface OnClickListener {
        void onSend(View view, GiftCustomRepeatBean bean);

        void onCountChanged(GiftCustomRepeatBean bean);
    }
}
