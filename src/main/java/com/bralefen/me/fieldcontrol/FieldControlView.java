/*
 * Shows the users returned by the area-controller LIST request for the current user, and lets each
 * one be removed with the REMOVE request. The constructor inflates the layout, wires the back,
 * refresh and add buttons, and attaches a FieldAdapter to the list. resume() calls
 * loadFieldControlList, which turns each returned entry into its user bean and hands the result to
 * the adapter. The show* helpers switch between the loading, error and empty views. The host must
 * add rootView to its own hierarchy, call resume() to load data, and call pause() so that a failed
 * load arriving later does not switch to the error view.
 */
package com.bralefen.me.fieldcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.areacontroller.AreaControllerListBean;
import com.bralefen.live.areacontroller.AreaControllerUserBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.views.UserLevelView;
import com.bralefen.views.common.ViewEmpty;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is not itself a View. Callers take rootView or upperLayout and place it themselves,
 * and they supply a CloseLister to react to the top bar's back button.
 */
public class FieldControlView implements View.OnClickListener
{

    private Activity activity;
    private View rootView;
    private RelativeLayout mainLayout;
    private TopBarView topBar;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView;
    private ListView listView;
    private Button addButton;
    private FieldAdapter adapter;

    private boolean autoRefreshEnabled = false;
    /**
     * Set by pause() and cleared by resume(). Only the list-load failure callback reads it, so
     * successful responses and remove results still update the adapter while paused.
     */
    private boolean paused = false;

    /**
     * Optional. While it is null, the back button does nothing.
     */
    private CloseLister closeListener = null;
    /**
     * Also gates item taps, because bindHolder opens a profile page only in mode 0.
     */
    private int mode = 0;//0 显示标题栏和添加按钮 1 隐藏标题栏和添加按钮

    private View upperLayout;

    public View getUpperLayout() {
        return upperLayout;
    }

    public View getRootView() {
        return rootView;
    }

