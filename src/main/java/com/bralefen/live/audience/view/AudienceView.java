/*
 * Lays out an audience row and, on each measure pass, decides whether the name TextView should
 * wrap its text or shrink to leave room for the extras beside it. onFinishInflate finds the child
 * views by id, so the inflated layout must contain them before the first measure. The adapter
 * calls the three setters while binding, and onMeasure adds up estimated widths for the name, the
 * level view and whichever extras are flagged.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class AudienceView extends LinearLayout {

    /**
     * This paint only measures name text at 14dip and is independent of nameText's own paint.
     */
    private TextPaint textPaint = new TextPaint();
    private TextView nameText;
    private View levelView;
    private View fansLabel;
    private View titleCard;
    private View majiaIcon;

    private boolean hasMajiaIcon;
    private boolean hasFansGroupLevel;
    private boolean hasTitleCard;

    public AudienceView(Context context) {
        super(context);
        textPaint.setTextSize(DisplayUtils.dipToPx(14.0f));
    }

    public AudienceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(DisplayUtils.dipToPx(14.0f));
    }

    public AudienceView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context ,attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.txt_username);
        levelView = findViewById(R.id.user_level_view);
        fansLabel = findViewById(R.id.fans_group_level_label);
        titleCard = findViewById(R.id.audience_title_card);
        majiaIcon = findViewById(R.id.majia_icon);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measureWidth = getMeasuredWidth();
        // The width comes from textPaint, so a font or size set on nameText itself does not change
        // the estimate.
        final int nameWidth = (int)textPaint.measureText(nameText.getText().toString());
        final int imageWidth = levelView.getMeasuredWidth();
        int margin = 0;
        margin += DisplayUtils.dipToPx(3.0f);//firstview 与用户等级间距
        margin += DisplayUtils.dipToPx(3.0f);//nameText与firstView间距
        margin += DisplayUtils.dipToPx(3.0f);//fans group level 与名字间距

        // fans level 宽度
        int levelWidth = 0;
        if (hasFansGroupLevel) {
            levelWidth = DisplayUtils.dipToPx(65.88f);
            margin += DisplayUtils.dipToPx(5.0f);
        }

        int titleCardViewWidth = 0;
        if (hasTitleCard) {
            titleCardViewWidth = AppEnv.getAppContext().getResources().getDimensionPixelSize(R.dimen.normal_chat_title_card_view_width);
            margin += DisplayUtils.dipToPx(5.0f);
        }

        // majia icon 宽度
        int majiaWidth = 0;
        if (hasMajiaIcon){
            majiaWidth = DisplayUtils.dipToPx(32.0f);
            margin += DisplayUtils.dipToPx(5.0f);//majia 与title card 间距
        }

        LivingLog.d("AudienceView", "==========start=========");
        LivingLog.d("AudienceView", "measureWidth: " + measureWidth);
        LivingLog.d("AudienceView", "nameWidth: " + nameWidth);
        LivingLog.d("AudienceView", "imageWidth: " + imageWidth);
        LivingLog.d("AudienceView", "userLevelViewWidth: " + levelWidth);
        LivingLog.d("AudienceView", "titleCardViewWidth:" + titleCardViewWidth);
        LivingLog.d("AudienceView", "margin: " + margin);
        LivingLog.d("AudienceView", "hasFansGroupLevel=" + hasFansGroupLevel + ",hasTitleCard=" + hasTitleCard);
        LivingLog.d("AudienceView", "==========end=========");

        // If the estimate reaches the measured width, the name gets weight 1 and width 0 so it
        // takes only the space left; otherwise it wraps its text. E.g. at 2px per dip with a 300px
        // width: name 150 + level 40 + margin 28 + majia 64 = 282, which is below 300, so the name
        // wraps.
        boolean mFlag = nameWidth + imageWidth + margin + levelWidth + titleCardViewWidth + majiaWidth >= measureWidth;
        if (mFlag) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameText.getLayoutParams();
            lp.weight = 1;
            lp.width = 0;
            // setLayoutParams requests another layout, so the new name width applies on the
            // following measure pass.
            nameText.setLayoutParams(lp);
        } else {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nameText.getLayoutParams();
            lp.weight = 0;
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            nameText.setLayoutParams(lp);
        }
    }

    /**
     * Each setter stores its flag and calls requestLayout so onMeasure runs again with it.
     */
    public void setFansGroupLevel(boolean show){
        hasFansGroupLevel = show;
        requestLayout();
    }

    public void setMajiaIcon(boolean show){
        hasMajiaIcon = show;
        requestLayout();
    }

    public void setTitleCard(boolean show){
        hasTitleCard = show;
        requestLayout();
    }
}
