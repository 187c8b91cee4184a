/*
 * Backs the list of collected rooms: each row shows a room's avatar, name, room ID, a live badge
 * and a button whose label and style follow the room's collect state. Tapping a row fetches the
 * room's feed by live id and opens it through ActivityJumpUtils.jumpFocuse. Tapping the button
 * sends a collect request, or a cancel request once the confirm dialog is accepted. Each result is
 * written into the same RecommendUser object the row shows and then posted on the event bus, where
 * MyCollectProomListView merges it into its list and redraws. The owner sets the destroyed flag so
 * callbacks that arrive after teardown do nothing.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：收藏的房间卡片adapter
 */

public class MyCollectProomListAdapter extends BaseAdapter {

    /**
     * Passed as the page tag to ActivityJumpUtils.jumpFocuse when a row opens a room.
     */
    public static String TAG = "mine_minefollow_room";
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Held by reference, not copied, so the owning view adds, clears and replaces rows in this
     * list directly and must call notifyDataSetChanged afterwards; getCount dereferences it, so it
     * must not be null.
     */
    private List<RecommendUser> users = null;
    /**
     * Set through setDestroyed by the owner; the row click handler and every network callback
     * return early once it is true.
     */
    private boolean destroyed = false;

    public MyCollectProomListAdapter(Context context, List<RecommendUser> users) {
        super();
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    /**
     * Out-of-range positions give null instead of throwing, e.g. position 3 with 3 rooms;
     * bindHolder returns at once for a null user.
     */
    public RecommendUser getUser(int position) {
        if (position < 0 || position >= users.size()) {
            return null;
        }
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id can point to a different room after a
        // refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Inflated with no parent, so layout params from the XML root are not applied; that is
            // why a fixed 70dp row height is set on the next lines.
            convertView = inflater.inflate(R.layout.mycollectproomlistadapter_item_layout, null);
            int hight = DisplayUtils.dip2px(70);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hight));
            holder.headerImg = (RoundedImageView) convertView.findViewById(R.id.img_header);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.livingIv = (ImageView) convertView.findViewById(R.id.iv_living);
            holder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            holder.subTv = (TextView) convertView.findViewById(R.id.sub_tv);
            holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.mainlayout);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its Holder in the tag, so the child views are looked up only
            // once per inflated row.
            holder = (Holder) convertView.getTag();
        }
        // The background is reset on every bind because recycled rows keep whatever background
        // they had before.
        convertView.setBackgroundResource(R.color.white);
        bindHolder(holder, getUser(position));

        return convertView;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * Each bind replaces both click listeners, and each listener keeps a reference to this row's
     * user object, so a later click reads the collect state that object has at that moment.
     */
    private void bindHolder(Holder holder, final RecommendUser user) {
        if (user == null) {
            return;
        }
        // 设置收藏或取消收藏状态的方法
        if (user.isCollect()) {
            // 已收藏，显示取消收藏
            holder.stateTv.setText("取消收藏");
            holder.stateTv.setTextColor(Color.parseColor("#999999"));
            holder.stateTv.setBackgroundResource(R.drawable.transparentdrawable);
        } else {
            holder.stateTv.setText("收藏");
            holder.stateTv.setTextColor(Color.parseColor("#ffffff"));
            holder.stateTv.setBackgroundResource(R.drawable.bing_dialog_confirm_btn_selector);
        }
        // 设置正在直播标识
        if (user.getLiving() == 1) {
            holder.livingIv.setVisibility(View.VISIBLE);
        } else {
            holder.livingIv.setVisibility(View.GONE);
        }

        FrescoImageLoader.getInstance().loadImage(holder.headerImg,user.getAvatar());

        holder.subTv.setText("房间ID:" + user.getPrid());
        // 需要根据状态不同去设置
        int nameMaxwidth = calcMaxWidth(user.getLiving() == 1, user.isCollect());
        holder.nameTv.setMaxWidth(nameMaxwidth);
        // 设置房间名字
        holder.nameTv.setText(user.getPrname());
        // 请求房间的feed并跳转
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking destroyed and the network before building the request means no request
                // is sent from a screen that has been torn down or is offline.
                if(destroyed){
                    return;
                }
                if(!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
                    ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
                    return;
                }
                // The feed is only requested when the context is an Activity, because the context
                // is later used to start the room screen.
                if(context instanceof Activity && user != null){
                    ModelRequestListener<BaseFocusFeed> listener =new ModelRequestListener<BaseFocusFeed>() {
                        @Override
                        public void onAsyncResponse(BaseFocusFeed feed) {
                        }

                        @Override
                        public void onResponse(BaseFocusFeed feed) {
                            onFeedSuccess(feed);
                        }

                        @Override
                        public void onFailure(HttpError error, int errno, String errmsg, BaseFocusFeed feed) {
                            onFeedFailure(error, errno, errmsg, feed);
                        }
                        public void onFeedSuccess(BaseFocusFeed model){
                            if (destroyed) {
                                return;
                            }
                            // A successful response with no model is treated as a room that can no
                            // longer be opened, and shows the same fixed message as the error
                            // path.
                            if(model == null){
                                ToastUtils.showToastText(context, StringUtils.getAppString(R.string.activityinner_aunchor_live_finish,new Object[0]));
                                return ;
                            }
                            ActivityJumpUtils.jumpFocuse(model.getRealFeed(),context, Events.VideoFrom.COLLECT_PROOM.name(), TAG, -1,"proom");
                        }
                        public void onFeedFailure(HttpError error,int errno,String errmsg,BaseFocusFeed feed){
                            if (destroyed) {
                                return;
                            }
                            // Error codes 1506 and 1802 always show the fixed string; any other
                            // code shows the server message, or that same string when the message
                            // is empty.
                            if(errno == 1506 || errno == 1802){
                                ToastUtils.showToastText(context, StringUtils.getAppString(R.string.activityinner_aunchor_live_finish,new Object[0]));
                            } else {
                                String msg=errmsg;
                                if(TextUtils.isEmpty(errmsg)){
                                    msg=StringUtils.getAppString(R.string.activityinner_aunchor_live_finish,new Object[0]);
                                }
                                ToastUtils.showToastText(context,msg);
                            }
                        }
                    };
                    // The request looks the feed up by the room's live id with privacy set to Y,
                    // and the response is parsed into a BaseFocusFeed by FocusFeedParser.
                    ModelAdapterRequest<BaseFocusFeed> request=new ModelAdapterRequest<BaseFocusFeed>(0, HttpConstant.FEED.feedInfoUrl,listener,new BaseFocusFeed.FocusFeedParser());
                    request.addGetParameter("relateid",user.getLiveid());
                    request.addGetParameter("privacy","Y");
                    HttpClient.addRequest(request);
                }
            }
        });

        holder.stateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the current state of the shared user object, so a
                // button tapped again after a result arrives takes the opposite action.
                if (user.isCollect()) {
                    // 取消收藏确认对话框，
                    showCancelDialog(user);
                } else {
                    ModelRequestListener<BaseBean> requestListener1 = new ModelRequestListener<BaseBean>() {
                        @Override
                        public void onAsyncResponse(BaseBean baseBean) {
                        }
                        @Override
                        public void onResponse(BaseBean baseBean) {
                            onCollectResponse(baseBean);
                        }
                        @Override
                        public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                            onCollectFailure(error,errno,errmsg,baseBean);
                        }
                        public void onCollectResponse(BaseBean baseBean){
                            if (destroyed) {
                                return;
                            }
                            // Only a non-null body with errno 0 counts as success; anything else
                            // leaves the room uncollected.
                            if (baseBean != null && baseBean.errno == 0) {
                                user.setCollect(true);
                                EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "public_house_collection","from","mine_follow_room");
                                // 发送收藏成功的事件
                                EventBusManager.getInstance().getEventBus().post(new ProomCollectEventBusBean(true));
                            } else {
                                user.setCollect(false);
                            }
                            // 通知UI更新
                            EventBusManager.getInstance().getEventBus().post(user);
                        }
                        public void onCollectFailure(HttpError e, int errno, String err,BaseBean baseBean){
                            if (destroyed) {
                                return;
                            }
                            // On failure the room is marked uncollected and the row is redrawn
                            // before the toast, which shows the server message or the
                            // network-unavailable string when the message is empty.
                            user.setCollect(false);
                            EventBusManager.getInstance().getEventBus().post(user);
                            if (TextUtils.isEmpty(err)) {
                                ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
                            } else {
                                ToastUtils.showToastText(context, err);
                            }
                        }
                    };
                    // 收藏网络请求
                    ProomCollectRequest.collectProom(user.getPrid(),requestListener1);
                }
            }
        });
    }

    /**
     * Converts dp to whole pixels using the app context's display metrics and rounds half up
     * before truncating, e.g. 68dp at density 2.625 gives 178.5 + 0.5 = 179.
     */
    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                AppEnvLite.getAppContext().getResources().getDisplayMetrics()
        ) + 0.5);
    }

    /**
     * Max name width in pixels. At density 3 with DisplayUtils.getScreenWidth() returning 1080, this is 1080 -
     * 204 - 132 - 294 = 450 while living and 582 otherwise.
     */
    public int calcMaxWidth(boolean isLiving,boolean isCollect) {
        // 屏幕宽度减去头像区域、直播图标（直播中时）和右侧按钮区域的宽度
        return DisplayUtils.getScreenWidth() - dpToPx(68) - (isLiving ? dpToPx(44) : 0) - dpToPx(98);
    }

    /**
     * 取消收藏确认对话框
     * @param user
     */
    private void showCancelDialog(final RecommendUser user) {
        // With a null user no dialog is shown.
        if (user == null) return;
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setContent("取消收藏后无法快速进入喜欢的房间哦～");
        dialog.setOkText("取消收藏");
        dialog.setCancelText("暂不取消");
        // Touching outside does not close the dialog, so the user has to press one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                // The cancel request is only sent from the OK button; the cancel button does
                // nothing, and the room stays collected.
                ModelRequestListener<BaseBean> requestListener1 = new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {
                    }
                    @Override
                    public void onResponse(BaseBean baseBean) {
                        onCancelResponse(baseBean);
                    }
                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                        onCancelFailure(error,errno,errmsg,baseBean);
                    }
                    public void onCancelResponse(BaseBean baseBean){
                        if (destroyed) {
                            return;
                        }
                        // Success needs a non-null body with errno 0; in that case the room
                        // becomes uncollected and a ProomCollectEventBusBean(false) is posted.
                        // Otherwise the room goes back to collected.
                        if (baseBean != null && baseBean.errno == 0) {
                            user.setCollect(false);
                            // 取消收藏成功
                            Map<String, String> map = new HashMap<>();
                            map.put("from", "follow_room");
                            map.put("userid", UserUtils.getUserId());
                            map.put("prid", user.getPrid());
                            map.put("liveid", user.getLiveid());
                            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "public_house_cancel_collection","from","liveroom_barrage");
                            // 取消收藏
                            EventBusManager.getInstance().getEventBus().post(new ProomCollectEventBusBean(false));
                        } else {
                            user.setCollect(true);
                        }
                        // The user is posted in both branches so the list redraws the row with its
                        // final state.
                        EventBusManager.getInstance().getEventBus().post(user);
                    }
                    public void onCancelFailure(HttpError e, int errno, String err,BaseBean baseBean){
                        if (destroyed) {
                            return;
                        }
                        // On failure the room goes back to collected, the row is redrawn, and a
                        // toast shows the server message or, when that is empty, the
                        // network-unavailable string.
                        user.setCollect(true);
                        EventBusManager.getInstance().getEventBus().post(user);
                        if (TextUtils.isEmpty(err)) {
                            ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.video_network_unavailable);
                        } else {
                            ToastUtils.showToastText(context, err);
                        }
                    }
                };
                ProomCollectRequest.cancelCollectProom(user.getPrid(),requestListener1);
            }

            @Override
            public void Trigger(Object o) {
            }
        });
        dialog.show();
    }

    /**
     * Keeps the child views found once in getView so that a recycled row can be rebound without
     * looking them up again.
     */
    public static class Holder {

        RelativeLayout mainLayout;
        RoundedImageView headerImg;
        TextView nameTv;
        ImageView livingIv;
        TextView stateTv;
        TextView subTv;

        View extraView;
    }
}