    public void setCloseListener(CloseLister closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseLister {
        void close();
    }

    /**
     * Inflates with the application context, so theme attributes in the layout resolve against the
     * application's theme rather than the activity's.
     */
    public FieldControlView(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        rootView = LinearLayout.inflate(activity.getApplicationContext(), R.layout.activity_fieldcontrolactivity, null);
        upperLayout = rootView.findViewById(R.id.fieldcontrolactivity_layout_upp);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.fieldcontrolactivity_mainlayout);
        topBar = (TopBarView) rootView.findViewById(R.id.fieldcontrolactivity_barlayout_activitytype);
        topBar.titleView.setText(StringUtils.getString(R.string.my_field_control));
        topBar.rightButton.setVisibility(View.GONE);
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.close();
                }
            }
        });
        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = rootView.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) rootView.findViewById(R.id.empty_view);
        // Both refresh_btn and the add button route to this object's onClick, which tells them
        // apart by view id.
        rootView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView.setEmptyText(StringUtils.getString(R.string.me_field_control_empty));
        listView = (ListView) rootView.findViewById(R.id.fieldcontrolactivity_listview);
        addButton = (Button) rootView.findViewById(R.id.fieldcontrolactivity_add);
        addButton.setOnClickListener(this);
        adapter = new FieldAdapter(activity);
        listView.setAdapter(adapter);

        // A mode other than 0 or 1 gets neither styling branch and keeps the layout's defaults.
        if (mode == 0) {
            mainLayout.setBackgroundColor(activity.getApplicationContext().getResources().getColor(R.color.white));
        } else if (mode == 1) {
            mainLayout.setBackgroundResource(R.drawable.chat_bar);
            topBar.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            // Pins the list to three 70dp rows, that is 210dp, which is 420px at density 2.0.
            setListHeight(dpToPx(BaseApplication.getContext(), 70 * 3));
        }

        // This styling runs in every mode, even when mode 1 has already hidden the button.
        addButton.setBackgroundResource(R.drawable.bing_dialog_confirm_btn_selector);
        addButton.setTextColor(activity.getResources().getColor(R.color.pink_btn_text_color));
        ViewGroup.LayoutParams params = addButton.getLayoutParams();
        // The button keeps its natural height and fills the width.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        addButton.setLayoutParams(params);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. For example, 70dp
     * at density 2.625 is 183.75, plus 0.5 gives 184.25, which becomes 184.
     */
    private int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * Returns one 70dp row per item. Above three items, the height is capped at the screen height
     * minus the list's current top offset and another 60dp. With 105px rows, 10 items give 1050px;
     * on a 1280px screen with the list top at 300 and 60dp = 90px, the cap is 890, so 890 is
     * returned. getTop() is only meaningful after layout.
     */
    private int calcListHeight(int listCount) {
        int itemHeight = dpToPx(BaseApplication.getContext(), 70);
        int listHeight = itemHeight * listCount;
        if (listView == null) {
            return listHeight;
        }
        if (listCount > 3) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = BaseApplication.getContext().getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels - listView.getTop() - dpToPx(BaseApplication.getContext(), 60);
            if (listHeight > screenHeight) {
                return screenHeight;
            } else {
                return listHeight;
            }
        } else {
            return listHeight;
        }
    }

    /**
     * Same row arithmetic as calcListHeight, but above three items the cap is half the screen
     * height. Five 105px rows (525px) on a 1920px screen stay under the 960px cap, so 525 is
     * returned.
     */
    private int calcMaxListHeight(int listCount) {
        int itemHeight = dpToPx(BaseApplication.getContext(), 70);
        int listHeight = itemHeight * listCount;
        if (listView == null) {
            return listHeight;
        }
        if (listCount > 3) {
            DisplayMetrics dm = new DisplayMetrics();
            dm = BaseApplication.getContext().getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels / 2;
            if (listHeight > screenHeight) {
                return screenHeight;
            } else {
                return listHeight;
            }
        } else {
            return listHeight;
        }
    }

    /**
     * Changes only the height. Width and the other inflated parameters stay as they are.
     */
    private void setListHeight(int height) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    /**
     * Reloads from the network on every call, so each resume refreshes the list.
     */
    public void resume() {
        paused = false;
        this.loadFieldControlList();
    }

    public void pause() {
        paused = true;
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }

    private void showLoadingView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * None of the four state helpers changes listView's own visibility. showList only hides the
     * other three views.
     */
    private void showList() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Network availability is checked before the uid, so a missing network always toasts. The
     * error view replaces the screen only when nothing is listed. An empty uid sends no request
     * and gives no feedback.
     */
    private void removeFieldControl(final String uid) {
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(R.string.network_unavailable_please_check));
            if (adapter.items == null || adapter.items.size() == 0) {
                showErrorView();
            }
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg,BaseBean merrorData) {

                // For these three codes the server's own message is shown as is. Any other failure
                // shows the generic retry text.
                if (errno == 1625 || errno == 1105 || errno == 1102) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.me_cancel_field_control_retry));
                }
            }

            @Override
            public void onResponse(BaseBean m) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.dialog_cancel_live_holder_success));
                int count = adapter.getCount();
                int index = 0;
                for (index = 0; index < count; index++) {
                    AuchorBean item = adapter.items.get(index);
                    if (TextUtils.equals(item.uid, uid)) {
                        adapter.items.remove(index);
                        adapter.notifyDataSetChanged();
                        if (adapter.items.size() == 0) {
                            showEmptyView();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean m) {
            }
        };
        // The remove request carries the target's id under "uid", while the list request uses
        // "userid".
        ModelRequest task = new ModelRequest<>(HttpConstant.AreaController.REMOVE, modelRequestListener);
        task.addParameter("uid", uid);
        HttpClient.send(task);
    }

    /**
     * The loading view is shown before the request is sent, and a later empty, list or error state
     * replaces it. With no network, no request is made and the current items stay on screen.
     */
    private void loadFieldControlList() {
        if (!isNetworkAvailable()) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(R.string.network_unavailable_please_check));
            if (adapter.items == null || adapter.items.size() == 0) {
                showErrorView();
            }
            return;
        }
        showLoadingView();
        ModelRequestListener modelRequestListener = new ModelRequestListener<AreaControllerListBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg,AreaControllerListBean merrorData) {

                if (!TextUtils.isEmpty(errmsg)) {
                    LivingLog.e("FieldControlView", errmsg);
                }
                // Logging happens even while paused. Only the view change is skipped.
                if (paused) {
                    return;
                }
                // A failure replaces only an empty list with the error view. Items already loaded
                // remain in the adapter.
                if (adapter.items.size() == 0) {
                    showErrorView();
                }
            }

            @Override
            public void onResponse(AreaControllerListBean fansRet) {
                // A null response is routed to onFailure with errno -1 and an empty message.
                // Nothing is logged, and the error view appears only when the list is empty and
                // the view is not paused.
                if (fansRet != null) {
                    // A missing or empty list clears the adapter's items and shows the empty view.
                    if (fansRet == null || fansRet.list == null || fansRet.list.size() <= 0) {
                        adapter.setItems(new ArrayList<AuchorBean>());
                        showEmptyView();
                        return;
                    }
                    // Only each entry's user field is kept, in the order the server returned them.
                    List<AuchorBean> list = new ArrayList(fansRet.list.size());
                    for (AreaControllerUserBean bean : fansRet.list) {
                        list.add(bean.user);
                    }
                    adapter.setItems(list);
                    showList();
                } else {
                    onFailure(null,-1,"",null);
                    return;
                }
            }

            @Override
            public void onAsyncResponse(AreaControllerListBean m) {
            }
        };
        ModelRequest task = new ModelRequest<>(HttpConstant.AreaController.LIST, modelRequestListener);
        // The list is requested for the logged-in user's id as UserUtils reports it at call time.
        task.addParameter("userid", UserUtils.getUserId());
        HttpClient.send(task);
    }

    public void release() {

    }

    /**
     * Two separate if statements rather than else-if. An id can match only one of them.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.fieldcontrolactivity_add) {
            // Opens the search screen. The list here changes afterwards only if the host calls
            // resume() again.
            Intent intent = new Intent(new Intent(activity, SearchFieldControlActivity.class));
            activity.startActivity(intent);
        }
        if (resId == R.id.refresh_btn) {
            loadFieldControlList();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which is reported as
     * unavailable.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * A non-static inner class, so rows can read the outer mode and call removeFieldControl. Its
     * public items list is also edited directly by the outer class.
     */
    public class FieldAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        /**
         * This list instance is never replaced. setItems copies elements into it, and
         * removeFieldControl removes from it in place.
         */
        public List<AuchorBean> items = new ArrayList();
        private Activity activity;
        private UserUtils userUtils;
        private int nameMaxWidth;
        private int desMaxWidth;

        /**
         * Caps the name at screen width minus 220dp and the description at screen width minus
         * 120dp. On a 1080px screen at density 3.0, that is 1080 - 660 = 420px and 1080 - 360 =
         * 720px. A non-positive result leaves the view's own limit untouched in getView.
         */
        public FieldAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity.getApplicationContext());
            this.nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220f);
            this.desMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(120f);
        }

        /**
         * Clears before copying, so the adapter ends up with exactly itemList's elements in its
         * order.
         */
        public void setItems(List<AuchorBean> itemList) {
            items.clear();
            items.addAll(itemList);
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * The row position doubles as the id, so ids are not stable across removals.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for any out-of-range position instead of throwing.
         */
        public AuchorBean getItemAt(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            final int pos = position;
            getItemViewType(pos);
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.view_fieldadapter_item, null);
                holder.container = convertView.findViewById(R.id.layout_content);
                holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.img_header);
                holder.nameView = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
                holder.levelView = (UserLevelView) convertView.findViewById(R.id.fans_list_item_level);
                holder.followButton = (TextViewWithFont) convertView.findViewById(R.id.add_filedcontrol);
                holder.desView = (TextViewWithFont) convertView.findViewById(R.id.tv_des);
                if (nameMaxWidth > 0) {
                    holder.nameView.setMaxWidth(nameMaxWidth);
                }
                if (desMaxWidth > 0) {
                    holder.desView.setMaxWidth(desMaxWidth);
                }
                holder.followButton.setBackgroundResource(R.drawable.round_frame_gradient_bg);
                ViewGroup.LayoutParams params = holder.followButton.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.followButton.setLayoutParams(params);
                holder.followButton.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.text_pink_bingbing));
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            bindHolder(holder, getItemAt(pos), pos);

            return convertView;
        }

        /**
         * Both click listeners are recreated on each bind so that they capture the current item. A
         * recycled row would otherwise still act on the user it showed before.
         */
        private void bindHolder(Holder holder, final AuchorBean item, final int pos) {
            FrescoImageLoader.getInstance().loadImage(holder.avatarView, item.avatar);
            holder.avatarView.setVerified(item.getVerifiedType(), item.getTuHaoMedal());
            holder.nameView.setText(item.getVerifiedName());
            String des = item.getVerifiedDes();
            holder.desView.setText(des);
            // Visibility is set in both branches because a recycled row may have hidden the
            // description for an earlier item.
            if (TextUtils.isEmpty(des)) {
                holder.desView.setVisibility(View.GONE);
            } else {
                holder.desView.setVisibility(View.VISIBLE);
            }
            holder.levelView.setLevel(item.level, item.isOfficial());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mode 1 rows ignore taps. Request code 1001 comes back through the host
                    // activity's onActivityResult, not through this class.
                    if (mode == 0) {
                        Intent intent = new Intent(new Intent(activity, PersonalActivity.class));
                        intent.putExtra("uid", item.uid);
                        // The same id is passed under both "uid" and "userid".
                        intent.putExtra("userid", item.uid);
                        activity.startActivityForResult(intent, 1001);
                    }
                }
            });


            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal goes through the outer network check and request. The row disappears
                    // only after the server confirms.
                    removeFieldControl(item.getUid());
                }
            });
        }

        /**
         * Caches the row's child views so getView avoids repeating findViewById on recycled rows.
         */
        class Holder {

            View container;
            RoundedImageView avatarView;
            TextViewWithFont nameView;
            UserLevelView levelView;
            TextViewWithFont desView;
            TextViewWithFont followButton;
        }
    }

}
