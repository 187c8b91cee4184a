/*
 * A small label that shows an age or free text, with a background and right-hand icon chosen by a
 * gender code. It hides itself whenever it has nothing to show. Every setter ends with
 * refreshVisibility, which checks the current text and the last stored gender together.
 */
package com.bralefen.yuewan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class LableTextView extends androidx.appcompat.widget.AppCompatTextView{

    private String mGender = "";

    private int mAge;

    public LableTextView(Context context) {
        super(context);
        setPadding();
    }

    public LableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding();
    }

    public LableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding();
    }

    /**
     * Each constructor applies 5dp of horizontal padding and none vertically.
     */
    public void setPadding(){
        setPadding(DisplayUtils.dip2px(5),0,DisplayUtils.dip2px(5),0);
    }

    /**
     * A negative age clears the text. Otherwise the age is shown with the 岁 suffix, and the stored
     * gender is applied again with 5dp icon spacing so the background and icon stay in step.
     */
    public void setAgeText(int age){
        this.mAge = age;
        if(age >= 0) {
            setText(age + "岁");
            setGenderText(mGender,5);
        }else{
            setText("");
        }
        refreshVisibility();
    }

    public void setTextContent(String content){
        setText(content);
        refreshVisibility();
    }

    /**
     * Replaces the background only; a later setGenderText or setAgeText call overwrites it with a
     * gender background.
     */
    public void setBackground(int resId){
        Drawable drawable = getContext().getResources().getDrawable(resId);
        setBackgroundDrawable(drawable);
        refreshVisibility();
    }

    /**
     * "F" and "M" each get their own icon and background. Any other value, including null, gets a
     * third background and no icon. The gender is stored first so that refreshVisibility sees it.
     */
    public void setGenderText(String gennder,int drawablePadding){
        mGender = gennder;
        Drawable drawable = null;
        if(TextUtils.equals("F",gennder)){
            drawable = getContext().getResources().getDrawable(R.drawable.lC);
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dK));
        }else if(TextUtils.equals("M",gennder)){
            drawable = getContext().getResources().getDrawable(R.drawable.lD);
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dI));
        }else{
            this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dJ));
        }

        if(drawable != null) {
            // setCompoundDrawables draws with the bounds it is given, so the icon is sized to its
            // intrinsic minimum here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.setCompoundDrawablePadding(DisplayUtils.dip2px(drawablePadding));// 设置图标与文字之间的距离
        }else{
            this.setCompoundDrawablePadding(DisplayUtils.dip2px(0));// 设置图标与文字之间的距离
        }
        this.setCompoundDrawables(null ,null, drawable, null);
        refreshVisibility();
    }

    /**
     * Hidden only when the text is empty and the gender is empty or "N". For example, empty text
     * with "N" gives GONE, while empty text with "F" stays visible for the icon.
     */
    private void refreshVisibility(){
        if(TextUtils.isEmpty(this.getText().toString()) &&
                (TextUtils.isEmpty(mGender) || mGender.equals("N"))){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }
    }
}
