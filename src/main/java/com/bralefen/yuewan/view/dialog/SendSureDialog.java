/*
 * A centered confirm-before-send dialog with a "no more reminders today" toggle, plus static
 * helpers that store that choice per day in a preference string. Send saves today's date with the
 * toggle state, then calls clickSend; cancel calls clickcanel; both then dismiss. Callers can
 * check getTodayNoTip to skip the dialog on a day when the toggle was saved as on.
 */
package com.bralefen.yuewan.view.dialog;

import android.view.View;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.bralefen.R;
import com.bralefen.manager.PreferenceManagerLite;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SendSureDialog implements View.OnClickListener {
    /**
     * Preference key whose value is "yyyy-MM-dd&flag", with flag "1" or "0".
     */
    public static final String TODAY_NO_TIP = "today_no_tip";
    private CenterDialog sureDialog;
    private OnClickListener mOnClickListener;
    private TextView mSelectedTv;
    /**
     * Starts off for each new dialog; bindView copies it into the check view.
     */
    private boolean agreementSelected = false;


    public SendSureDialog(FragmentActivity activity, final String title, OnClickListener o) {
        mOnClickListener = o;
        sureDialog = CenterDialog.create(activity.getSupportFragmentManager());
        sureDialog.setCancelOutside(false);
        sureDialog.setLayoutRes(R.layout.dG);
        sureDialog.setViewListener(new CenterDialog.ViewListener() {
            @Override
            public void bindView(View v) {
                TextView titleTv = v.findViewById(R.id.ld);
                titleTv.setText(title);
                mSelectedTv = v.findViewById(R.id.lb);
                mSelectedTv.setSelected(agreementSelected);
                v.findViewById(R.id.lc).setOnClickListener(SendSureDialog.this);
                v.findViewById(R.id.la).setOnClickListener(SendSureDialog.this);
                v.findViewById(R.id.kZ).setOnClickListener(SendSureDialog.this);
            }
        });

    }

    public void show() {
        if (sureDialog != null) {
            sureDialog.show();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lc:
                agreementSelected = !agreementSelected;
                mSelectedTv.setSelected(agreementSelected);
                break;
            case R.id.la:
                if (mOnClickListener != null) {
                    mOnClickListener.clickcanel();

                }
                dismiss();
                break;
            case R.id.kZ:
                // Saved even when the toggle is off, so today's stored flag becomes "0".
                setTodayNoTip(agreementSelected);
                if (mOnClickListener != null) {
                    mOnClickListener.clickSend();
                }
                dismiss();
                break;
        }

    }

    /**
     * getDialog is null when the dialog was never shown, and then nothing happens.
     */
    public void dismiss() {
        if (sureDialog.getDialog() != null) {
            sureDialog.getDialog().dismiss();
        }
    }

    /**
     * Returns true only when the stored date equals today and the flag is "1". A value with no
     * "&", a different date or the flag "0" returns false. The stored value must be non-null for
     * split.
     */
    public static boolean getTodayNoTip() {
        String value = PreferenceManagerLite.getStringValue(TODAY_NO_TIP);
        String tip = "";
        String check = "0";
        String[] arrays = value.split("&");
        if (arrays.length >= 2) {
            tip = arrays[0];
            check = arrays[1];
        }
        // Uses the device's default time zone, so "today" changes at local midnight.
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFm.format(new Date());
        if(!currentDate.equals(tip)){
            return false;
        }
        return check.equals("1");
    }


    public void setTodayNoTip(boolean check) {
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFm.format(new Date());
        PreferenceManagerLite.setStringValue(TODAY_NO_TIP, currentDate + "&" + (check ? "1" : "0"));
    }

    public interface OnClickListener {
        void clickcanel();

        void clickSend();
    }


}
