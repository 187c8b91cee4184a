/*
 * Shows a centered dialog whose body is a vertical list of text rows built from a string array;
 * tapping a row runs the Runnable at the same position and then closes the dialog. onCreate
 * inflates the layout and adds one TextView per string into the TextViewOut container, using each
 * row's index as its view id, and onClick reads that id back to pick the action. Every row after
 * the first gets a LineDrawable background that paints a thin strip along its top edge, and all of
 * these share one Paint. show logs any exception from the framework instead of throwing it.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

public class ButtonListCenterDialog extends Dialog implements View.OnClickListener {
    /**
     * Row labels; when null, onCreate returns early and the dialog shows the layout with an empty
     * container.
     */
    private String[] TextArray = null;
    /**
     * Actions matched to rows by position; it may be shorter than the label array, and the rows
     * without a matching action do nothing when tapped.
     */
    private Runnable[] TextListenningArray = null;


    public ButtonListCenterDialog(Context context,String[] TextArray, Runnable[] TextListenningArray) {
        super(context, R.style.CustomDialog);
        this.TextArray = TextArray;
        this.TextListenningArray = TextListenningArray;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu_center);

        LinearLayout linear = (LinearLayout)findViewById(R.id.TextViewOut);

        if(TextArray == null){
            return;
        }

        // Padding and separator thickness are computed once, before the loop, and used for every
        // row.
        int padding = Tools.dip2px(getContext(),10);
        // A single Paint holds the separator color and is handed to every LineDrawable, so a
        // change to it would change all separators at once.
        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.FC1));
        int lineHeight = Tools.dip2px(getContext(),0.5f);

        for(int idx=0;idx<TextArray.length;idx++){

            TextView oneText = new TextView(getContext());

            // the view id is the index into TextListenningArray
            oneText.setId(idx);

            oneText.setOnClickListener(this);

            oneText.setGravity(Gravity.CENTER_VERTICAL);
            oneText.setPadding(padding,padding,padding,padding);
            oneText.setTextColor(getContext().getResources().getColor(R.color.FC11));
            oneText.setTextSize(17);
            oneText.setText(TextArray[idx]);
            oneText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            if(idx != 0) {// separator line above every item but the first
                Drawable drawable = new LineDrawable(paint,lineHeight);
                oneText.setBackgroundDrawable(drawable);
            }

            linear.addView(oneText);
        }

        ALog.i("wjw02","--ButtonListCenterDialog--onCreate--last--TextArray.length-->>"+TextArray.length);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(TextListenningArray == null || TextListenningArray.length == 0){
            return;
        }
        // Example: with three labels and two actions, tapping the third row (id 2) fails this test
        // and returns without dismissing, so the dialog stays open.
        if(id < TextListenningArray.length){
            // An exception thrown by the action, including one from a null slot in the array, is
            // printed and swallowed, so the dialog still dismisses below.
            try {
                TextListenningArray[id].run();
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            return;
        }
        // Reached only after an action ran or failed; the early returns above leave the dialog
        // showing.
        ButtonListCenterDialog.this.dismiss();
    }
    @Override
    public void setCanceledOnTouchOutside(boolean cancel){
        super.setCanceledOnTouchOutside(cancel);
    }
    @Override
    public void show(){
        // Exceptions raised while showing are logged and not rethrown, so a caller cannot tell
        // that the show failed.
        try {
            super.show();
        }catch (Exception e){
            ALog.i("wjw02","--ButtonListCenterDialog--show--Exception-->>"+e);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Draws only a horizontal strip lineHeight pixels tall across the top of its bounds and leaves
     * the rest transparent; alpha and color filter calls are ignored, so the color comes only from
     * the shared Paint.
     */
    public class LineDrawable extends android.graphics.drawable.Drawable{

        float lineHeight = 0;
        Paint mPaint = new Paint();

        public LineDrawable(Paint pain,int lineHeight){
            mPaint = pain;
            this.lineHeight = lineHeight;
        }


        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect rect = getBounds();
            // Skips drawing until the row has been laid out and given non-empty bounds.
            if(rect.isEmpty()){
                return;
            }
            // Example: bounds (0,0)-(720,96) with lineHeight 2 fill the rectangle (0,0)-(720,2),
            // which appears as a divider above the row's text.
            canvas.drawRect(rect.left,rect.top,rect.right,rect.top+lineHeight,mPaint);
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

}
