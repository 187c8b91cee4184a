/*
 * A floating debug panel for a live feed. setData stores the feed, shows its sn in coloured HTML,
 * and fetches two server responses whose JSON "data" objects become DebugLookItemView rows in the
 * phone and ii sections. The ii response also supplies the sn that a tap on the sn row opens as a
 * debug page, while a long press copies the shown sn text. The refresh button and a timer started
 * on attach re-request the ii data, and the timer is torn down on detach. Frame rate, bitrate and
 * video size are pushed in from outside, and the panel can be dragged within the screen.
 */
package com.bralefen.detail.debuginfo;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.utils.DisplayUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DebugLookView extends RelativeLayout{
    private static final  String tag = "DebugLookView";

    private LinearLayout mainLayout;
    //SN
    private TextView snView;
    //视频信息
    private LinearLayout videoInfoLayout;
    //fps
    private TextView fpsView;
    //bps
    private TextView bpsView;
    //videosize
    private TextView sizeView;
    //phone
    private LinearLayout phoneLayout;
    //ii
    private LinearLayout iiLayout;
    //SN
    private LinearLayout snLayout;
    //刷新
    private Button refreshButton;

    //拖动标记
    private boolean dragging = false;

    /**
     * Snapshot taken at ACTION_DOWN, holding the touch point plus this view's position and size;
     * every MOVE offsets from these rather than from the previous move.
     */
    private int downX = 0;
    private int downY = 0;
    private int startLeft = 0;
    private int startTop = 0;
    private int startWidth = 0;
    private int startHeight = 0;

    //定时刷新相关
    private LiveFeed feed;
    /**
     * Filled from the "sn" key of the ii response, not from the feed, so it stays null until that
     * response arrives.
     */
    private String sn;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Last sn HTML built by updateSnInfo, and the room text appended for private-room feeds.
     */
    private String snHtml;
    private String callbackInfo;
    public DebugLookView(Context context) {
        this(context,null);
    }

    public DebugLookView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DebugLookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        inflate(context, R.layout.view_debug_look,this);
        mainLayout = (LinearLayout) findViewById(R.id.debug_lin_main);
        snView = (TextView) findViewById(R.id.debug_sn);
        videoInfoLayout = (LinearLayout) findViewById(R.id.debug_lin_videoinfo);
        fpsView = (TextView) findViewById(R.id.debug_fps);
        bpsView = (TextView) findViewById(R.id.debug_bps);
        sizeView = (TextView) findViewById(R.id.debug_size);
        phoneLayout = (LinearLayout) findViewById(R.id.debug_lin_phone);
        iiLayout = (LinearLayout) findViewById(R.id.debug_lin_ii);
        snLayout = (LinearLayout) findViewById(R.id.debug_lin_sn);
        refreshButton = (Button) findViewById(R.id.debug_btn_refresh);
        // Re-fetches the ii rows and rebuilds the sn text; both steps do nothing while feed is
        // null.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIiInfo(feed);
                updateSnInfo();
            }
        });

        // Returning true consumes the long press, so the click listener below does not also fire
        // and open the link.
        snLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the rendered plain text, which includes the "sn:" label and any room-info
                // line, not just the bare sn.
                DebugInfoManager.copyToClipboard(snView.getText().toString(),null);
                return true;
            }
        });
        snLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an ii response has supplied an sn.
                if(!TextUtils.isEmpty(sn)){
                    DebugInfoManager.openLink(sn);
                }
            }
        });
        //拖动面板，位置限制在屏幕内
        mainLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event != null) {
                    // Coordinates are relative to mainLayout.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:{
                            downX = x;
                            downY = y;
                            // Records this view's own bounds, because the margins changed on MOVE
                            // belong to this view and not to mainLayout.
                            startLeft = getLeft();
                            startTop = getTop();
                            startWidth = getWidth();
                            startHeight = getHeight();
                            dragging = true;
                        }break;
                        case MotionEvent.ACTION_MOVE:{
                            if(dragging == true) {
                                int deltaX = x - downX;
                                int deltaY = y - downY;

                                // Requires the parent to give this view MarginLayoutParams; any
                                // other type makes the cast fail.
                                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                                params.leftMargin = startLeft + deltaX;
                                params.topMargin = startTop + deltaY;
                                // Clamps the panel inside the screen. With screen width 1080,
                                // startWidth 300, startLeft 900 and deltaX 50, leftMargin becomes
                                // 950, which exceeds 780 and is set to 780.
                                if(params.leftMargin < 0){
                                    params.leftMargin = 0;
                                }
                                else if(params.leftMargin > DisplayUtils.getScreenWidth() -startWidth){
                                    params.leftMargin = DisplayUtils.getScreenWidth() -startWidth;
                                }
                                if(params.topMargin <0){
                                    params.topMargin = 0;
                                }
                                else if(params.topMargin > DisplayUtils.getScreenHeight()-startHeight){
                                    params.topMargin = DisplayUtils.getScreenHeight()-startHeight;
                                }
                                setLayoutParams(params);
                            }
                        }break;
                        case MotionEvent.ACTION_UP:
                        default:
                            break;
                    }
                }
                // Returning true for every event, ACTION_DOWN included, is what makes mainLayout
                // receive the following MOVE events.
                return true;
            }
        });
    }

    /**
     * Stores the feed first, because updateSnInfo and the refresh paths read the field rather than
     * the argument.
     */
    public void setData(LiveFeed feed){
        this.feed = feed;

        updateSnInfo();

        loadVideoInfo(this.feed);
        loadIiInfo(this.feed);
    }

    /**
     * For feeds with isPRoom set, infoCallBack must already be set; its room text goes on a second
     * line through the <br> tag.
     */
    private void updateSnInfo() {
        if(feed != null) {
            snHtml = DebugInfoManager.wrapWhiteFont("sn:") +
                    DebugInfoManager.wrapYellowFont(feed.getSn());
            if (feed.isPRoom){
                callbackInfo = infoCallBack.getRoomInfo();
                snView.setText(Html.fromHtml(snHtml + "<br>" + callbackInfo));
            }else{
                snView.setText(Html.fromHtml(snHtml));
            }
        }
    }

    /**
     * Shown as width:height, so 1280 and 720 display as "1280:720".
     */
    public void setVideoSize(int width,int height){
        if(sizeView != null){
            sizeView.setText(width + ":" +height);
        }
    }

    /**
     * bps is shown as given with a "KB/S" suffix, so 512 displays as "512KB/S"; no unit conversion
     * happens here.
     */
    public void setFpsAndBps(long fps,long bps){
        fpsView.setText(String.valueOf(fps));
        bpsView.setText(bps+"KB/S");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching is what schedules the delayed ii refresh.
        startRefreshTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the timer from re-fetching for a panel that is no longer on
        // screen.
        stopRefreshTimer();
    }

    /**
     * Sends a GET with u=author uid and l=relateid. An empty response or a failure leaves the
     * existing rows untouched. A non-empty response clears the phone section before parsing, so
     * malformed JSON leaves that section empty.
     */
    public void loadVideoInfo(LiveFeed feed){
        if(feed != null && feed.author != null){
            String uid = feed.author.uid;
            String relateId = feed.relateid;
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onFailure(HttpError error) {

                }

                @Override
                public void onResponse(String data) {
                    if(!TextUtils.isEmpty(data) && phoneLayout != null){
                        try {
                            phoneLayout.removeAllViews();
                            JSONObject jsonObject = new JSONObject(data);
                            if(jsonObject != null && jsonObject.has("data")){
                                // get returns an Object, so a "data" value that is not a JSON
                                // object throws here; the catch below prints it.
                                JSONObject jo = (JSONObject) jsonObject.get("data");
                                if(jo != null){

                                    // Rows are added in the order of the JSONObject key iterator,
                                    // one per key.
                                    Iterator<String> it = jo.keys();
                                    while (it.hasNext()){
                                        String key = it.next();
                                        String value = jo.getString(key);

                                        DebugLookItemView itemView = new DebugLookItemView(getContext());
                                        itemView.setData(key,value);
                                        phoneLayout.addView(itemView);
                                    }
                                }
                            }

                            // The top-level "time" value, when present and non-empty, is appended
                            // as the last row after the data rows.
                            if(jsonObject != null && jsonObject.has("time")){
                                String time = jsonObject.getString("time");
                                if(!TextUtils.isEmpty(time)){
                                    DebugLookItemView itemView = new DebugLookItemView(getContext());
                                    itemView.setData("time",time);
                                    phoneLayout.addView(itemView);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            StringRequest request = new StringRequest(0,"http://debug.live.example/apiv1/vii",listener);
            request.addGetParam("u",uid);
            request.addGetParam("l",relateId);
            HttpClient.send(request);
        }
    }

    /**
     * Sends a POST with the author uid. A non-empty response clears the ii section and rebuilds it
     * from "data", and the "sn" entry is also saved for the click-to-open link.
     */
    public void loadIiInfo(LiveFeed feed){
        if(feed != null && feed.author != null){
            String uid = feed.author.uid;
            HttpListener<String> listener = new HttpListener<String>() {
                @Override
                public void onFailure(HttpError error) {

                }

                @Override
                public void onResponse(String data) {
                    if(!TextUtils.isEmpty(data) && iiLayout != null){
                        try {
                            iiLayout.removeAllViews();
                            JSONObject jsonObject = new JSONObject(data);
                            if(jsonObject != 	null && jsonObject.has("data")){
                                JSONObject jo = (JSONObject) jsonObject.get("data");
                                if(jo != null){
                                    Iterator<String> it = jo.keys();
                                    while (it.hasNext()){
                                        String key = it.next();
                                        String value = jo.getString(key);
                                        // The sn entry is saved and also still shown as an
                                        // ordinary row.
                                        if(key.equals("sn")){
                                            sn = value;
                                        }
                                        DebugLookItemView itemView = new DebugLookItemView(getContext());
                                        itemView.setData(key,value);
                                        iiLayout.addView(itemView);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Method code 1 goes with POST parameters here, while the GET-parameter requests use
            // 0.
            StringRequest request = new StringRequest(1,"http://debug.live.example/apiv1/ii",listener);
            request.addPostParam("uid",uid);
            HttpClient.send(request);
        }
    }

    /**
     * Creates the timer and task only when they are absent, so a second attach without a detach
     * schedules nothing new. The task runs once, 15000 ms later, on the Timer's own background
     * thread.
     */
    private void startRefreshTimer(){
        if(refreshTimer == null){
            refreshTimer = new Timer();
        }
        if(refreshTask == null){
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    loadIiInfo(feed);
                }
            };
            refreshTimer.schedule(refreshTask,15000);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both fields are nulled and the next attach
     * builds fresh ones.
     */
    private void stopRefreshTimer(){
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if(refreshTask != null){
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Supplies the room text that updateSnInfo shows for private-room feeds.
     */
    private OnInfoCallBack infoCallBack;
    public void setInfoCallBack(OnInfoCallBack infoCallBack) {
        this.infoCallBack = infoCallBack;
    }
    /**
     * Of its two methods, only getRoomInfo is called by this view.
     */
    public interface OnInfoCallBack{
        Map<String, Object> getExtraInfo();
        String getRoomInfo();
    }

}
