/*
 * Builds a fixed-size media card entirely in code: a cropped cover image, a tint layer, a corner
 * badge with a visit count beside it, a centred live marker, a press-state overlay and a one-line
 * title over a bottom shade. The size comes from the constructor, and onMeasure forces it
 * regardless of the parent's spec. Callers load an image through getCover and call setType to
 * switch the card between its display modes. setType remembers the last type, so repeated calls
 * with the same type only refresh the title and the visit count.
 */
package com.bralefen.recommend.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.utils.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

/**
 * 自定义控件 图片 + 文字
 * 1: 直播
 * 2: 视频
 */
public class PhotoTextImageView extends RelativeLayout {

    private Context context  = null;
    private SimpleDraweeView cover  = null;
    private View maskView = null;
    private ImageView levelIcon = null;
    private ImageView liveIcon = null;
    private TextView visitNumText = null;
    private TextView titleText = null;

    /**
     * Pixel size of the card, fixed at construction; onMeasure reports exactly these values.
     */
    private int width ;
    private int height ;

    /**
     * Last type applied by setType. -1 means none yet, so the first call with any other type runs
     * the full mode switch.
     */
    private int type = -1;

    /**
     * This constructor and the next two pass no size, so width and height both end up 0 and
     * onMeasure reports an empty card.
     */
    public PhotoTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0, 0);
    }

    public PhotoTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, 0, 0);
    }

    public PhotoTextImageView(Context context) {
        super(context);
        init(context, 0, 0);
    }


    /**
     * Height is derived from width at 16:9; for example, a width of 320 gives 320 * 9 / 16 = 180.
     */
    public PhotoTextImageView(Context context, int width) {
        super(context);
        init(context, width, 0);
    }

    public PhotoTextImageView(Context context, int tempWidth, int tempHeight) {
        super(context);
        init(context, tempWidth, tempHeight);
    }

    private void init(Context context, int tempWidth, int tempHeight) {
        this.context = context;
        layoutViews(tempWidth, tempHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children, and the call after it replaces only this
        // view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void layoutViews(int tempWidth, int tempHeight) {
        width = tempWidth;
        // A height of 0 means derive it as width * 9 / 16 with integer division, so a width of 100
        // gives 900 / 16 = 56.
        if ( tempHeight == 0 ) {
            height = ( tempWidth * 9 ) / 16;
        } else {
            height = tempHeight;
        }
        // Children are added bottom to top. RelativeLayout draws later children over earlier ones,
        // so the tint, badges, overlay and title all sit above the cover.
        cover = new SimpleDraweeView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverLayoutParams = new LayoutParams(width, height);
        addView(cover, coverLayoutParams);

        maskView = new View(context);
        LayoutParams maskLayoutParams = new LayoutParams(width, height);
        addView(maskView, maskLayoutParams);



        levelIcon = new ImageView(context);
        // The badge needs an id because the visit count is positioned LEFT_OF it.
        levelIcon.setId(R.id.discover_img_type);
        levelIcon.setImageResource(R.drawable.explore_level_icon);
        LayoutParams  levelIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        levelIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        levelIconLayoutParams.topMargin = DensityUtil.dip2px(context, 5);
        levelIconLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
        addView(levelIcon, levelIconLayoutParams);


        visitNumText = new TextView(context);
        visitNumText.setTextColor(getResources().getColor(android.R.color.white));
        visitNumText.setTextSize(TypedValue.COMPLEX_UNIT_SP,  12f);

        LayoutParams visitNumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        visitNumParams.addRule(RelativeLayout.LEFT_OF, levelIcon.getId());
        visitNumParams.topMargin = DensityUtil.dip2px( context, 5);
        visitNumParams.rightMargin = DensityUtil.dip2px( context, 5);
        addView(visitNumText, visitNumParams);


        liveIcon = new ImageView(context);
        liveIcon.setImageResource(R.drawable.mine_live_icon);
        LayoutParams liveIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        liveIconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(liveIcon, liveIconLayoutParams);


        // The selector is added after the icons, so its pressed-state background is drawn over
        // them as well as over the cover.
        ImageView maskSelector = new ImageView(context);
        maskSelector.setBackgroundResource(R.drawable.mask_bg_selector);
        LayoutParams maskSelectorParams = new LayoutParams(width, height);
        addView(maskSelector, maskSelectorParams);

        View titleMaskLayout = new View(context);
        titleMaskLayout.setBackgroundResource(R.drawable.explore_mask_little);
        // It spans the full card width and is anchored to the bottom, beneath the title that is
        // added next.
        LayoutParams titleMaskParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        titleMaskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(titleMaskLayout, titleMaskParams);

        titleText = new TextView(context);
        titleText.setMaxLines(1);
        titleText.setTextColor(getResources().getColor(android.R.color.white));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,  11f);
        LayoutParams titleTextParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int margin = DisplayUtils.dip2px(5.0f);
        titleTextParams.setMargins(margin, 0, margin, margin);
        addView(titleText, titleTextParams);


    }

    public SimpleDraweeView getCover() {
        return cover;
    }

    /**
     * type 不一样的时候需要重新设置各控件的显示
     * type 一样的时候，只需要更新播放量和title
     * @param type
     * @param visitNum
     * @param isVr
     * @param title
     * @param isGame
     */
    public void setType(int type, long visitNum, boolean isVr, String title, boolean isGame) {

        // 标题为空或为默认位置时显示未知星球
        if (!TextUtils.isEmpty(title) && !"\u5b87\u5b99\u94f6\u6cb3\u7cfb\u592a\u9633\u7cfb\u706b\u661f".equals(title)) {
            titleText.setText(title);
        } else {
            titleText.setText(StringUtils.getAppString(R.string.unknown_planet, new Object[0]));
        }
        // For the same type as last time, only the count text is refreshed. Visibility, tint and
        // badge are left as they were, even if isVr or isGame changed.
        if (this.type == type) {
            //如果type一样，只需要更新播放量
            visitNumText.setText(context.getString(R.string.person_works_visit_num, String.valueOf(visitNum)));
            return;
        }
        this.type = type;
        // status becomes the badge drawable's level. Type 1 gives 1, or 5 for a game that is not
        // VR. Type 2 gives 2, or 3 for a non-VR game. Type 4 gives 4, and any other type gives 3.
        int status = 1;
        if (type == 1) {
            visitNumText.setVisibility(View.GONE);
            // This ARGB value draws a translucent black tint over the cover, used only in type 1
            // while the live marker is shown.
            maskView.setBackgroundColor(Color.parseColor("#99000000"));
            liveIcon.setVisibility(View.VISIBLE);
            if (!isVr && isGame) {
                status = 5;
            }
        } else if (type == 2) {
            visitNumText.setVisibility(View.VISIBLE);
            visitNumText.setText(context.getString(R.string.person_works_visit_num, String.valueOf(visitNum)));
            maskView.setBackgroundColor(Color.TRANSPARENT);
            liveIcon.setVisibility(View.GONE);
            if (isVr) {
                status = 2;
            } else if (isGame) {
                status = 3;
                // For a non-VR game in type 2, isVr is forced true, so the VR badge image is
                // chosen below and given level 3.
                isVr = true;
            } else {
                status = 2;
            }
        } else if (type == 4) {
            visitNumText.setVisibility(View.GONE);
            maskView.setBackgroundColor(Color.TRANSPARENT);
            liveIcon.setVisibility(View.GONE);
            status = 4;
        } else {
            visitNumText.setVisibility(View.GONE);
            maskView.setBackgroundColor(Color.TRANSPARENT);
            liveIcon.setVisibility(View.GONE);
            status = 3;
        }

        // The image is picked first and the level is set after it, so the level applies to the
        // drawable just set.
        if (isVr) {
            levelIcon.setImageResource(R.drawable.explore_vr_icon);
        } else {
            levelIcon.setImageResource(R.drawable.explore_level_icon);
        }
        levelIcon.setImageLevel(status);
    }
}
