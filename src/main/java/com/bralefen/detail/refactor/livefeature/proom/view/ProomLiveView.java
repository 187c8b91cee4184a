/*
 * Draws one seat in a room: an avatar, a seat-box frame, a cover picture and a Lottie animation,
 * all from proom_live_view. updateCover, setData and setMute swap the cover by mic state and hide
 * or show the animation. loadLottie and showMicRipple feed compositions from local files or
 * downloads. startAnimation and stopAnimation loop it under the isPlaying flag and the autoPlay
 * setting. seatBoxUrl and lottieUrl remember the last loaded address, so a repeated call with that
 * address is skipped.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.network.download.CommonDownloadInfo;
import com.bralefen.network.download.MultiDownloadManager;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5Util;
import com.bralefen.yuewan.level.AppResLocalMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ProomLiveView extends FrameLayout {

    private Context context;

    private LottieAnimationView animationView;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView seatBoxView;
    private SimpleDraweeView coverView;
    
    /**
     * Set by showAvatar; while it is true, startAnimation refuses to play and stops instead.
     */
    private boolean autoPlay;
    /**
     * Set only by startAnimation and cleared only by stopAnimation; the playAnimation calls in
     * showMicRipple and loadLottie leave it unchanged.
     */
    private boolean isPlaying;

    //seat_box地址
    private String seatBoxUrl="";
    
    //麦浪动画地址
    private String lottieUrl="";
    
    public ProomLiveView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ProomLiveView(@NonNull Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public ProomLiveView(@NonNull Context context,@Nullable AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.proom_live_view,this,true);
        animationView=(LottieAnimationView)findViewById(R.id.proom_live_lottie);
        avatarView=(SimpleDraweeView)findViewById(R.id.proom_live_avatar);
        seatBoxView=(SimpleDraweeView)findViewById(R.id.proom_live_seat_box);
        coverView=(SimpleDraweeView)findViewById(R.id.proom_live_cover);
    }

    /**
     * Only positions 5 and 6 are handled; any other position leaves the view untouched, visibility
     * included. The ripple is read from DEST_LOCAL_MIC_RIPPLE/<mic_ripple_uk>.json on disk. If
     * that file is missing nothing loads, and no download is tried.
     */
    public void showMicRipple(int position, ContentsBean contentsBean){
        if(position==5 || position==6){
            setVisibility(View.VISIBLE);
            if(contentsBean.getType() == 5){
                coverView.setVisibility(View.VISIBLE);
                stopAnimation();
            }else{
                coverView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(contentsBean.mic_ripple_uk)){
                File lottieFile=new File(AppResLocalMgr.Path.DEST_LOCAL_MIC_RIPPLE
                        +File.separator+contentsBean.mic_ripple_uk+".json");
                if(lottieFile.exists()){
                    try{
                        // The callback plays the composition once it is ready; a null composition
                        // is skipped and the previous one stays.
                        LottieComposition.Factory.fromInputStream(new FileInputStream(lottieFile),new OnCompositionLoadedListener(){
                            @Override
                            public void onCompositionLoaded(@Nullable LottieComposition composition){
                                if(composition==null){
                                    return;
                                }
                                animationView.setComposition(composition);
                                animationView.playAnimation();
                            }
                        });
                    }catch(FileNotFoundException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 根据是否允许上麦展示封面
     * @param isMicOn true:允许上麦 false:未允许上麦
     * @param defultUrl 默认封面地址
     * @param applyUlr 麦上的封面地址
     */
    public void updateCover(boolean isMicOn,String defultUrl,String applyUlr){
        // Mic on: the cover shows applyUlr, with the on picture as placeholder and failure image,
        // or the on picture alone when applyUlr is empty; the animation is stopped and made
        // invisible, keeping its space. Mic off: the cover shows defultUrl, or is hidden when that
        // is empty, and the animation becomes visible again without being restarted.
        if(isMicOn){
            if(coverView!=null){
                coverView.setVisibility(View.VISIBLE);
            }
            if(TextUtils.isEmpty(applyUlr)){
                FrescoImageLoader.getInstance().loadResourceId(coverView,Integer.valueOf(R.drawable.proom_cover_mic_on));
            }else{
                setCoverPlaceholder(R.drawable.proom_cover_mic_on);
                FrescoImageLoader.getInstance().loadImage(coverView,applyUlr);
            }
            stopAnimation();
            if(animationView!=null){
                animationView.setVisibility(INVISIBLE);
            }
        }else{
            if(TextUtils.isEmpty(defultUrl)){
                if(coverView!=null){
                    coverView.setVisibility(View.GONE);
                }
            }else{
                if(coverView!=null){
                    coverView.setVisibility(View.VISIBLE);
                }
                setCoverPlaceholder(R.drawable.proom_cover_placeholder);
                FrescoImageLoader.getInstance().loadImage(coverView,defultUrl);
            }
            if(animationView!=null){
                animationView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The single anchor's seat: its cover and seat box, with the mic open or closed.
     */
    public void setData(String cover,String seatBox,boolean isHost,String hostUid,boolean micOn){
        // cover goes in as the mic-off address and null as the mic-on one, so with micOn true the
        // built-in on picture is shown rather than cover.
        updateCover(micOn,cover,null);
        loadSeatBox(seatBox);
    }

    /**
     * The mic's state on the cover: the off picture while muted, the on picture otherwise.
     */
    public void setMute(boolean mute,String onSrc,String offSrc){
        // mute true shows offSrc, or hides the cover when offSrc is empty; mute false shows onSrc,
        // or the built-in on picture when onSrc is empty.
        updateCover(!mute,offSrc,onSrc);
    }

    /**
     * The same resource serves as placeholder and failure image, so a failed load still shows the
     * state picture. Nothing is set while the view or its hierarchy is missing.
     */
    private void setCoverPlaceholder(int resId){
        if(coverView==null||coverView.getHierarchy()==null){
            return;
        }
        coverView.getHierarchy().setFailureImage(resId);
        coverView.getHierarchy().setPlaceholderImage(resId);
    }

    /**
     * 设置动画可见性
     */
    public void setAnimationVisible(boolean isVisible){
        if(isVisible){
            if(animationView!=null&&animationView.getVisibility()!=VISIBLE){
                animationView.setVisibility(VISIBLE);
            }
        }else{
            if(animationView!=null&&animationView.getVisibility()==VISIBLE){
                // INVISIBLE rather than GONE, so hiding the animation doesn't shift the other
                // layers.
                animationView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 加载Lottie动画
     * @param url 兼容网络资源和本地资源
     */
    public void loadLottie(String url){
        // An empty url clears lottieUrl, so the next non-empty url always loads; the current
        // composition stays in place.
        if(TextUtils.isEmpty(url)){
            lottieUrl=url;
            return;
        }
        // Only http loads set lottieUrl, so repeating a local path reloads the file every time.
        if(url.equals(lottieUrl)){
            return;
        }
        // The prefix check ignores case, so "HTTP" and "https" addresses are downloaded too.
        if(url.toLowerCase().startsWith("http")){
            // Named by the URL's MD5 under the cache's lottie folder, so the same URL always maps
            // to the same file.
            String path=FileUtils.getCacheDir()+File.separator+"lottie"+File.separator+ MD5Util.md5String(url)+".json";
            MultiDownloadManager.getInstance().download(new CommonDownloadInfo(url,path),new MultiDownloadManager.MultiDownloadListener(){
                @Override
                public void onFailed(String failedPath){

                }

                @Override
                public void onSuccess(final String sucURL,final File file){
                    // The view work runs in onComplete, which submitOnUiThread uses to reach the
                    // UI thread.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){
                        @Override
                        public void onComplete(Object result){
                            if(file.exists()){
                                try{
                                    LottieComposition.Factory.fromInputStream(new FileInputStream(file),new OnCompositionLoadedListener(){
                                        @Override
                                        public void onCompositionLoaded(@Nullable LottieComposition composition){
                                            if(composition==null){
                                                return;
                                            }
                                            animationView.setComposition(composition);
                                            animationView.playAnimation();
                                        }
                                    });
                                    // Recorded as soon as parsing starts, before the composition
                                    // is known to be valid; a missing file leaves lottieUrl
                                    // unchanged.
                                    lottieUrl=sucURL;
                                }catch(FileNotFoundException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }else{
            //兼容本地文件资源
            File file=new File(url);
            if(file.exists()){
                try{
                    LottieComposition.Factory.fromInputStream(new FileInputStream(file),new OnCompositionLoadedListener(){
                        @Override
                        public void onCompositionLoaded(@Nullable LottieComposition composition){
                            if(composition==null){
                                return;
                            }
                            animationView.setComposition(composition);
                            animationView.playAnimation();
                        }
                    });
                }catch(FileNotFoundException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载动态头像框
     * @param avatar 头像地址
     * @param seat_zip seat_box地址
     * @param auto_play 为true时停止动画
     */
    public void showAvatar(String avatar,String seat_zip,boolean always_show_static,String interval,boolean auto_play){
        // auto_play is stored before anything loads, so later startAnimation calls obey it; with
        // auto_play true, a loop already started by startAnimation is stopped now.
        setVisibility(VISIBLE);
        this.autoPlay=auto_play;
        FrescoImageLoader.getInstance().loadImage(avatarView,avatar);
        loadSeatBox(seat_zip);
        if(autoPlay){
            stopAnimation();
        }
    }

    /**
     * 加载头像框弹幕
     */
    public void showSeatBox(DynamicSeatChat dynamicSeatChat){
        // An empty dynamic_seat_box leaves the seat box as it was.
        if(!TextUtils.isEmpty(dynamicSeatChat.dynamic_seat_box)){
            seatBoxView.setVisibility(VISIBLE);
            loadSeatBox(dynamicSeatChat.dynamic_seat_box);
        }
    }

    /**
     * 加载seatBox
     */
    public void loadSeatBox(String url){
        // url must not be null. seatBoxUrl is updated only when the final image is set, so after a
        // failed load the same url is tried again. "" is always skipped, since seatBoxUrl starts
        // as "".
        if(url.equals(seatBoxUrl)){
            return;
        }
        FrescoImageLoader.getInstance().loadImageWithListener(seatBoxView,url,new BaseControllerListener<Object>(){
            @Override
            public void onFinalImageSet(String id,@javax.annotation.Nullable Object imageInfo,@javax.annotation.Nullable Animatable animatable){
                super.onFinalImageSet(id,imageInfo,animatable);
                seatBoxUrl=url;
            }

        });
    }



    /**
     * 播放动态头像框动画
     */
    public void startAnimation(){
        // With autoPlay set, playback is refused and any loop is stopped instead.
        if(autoPlay){
            stopAnimation();
            return;
        }
        // Both checks stop a second call from restarting the loop from 0. An animation already
        // running from showMicRipple or loadLottie is also left alone, and isPlaying stays false.
        if(!isPlaying&&!animationView.isAnimating()){
            animationView.setProgress(0.0F);
            animationView.loop(true);
            animationView.playAnimation();
            isPlaying=true;
        }
    }

    /**
     * 停止动态头像框动画
     */
    public void stopAnimation(){
        // Acts only on a loop that startAnimation started and that is still running. It turns
        // looping off and clears isPlaying but never cancels or resets progress. Animations
        // started by showMicRipple or loadLottie leave isPlaying false, so this doesn't touch
        // them.
        if(isPlaying&&animationView.isAnimating()){
            animationView.loop(false);
            isPlaying=false;
        }
    }

    public View getAvatarView(){
        return avatarView;
    }
}
