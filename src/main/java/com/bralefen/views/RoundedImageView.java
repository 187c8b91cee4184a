package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;

/**
 * A round avatar that marks a verified user with a small badge at its lower right corner.
 */
public class RoundedImageView extends SimpleDraweeView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int verifiedType;
    private int tuhaoMedal;
    private boolean showBadge = true;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVerified(int verifiedType, int tuhaoMedal) {
        setVerified(verifiedType, tuhaoMedal, true);
    }

    public void setVerified(int verifiedType, int tuhaoMedal, boolean showBadge) {
        this.verifiedType = verifiedType;
        this.tuhaoMedal = tuhaoMedal;
        this.showBadge = showBadge;
        invalidate();
    }

    /**
     * Loads the user's avatar, or url when there is no user, and shows the user's badge.
     */
    public void setUser(AuchorBean user, String url, int emptyImage, int askLevel) {
        String avatar = user != null ? user.avatar : url;
        if (TextUtils.isEmpty(avatar)) {
            if (emptyImage != 0) {
                setImageURI(FrescoImageLoader.getResourceUrl(emptyImage));
            }
        } else {
            FrescoImageLoader.getInstance().loadRoundedImage(this, avatar);
        }
        if (user != null) {
            setVerified(user.getVerifiedType(), user.getTuHaoMedal());
        } else {
            setVerified(0, 0);
        }
    }

    public void bindAnchor(AuchorBean anchor, String url, int emptyImage, int askLevel) {
        setUser(anchor, url, emptyImage, askLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBadge && verifiedType > 0) {
            float r = Math.min(getWidth(), getHeight()) / 8f;
            badgePaint.setColor(tuhaoMedal > 0 ? Color.rgb(0xFF, 0xB3, 0x00) : Color.rgb(0x21, 0x96, 0xF3));
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, badgePaint);
        }
    }
}
