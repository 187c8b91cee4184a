/*
 * Shows a dialog with a two-page ViewPager and a link button. The first page comes from maiXuView
 * and the second from lxsqView. `show()` saves the room id and link flags, builds the dialog on
 * the first call only, and passes the id to both pages. It also registers itself as their
 * callback, reloads both pages and displays the dialog. The pages call back through
 * ProomDialogManagerCallBack to show or hide a shared progress dialog, ask for a reload, or update
 * the button. `isRequestBlocked` reports true whenever the dialog is not on screen. Pressing the
 * button forwards an event to the caller's listener, chosen by the `linking` flag, and then closes
 * the dialog.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkRequestListDialogLXSQItemView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkRequestListDialogMaiXuItemView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomPagerSlidingTabStrip;
import com.bralefen.focuslottery.LotteryProgressDialog;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PRoomManagerLinkRequestListDialog implements View.OnClickListener, ProomDialogManagerCallBack {

    private Activity activity;

    private Dialog dialog;

    private PRoomManagerLinkRequestListDialogMaiXuItemView maiXuView;
    private PRoomManagerLinkRequestListDialogLXSQItemView lxsqView;


    private ProgressDialog progressDialog;

    private boolean videoEnabled = true;

    private View contentView;

    private ViewPager viewPager;

    private ProomDialogViewPagerAdapter pagerAdapter;

    private ArrayList<View> pageViews = new ArrayList<>();

    private TextView linkButton;

    /**
     * Holds the last tab position passed to tabClickListener. That position is recorded even when
     * it matches the current page.
     */
    protected int currentTabIndex = 0;

    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int position) {
            // The page is switched only when the tapped tab differs from the current page and its
            // position is not negative.
            if (position != viewPager.getCurrentItem() && viewPager != null && position >= 0) {
                viewPager.setCurrentItem(position);
            }
            currentTabIndex = position;
        }
    };

    private boolean linking = false;

    private String liveId;

    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener;

    /**
     * Stays -1 until `show()` supplies a value. It is handed to onItemIndexClick when the button
     * is pressed while not linking.
     */
    private int requestIndex = -1;

    /**
     * Builds the pages, pager, tab strip, button and dialog. It runs only when `show()` finds no
     * dialog, so later shows reuse the same views and listeners.
     */
    private void setupDialog(Activity activity) {
        this.activity = activity;

        maiXuView = new PRoomManagerLinkRequestListDialogMaiXuItemView(activity);
        lxsqView = new PRoomManagerLinkRequestListDialogLXSQItemView(activity);

        // The order of adds sets the tab order: index 0 is the maiXu page and index 1 the lxsq
        // page. This matches the order of the adapter's two titles.
        pageViews.add(maiXuView.getRootView());
        pageViews.add(lxsqView.getRootView());

        contentView = LayoutInflater.from(activity).inflate(R.layout.proom_manager_link_request_list_dialog, null);

        viewPager = (ViewPager) contentView.findViewById(R.id.content_viewpager);
        pagerAdapter = new ProomDialogViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both pages attached, so switching tabs never
        // destroys one.
        viewPager.setOffscreenPageLimit(2);

        ProomPagerSlidingTabStrip indicator = (ProomPagerSlidingTabStrip) contentView.findViewById(R.id.fansgroup_rank_indicator);
        indicator.setViewPager(viewPager);
        indicator.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        indicator.setProomBar(true);
        indicator.setTextColorStateList(R.color.proommanager_viewpagertitle_colorlist);

        linkButton = (TextView) contentView.findViewById(R.id.lianmai_btn);
        linkButton.setOnClickListener(this);

        dialog = new Dialog(activity, R.style.UserMiniDialog);

        // The content height is fixed at 392dp, the same height ProgressDialog reports.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(392.0F)));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting the lxsq page on every dismiss means the next `show()` starts it from
                // its reset state.
                if(lxsqView!=null){
                    lxsqView.reset();
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The window's y offset is set to the full screen height and its width to the full screen
        // width.
        wl.y = DisplayUtils.getScreenHeight();
        wl.width = DisplayUtils.getScreenWidth();
        window.setAttributes(wl);

        // Routes the list adapters' loading and refresh events back to this object.
        maiXuView.getListView().setProomDialogManagerCallBack(this);
        lxsqView.getListView().setProomDialogManagerCallBack(this);
    }

    /**
     * The fields are stored before `setupDialog` and `updateLinkButton` run, so the button text
     * reflects the new `linking` value. Radio mode is the inverse of videoEnabled. `refresh()`
     * runs after the callbacks are attached, so the loads started here can report back.
     */
    public void show(final Activity activity, String liveId, boolean refresh, boolean videoEnabled, boolean linking,
                     int requestIndex, final PRoomManagerLXSQListView.OnItemClickListener itemClickListener) {
        this.liveId = liveId;
        this.videoEnabled = videoEnabled;
        this.linking = linking;
        this.requestIndex = requestIndex;

        if (dialog == null) {
            setupDialog(activity);
        }

        if (maiXuView.getListView() != null) {
            maiXuView.getListView().setLiveId(this.liveId);
            maiXuView.getListView().setRadioMode(!videoEnabled);
        }
        if (lxsqView.getListView() != null) {
            lxsqView.getListView().setLiveId(this.liveId);
        }

        updateLinkButton();

        this.itemClickListener = itemClickListener;
        maiXuView.setRoomId(this.liveId).setCallBack(this)
                .setItemClickListener(itemClickListener);
        lxsqView.setRoomId(this.liveId)
                .setItemClickListener(itemClickListener).setCallBack(this);

        refresh();

        dialog.show();
    }

    public void refresh() {
        maiXuView.loadData();
        // Reloads both pages. The lxsq page is loaded with `true`.
        lxsqView.loadApplies(true);
    }

    private void updateLinkButton() {
        if (linkButton == null) {
            return;
        }

        // The selected state and the text both follow `linking`.
        if (linking) {
            linkButton.setSelected(true);
            linkButton.setText(R.string.proom_admin_linking);
        } else {
            linkButton.setSelected(false);
            linkButton.setText(R.string.proom_admin_link);
        }

    }

    /**
     * Returns true both when the dialog has never been built and when it is hidden.
     */
    private boolean isDialogDismissed() {
        return dialog == null || !dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // While linking, the listener gets onStatusChanged with the current video flag; otherwise
        // it gets onItemIndexClick with requestIndex. The dialog closes in both cases, even with
        // no listener.
        if (v.getId() == R.id.lianmai_btn) {
            if (this.linking) {
                if (itemClickListener != null) {
                    itemClickListener.onStatusChanged(this.videoEnabled);
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onItemIndexClick(requestIndex);
                }
            }
            dismiss();
        }
    }

    /**
     * The progress dialog is created on the first request to show it. A request to hide it does
     * nothing unless it is showing.
     */
    @Override
    public void onLoadingStateChanged(boolean show) {
        if (show) {
            ensureProgressDialog();
            if (progressDialog != null) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reloads the pages first, then updates the flag and the button.
     */
    public void onLinkingChanged(boolean linking) {
        refresh();
        this.linking = linking;
        updateLinkButton();
    }

    private void ensureProgressDialog() {
        // The progress dialog needs the main dialog's context. Until setupDialog has run, none is
        // created and a request to show one is ignored.
        if (progressDialog == null && dialog != null) {
            progressDialog = new ProgressDialog(dialog.getContext());
        }
    }

    @Override
    public boolean isRequestBlocked() {
        // Lets the pages skip requests while the dialog is not visible.
        return isDialogDismissed();
    }

    @Override
    public void onListDataLoaded() {
        updateLinkButton();
    }

    @Override
    public void onMicMuteChanged(boolean isMyself) {
        // The button is disabled when the event concerns the current user and enabled otherwise.
        linkButton.setEnabled(!isMyself);
    }

    @Override
    public void onListRefreshed() {
        // A list refresh, a stopped link and a started link all lead to the same full reload of
        // both pages.
        refresh();
    }

    @Override
    public void onLinkStopped() {
        refresh();
    }

    @Override
    public void onLinkStarted() {
        refresh();
    }

    /**
     * Overrides only the window height, to match the 392dp content height of the main dialog.
     */
    static class ProgressDialog extends LotteryProgressDialog {

        public ProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected int getWindowHeight() {
            return DisplayUtils.dip2px(392.0F);
        }
    }


    /**
     * `instantiateItem` adds the page view and returns its position as the page key.
     * `isViewFromObject` parses that key's text back into an index and compares by identity. For
     * example, position 1 gives key 1, then "1", then `views.get(1)`.
     */
    class ProomDialogViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        private List<String> titles;

        public ProomDialogViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
            titles = Arrays.asList(new String[]{"麦序", "连线申请"});
        }

        @Override
        public int getCount() {
            // The count comes from the view list, while the titles are fixed at two entries.
            return views == null ? 0 : views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == this.views.get(Integer.parseInt(object.toString()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.views.get(position));
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed by position because the key is only the index.
            container.removeView(this.views.get(position));
        }

        // 此方法用来显示tab上的名字
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside the two titles gets an empty title.
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < titles.size();
        }

    }


}
