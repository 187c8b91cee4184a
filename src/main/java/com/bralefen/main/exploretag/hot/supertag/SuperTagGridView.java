/*
 * A grid cell that shows a cover image and a text label, for either a super tag or a title
 * category. Its two child views are looked up once inflation finishes. The bind methods then load
 * the image through the shared Fresco loader and set the label, so a cell can be rebound with
 * either kind of data.
 */
package com.bralefen.main.exploretag.hot.supertag;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.bean.TitleCategoryBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.main.home.bean.SuperTag;
import com.bralefen.views.TextViewWithFont;

public class SuperTagGridView extends RelativeLayout {
    private SimpleDraweeView tagCover;
    private TextViewWithFont tagText;

    public SuperTagGridView(Context context) {
        super(context);
    }

    public SuperTagGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTagGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation completes, so bindTag and bindCategory must only
        // be called on an inflated cell.
        tagCover = (SimpleDraweeView) findViewById(R.id.tag_cover);
        tagText = (TextViewWithFont) findViewById(R.id.tag_text);
    }

    public void bindTag(SuperTag superTag) {
        FrescoImageLoader.getInstance().loadImage(tagCover, superTag.url);
        tagText.setText(superTag.name);
    }

    public void bindCategory(TitleCategoryBean category) {
        FrescoImageLoader.getInstance().loadImage(tagCover, category.icon);
        String displayName = category.displayName;
        // A null or empty displayName falls back to the category's raw name, so the label is never
        // the blank display name.
        if (TextUtils.isEmpty(displayName)) {
            displayName = category.name;
        }
        tagText.setText(displayName);
    }
}
