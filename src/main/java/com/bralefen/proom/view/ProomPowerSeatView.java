package com.bralefen.proom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.env.AppEnv;
import com.bralefen.utils.DisplayUtils;

import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * Shows a seat avatar under a PAG animation that starts playing as soon as the view is built.
 * bindUser loads the avatar image, setSize scales the effect and avatar from dp values, and the
 * view takes every touch itself so its children never receive one.
 */
public class ProomPowerSeatView extends FrameLayout {

    private PAGFile effectFile;
    private PAGView effectView;
    private SimpleDraweeView avatarView;

    public ProomPowerSeatView(Context context) {
        super(context);
        initView(context);
    }

    public ProomPowerSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProomPowerSeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lv,this,true);

        avatarView = findViewById(R.id.Gg);
        effectView = findViewById(R.id.Gh);

        // The animation comes from app assets through the application context; if loading returns
        // null the effect view is simply left as the layout defines it.
        effectFile = PAGFile.Load(AppEnv.getContext().getAssets(),"pag/proom_power_seat.pag");
        if(effectView!=null && effectFile !=null){
            // Stopping before setFile keeps a replay from starting mid-animation on a view that
            // was already playing.
            effectView.stop();
            effectView.setVisibility(VISIBLE);
            // A repeat count of 0 makes PAGView loop the animation endlessly.
            effectView.setRepeatCount(0);
            effectView.setFile(effectFile);
            effectView.play();

        }
    }

    /**
     * 绑定用户信息
     * @param userInfoBean
     */
    public void bindUser(BossSeatUserInfoBean userInfoBean){

        if(userInfoBean!=null){
            FrescoImageLoader.getInstance().loadImage(avatarView,userInfoBean.getCover());
        }else {
            // With no user, a fixed string is passed instead of a cover address, so the avatar
            // shows whatever the loader displays for an unusable source.
            FrescoImageLoader.getInstance().loadImage(avatarView, "erro");
        }
    }

    /**
     * 设置尺寸
     * @param iconWidth
     * @param iconHeight
     * @param wingWidth
     * @param wingHeight
     */
    public void setSize(int iconWidth,int iconHeight,int wingWidth,int wingHeight){
        // The casts require both children's layout params to be ConstraintLayout params; all four
        // sizes are in dp and converted to pixels, icon sizes going to the effect and wing sizes
        // to the avatar.
        ConstraintLayout.LayoutParams effect = (ConstraintLayout.LayoutParams) effectView.getLayoutParams();
        effect.width = DisplayUtils.dpToPx(iconWidth);
        effect.height=DisplayUtils.dpToPx(iconHeight);

        ConstraintLayout.LayoutParams avatar = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        avatar.width =DisplayUtils.dpToPx(wingWidth);
        avatar.height=DisplayUtils.dpToPx(wingHeight);
    }

    /**
     * Returning true claims every touch for this view, so the avatar and effect children never get
     * touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
