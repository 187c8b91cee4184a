/*
 * A title bar inflated from a layout with a back button, a title and a right-hand text button. The
 * setters change text, colour and visibility, and each one skips its child if the layout lacks it.
 * setTopBarListener gives one click listener to both buttons.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class LotteryTopBar extends RelativeLayout{

    /**
     * These are public, so callers can reach the children directly. initViews fills them, and each
     * stays null if the layout has no view with that id.
     */
    public View backButton;
    public TextView  titleView;
    public TextView rightView;

    public LotteryTopBar(Context context) {
        // Both shorter constructors chain to the three-argument one, so initViews runs exactly
        // once per instance.
        this(context,null);
    }

    public LotteryTopBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LotteryTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.lottery_dialog_topbar, this);
        backButton = findViewById(R.id.lottery_dialog_top_back);
        titleView = (TextView) findViewById(R.id.lottery_dialog_top_title);
        rightView = (TextView) findViewById(R.id.lottery_dialog_top_right);
    }

    public void setTitle(String title){
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void setRightText(String title){
        if(rightView != null){
            rightView.setText(title);
        }
    }

    public void hideBackButton(){
        if(backButton != null){
            backButton.setVisibility(GONE);
        }
    }

    /**
     * GONE removes the button from layout as well as hiding it. showRightButton brings it back.
     */
    public void hideRightButton(){
        if(rightView != null){
            rightView.setVisibility(GONE);
        }
    }

    public void showRightButton(){
        if(rightView != null){
            rightView.setVisibility(VISIBLE);
        }
    }

    public void setRightColor(int color){
        if(rightView != null){
            rightView.setTextColor(color);
        }
    }

    /**
     * The same listener serves both buttons, so its onClick must tell them apart by the clicked
     * view's id.
     */
    public void setTopBarListener(View.OnClickListener listener){
        if(backButton != null){
            backButton.setOnClickListener(listener);
        }

        if(rightView != null){
            rightView.setOnClickListener(listener);
        }
    }
}
