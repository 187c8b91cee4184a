/*
 * A panel for a live room with three preset phrases and a refresh icon. setLiveId stores the room
 * id and loads the phrases from getHotWords. Tapping a phrase sends its current text with that id
 * through noRegUserSend. Tapping the icon reloads the phrases and spins the icon once. If a send
 * comes back with errno 1643 while the user is not logged in, on either the success or the failure
 * path, the login screen opens and an event is recorded.
 */
package com.bralefen.yuewan.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class QuicklySpeakView extends RelativeLayout implements View.OnClickListener{

    private TextView mSpeak0Tv;
    private TextView mSpeak1Tv;
    private TextView mSpeak2Tv;
    private ImageView mRefreshIv;
    /**
     * Room id passed with every send. It is null until setLiveId is called, and a tap before then
     * sends null.
     */
    private String mLiveId;
    /**
     * Created on the first refresh tap and reused after that.
     */
    private Animation animation;

    public QuicklySpeakView(Context context) {
        super(context);
        initView(context);
    }

    public QuicklySpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuicklySpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this. It must run before any other method, because it assigns all
     * the view fields.
     */
    public void initView(Context context){
        inflate(context, R.layout.gO,this);
        mSpeak0Tv = (TextView) findViewById(R.id.FX);
        mSpeak1Tv = (TextView) findViewById(R.id.FY);
        mSpeak2Tv = (TextView) findViewById(R.id.FZ);
        mRefreshIv = (ImageView) findViewById(R.id.Ga);
        mSpeak0Tv.setOnClickListener(this);
        mSpeak1Tv.setOnClickListener(this);
        mSpeak2Tv.setOnClickListener(this);
        mRefreshIv.setOnClickListener(this);
    }

    /**
     * Each call starts a new phrase fetch, even if the id has not changed.
     */
    public void setLiveId(String liveId){
        mLiveId = liveId;
        refreshData();
    }

    public void isShowQuicklySpeakView(boolean isShow){
        // INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
        this.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each label sends whatever text the last successful refresh put in it.
        switch (v.getId()){
            case R.id.FX:
                noRegUserSend(mLiveId,mSpeak0Tv.getText().toString());
                break;
            case R.id.FY:
                noRegUserSend(mLiveId,mSpeak1Tv.getText().toString());
                break;
            case R.id.FZ:
                noRegUserSend(mLiveId,mSpeak2Tv.getText().toString());
                break;
            case R.id.Ga:
                // The request is started before the spin. The 300 ms animation does not wait for
                // the response.
                refreshData();
                if(animation == null){
                    // One full turn about the icon's own centre, because both pivots are 0.5
                    // relative to itself.
                    animation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setDuration(300);
                    animation.setInterpolator(new AccelerateInterpolator());
                }
                mRefreshIv.startAnimation(animation);
                break;
        }
    }

    private void noRegUserSend(String liveid, String txt) {
        // The event is recorded before each send, whatever the result.
        EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_message_fast");
        HttpNetHelper.noRegUserSend(liveid, txt, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // The cast requires the view to be hosted in an Activity.
                if(baseBean.errno == 1643 && !UserUtils.isLoggedIn()){
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_register_room_message_fast");
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int httpCode, String msg, BaseBean baseBean) {
                // Unlike onResponse, this path checks for a null bean, since a failure may carry
                // none.
                if(baseBean != null && baseBean.errno == 1643 && !UserUtils.isLoggedIn()){
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_register_room_message_fast");
                }
            }
        });
    }

    private void refreshData(){
        HttpNetHelper.getHotWords(new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // The response data is parsed as an array of strings.
                List<String> speakList = JSONUtils.parseList(String[].class, baseBean.data);
                // If the list is null or empty, the labels keep their previous text and
                // visibility.
                if(speakList != null && speakList.size() > 0){
                    // Example: the last refresh gave three words and this one gives two. The loop
                    // never reaches i == 2, so label 2 stays hidden and its old word is not shown.
                    mSpeak1Tv.setVisibility(INVISIBLE);
                    mSpeak2Tv.setVisibility(INVISIBLE);
                    // Word i goes into label i. Words after the third are ignored, and a label
                    // with no word stays hidden. mSpeak0Tv's visibility is never changed here.
                    for (int i = 0; i < speakList.size(); i++) {
                        if(i == 0){
                            mSpeak0Tv.setText(speakList.get(i));
                        }else if(i == 1){
                            mSpeak1Tv.setText(speakList.get(i));
                            mSpeak1Tv.setVisibility(VISIBLE);
                        }else if(i == 2){
                            mSpeak2Tv.setText(speakList.get(i));
                            mSpeak2Tv.setVisibility(VISIBLE);
                        }
                    }
                }
            }

            // On failure the current phrases stay as they are.
            @Override
            public void onFailure(HttpError error, int httpCode, String msg, BaseBean baseBean) {

            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
    }

}
