/*
 * A RelativeLayout around a SimpleDraweeView avatar that reads size and border settings from XML
 * attributes and loads the avatar through FrescoImageLoader. loadData chooses between a user bean
 * and a plain URL. Guests get one of twelve built-in icons chosen from their uid, a missing avatar
 * or empty URL gets a default drawable, and other avatars load from their address. The view
 * intercepts every touch, so its children receive none. reset makes the avatar's border
 * transparent with zero width.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.baseui.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtilsLite;

public class GoldBorderRoundedView extends RelativeLayout {
    /**
     * Read once when the class loads; isTuhaoGolden compares a bean's medal level against it.
     */
    public static final int mGoldenLevel = PreferenceManagerLite.getMaxSupportedValue();
    private SimpleDraweeView mAvatar;

    private int borderColor;
    private float borderWidth;

    private float mMedalSize;
    private int mMedalMargin;
    private int mAvatarWidth;
    private int mAvatarHeight;

    private float mTuhaoGoldenWidth;

    private boolean mCanShowActivityBorder;
    private boolean mCanShowAvatarRoundBorder;
    private boolean mCanShowTuhaoGoldenBorder;

    public GoldBorderRoundedView(Context context) {
        this(context, null);
    }

    public GoldBorderRoundedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldBorderRoundedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults apply when an attribute is absent: 1 dp border, 10 dp medal size and 1 dp medal
        // margin. The tuhao width defaults to the already resolved border width, so it follows
        // goldBorderWidth when only that attribute is set.
        borderColor = AppEnvLite.getAppContext().getResources().getColor(R.color.cY);
        borderWidth = DisplayUtils.dip2px(1);
        mMedalSize = DisplayUtils.dip2px(10);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lk);
        mMedalSize = a.getDimension(R.styleable.lk_medalSize, mMedalSize);
        mMedalMargin = (int) a.getDimension(R.styleable.lk_medalMargin, DisplayUtils.dip2px(1));
        borderWidth = a.getDimension(R.styleable.lk_goldBorderWidth, borderWidth);
        mTuhaoGoldenWidth = a.getDimension(R.styleable.lk_tuhaoGoldenWidth, borderWidth);
        borderColor = a.getColor(R.styleable.lk_goldBorderColor, borderColor);

        // -1 when the attribute is not set; the value goes to ViewUtilsLite.setViewSize as it is.
        mAvatarWidth = (int) a.getDimension(R.styleable.lk_avatarWidth, -1);
        mAvatarHeight = (int) a.getDimension(R.styleable.lk_avatarHeight, -1);

        mCanShowActivityBorder = a.getBoolean(R.styleable.lk_showActivityBorder, true);
        mCanShowAvatarRoundBorder = a.getBoolean(R.styleable.lk_showAvatarRoundBorder, false);
        mCanShowTuhaoGoldenBorder = a.getBoolean(R.styleable.lk_showTuhaoGoldenBorder, false);

        // The avatar size fields must be read before initViews applies them; the TypedArray is
        // recycled only after all reads.
        initViews(context);
        a.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ak, this);
        mAvatar = findViewById(R.id.bc);
        ViewUtilsLite.setViewSize(mAvatar, mAvatarWidth, mAvatarHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 加载头像与徽章
     *
     * @return 是否显示徽章
     */
    public boolean loadData(AuchorBean auchor, String url, int emptyImage, int askLevel) {
        // A non-null bean takes priority and the url is then ignored.
        boolean r;
        if (auchor != null) {
            loadAvatar(auchor);
            r = loadBorder(auchor, askLevel);
        } else {
            loadAvatar(url);
            r = loadBorder(null, askLevel);
        }

        return r;
    }

    private void loadAvatar(@NonNull AuchorBean auchor) {
        // The guest check comes first, so a guest's avatar field is never loaded.
        if (auchor.isYouke) {
            FrescoImageLoader.getInstance().loadImage(mAvatar, FrescoImageLoader.getResourceUrl(getTouristHeadIconByUserId(auchor.uid)));
            return;
        }
        if (TextUtils.isEmpty(auchor.avatar)) {
            mAvatar.setImageURI(FrescoImageLoader.getResourceUrl(R.drawable.bU));
            return;
        }
        FrescoImageLoader.getInstance().loadRoundedImage(mAvatar, auchor.avatar);
    }

    /**
     * Uses the last four digits modulo 12: uid "1234567" gives "4567", and 4567 % 12 = 7, which
     * maps to R.drawable.aS. A null, empty or non-digit uid leaves result at 0. A uid shorter than
     * four digits makes substring throw, and the catch leaves result at 0, which maps to
     * R.drawable.aM.
     */
    public static int getTouristHeadIconByUserId(String uid) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(uid) && android.text.TextUtils.isDigitsOnly(uid)) {
                result = Integer.parseInt(uid.substring(uid.length() - 4, uid.length())) % 12;
            }
        } catch (Exception e) {
        }
        switch (result) {
            case 1:
                return R.drawable.aJ;
            case 10:
                return R.drawable.aK;
            case 11:
                return R.drawable.aL;
            case 0:
                return R.drawable.aM;
            case 2:
                return R.drawable.aN;
            case 3:
                return R.drawable.aO;
            case 4:
                return R.drawable.aP;
            case 5:
                return R.drawable.aQ;
            case 6:
                return R.drawable.aR;
            case 7:
                return R.drawable.aS;
            case 8:
                return R.drawable.aT;
            case 9:
                return R.drawable.aU;
            default:
                return R.drawable.aJ;
        }
    }

    private void loadAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            mAvatar.setImageURI(FrescoImageLoader.getResourceUrl(R.drawable.bU));
            return;
        }
        // R.drawable.bU is passed to loadPreview along with the address.
        FrescoImageLoader.getInstance().loadPreview(mAvatar, avatar, R.drawable.bU);
    }

    private void setAvatarRoundParams(int color, float boderWidth) {
        // Only existing rounding params are changed; if the hierarchy has none, the border stays
        // as it is. When params exist, the avatar is also forced to a circle.
        RoundingParams cRoundingParams = mAvatar.getHierarchy().getRoundingParams();
        if (cRoundingParams != null) {
            cRoundingParams.setBorder(color, boderWidth);
            cRoundingParams.setRoundAsCircle(true);
            mAvatar.getHierarchy().setRoundingParams(cRoundingParams);
        }
    }


    public SimpleDraweeView getAvatar() {
        return mAvatar;
    }

    public void reset() {
        setAvatarRoundParams(android.graphics.Color.TRANSPARENT, 0);
    }


    public boolean isTuhaoGolden(AuchorBean auchor) {
        // auchor is dereferenced directly, so it must not be null.
        return auchor.getTuHaoMedal() >= mGoldenLevel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event, including ACTION_DOWN, sends the whole gesture to this
        // view's own onTouchEvent, and the avatar and other children never see it.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    private boolean loadBorder(@Nullable AuchorBean auchor, int askLevel) {
        return false;
    }

}
