/*
 * A selectable tile for one recharge pack that shows its amount and price and toggles a checked
 * state on each tap. setValue binds the item, setChecked drives the selected state of the tile,
 * both text views and the corner icon together, and the listener hears each toggle with the stored
 * position and item. setEnabled shows or hides an overlay view.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.payment.bean.ChargePackItem;

public class ChargePackView extends RelativeLayout implements View.OnClickListener {
    private TextView mVirtualView;
    private TextView mRMBView;
    /**
     * Kept apart from the View selected flag so isChecked reports the last value passed to
     * setChecked.
     */
    private boolean mChecked;
    private ChargePackOnCheckListener mOnCheckListener;
    private int mPosition;
    private ChargePackItem mChargeItem;
    private ImageView mConnerIcon;
    private View disable_layout;

    public ChargePackView(Context context) {
        super(context);
        init(context);
    }

    public ChargePackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChargePackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context paramContext) {
        View root = inflate(paramContext, R.layout.bW, this);
        root.setBackgroundResource(R.drawable.bV);
        mVirtualView = (TextView) root.findViewById(R.id.ha);
        mRMBView = (TextView) root.findViewById(R.id.gZ);
        disable_layout = root.findViewById(R.id.ll);
        mConnerIcon = (ImageView) root.findViewById(R.id.MY);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before setValue are ignored, so the listener never receives a null item.
        if (mChargeItem == null) return;
        requestFocus();
        // Each tap flips the state; the view updates itself before the listener runs, so the
        // listener can call isChecked and see the new value.
        if (mChecked) {
            setChecked(false);
            if (mOnCheckListener != null) mOnCheckListener.onPackChecked(false, v, mPosition, mChargeItem);
        } else {
            setChecked(true);
            if (mOnCheckListener != null) mOnCheckListener.onPackChecked(true, v, mPosition, mChargeItem);
        }
    }

    public void setOnCheckListener(ChargePackOnCheckListener listener) {
        mOnCheckListener = listener;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * item must not be null, since its fields are read at once. The leading icon is set only when
     * payType is empty or voice_bean, and the price shows as ￥ plus item.rmb, so "6" becomes ￥6.
     */
    public void setValue(ChargePackItem item, String payType) {
        mChargeItem = item;
        mVirtualView.setText(item.amount);
        if (TextUtils.isEmpty(payType) || payType.equals("voice_bean")){
            mVirtualView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kG, 0, 0, 0);
            mVirtualView.setCompoundDrawablePadding(4);
        }
        mRMBView.setText("￥" + item.rmb);
    }

    private void setConnerIcon(boolean checked) {
        if (mConnerIcon != null) mConnerIcon.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike a tap, this changes the state without calling the listener.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
        mVirtualView.setSelected(checked);
        mRMBView.setSelected(checked);
        setConnerIcon(checked);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public ChargePackItem getValue() {
        return mChargeItem;
    }

    public interface ChargePackOnCheckListener {
        void onPackChecked(boolean checked, View v, int position, ChargePackItem value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (disable_layout != null)
            disable_layout.setVisibility(enabled ? View.GONE : View.VISIBLE);

    }
}
