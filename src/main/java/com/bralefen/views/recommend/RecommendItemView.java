/*
 * Shows one recommendation tile with an image, a Lottie animation and a name; setData fills it and
 * stores the jump data as the view's tag, which RecommendView.onClick reads back, while startPlay
 * and stopPlay drive the animation.
 */
package com.bralefen.views.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.CommonJumpData;

public class RecommendItemView extends RelativeLayout {
    private SimpleDraweeView imageIcon;
    private LottieAnimationView mLottieAnimationView;
    private TextView textName;

    public RecommendItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    /**
     * Both shorter constructors chain to the three-argument one, so initView runs exactly once.
     */
    public RecommendItemView(Context context) {
        this(context, null);
    }

    public RecommendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context){
        View view = inflate(context, R.layout.ln,this);

        imageIcon = (SimpleDraweeView) view.findViewById(R.id.sc);

        mLottieAnimationView = (LottieAnimationView) view.findViewById(R.id.bT);

        textName = (TextView) view.findViewById(R.id.RL);
    }

    public void startPlay(){
        // The isAnimating check keeps a repeat call from restarting a running animation.
        if(mLottieAnimationView!=null && !mLottieAnimationView.isAnimating()){
            mLottieAnimationView.playAnimation();
        }
    }

    public void stopPlay(){
        if(mLottieAnimationView!=null && mLottieAnimationView.isAnimating()){
            mLottieAnimationView.cancelAnimation();
        }
    }

    public void setData(String url,String name,CommonJumpData data){
        if(imageIcon!=null){
            FrescoImageLoader.getInstance().loadImage(imageIcon,url);
        }

        if(textName!=null){
            textName.setText(name);
        }

        // The tag is the only link from a click to its data; with a null tag,
        // RecommendView.onClick does nothing for this tile.
        setTag(data);
    }
}
