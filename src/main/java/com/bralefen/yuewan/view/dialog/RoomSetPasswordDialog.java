/*
 * A four-digit numeric PIN pad shown in a BottomDialog. Thirteen buttons (ten digits, delete,
 * confirm and cancel) all go through onClick, which edits the buffer mPswSb and redraws the four
 * digit cells through updatePswShow. The views exist only after BottomDialog calls bindView, so
 * setErrorTip calls made before that are dropped, and setTitle only stores its values. bindView
 * seeds the buffer with the psw passed to the constructor. OnInputPswListener receives inputPsw
 * whenever the buffer holds four digits, onClickFinish on confirm with exactly four digits, and
 * cancel from the cancel button or the back key.
 */
package com.bralefen.yuewan.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.v4.app.FragmentActivity;

import com.allen.library.SuperTextView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class RoomSetPasswordDialog implements View.OnClickListener{

    private BottomDialog sureDialog;
    /**
     * Keeps show from reopening a dialog that is already up; dismiss resets it.
     */
    private boolean isShow;
    /**
     * Digits entered so far. The digit keys stop adding at four, and delete removes from the end.
     */
    private StringBuffer mPswSb = new StringBuffer();
    private SuperTextView mPswTv1, mPswTv2, mPswTv3, mPswTv4;
    private OnInputPswListener mOnClickListener;
    private TextView mErrorTip,mTitleTv;
    private String mTitle;
    /**
     * Title text size taken from setTitle. A value of 0 keeps the layout's size; a positive value
     * also moves the title down 49dp.
     */
    private int size;
    private Context mContext;

    public RoomSetPasswordDialog(final String psw, FragmentActivity activity, OnInputPswListener o) {
        mOnClickListener = o;
        mContext = activity;
        sureDialog = BottomDialog.create(activity.getSupportFragmentManager());
        // Taps outside the pad do not close it; only the cancel button and the back key do.
        sureDialog.setCancelOutside(false);
        sureDialog.setLayoutRes(R.layout.ga);
        sureDialog.setViewListener(new BottomDialog.ViewListener() {

            @Override
            public void bindView(View v) {
                mPswTv1=v.findViewById(R.id.Hc);
                mPswTv2=v.findViewById(R.id.Hd);
                mPswTv3=v.findViewById(R.id.He);
                mPswTv4=v.findViewById(R.id.Hf);
                mErrorTip=v.findViewById(R.id.Hj);
                mTitleTv=v.findViewById(R.id.Hx);
                if(size>0){
                    mTitleTv.setTextSize(size);
                    // The cast requires the title view's parent to be a ConstraintLayout.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleTv.getLayoutParams();
                    layoutParams.topMargin= DisplayUtils.dpToPx(49.0F);
                    mTitleTv.setLayoutParams(layoutParams);
                }
                v.findViewById(R.id.Hi).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hk).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hl).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hm).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Ho).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hp).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hq).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hr).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hs).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Ht).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hu).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hv).setOnClickListener(RoomSetPasswordDialog.this);
                v.findViewById(R.id.Hn).setOnClickListener(RoomSetPasswordDialog.this);
                // Emptying the buffer before calling updatePswShow(psw) means its four-digit check
                // sees an empty buffer. So the seed psw is drawn without firing inputPsw, and it
                // then enters the buffer. psw must be non-null.
                mPswSb.delete(0,mPswSb.length());
                updatePswShow(psw);
                mPswSb.append(psw);
                if(!TextUtils.isEmpty(mTitle)){
                    mTitleTv.setText(mTitle);
                }
                // The back key is consumed (returns true), so the default back handling never
                // runs; the listener hears cancel and the pad closes.
                sureDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (mOnClickListener != null) {
                                mOnClickListener.cancel();
                            }
                            if (sureDialog != null) {
                                dismiss();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.Hi:
                if (mOnClickListener != null) {
                    mOnClickListener.cancel();
                }
                if (sureDialog != null) {
                    dismiss();
                }
                break;
            case R.id.Hk:
                // Confirm requires exactly four digits. For example, "12" shows the error tip and
                // calls nothing. Confirm does not dismiss the pad, so the listener decides when it
                // closes.
                if(mPswSb.toString().length()!=4){
                    setErrorTip("请输入4位密码");
                    return;
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClickFinish(mPswSb.toString());
                }
                break;
            case R.id.Hl:
                // Each digit key appends only while fewer than four digits are held, so a fifth
                // press is ignored.
                if(mPswSb.length()<4){
                    mPswSb.append("0");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hm:
                if(mPswSb.length()<4){
                    mPswSb.append("1");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Ho:
                if(mPswSb.length()<4){
                    mPswSb.append("2");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hp:
                if(mPswSb.length()<4){
                    mPswSb.append("3");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hq:
                if(mPswSb.length()<4){
                    mPswSb.append("4");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hr:
                if(mPswSb.length()<4){
                    mPswSb.append("5");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hs:
                if(mPswSb.length()<4){
                    mPswSb.append("6");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Ht:
                if(mPswSb.length()<4){
                    mPswSb.append("7");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hu:
                if(mPswSb.length()<4){
                    mPswSb.append("8");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hv:
                if(mPswSb.length()<4){
                    mPswSb.append("9");
                    updatePswShow(mPswSb.toString());
                }
                break;
            case R.id.Hn:
                if(mPswSb.length()>0){
                    // Removes the last digit; on an empty buffer delete does nothing.
                    mPswSb.deleteCharAt(mPswSb.length()-1);
                    updatePswShow(mPswSb.toString());
                }
                break;
        }

    }

    /**
     * Does nothing until bindView has found the error view.
     */
    public void setErrorTip(String tip){
        if(mErrorTip!=null){
            mErrorTip.setText(tip);
        }
    }

    /**
     * Stores the title and size for bindView. On an already bound view only the text changes now;
     * the size and margin apply only at bind time.
     */
    public void setTitle(String title,int size){
        if(mTitleTv!=null){
            mTitleTv.setText(title);
        }
        this.mTitle=title;
        this.size=size;
    }

    public void clearError(){
        if(mErrorTip!=null){
            mErrorTip.setText("");
        }
    }


    /**
     * Clears the error, passes an empty string to each cell, then passes character i of psw to
     * cell i+1. Characters after the fourth go nowhere. inputPsw depends on the buffer, not on the
     * argument: pressing 1, 2, 3, 4 fires inputPsw("1234") on the fourth press, and deleting then
     * re-entering a digit fires it again.
     */
    private void updatePswShow(String psw) {
        clearError();
        mPswTv1.e("");
        mPswTv2.e("");
        mPswTv3.e("");
        mPswTv4.e("");
        for (int i = 0; i < psw.length(); i++) {
            String charAt = "" + psw.charAt(i);
            if (i == 0) {
                mPswTv1.e(charAt);
            } else if (i == 1) {
                mPswTv2.e(charAt);
            } else if (i == 2) {
                mPswTv3.e(charAt);
            } else if (i == 3) {
                mPswTv4.e(charAt);
            }
        }
        if(mPswSb.length()==4){
            if(mOnClickListener!=null){
                mOnClickListener.inputPsw(mPswSb.toString());
            }
        }
    }


    /**
     * Clears any leftover error tip each time the pad opens.
     */
    public void show() {
        if (sureDialog != null && !isShow) {
            sureDialog.show();
            clearError();
            isShow = true;
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Resets the flag and the error even when there is no dialog, so the next show works.
     */
    public void dismiss() {
        if (sureDialog != null) {
            sureDialog.dismiss();
        }
        isShow = false;
        clearError();
    }

    public interface OnInputPswListener {
        void cancel();

        void onClickFinish(String psw);

        void inputPsw(String psw);
    }


}
