/*
 * Lays out a sender's name, sex icon and UserLevelView in one horizontal row, and narrows the name
 * when the row would overflow. All constructors chain to the three-argument one, which inflates
 * buff_sender_information into this layout and caches the three children. onMeasure works on those
 * cached views, so it depends on the inflation having found them.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.UserLevelView;

public class BuffSenderInformationLayout extends LinearLayout {
    private TextView nameView;
    private ImageView sexView;
    private UserLevelView userLevelView;

    public BuffSenderInformationLayout(Context context) {
        this(context,null);
    }

    public BuffSenderInformationLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BuffSenderInformationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        inflate(context,R.layout.buff_sender_information,this);

        nameView = (TextView) findViewById(R.id.buff_sender_name);
        sexView = (ImageView) findViewById(R.id.buff_sender_sex);
        userLevelView = (UserLevelView) findViewById(R.id.buff_sender_user_level);
    }

    /**
     * After the normal pass, the full text width of the name is taken from its paint. If name,
     * icon, level, 10dp and right padding together reach the width spec size, only the name is
     * remeasured, at an exact width. This layout keeps the size that super computed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mw = View.MeasureSpec.getSize(widthMeasureSpec);
        int nameWidth = nameView.getMeasuredWidth();
        TextPaint paint = nameView.getPaint();
        if (paint!=null){
            nameWidth = (int) paint.measureText(String.valueOf(nameView.getText()));
        }
        int sexWidth = sexView.getMeasuredWidth();
        int levelWidth = userLevelView.getMeasuredWidth();
        if (nameWidth+sexWidth + DisplayUtils.dpToPx(10.0F) +levelWidth+ getPaddingRight()<mw){
        }else {
            // Example: a 300px spec, 10px padding, a 20px icon, a 40px level and a dpToPx(15) of
            // 45 leave the name 185px.
            int maxWidth = mw-getPaddingRight()-sexWidth - levelWidth- DisplayUtils.dpToPx(15.0F);
            nameWidth = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
            nameView.measure(nameWidth,heightMeasureSpec);
        }

    }
}
