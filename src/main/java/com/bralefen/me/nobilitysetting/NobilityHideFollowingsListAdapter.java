/*
 * Backs the hide-followings list. It holds AuchorBean rows and draws each with avatar, name,
 * gender icon, description, live badge and a toggle showing is_hide. Tapping the toggle posts the
 * opposite hide flag for that user. Only after the server returns errno 0 is the row found again
 * by uid, its is_hide flipped and the list redrawn. Tapping the row body opens the live room when
 * the user's feed type is living, and the profile screen otherwise. The click listeners are shared
 * instances that read the target bean from the clicked view's tag.
 */
package com.bralefen.me.nobilitysetting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 爵位隐身关注列表
 */
public class NobilityHideFollowingsListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<AuchorBean> list;
    private Activity activity;
    private HideClickListener hideClickListener = null;

    /**
     * Screen width minus 220 dp converted by dip2px; e.g. if that conversion yields 660 px on a
     * 1080 px wide screen, names are capped at 420 px.
     */
    private int nameMaxWidth;//姓名最大宽度
    private int titleMaxWidth;//标题最大宽度

    /**
     * Caches a row's child views so findViewById runs once per inflated row; stored as the row
     * view's tag.
     */
    class Holder {
        View container;

        RoundedImageView avatar;

        TextViewWithFont name;//姓名

        ImageView livingIcon;//直播中icon

        ImageView sexIcon;

        ImageView toggleIcon;//开关icon

        TextView newsTitle;

        View divider;

        private Holder() {
        }
    }

    public void setHideClickListener(HideClickListener listener) {
        hideClickListener = listener;
    }

    /**
     * Callback type the hosting activity registers through setHideClickListener.
     */
    public interface HideClickListener{
        void onHideClick(AuchorBean item);
    }

    public NobilityHideFollowingsListAdapter(Activity activity) {
        list = new ArrayList<>();
        this.activity = activity;
        inflater = LayoutInflater.from(activity.getApplicationContext());
        nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
        titleMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(110);
    }

    /**
     * @param refresh 是否刷新，是刷新时把原始数据清空
     */
    public void addItems(ArrayList<AuchorBean> list, boolean refresh) {
        // A null or empty list is ignored even when refresh is true, so an empty page never clears
        // the rows already shown.
        if (list != null && list.size() > 0) {
            if (refresh) {
                this.list.clear();
            }
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除item
     */
    private void delete(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= list.size()) {
            return;
        }
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 根据uid找到index
     */
    private int indexOfUid(String uid) {
        // Linear scan returning the first row whose uid matches, or -1. setHidden uses it to
        // locate the row again after its request completes instead of relying on a saved position.
        int result = -1;
        int size = getCount();
        for (int i = 0; i < size; i++) {
            AuchorBean item = list.get(i);
            if (TextUtils.equals(item.getUid(), uid)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AuchorBean getItemAt(int pos) {
        // Returns null instead of throwing for a position outside the list.
        if (pos < 0 || pos >= list.size()) {
            return null;
        }
        return list.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.nobility_hidefollowlist_item, null);
            holder.container = convertView.findViewById(R.id.layout_content);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.img_header);
            holder.name = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
            holder.livingIcon = (ImageView) convertView.findViewById(R.id.iv_living);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.tv_sex);
            holder.toggleIcon = (ImageView) convertView.findViewById(R.id.nobilityhidesetting_didiaojinchang_image);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.divider = convertView.findViewById(R.id.top_divider);
            // The cap is applied once, when the row is created; a non-positive width (screen under
            // 220 dp) leaves names unbounded.
            if (nameMaxWidth > 0) {
                holder.name.setMaxWidth(nameMaxWidth);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only the first row shows the top divider; the else branch matters because a recycled
        // view may still carry the first row's visible divider.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        AuchorBean item = getItemAt(position);
        bindHolder(holder, item, position);
        return convertView;
    }

    private void bindHolder(Holder holder, AuchorBean item,int pos) {
        FrescoImageLoader.getInstance().loadImage(holder.avatar, item.avatar);
        holder.avatar.setVerified(item.getVerifiedType(), item.getTuHaoMedal());
        holder.name.setText(item.getVerifiedName());

        // Gender matches F or M case-insensitively; any other value, including null, hides the
        // icon.
        if ("F".equalsIgnoreCase(item.gender)) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.ic_sex_female);
        } else if ("M".equalsIgnoreCase(item.gender)) {
            holder.sexIcon.setVisibility(View.VISIBLE);
            holder.sexIcon.setImageResource(R.drawable.ic_sex_male);
        } else {
            holder.sexIcon.setVisibility(View.GONE);
        }

        String verifiedDes = item.getVerifiedDes();
        // A null or empty description falls back to the default text.
        if (TextUtils.isEmpty(verifiedDes)) {
            holder.newsTitle.setText(activity.getString(R.string.desc_default_text));
        } else {
            holder.newsTitle.setText(verifiedDes);
        }
        // The shared toggle listener reads the bean back from this tag; the keyed tag below also
        // stores the row position.
        holder.toggleIcon.setTag(item);

        holder.toggleIcon.setOnClickListener(toggleClickListener);
        holder.toggleIcon.setTag(R.id.nobilityhidesetting_didiaojinchang_image,pos);
        holder.container.setTag(item);
        holder.container.setOnClickListener(contentClickListener);
        // A row counts as live only when it has a feed whose type is exactly "living".
        boolean living = (item.feed != null && TextUtils.equals(item.feed.type, "living"));
        if (living) {
            holder.livingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.livingIcon.setVisibility(View.GONE);
        }
        if (item.is_hide) {
            holder.toggleIcon.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            holder.toggleIcon.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
    }

    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuchorBean tag = (AuchorBean) v.getTag();
            if (tag == null) {
                return;
            }

            if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                return;
            }
            // Requests the opposite of the current state: hidden sends N, visible sends Y. The
            // bean's is_hide is left unchanged until the server confirms.
            String isHide = tag.is_hide ? "N" : "Y";
            setHidden(tag,isHide);
        }
    };

    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AuchorBean tag = (AuchorBean) v.getTag();
            if (tag == null) {
                return;
            }
            // Live users open ActivityJumpCenter with the feed's resid as playtid; others open
            // PersonalActivity for their uid with request code 1001.
            if (tag.feed != null && TextUtils.equals(tag.feed.type, "living")) {
                Intent in = new Intent(activity, ActivityJumpCenter.class);
                in.putExtra("playtid", tag.feed.resid);
                activity.startActivity(in);
            } else {
                Intent in = new Intent(activity, PersonalActivity.class);
                in.putExtra("userid", tag.uid);
                activity.startActivityForResult(in, 1001);
            }
        }
    };

    private void setHidden(AuchorBean item,final String flag) {
        if (item == null) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject object) {
                // Responses that arrive while the hosting activity is finishing are dropped.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                LivingLog.log("jdoe","关注隐身设置成功");
                if (object != null) {
                    try {
                        // getInt throws if errno is missing; the catch below only prints the stack
                        // trace, so the row keeps its old state.
                        int errorno = object.getInt("errno");
                        if (errorno == 0) {
                            int index = indexOfUid(item.getUid());
                            if (index < 0 || index >= getCount()) {
                                return;
                            }
                            AuchorBean item = list.get(index);
                            // Flag N sets is_hide false; any other flag, here Y, sets it true.
                            item.is_hide = !TextUtils.equals("N",flag);
                            notifyDataSetChanged();
                        } else {
                            // A non-zero errno toasts the server's errmsg when one is present, and
                            // the toggle keeps its old image.
                            String message = object.optString("errmsg");
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtils.showToast(BaseApplication.getContext(), message);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String errorMessage, JSONObject obj) {
                // On a transport failure only the message is toasted; the row is not changed.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errorMessage);
                }
            }
        };
        HashMap<String, String> re = new HashMap<>();
        // Post parameters: fid is the followed user's uid and is_hide is the Y/N flag.
        re.put("fid", item.getUid());
        re.put("is_hide", flag);

        JsonRequest request = new JsonRequest(1, HttpConstant.Login.FOLLOWING_HIDE_SETTING, listener);
        request.setPostParameters(re);

        HttpClient.send(request);
    }
}
