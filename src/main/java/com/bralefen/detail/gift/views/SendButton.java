/*
 * A send button built in code rather than from a layout: a centred vertical LinearLayout holds one
 * 24sp TextView in a font loaded from assets. It shows a scaled amount, a placeholder string or
 * countdown text, and swaps its background with its enabled state.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;

import java.text.DecimalFormat;

public class SendButton extends RelativeLayout {

    private Context context;
    private TextView amountText;
    private DecimalFormat formatter;

    public SendButton(Context context) {
        super(context);
        initView(context);
    }

    public SendButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SendButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The pattern "0.0" rounds to one decimal place and keeps a leading zero.
        formatter = new DecimalFormat("0.0");

        LinearLayout linearLayout = new LinearLayout(this.context);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        amountText = new TextView(this.context);
        // Loaded from assets on each construction. A missing file makes createFromAsset throw.
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "DIN_BlackItalicAlt.otf");
        amountText.setTypeface(font);
        amountText.setTextSize(24);
        amountText.setTextColor(this.context.getResources().getColor(R.color.gw));
        linearLayout.addView(amountText);

        addView(linearLayout);
    }

    public void hide() {
        // INVISIBLE keeps the button's space in the layout.
        setVisibility(INVISIBLE);
    }

    public void showPlaceholder() {
        amountText.setText(context.getString(R.string.ez));
        setVisibility(VISIBLE);
    }

    public void setAmount(String amount) {
        if(amountText != null && !TextUtils.isEmpty(amount)) {
            // Divides by 10 and shows one decimal place, so "125" gives "12.5" and "7" gives
            // "0.7". Text that is not a number makes Double.valueOf throw NumberFormatException.
            amountText.setText(formatter.format(Double.valueOf(amount) / 10));
        }
    }

    /**
     * The button counts down the seconds left to send the gift again.
     */
    public void setCountDownText(String text) {
        amountText.setText(text);
        setVisibility(VISIBLE);
    }

    /**
     * While a repeat send counts down the button stays pressable.
     */
    public void setCountDownSend() {
        setButtonEnabled(true);
    }

    /**
     * The countdown is over: the button shows its send label again.
     */
    public void setNormalSend() {
        showPlaceholder();
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * The background drawable follows the enabled flag, so the enabled look depends on every
     * caller going through this method.
     */
    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        setBackgroundDrawable(context.getResources().getDrawable(enabled ? R.drawable.Cy : R.drawable.Cz));
    }
}
