/*
 * Binds each moment in a feed to a list row, choosing between two layouts by item type: type 0
 * shows one media item scaled to fit a 200dp box, and type 1 shows all media in a nested
 * three-column grid. convert casts each item and hands it to bindStreamItem, which sets every
 * view's visibility, text, icon and listener on each bind, since rows are recycled and keep the
 * last item's state. The listType given to the constructor is compared with "user" to decide the
 * lD button, the audit label and whether an avatar tap opens a profile. Taps on lD and YZ are only
 * registered here, so they reach whatever child click listener the owner of the adapter sets.
 */
package com.pelmevio.newdynamic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.MediaBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnv;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.HashMap;

public class DynamicNewListAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Compared only against "user"; any other value, including null, takes the non-user branches.
     */
    private String listType;

    /**
     * Every item must be a DynamicNewStreamBean, or the cast throws.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        bindStreamItem(helper, (DynamicNewStreamBean) data);
    }

    /**
     * Starts with no data; the keys 0 and 1 must match the values item.getItemType() returns, or
     * the switch at the end of bindStreamItem binds no media.
     */
    public DynamicNewListAdapter(String listType) {
        super(null);
        this.listType = listType;
        addItemType(0, R.layout.eI);
        addItemType(1, R.layout.eH);
    }

    /**
     * The label is hidden first so a recycled row never keeps the label shown for a previous item.
     */
    protected void bindStreamItem(final BaseViewHolder holder, final DynamicNewStreamBean item) {
        // 审核标签默认不显示
        holder.setVisible(R.id.Ox, false);

        // 自己的动态只在用户中心显示该按钮，别人的动态总是显示
        if (TextUtils.equals(item.user_id, UserUtils.getUid())) {
            // Own moments show lD only when listType is "user"; everyone else's always show it.
            if (TextUtils.equals(listType, "user")) {
                holder.setVisible(R.id.lD, true);
            } else {
                holder.setVisible(R.id.lD, false);
            }
        } else {
            holder.setVisible(R.id.lD, true);
        }

        // The audit label is set up only for the viewer's own moments on a "user" list, and only
        // audit_status 0 shows it; the text falls back to a fixed string when audit_string is
        // empty.
        if (TextUtils.equals(item.user_id, UserUtils.getUid()) && TextUtils.equals(listType, "user")) {
            // 在用户中心，当用户A进入用户A自己的中心的时候
            if (item.audit_status == 0) { // 审核中需要显示标签
                holder.setVisible(R.id.Ox, true);
            } else { // 否则不显示标签
                holder.setVisible(R.id.Ox, false);
            }

            if (TextUtils.isEmpty(item.audit_string)) {
                holder.setText(R.id.Ox, "审核中");
            } else {
                holder.setText(R.id.Ox, item.audit_string);
            }
        }

        // Only registers the view; the tap is routed to the adapter's child click listener.
        holder.addOnClickListener(R.id.lD);
        holder.getView(R.id.qu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A moment with a live id sends an avatar tap to that live room, with empty
                // strings when the user is missing.
                if (item.live != null && !TextUtils.isEmpty(item.live.liveid)) {
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("joinroom", item.live.liveid);
                    EventAgentWrapper.onEvent(mContext, "huazhinew_moment_pic", extra);

                    ActivityJumpCenter.jumpWithExtras(mContext, String.valueOf(item.live.liveid), "moment", item.user == null ? "" : item.user.nickname, item.user == null ? "" : item.user.uid);
                } else {

                    if (item.user == null) {
                        return;
                    }

                    // On a "user" list an avatar tap with no live id does nothing.
                    if (TextUtils.equals(listType, "user")) {
                        return;
                    }

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("profile", item.user.uid);
                    EventAgentWrapper.onEvent(mContext, "huazhinew_moment_pic", extra);
                    NewNobleBean new_noble = item.user.new_noble;
                    // If privilege key "12" is present the profile is not opened and a toast is
                    // shown; without privileges, or without that key, the profile opens.
                    if (new_noble != null && new_noble.my_privilege != null) {
                        NewNobleBean.PrivilegeBean privilegeBean = new_noble.my_privilege.get("12");
                        if (privilegeBean != null) {
                            ToastUtils.showToastText(mContext, "神秘人拒绝你的访问哦~");
                        } else {
                            UserDetailActivity.start(mContext, item.user.uid);
                        }
                    } else {
                        UserDetailActivity.start(mContext, item.user.uid);
                    }
                }

            }
        });

        // The wP view is shown only when the moment has a non-empty live id, the same check the
        // avatar tap uses.
        if (item.live != null && !TextUtils.isEmpty(item.live.liveid)) {
            holder.setVisible(R.id.wP, true);
        } else {
            holder.setVisible(R.id.wP, false);
        }

        if (item.user != null) {
            if (item.user != null) {
                FrescoImageLoader.getInstance().loadRoundedImage((SimpleDraweeView) holder.getView(R.id.qu), item.user.avatar);
            }
            TextView txtStreamerName = holder.getView(R.id.AG);
            NewNobleBean new_noble = item.user.new_noble;
            // The shader is cleared first because a recycled row may still carry a gradient from
            // an earlier item.
            txtStreamerName.getPaint().setShader(null);
            txtStreamerName.setText(item.user.nickname);
            if (new_noble != null && new_noble.my_privilege != null) {
                NewNobleBean.PrivilegeBean privilegeBean = new_noble.my_privilege.get("12");
                NewNobleBean.PrivilegeBean privilegeBean1 = new_noble.my_privilege.get("9");
                // The gradient applies only when key "9" is present and key "12" is not.
                if (privilegeBean1 != null && privilegeBean == null) {
                    int[] colors = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                    float[] floats = {0.0f, 0.5f, 1f};

                    // The gradient spans text size times character count, e.g. 14px text with 5
                    // characters ends at 70px; CLAMP keeps the end colour past that point.
                    LinearGradient linearGradient = new LinearGradient(0, 0, txtStreamerName.getPaint().getTextSize() * txtStreamerName.getText().length(), 0, colors, floats, Shader.TileMode.CLAMP);
                    txtStreamerName.getPaint().setShader(linearGradient);
                }
            }
        }

        // Despite its name, this view shows the like state: the icon is chosen by is_liked, and a
        // count of 0 shows empty text instead of "0".
        TextView liveStatus = holder.getView(R.id.YZ);
        if (item.is_liked) {
            liveStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pP, 0, 0, 0);
        } else {
            liveStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pO, 0, 0, 0);
        }
        if (item.like_count == 0) {
            liveStatus.setText("");
        } else {
            liveStatus.setText(String.valueOf(item.like_count));
        }
        holder.addOnClickListener(R.id.YZ);

        holder.setText(R.id.ju, item.description);

        TextView txtAge = holder.getView(R.id.Vn);
        // A missing gender and "F" get the same icon and background; any other value gets the
        // other pair.
        if (item.user == null || TextUtils.isEmpty(item.user.gender)) {
            txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc, 0, 0, 0);
            holder.setBackgroundRes(R.id.Vn, R.drawable.Ds);
        } else if (TextUtils.equals(item.user.gender, "F")) {
            txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sc, 0, 0, 0);
            holder.setBackgroundRes(R.id.Vn, R.drawable.Ds);
        } else {
            holder.setBackgroundRes(R.id.Vn, R.drawable.Dn);
            txtAge.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qq, 0, 0, 0);
        }

        // Ages of 18 or below, or a missing user, show "18"; e.g. age 16 shows "18" and age 25
        // shows "25".
        if (item.user == null || item.user.age <= 18) {
            txtAge.setText("18");
        } else {
            txtAge.setText("" + item.user.age);
        }

        if (item != null && item.resource != null && item.resource.size() > 0) {
            holder.setVisible(R.id.sx, true);
        } else {
            holder.setVisible(R.id.sx, false);
        }

        switch (item.getItemType()) {
            case 0:
                // 单个资源，按比例缩放到最长边不超过 200
                MediaBean mediaBean = item.resource.get(0);
                // The longer side is capped at 200dp and the other side is scaled to keep the
                // aspect ratio. E.g. with 200dp as 600px, 1200x800 becomes 600x400; a 300x500 item
                // under the cap keeps its size.
                if (mediaBean != null) {
                    int sizeW;
                    int sizeY;
                    if (mediaBean.width >= mediaBean.height) {
                        if (mediaBean.width > DisplayUtils.dip2px(200f)) {
                            sizeW = DisplayUtils.dip2px(200f);
                            // Multiplying before dividing keeps precision in integer math.
                            sizeY = mediaBean.height * DisplayUtils.dip2px(200f) / mediaBean.width;
                        } else {
                            sizeY = mediaBean.height;
                            sizeW = mediaBean.width;
                        }
                    } else {
                        if (mediaBean.height > DisplayUtils.dip2px(200f)) {
                            sizeW = mediaBean.width * DisplayUtils.dip2px(200f) / mediaBean.height;
                            sizeY = DisplayUtils.dip2px(200f);
                        } else {
                            sizeY = mediaBean.height;
                            sizeW = mediaBean.width;
                        }
                    }

                    holder.getView(R.id.sO).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A video tapped while the minimized watch window is active only logs
                            // an event and shows a toast; anything else opens the stream view at
                            // position 0.
                            if (TextUtils.equals(mediaBean.type, "video") && WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
                                EventAgentWrapper.onEvent(mContext,"huazhinew_moment_video_joinroom");
                                ToastUtils.showToastText(AppEnv.getAppContext(),"位于直播间内不可播放～");
                            } else {
                                // mContext must be an Activity for this cast to succeed.
                                DynamicNewStreamActivity.start4(((Activity) mContext),item, true, 0);
                            }
                        }
                    });
                    // The view's parent must be a RelativeLayout, or this cast throws.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(R.id.sO).getLayoutParams();
                    layoutParams.width = sizeW;
                    layoutParams.height = sizeY;
                    holder.getView(R.id.sO).setLayoutParams(layoutParams);
                    FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) holder.getView(R.id.sO), mediaBean.thumb);
                    if (TextUtils.equals(mediaBean.type, "video")) {
                        // The FV view is shown only when the media type is "video".
                        holder.setVisible(R.id.FV, true);
                    } else {
                        holder.setVisible(R.id.FV, false);
                    }
                }
                break;
            case 1:
                // 多个资源，三列网格展示
                RecyclerView recyclerView = holder.getView(R.id.JV);
                // A new layout manager and adapter are set on every bind, so the grid shows only
                // the current item's resources.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                DynamicNewImageAdapter adapter = new DynamicNewImageAdapter();
                recyclerView.setAdapter(adapter);
                adapter.setData(item.resource);
                adapter.setOnItemClickListener(new DynamicNewImageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The tapped grid position is passed on so the stream view opens at that
                        // media item.
                        DynamicNewStreamActivity.start4((Activity) mContext,item, true, position);
                    }
                });
                break;
        }
    }

}
