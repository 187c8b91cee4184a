/*
 * An amount entry tile: the user types a whole amount into a length-limited field and a second
 * text view shows that amount times a fixed rate. A TextWatcher recomputes both stored values on
 * every edit and tells the ValueChangeListener; setVirtualViewText fills the field from code and
 * showCursor(false) clears it. Tapping the tile or the field marks it selected, shows the cursor
 * and notifies the listener, and the tile tap also focuses the field and opens the soft keyboard.
 */
package com.bralefen.payment.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

import java.math.BigDecimal;

public class ChargeView extends RelativeLayout {
    public EditText mRMBEt;
    private TextView mRMBFlag;
    private TextView mVirtualTv;
    private TextView textViewTs;
    private ValueChangeListener mValueChangeListener;
    /**
     * Multiplier from the entered amount to the shown value; the shown code keeps it at 10.
     */
    private float rate = 10;
    /**
     * Always mRMBValue times rate, with any fraction dropped by longValue; with rate 10 the
     * product is exact.
     */
    private long mVirtualValue;
    private int mRMBValue;
    private View disable_layout;

    public ChargeView(Context context) {
        super(context);
        init(context);
    }

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context paramContext) {
        View root = inflate(paramContext, R.layout.bY, this);
        root.setBackgroundResource(R.drawable.bV);
        mRMBEt = (EditText) root.findViewById(R.id.hc);
        // Unlike the tile tap below, this does not request focus or call showImm.
        mRMBEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRMBEt.setCursorVisible(true);
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChanged();
                }
                setSelected(true);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRMBEt.setCursorVisible(true);
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChanged();
                }
                setSelected(true);
                if (!mRMBEt.hasFocus()) mRMBEt.requestFocus();
                showImm(true);
            }
        });
        mRMBFlag = (TextView) root.findViewById(R.id.hd);
        // The cursor stays hidden until a tap or showCursor(true) shows it.
        mRMBEt.setCursorVisible(false);
        mVirtualTv = (TextView) root.findViewById(R.id.hm);
        textViewTs = (TextView) root.findViewById(R.id.he);
        textViewTs.setVisibility(GONE);
        // Seven characters at most, so a numeric entry is at most 9999999 and parses within int
        // range.
        mRMBEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        mRMBEt.addTextChangedListener(mRMBWatcher);
        mRMBEt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Enter after hiding the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    showImm(false);
                    return true;
                }
                return false;
            }
        });
        disable_layout=findViewById(R.id.ll);
    }

    /**
     * setText also runs mRMBWatcher, which computes the same values, so onValueChanged fires once
     * there and once below. For "25" the shown value is 25 × 10 = 250; non-integer text makes
     * parseInt throw, and the catch keeps the earlier values.
     */
    public void setVirtualViewText(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                if (mRMBEt != null) {
                    mRMBEt.setText(text);
                }
                mRMBValue = Integer.parseInt(text);
                BigDecimal rmbDecimal = new BigDecimal(Double.toString(mRMBValue));
                BigDecimal rateDecimal = new BigDecimal(Double.toString(rate));
                mVirtualValue = rmbDecimal.multiply(rateDecimal).longValue();
                mVirtualTv.setText(String.valueOf(mVirtualValue));
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChanged();
                }
            } else {
                mRMBValue = 0;
                mVirtualValue = 0;
                mVirtualTv.setText(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    /**
     * Last parsed whole amount widened to float; 0 after the field is cleared.
     */
    public float getChargeValue() {
        return mRMBValue;
    }

    public void showCursor(boolean show) {
        if (mRMBEt != null) {
            mRMBEt.setCursorVisible(show);
        }
        // Hiding also empties the field, which through the watcher resets both stored values to 0.
        setSelected(show);
        if (!show) {
            mRMBEt.setText("");
            mVirtualTv.setText(null);
        }
    }

    public void showImm(boolean show) {
        if (show) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mRMBEt.isFocused()) {
                // Shows, and only when the field has focus.
                imm.showSoftInput(mRMBEt, 0);
                mRMBEt.invalidate();
            }
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses the field's window token, so it does not check for focus as showing
            // does.
            imm.hideSoftInputFromWindow(mRMBEt.getWindowToken(), 0);
        }
    }

    public interface ValueChangeListener {
        void onValueChanged();
        void onValueChangedState(float vString);

    }

    private TextWatcher mRMBWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            try {
                // Non-empty text switches the label to string li, parses the amount and recomputes
                // the shown value; typing "25" shows 250 and reports 25 to onValueChangedState.
                if (!TextUtils.isEmpty(str)) {
                    mRMBFlag.setText(StringUtils.getFormattedString(R.string.li));
                    mRMBValue = Integer.parseInt(str);
                    BigDecimal rmbDecimal = new BigDecimal(Double.toString(mRMBValue));
                    BigDecimal rateDecimal = new BigDecimal(Double.toString(rate));
                    mVirtualValue = rmbDecimal.multiply(rateDecimal).longValue();
                    mVirtualTv.setText(String.valueOf(mVirtualValue));
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChanged();
                        mValueChangeListener.onValueChangedState(mRMBValue);

                    }
                } else {
                    // The listener receives mRMBValue before the reset below, so it sees the
                    // amount from before the clear; both values then go to 0 and the tip is
                    // hidden.
                    mRMBFlag.setText(StringUtils.getFormattedString(R.string.lm));
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChangedState(mRMBValue);
                    }
                    textViewTs.setVisibility(GONE);
                    mRMBValue = 0;
                    mVirtualValue = 0;
                    mVirtualTv.setText(null);
                }
            } catch (Exception e) {
                // A parse failure leaves the stored values and the shown text as they were.
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (disable_layout != null)
            disable_layout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        // The field follows the tile's enabled state, so a disabled tile also blocks typing.
        mRMBEt.setEnabled(enabled);
    }
}
