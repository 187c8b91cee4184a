/*
 * An entry field for a custom recharge amount. It starts inert and becomes editable when tapped,
 * through setSelectState(true). On every edit the text watcher clamps the number into [mMinValue,
 * mMaxValue], shows a tip with the amount times mRate, and reports the value to the
 * ChargeView.ValueChangeListener. afterTextChanged strips leading zeros. A global layout listener
 * shows the cursor only while the bottom of the window is covered. setValueChangeListener and
 * setMinAndMaxValue should be called before the user types.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.payment.view.ChargeView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

public class RechargeInputView extends FrameLayout {
    private EditText mInputRechargeEt;
    private TextView mRechargeNumTip;
    private TextView mRechargeSign;
    /**
     * Until setMinAndMaxValue runs, the allowed range is 1 to 1,000,000 with a rate of 1.
     */
    private int mMaxValue = 1000000;
    private int mMinValue = 1;
    /**
     * Multiplies the amount only for the tip text. getChargeValue returns the amount without it.
     */
    private int mRate = 1;
    private ChargeView.ValueChangeListener mValueChangeListener;

    public RechargeInputView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RechargeInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RechargeInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context){
        inflate(context, R.layout.lI, this);
        mInputRechargeEt = (EditText) findViewById(R.id.DZ);
        mRechargeNumTip = (TextView) findViewById(R.id.DY);
        mRechargeSign = (TextView) findViewById(R.id.Ea);
        mInputRechargeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Non-empty text uses the large style with the wider padding and shows the sign
                // and the tip. The empty branch below undoes all of this.
                mInputRechargeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
                mInputRechargeEt.setPadding(DisplayUtils.dp2px(42),0,0,0);
                mRechargeSign.setVisibility(View.VISIBLE);
                mRechargeNumTip.setVisibility(View.VISIBLE);
                // Empty text reports 0, goes back to the small hint style and hides the cursor.
                if(TextUtils.isEmpty(str)){
                    mInputRechargeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    mInputRechargeEt.setPadding(DisplayUtils.dp2px(19),0,0,0);
                    mRechargeSign.setVisibility(View.GONE);
                    mRechargeNumTip.setText(String.format(context.getString(R.string.kO), "0"));
                    mRechargeNumTip.setVisibility(View.GONE);
                    mValueChangeListener.onValueChangedState(0);
                    mInputRechargeEt.setCursorVisible(false);
                }else{
                    int num = Integer.valueOf(str);
                    // Example: min 10, rate 2, the user types 5. The text becomes "10", the tip
                    // shows 20 and the listener gets 10. setText runs this watcher again with 10,
                    // which takes the normal branch and reports 10 a second time.
                    if(num < mMinValue){
                        mInputRechargeEt.setText(String.valueOf(mMinValue));
                        // Puts the cursor at the end of the replaced text.
                        mInputRechargeEt.setSelection(String.valueOf(mMinValue).length());
                        ToastUtils.showToast(getContext(),String.format(getContext().getString(R.string.nB),mMinValue+""));
                        mRechargeNumTip.setText(String.format(context.getString(R.string.kO), mMinValue*mRate+""));
                        mValueChangeListener.onValueChangedState(mMinValue);
                    }else{
                        // Example: max 1000, the user types 1500. A toast appears, the text
                        // becomes "1000", and the nested watcher call reports 1000. This call then
                        // also reports 1000.
                        if(num > mMaxValue){
                            num = mMaxValue;
                            ToastUtils.showToast(getContext(), String.format(getContext().getString(R.string.nA), num+""));
                            mInputRechargeEt.setText(String.valueOf(num));
                            mInputRechargeEt.setSelection(String.valueOf(num).length());
                        }
                        mRechargeNumTip.setText(String.format(getContext().getString(R.string.kO), (mRate * num)+""));
                        if(mValueChangeListener != null) {
                            mValueChangeListener.onValueChanged();
                            mValueChangeListener.onValueChangedState(num);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Drops one leading zero per pass. replace fires the watchers again, so "007"
                // becomes "07" and then "7". A single "0" is kept, and onTextChanged raises it to
                // the minimum when the minimum is above 0.
                if(s.toString().length()>1&&str.startsWith("0")){
                    s.replace(0,1,"");
                }
            }
        });
        mInputRechargeEt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is what makes the field editable. The cursor is then moved to the end of
                // the text.
                setSelectState(true);
                mInputRechargeEt.setSelection(mInputRechargeEt.getText().toString().length());
            }
        });
        // The field starts non-focusable, so no keyboard opens until the user taps it.
        mInputRechargeEt.setFocusable(false);
        mInputRechargeEt.setFocusableInTouchMode(false);
        mInputRechargeEt.setCursorVisible(false);

        mInputRechargeEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mInputRechargeEt.getWindowVisibleDisplayFrame(r);
                // The gap is the root view's height minus the bottom of the visible window frame.
                // At 200 px or more the bottom is taken as covered, as by the soft keyboard, and
                // the cursor is shown. Below 200 px it is hidden.
                int heightDiff = mInputRechargeEt.getRootView().getHeight()-r.bottom;
                if(heightDiff<200){
                    mInputRechargeEt.setCursorVisible(false);
                }else{
                    mInputRechargeEt.setCursorVisible(true);
                }

            }
        });

    }

    public void setValueChangeListener(ChargeView.ValueChangeListener listener){
        mValueChangeListener = listener;
    }

    public void setMinAndMaxValue(int minValue, int maxValue, int rate){
        mMaxValue = maxValue;
        mMinValue = minValue;
        mRate = rate;
    }

    /**
     * Selected means highlighted background and colours, focusable, focused, and a notice to the
     * listener. Unselected restores the dim look and drops focusability. In both cases the
     * keyboard is then shown or hidden to match.
     */
    public void setSelectState(boolean isSelected){
        if(isSelected){
            mInputRechargeEt.setBackground(getResources().getDrawable(R.drawable.dm));
            mInputRechargeEt.setTextColor(getResources().getColor(R.color.ar));
            mRechargeSign.setTextColor(getResources().getColor(R.color.ar));
            mInputRechargeEt.setFocusable(true);
            mInputRechargeEt.setFocusableInTouchMode(true);
            mInputRechargeEt.setCursorVisible(true);
            mInputRechargeEt.requestFocus();
            if(mValueChangeListener != null) {
                mValueChangeListener.onValueChanged();
            }
        }else{
            mInputRechargeEt.setBackground(getResources().getDrawable(R.drawable.dl));
            mRechargeSign.setTextColor(getResources().getColor(R.color.aC));
            mInputRechargeEt.setTextColor(getResources().getColor(R.color.aC));
            mInputRechargeEt.setFocusable(false);
            mInputRechargeEt.setFocusableInTouchMode(false);
            mInputRechargeEt.setCursorVisible(false);
        }
        showImm(isSelected);
    }

    public int getChargeValue(){
        // Empty text reads as 0. Otherwise this is the parsed text, which the watcher has already
        // clamped.
        return !TextUtils.isEmpty(mInputRechargeEt.getText().toString())?Integer.valueOf(mInputRechargeEt.getText().toString()):0;
    }

    public void showImm(boolean isShow){
        if(isShow){
            // The keyboard is shown only if the field has focus. setSelectState(true) requests
            // focus just before calling this.
            if(mInputRechargeEt != null && mInputRechargeEt.isFocused()){
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInputRechargeEt, 0);
            }
        }else{
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using this view's window token, whether or not the field has
            // focus.
            imm.hideSoftInputFromWindow(getWindowToken(),0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling also makes the field focusable and takes focus. Neither branch changes the
        // colours set by setSelectState.
        super.setEnabled(enabled);
        mInputRechargeEt.setEnabled(enabled);
        if(enabled){
            mInputRechargeEt.setFocusableInTouchMode(true);
            mInputRechargeEt.setFocusable(true);
            mInputRechargeEt.requestFocus();
        }else{
            mInputRechargeEt.setFocusable(false);
            mInputRechargeEt.setFocusableInTouchMode(false);
        }
    }
}
