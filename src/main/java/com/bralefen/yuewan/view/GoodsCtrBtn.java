/*
 * A quantity stepper made of a subtract button, a numeric field and an add button, which keeps the
 * count between 1 and a limit (with no cap by default). Button clicks rewrite the field's text,
 * and every text change goes through afterTextChanged into onNumberInput, which clamps the value,
 * updates the buttons' enabled state and colors, and reports the count to the listener. Losing
 * focus, hiding the keyboard or pressing Done all go through clearEditTextCursor, which puts "1"
 * back in an empty field. The setters return this for chaining. Call setLimit before
 * setCurrentNumber, because the number is clamped to the limit set at that moment.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.imchat.ui.onclicklistener.SoftKeyBoardListener;

public class GoodsCtrBtn extends LinearLayout implements TextWatcher, View.OnClickListener {
    @NonNull
    private TextView mAdd;
    @NonNull
    private EditText mCount;
    @NonNull
    private TextView mSub;
    @NonNull
    private LinearLayout mRoot;
    /**
     * Upper bound for the count; at the default of Integer.MAX_VALUE the count has no practical
     * cap.
     */
    private int mLimit = Integer.MAX_VALUE;
    private OnGoodsStateListener mSateListener;

    public GoodsCtrBtn(Context context) {
        this(context, null);
    }

    public GoodsCtrBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsCtrBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.fn, this);
        mRoot = (LinearLayout) findViewById(R.id.Lm);
        mAdd = (TextView) findViewById(R.id.bh);
        mAdd.setOnClickListener(this);
        mSub = (TextView) findViewById(R.id.Qa);
        mSub.setOnClickListener(this);
        mCount = (EditText) findViewById(R.id.WS);
		mCount.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					clearEditTextCursor();
				}
			}
		});

        mCount.addTextChangedListener(this);

        SoftKeyBoardListener.registerForView(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardHide(int i) {
				clearEditTextCursor();
            }

            @Override
            public void keyBoardShow(int i) {

            }
        });
		mCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					GlobalUtils.hidenSoftKeyboard(getContext(),GoodsCtrBtn.this);
					clearEditTextCursor();
				}
				return false;
			}
		});
        mCount.setOnClickListener(this);

        // Index 0 of the styleable decides whether the field accepts typing; it defaults to true.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.sM);
        boolean canEdit = attr.getBoolean(0, true);
        attr.recycle();
        setEditable(canEdit);
    }

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        onNumberInput(s);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        //当前数目
        int count = getNumber();

        switch (viewId) {

            case R.id.Qa:
                if (count > 1) {
                    int selectEnd = mCount.getSelectionEnd();
                    mCount.setText((count - 1) + "");
                    // The old cursor position is restored only if it still fits: going from "10"
                    // with the cursor at 2 to "9" leaves the cursor where setText put it.
                    if(selectEnd < mCount.getText().length()){
                        mCount.setSelection(selectEnd);
                    }
                }
                break;

            case R.id.bh:
                if (count < mLimit) {
                    int selectEnd = mCount.getSelectionEnd();
                    mCount.setText((count + 1) + "");
                    if(selectEnd < mCount.getText().length()){
                        mCount.setSelection(selectEnd);
                    }
                } else {
                    exceedLimit();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Calling setText here runs this watcher again, and that nested call handles the clamped value
     * and notifies the listener; the outer call then returns so the listener isn't notified twice.
     * For example, with limit 5, typing "8" sets "5", the nested call disables add and reports 5.
     */
    private void onNumberInput(Editable s) {
        int count = getNumber();
        if(count == -1){
            return;
        }

        // After the nested call for "1" finishes, the outer call sets add enabled and subtract
        // disabled, then returns.
        if (count < 1) {
            mCount.setText("1");
            mCount.setSelection(mCount.getText().toString().length());
            handleBtnState(true, false);
            return;
        } else if (count == 1) {
            if (count == mLimit) {
                handleBtnState(false, false);
            } else {
                handleBtnState(true, false);
            }
        } else if (count > mLimit) {
            mCount.setText(String.format("%d", mLimit));
            mCount.setSelection(mCount.getText().toString().length());
            return;
        } else {
            if (count == mLimit) {
                handleBtnState(false, true);
            } else {
                handleBtnState(true, true);
            }
        }
        if (mSateListener != null) {
            mSateListener.onInputFinish(count);
        }
    }

	private void clearEditTextCursor(){
		if(mCount.hasFocus()){
			mCount.clearFocus();
		}
		if(mCount.getText() == null || TextUtils.isEmpty(mCount.getText())){
			mCount.setText("1");
		}
	}

    /**
     * 提示数目达到上限
     */
    private void exceedLimit() {
        if (mSateListener != null) {
            mSateListener.onExceedLimit(mLimit);
        }
    }

    /**
     * Each button is enabled with dark text or disabled with light gray text.
     */
    private void handleBtnState(boolean add, boolean sub) {
        if (add) {
            mAdd.setEnabled(true);
            mAdd.setTextColor(Color.parseColor("#666666"));
        } else {
            mAdd.setEnabled(false);
            mAdd.setTextColor(Color.parseColor("#c9c9c9"));
        }
        if (sub) {
            mSub.setEnabled(true);
            mSub.setTextColor(Color.parseColor("#666666"));
        } else {
            mSub.setEnabled(false);
            mSub.setTextColor(Color.parseColor("#c9c9c9"));
        }
    }

    /**
     * Returns -1 as a marker for an empty field; the digits key listener limits what the user can
     * type to digits.
     */
    public int getNumber() {
        int result = -1;
        if (!TextUtils.isEmpty(mCount.getText())) {
            result = Integer.parseInt(mCount.getText().toString());
        }
        return result;
    }

    private void setEditable(boolean canEdit) {
        if (canEdit) {
            mCount.setFocusable(true);
            mCount.setKeyListener(new DigitsKeyListener());
        } else {
            mCount.setFocusable(false);
            mCount.setKeyListener(null);
        }
    }

    /**
     * Values below 1 first show "1" and then the clamped value: 0 gives "0", which the watcher
     * turns back into "1". Values above the limit are cut to the limit.
     */
    public GoodsCtrBtn setCurrentNumber(int count) {
        if (count < 1) {
            mCount.setText("1");
        }
        count = Math.min(mLimit, count);
        mCount.setText(String.format("%d", count));
        return this;
    }

    public GoodsCtrBtn setLimit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public GoodsCtrBtn setSateListener(OnGoodsStateListener sateListener) {
        this.mSateListener = sateListener;
        return this;
    }


    /**
     * Swaps only the background drawable; the buttons' enabled state is left unchanged.
     */
    public void setChildViewEnable(boolean enable) {
        if (enable) {
            mRoot.setBackgroundResource(R.drawable.cH);
        } else {
            mRoot.setBackgroundResource(R.drawable.cI);

        }

    }

    /**
     * Returns the raw text, which may be empty while the user is editing.
     */
    public String getInputCount() {
        return mCount.getText().toString();
    }

    public interface OnGoodsStateListener {
        void onExceedLimit(int limit);

        void onInputFinish(int num);
    }

}
