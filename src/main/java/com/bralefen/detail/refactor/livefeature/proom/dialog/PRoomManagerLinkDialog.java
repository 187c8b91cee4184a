/*
 * Bottom-sheet dialog for managing a room's mic queue, with two swipeable pages under a tab strip
 * (queue management first, current mic order second) and one confirm button. The dialog and its
 * page views are built on the first show and reused on later calls. Each show stores the room
 * details, rebinds the page views and their listeners, reloads both pages and displays the sheet.
 * It also serves as the callback for its page views: loading changes show or hide a progress
 * dialog, and link start or stop triggers reloads. isRequestBlocked tells the pages whether the
 * sheet is closed. The confirm button sends either a toggle or a position to the item listener,
 * then closes the sheet.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkPrepareView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.PRoomManagerLinkView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.focuslottery.LotteryProgressDialog;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.MySlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PRoomManagerLinkDialog implements View.OnClickListener, ProomDialogManagerCallBack {
    private String roomId;
    private Activity activity;
    private Dialog dialog;
    private ViewPager viewPager;
    private View contentView;
    /**
     * Page order is fixed by initDialog, prepare page at index 0 and link page at index 1, and
     * must match the title order in ProomDialogViewPagerAdapter.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    private ProomDialogViewPagerAdapter pagerAdapter;
    private PRoomManagerLinkView linkView;
    private PRoomManagerLinkPrepareView prepareView;
    /**
     * Set by each show call. The link list receives its negation as the host flag, and onClick
     * passes it to onToggle in selected mode.
     */
    private boolean linkEnabled = true;
    protected int tabIndex = 0;
    private boolean selectedMode = false;
    /**
     * The slot passed to onPositionClick when the confirm button is pressed outside selected mode;
     * -1 until show supplies one.
     */
    private int position = -1;
    private TextView confirmButton;
    private PRoomManagerPrepareListView.OnItemClickListener itemClickListener;
    private PRoomManagerLinkDialog.ProgressDialog mLoadingProgressDialog;

    /**
     * Runs only while dialog is null, so the first activity passed to show owns the dialog and its
     * views for every later show.
     */
    private void initDialog(Activity activity) {
        this.activity = activity;
        linkView = new PRoomManagerLinkView(activity);
        prepareView = new PRoomManagerLinkPrepareView(activity);

        pageViews.add(prepareView.getRootView());
        pageViews.add(linkView.getRootView());

        contentView = LayoutInflater.from(activity).inflate(R.layout.ji, null);

        viewPager = contentView.findViewById(R.id.jv);
        pagerAdapter = new ProomDialogViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both page views attached while swiping, so
        // neither list is torn down and rebuilt.
        viewPager.setOffscreenPageLimit(2);

        MySlidingTabLayout tabStrip = (MySlidingTabLayout) contentView.findViewById(R.id.mZ);
        tabStrip.setViewPager(viewPager);

        confirmButton = contentView.findViewById(R.id.vm);
        confirmButton.setOnClickListener(this);

        dialog = new Dialog(activity, R.style.hf);
        // The sheet is fixed at 392dp tall, the same height ProgressDialog returns for its window.
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(392f)));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        // The window is given the full screen width at the bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.width = DisplayUtils.getScreenWidth();
        dialogWindow.setAttributes(lp);

        // Both list views report back to this dialog; show also registers this dialog on the page
        // wrappers themselves.
        linkView.getListView().setCallBack(this);
        prepareView.getListView().setCallBack(this);
    }

    /**
     * The fields are stored before the dialog may be built, so updateConfirmButton and onClick see
     * this call's values. Then room details go to both lists, listeners are rebound, both pages
     * reload, and the sheet appears.
     */
    public void show(Activity activity, String roomId, String anchorUid, int mode, boolean linkEnabled, boolean selectedMode, int position, PRoomManagerPrepareListView.OnItemClickListener clickListener) {
        this.roomId = roomId;
        this.linkEnabled = linkEnabled;
        this.selectedMode = selectedMode;
        this.position = position;

        if (dialog == null) {
            initDialog(activity);
        }

        if (linkView.getListView() != null) {
            linkView.getListView().setRoomInfo(roomId, anchorUid, mode);
            // The host flag is the inverse of linkEnabled: showing with linkEnabled false marks
            // the link list as host.
            linkView.getListView().setHost(!linkEnabled);
        }

        if (prepareView.getListView() != null) {
            prepareView.getListView().setRoomId(roomId);
        }

        updateConfirmButton();

        itemClickListener = clickListener;

        linkView.setRoomId(roomId).setCallBack(this).setOnItemClickListener(clickListener);
        prepareView.setRoomId(roomId).setOnItemClickListener(clickListener).setCallBack(this);


        refresh();

        dialog.show();
    }

    /**
     * Reloads both pages. The prepare page loads with true, and the link page takes no argument.
     */
    public void refresh() {
        linkView.loadData();
        prepareView.loadData(true);
    }

    public void refreshPrepareList() {
        prepareView.loadData(true);
    }

    /**
     * Does nothing until initDialog has found the button. Selected mode marks it selected with one
     * label; otherwise it is unselected with the other.
     */
    private void updateConfirmButton() {
        if (confirmButton == null) {
            return;
        }
        if (selectedMode) {
            confirmButton.setSelected(true);
            confirmButton.setText(R.string.mG);
        } else {
            confirmButton.setSelected(false);
            confirmButton.setText(R.string.mF);
        }
    }

    private boolean isDismissed() {
        return dialog == null || !dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        // In selected mode the listener gets onToggle(linkEnabled); otherwise it gets
        // onPositionClick(position). The sheet is dismissed either way, even with no listener set.
        if (v.getId() == R.id.vm) {
            if (selectedMode) {
                if (itemClickListener != null) {
                    itemClickListener.onToggle(linkEnabled);
                }
            } else {
                if (itemClickListener != null) {
                    itemClickListener.onPositionClick(position);
                }
            }

            dismiss();
        }
    }

    @Override
    public void onLoadingStateChanged(boolean showing) {
        // The progress dialog is created on the first true call and reused. If the sheet was never
        // built, none is created and nothing shows.
        if (showing) {
            ensureProgressDialog();
            if (mLoadingProgressDialog != null) {
                mLoadingProgressDialog.show();
            }
        } else {
            if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onLinkStarted() {
        // Starting a link reloads only the prepare page.
        refreshPrepareList();
    }

    @Override
    public void onLinkStopped() {
        // Stopping a link reloads both pages.
        refresh();
    }

    /**
     * Pages are identified by their Integer position rather than by the view itself. The default
     * getItemPosition keeps existing pages in place on data changes.
     */
    private class ProomDialogViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;
        private List<String> titles;

        public ProomDialogViewPagerAdapter(ArrayList<View> views) {
            pageViews = views;
            // Titles line up with pageViews by index; getPageTitle returns an empty string for any
            // index outside these two.
            titles = Arrays.asList("排麦管理", "当前麦序");
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // pages are keyed by their position, see instantiateItem
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is an Integer, so toString gives "0" or "1",
            // which is parsed back to find the page view to compare.
            return view == pageViews.get(Integer.parseInt(object.toString()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < titles.size();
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
     * Reloads both pages, then stores the mode and redraws the confirm button with the new label.
     */
    public void setSelectedMode(boolean selectedMode) {
        refresh();
        this.selectedMode = selectedMode;
        updateConfirmButton();
    }

    private void ensureProgressDialog() {
        // Uses the sheet's own context, so it can only be created once initDialog has built
        // dialog.
        if (mLoadingProgressDialog == null && dialog != null) {
            mLoadingProgressDialog = new ProgressDialog(dialog.getContext());
        }
    }

    @Override
    public boolean isRequestBlocked() {
        // True while the sheet was never built or is not showing.
        return isDismissed();
    }

    @Override
    public void onListDataLoaded() {
        // Redraws the confirm button after each list load; its state depends only on selectedMode.
        updateConfirmButton();
    }

    @Override
    public void onListRefreshed() {
        refresh();
    }

    @Override
    public void onMicMuteChanged(boolean enabled) {
        // A true value disables the confirm button, and false enables it again.
        confirmButton.setEnabled(!enabled);
    }


    /**
     * Progress overlay whose window height is fixed at 392dp, matching the sheet's content height
     * set in initDialog.
     */
    private static class ProgressDialog extends LotteryProgressDialog {
        public ProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected int getWindowHeight() {
            return DisplayUtils.dip2px(392.0f);
        }
    }
}
