/*
 * Shows a full-screen popup that lists the user's chat contacts so the room password can be sent
 * to them one at a time or all at once. show() builds the popup on its first call and closes it if
 * it is already open. Otherwise it displays the popup, loads contacts in the background and
 * registers on the event bus. The contacts list is shared with the adapter by reference: the
 * background load refills it, and an event carrying user ids marks those contacts with status 5.
 * Dismissing unregisters from the bus and sets the dismissed flag, which makes a load that
 * finishes later drop its result.
 */
package com.bralefen.secretlive;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdApplyHelperManager implements View.OnClickListener {
    private FragmentActivity activity = null;
    private PopupWindow popupWindow = null;
    private View popupView = null;
    private View rootView = null;
    private RefreshListView listView = null;
    private List<ContactBean> contacts = null;
    private PwdApplyHelperAdapter adapter = null;
    private SecretLiveBean secretLive = null;
    /**
     * Set on dismiss and cleared at the end of show(). The contact load checks it, so results that
     * arrive after the popup closed are not applied.
     */
    private boolean dismissed = false;

    public PwdApplyHelperManager(FragmentActivity activity, SecretLiveBean secretLive) {
        this.activity = activity;
        this.secretLive = secretLive;
    }

    /**
     * Called from show() only while popupView is still null. After that, the same window, list and
     * adapter are reused on every show.
     */
    private void initPopup() {
        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_pwd_apply_helper, null);
        popupWindow = new PopupWindow(popupView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.DataSheetAnimation200);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background, here a fully transparent colour, lets outside touches and the
        // back key dismiss a PopupWindow on older platforms.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        listView = (RefreshListView) popupView.findViewById(R.id.popup_listview);
        rootView = popupView.findViewById(R.id.layout_root);
        // Created empty and handed to the adapter. Later loads clear and refill this same object
        // instead of replacing it, so the adapter keeps seeing the current data.
        contacts = new ArrayList<>();
        adapter = new PwdApplyHelperAdapter(activity, contacts, secretLive);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off and the footer is put in its no-more state, because the full
        // contact list is fetched in one call.
        listView.setOnRefreshListener(null);
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setFooterRefreshNoMore(true);

        popupView.findViewById(R.id.img_back).setOnClickListener(this);
        popupView.findViewById(R.id.tv_all_send).setOnClickListener(this);

        // Taps on the outer root layout reach onClick and close the popup.
        this.rootView.setOnClickListener(this);


        DisplayMetrics dis = activity.getResources().getDisplayMetrics();
        // The list height is half the screen height minus 45dp. For example, a 1920px-tall screen
        // at density 3 gives 960 - 135 = 825px.
        int buttom = dis.heightPixels / 2 - DensityUtil.dip2px(BaseApplication.getContext(), 45);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // If the list has no layout params yet, it gets the full screen width with the computed
        // height.
        if (params == null) {
            params = new RelativeLayout.LayoutParams(dis.widthPixels, buttom);
        } else {
            params.height = buttom;
        }
        listView.setLayoutParams(params);

        // Runs on every dismissal, whether it comes from the back key, the root, the back icon or
        // a second show() call.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (EventBusManager.getInstance().getEventBus().isRegistered(PwdApplyHelperManager.this)) {
                    EventBusManager.getInstance().getEventBus().unregister(PwdApplyHelperManager.this);
                }
                dismissed = true;
            }
        });
    }

    /**
     * Gets, on the main thread, the ids of contacts that were sent the password and gives each
     * matching contact status 5 so its row turns to sent. Registration starts in show() and ends
     * on dismiss, so ids are applied only while the popup is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<String> uids) {
        LivingLog.e("ywl", "onEventMain-uids");
        if (uids == null || uids.isEmpty()) {
            return;
        }
        LivingLog.e("ywl", "onEvent=" + uids.toString());
        // Every id is compared with every contact. An id matching several contacts marks them all,
        // and ids with no match are ignored.
        for (String uid : uids) {
            for (ContactBean contact : contacts) {
                if (contact.getUserid().equals(uid)) {
                    contact.setLatestStatus(5);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        if (isActivityInvalid()) {
            return;
        }

        if (popupView == null) {
            initPopup();
        }

        // A second show() while the popup is open works as a toggle: it closes the popup and
        // returns without reloading.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
            return;
        }
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // Each opening reloads the list, so statuses from the earlier session are replaced by what
        // the newly fetched contacts carry.
        loadContacts();
        // The check is needed because EventBus throws when an already registered subscriber
        // registers again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // Cleared after showing, so the load started just above keeps its result when
        // onPostExecute runs later on the main thread.
        dismissed = false;
    }

    private void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Guards show() so that no window is shown for a missing or finishing activity.
     */
    private boolean isActivityInvalid() {
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
            case R.id.layout_root:
                dismissPopup();
                break;
            case R.id.tv_all_send:
                sendToPendingContacts();
                break;
        }
    }

    /**
     * Collects every contact whose status is not 5 and sends each of them the password text.
     * Statuses are not changed here, so rows update only when an id event marks them. If the list
     * is empty or every contact is already sent to, nothing is sent.
     */
    private void sendToPendingContacts() {
        List<String> uids = new ArrayList<>();
        for (ContactBean contact : contacts) {
            if (contact.getLatestStatus() != 5) {
                uids.add(contact.getUserid());
            }
        }
        LivingLog.e("ywl", "all-send=" + uids.toString());
        if (uids.isEmpty()) {
            return;
        }
        for (String uid : uids) {
            ImApi.getInstance().sendTextMessage(uid,
                    StringUtils.getString(R.string.secretlive_baby_psw, secretLive.password));
        }
    }


    /**
     * Fetches contacts off the main thread. onPostExecute then runs on the main thread, replaces
     * the shared list's contents and refreshes the adapter.
     */
    private void loadContacts() {
        new AsyncTask<Void, Void, List<ContactBean>>() {
            @Override
            protected List<ContactBean> doInBackground(Void... params) {
                List<ContactBean> contactsRefresh = ImApi.getInstance().getContactList();
                LivingLog.e("ywl", "refresh" + contactsRefresh.toString());
                return contactsRefresh;
            }

            @Override
            protected void onPostExecute(List<ContactBean> contactBeans) {
                super.onPostExecute(contactBeans);
                // If the popup closed while the load ran, the result is dropped and the list is
                // left as it was.
                if (dismissed) {
                    cancel(true);
                    return;
                }
                contacts.clear();
                contacts.addAll(contactBeans);
                LivingLog.e("fjh", "PwdApplyHelperManager#getContactList " + contactBeans);
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
