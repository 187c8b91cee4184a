/*
 * Builds a confirm dialog with a title, an optional message and one button, two buttons or none,
 * and inflates its layout in the constructor so every setter works before show. Texts passed to
 * setContent, setSureText and setCancelText are kept in fields, and init applies them again
 * whenever resetStyle inflates the layout anew. setDialogModeEnum switches between the two-button
 * row, the single button and neither. Button taps notify the DismissListener and then dismiss the
 * dialog, and every dismiss, including one caused by a tap, first calls the listener's Trigger
 * with null.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private DialogModeEnum dialogModeEnum;
    public TextView mRightTv;
    public TextView mLeftTv;
    public TextView mTitleTv;
    public TextView mContentTv;
    public TextView mSingleTv;
    private LinearLayout linearLayout;
    private Context context;
    private String content, confirm, cancel;
    private DismissListener mDismissListener = null;
    public CustomDialog(Context context){
        super(context, R.style.CustomDialog);
        this.context = context;
        resetStyle();
    }

    /**
     * Replaces every view reference, so text colors, text size and button mode set earlier are
     * lost and must be set again; only the stored texts come back through init.
     */
    public void resetStyle(){ //动态重设dialog的样式
        setContentView(R.layout.chat_group_dialog_common);
        init();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel){
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show(){
        try {
            super.show();
        }catch (Exception e){

        }
    }

    private void init(){
        mRightTv = (TextView) findViewById(R.id.tv_sure);
        mLeftTv = (TextView) findViewById(R.id.tv_cancel);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        mSingleTv = (TextView) findViewById(R.id.tv_single_confirm);
        linearLayout = (LinearLayout) findViewById(R.id.lin_double_tv);

        mRightTv.setOnClickListener(this);
        mLeftTv.setOnClickListener(this);
        mSingleTv.setOnClickListener(this);

        // On the first call from the constructor all three fields are null: the message view is
        // hidden, and the two button setters return early, which keeps the layout's own labels.
        setContent(content);
        setSureText(confirm);
        setCancelText(cancel);
    }


    public enum DialogModeEnum{
        SINGLE,
        DOUBLE,
        NONE
    }

    /**
     * A null mode matches no branch and leaves the visibility of both button areas as it was.
     */
    public void setDialogModeEnum(DialogModeEnum dialogModeEnum) {
        this.dialogModeEnum = dialogModeEnum;
        if (dialogModeEnum ==DialogModeEnum.SINGLE){
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.VISIBLE);
        }else if (dialogModeEnum ==DialogModeEnum.DOUBLE){
            linearLayout.setVisibility(View.VISIBLE);
            mSingleTv.setVisibility(View.GONE);
        }else if (dialogModeEnum ==DialogModeEnum.NONE){
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        this.content = content;
        if(mContentTv != null){
            mContentTv.setText(content);
        }
        // Both null and the empty string hide the message view, so the title stands alone in the
        // dialog.
        if (TextUtils.isEmpty(content)){
            mContentTv.setVisibility(View.GONE);
        }else{
            mContentTv.setVisibility(View.VISIBLE);
        }

    }
    public void setContentSize(float size) {
        if(mContentTv != null){
            mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Null or empty input is ignored, which keeps both the label on screen and the stored text
     * that init applies again after a reset.
     */
    public void setCancelText(String cancel) {
        if (TextUtils.isEmpty(cancel)){
            return;
        }else{
            this.cancel = cancel;
            mLeftTv.setText(cancel);
        }
    }

    /**
     * Follows the same rule as setCancelText: empty input keeps the current confirm label.
     */
    public void setSureText(String confirm){
        if (TextUtils.isEmpty(confirm)){
            return;
        }else{
            this.confirm = confirm;
            mRightTv.setText(confirm);
        }
    }

    public void setCancelTextColor(int color){
        // Zero is treated as no change, so a fully transparent color cannot be applied through
        // this setter.
        if (color != 0){
            mLeftTv.setTextColor(color);
        }
    }

    public void setSureTextColor(int color){
        if (color != 0){
            mRightTv.setTextColor(color);
        }
    }


    public void setDismissListener(DismissListener mDismissListener) {
        this.mDismissListener = mDismissListener;
    }

    /**
     * Callbacks for the dialog: onClickSure and onClickCancel fire from button taps, Trigger fires
     * with null on every dismiss, and onBackPressed is an optional hook that does nothing by
     * default.
     */
    public abstract static class DismissListener {
        public abstract void Trigger(Object obj);
        public abstract void onClickSure();
        public abstract void onClickCancel();
        public void onBackPressed(){

        }
    }
    @Override
    public void dismiss(){
        // Runs before the window closes, and for button taps after onClickSure or onClickCancel,
        // so a listener sees the click first and Trigger second.
        if (mDismissListener != null) {
            mDismissListener.Trigger(null);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.tv_sure) {
            if (mDismissListener != null) {
                mDismissListener.onClickSure();
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (mDismissListener != null) {
                mDismissListener.onClickCancel();
            }
            dismiss();
        } else if (id == R.id.tv_single_confirm) {
            if (mDismissListener != null) {
                mDismissListener.onClickSure();
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // When the dialog is cancelable, the default back handling cancels it through the
        // overridden dismiss, so Trigger fires before the listener's onBackPressed.
        super.onBackPressed();
        if (mDismissListener != null){
            mDismissListener.onBackPressed();
        }
    }
}
