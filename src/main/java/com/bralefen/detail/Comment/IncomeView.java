/*
 * Shows an income number in a horizontal row inflated from fragmentcomment_income. Tapping the row
 * opens a popup with explanatory text. The popup is built lazily on the first tap, while its text
 * is kept in a field so setPopupText can be called before the popup exists. showPopup copies that
 * text in and places the popup just right of and below the view's top-left corner. reset dismisses
 * the popup, clears the text and shows 0.
 */
package com.bralefen.detail.Comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class IncomeView extends LinearLayout implements View.OnClickListener {

    private TextView incomeNumView;

    private Context context;
    private TextView popupTextView;
    private PopupWindow popupWindow;
    private String text;


    public IncomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public IncomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IncomeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor, initialisation stops here, so incomeNumView and context stay null.
        // The null checks in setIncome and showUpdating guard that case.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // income TextView is looked up under this view.
        View view = inflate(context, R.layout.fragmentcomment_income, this);
        incomeNumView = (TextView) view.findViewById(R.id.incom_num);
        setOnClickListener(this);
    }

    public void dismissPopup(){
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
    /**
     * Keeps the text for the next showPopup. It also updates a popup that has already been
     * created, since popupTextView is null until createPopup runs.
     */
    public void setPopupText(String text) {
        this.text = text;
        if (popupTextView != null)
            popupTextView.setText(text);
    }

    public void setIncome(long number) {
        if (incomeNumView != null)
            incomeNumView.setText(String.valueOf(number));
    }

    @Override
    public void onClick(View view) {
        showPopup();
    }

    private void showPopup() {
        if (popupWindow == null)
            createPopup();
        // The popup is created even when the text is empty, but it is only shown when there is
        // text, so after reset a tap does nothing until new text is set.
        if (!TextUtils.isEmpty(text)) {
            popupTextView.setText(text);
        } else {
            return;
        }

        // Uses screen coordinates because showAtLocation positions relative to the window. The
        // offsets are 10dp to the right and 30dp down from this view's top-left corner, converted
        // with DisplayUtils.dip2px.
        int[] location = new int[2];
        getLocationOnScreen(location);

        popupWindow.showAtLocation(
                this, Gravity.TOP | Gravity.LEFT, location[0] + DisplayUtils.dip2px(10.0F), location[1] + DisplayUtils.dip2px(30.0F));
    }

    public void reset() {
        if (popupWindow != null)
            popupWindow.dismiss();
        // Clearing the stored text means the next tap will not open the popup until setPopupText
        // is given non-empty text.
        setPopupText("");
        setIncome(0);
    }

    void createPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_income, null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android releases.
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A transparent drawable supplies the background without changing the popup's look.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupTextView = (TextView) view.findViewById(R.id.tv_income_pop);
    }

    /**
     * Shows a fixed placeholder string until setIncome replaces it with a number.
     */
    public void showUpdating() {
        if (incomeNumView != null)
            incomeNumView.setText("正在更新");
    }


}
