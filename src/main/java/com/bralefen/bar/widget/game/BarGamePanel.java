/*
 * Shows a bottom sheet of games in a five-column grid and, when the user picks one, fetches that
 * game's details and hands them to a select listener. onViewCreated starts loading the game list.
 * The progress bar, error view and empty view show whether the list is loading, has failed or is
 * empty, and the refresh button reloads it. A tap on an item goes from GamePanelAdapter's
 * ViewHolder through BarGameItemListener to the panel, which checks the invited id and the lock
 * flag before calling requestGame. The shown flag pairs each start with one stop, and an attached
 * activity hears about both through onStateChanged with 1 as the last value, plus the panel height
 * on start.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameList;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BarGamePanel extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "BarGamePanel";
    private static final String EXTRA_INVITED_ID = "extra_invited_id";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GamePanelAdapter adapter;
    private View errorView;
    private View emptyView;

    /**
     * Set on the first onStart, and cleared on stop or just before a game is handed to the select
     * listener; it keeps repeated starts from reporting twice.
     */
    private boolean shown;
    private BarGameGroup.BarGameDialogListener dialogListener;
    private BarGameSelectListener selectListener;

    /**
     * May be null or empty, since showPanel does not check it; in that case every item tap only
     * shows a toast.
     */
    private String invitedId;

    /**
     * The same 271 dp as the window height set in onStart, passed to the activity in
     * onStateChanged.
     */
    private int panelHeight = DisplayUtils.dpToPx(271);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.GiftPkDialog);
        Bundle data = getArguments();
        if (data != null) {
            invitedId = data.getString(EXTRA_INVITED_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarGameGroup.BarGameDialogListener) {
            dialogListener = (BarGameGroup.BarGameDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogListener = null;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = DisplayUtils.dpToPx(271);
                // Full width, 271 dp tall and pinned to the bottom, so the panel covers only the
                // lower part of the screen.
                lp.gravity = Gravity.BOTTOM;
                dialogWindow.setAttributes(lp);
            }
        }
        super.onStart();
        // Reported only on the change from hidden to shown; a second onStart without an onStop in
        // between stays silent.
        if (!shown) {
            shown = true;
            if (dialogListener != null) {
                dialogListener.onStateChanged(true, panelHeight, 1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shown) {
            shown = false;
            if (dialogListener != null) {
                // Skipped when handleGameResult already cleared shown before handing the game on,
                // so a selection does not also send this hidden report.
                dialogListener.onStateChanged(false, 0, 1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.bar_game_panel, container, false);
        bindViews(dialogView);
        dialogView.setBackgroundResource(R.drawable.bg_lwmb_d);
        return dialogView;
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.bar_game_list_view);
        progressBar = root.findViewById(R.id.bar_game_progressbar);
        errorView = root.findViewById(R.id.bar_game_panel_error);
        emptyView = root.findViewById(R.id.bar_game_panel_empty);
        root.findViewById(R.id.refresh_btn).setOnClickListener(this);

        adapter = new GamePanelAdapter();
        recyclerView.setAdapter(adapter);
        // Five games per row.
        recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 5));
        recyclerView.addItemDecoration(new GridItemDecoration(0, 0, DisplayUtils.dpToPx(24), 0));

        adapter.setItemListener(new GamePanelAdapter.BarGameItemListener() {
            @Override
            public void onItemClicked(GameBean bean) {
                // Without an invited id no game can be requested, so the tap only shows a toast
                // and logs no event.
                if (TextUtils.isEmpty(invitedId)) {
                    ToastUtils.showToast(AppEnv.getContext(), "开启聊天才可使用哦~");
                } else {
                    // A game already marked locked in the list is not requested; the toast shows
                    // its lock text, or a default text when that is empty.
                    if (bean.lock == 1) {
                        // 如果已锁定，则弹出toast显示locktext字段中的内容

                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(bean.locktext) ? "解锁后才可使用哦~" : bean.locktext);
                    } else {
                        requestGame(bean);
                    }
                    // The click event is logged with the game id for locked and unlocked games
                    // alike, but not when the invited id is missing.
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "click_gamelist_vitual", "gameid", bean.gameid);
                }
            }
        });
    }

    private void requestGame(GameBean bean) {
        // The progress bar used for the list load also covers this per-game request.
        progressBar.setVisibility(View.VISIBLE);
        BarNetManager.getGame(bean.gameid, new ModelRequestListener<GameBean>() {
            @Override
            public void onAsyncResponse(GameBean gameBean) {
                onAsyncGame(gameBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GameBean gameBean) {
                handleGameFailure(error, errno, msg, gameBean);
            }

            @Override
            public void onResponse(GameBean gameBean) {
                handleGameResult(gameBean);
            }

            public void handleGameResult(GameBean result) {
                progressBar.setVisibility(View.GONE);
                if (result != null && result.errno == 0) {
                    // The server can report a lock that the list did not show; the list is then
                    // reloaded so the grid's lock marks follow the server, and nothing is
                    // selected.
                    if (result.lock == 1) {
                        // 如果已锁定，则弹出toast显示locktext字段中的内容
                        ToastUtils.showToast(AppEnv.getContext(), TextUtils.isEmpty(result.locktext) ? "解锁后才可使用哦~" : result.locktext);
                        // 刷新游戏列表
                        loadGameList();
                        return;
                    }
                    // 如果没有锁定，则 onGameSelected()
                    if (selectListener != null) {
                        // Cleared before the callback so the onStop caused by the dismiss below
                        // sends no hidden report; with no select listener the flag stays set and
                        // onStop reports as usual.
                        shown = false;
                        selectListener.onGameSelected(result);
                    }
                    // The panel closes after any successful unlocked result, whether or not a
                    // listener took the game.
                    dismissDialog();
                } else {
                    // A null result or a nonzero errno gives the same default failure toast as a
                    // network failure without a message.
                    ToastUtils.showToast(AppEnv.getContext(), "邀请失败");
                }
            }

            public void handleGameFailure(HttpError error, int errno, String msg, GameBean gameBean) {
                progressBar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnv.getContext(), "邀请失败");
                } else {
                    ToastUtils.showToast(AppEnv.getContext(), msg);
                }
            }

            public void onAsyncGame(GameBean gameBean) {
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGameList();
    }

    private void loadGameList() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        BarNetManager.getGameList(new ModelRequestListener<GameList>() {
            @Override
            public void onAsyncResponse(GameList result) {
                onAsyncGameList(result);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GameList result) {
                handleGameListFailure(error, errno, msg, result);
            }

            @Override
            public void onResponse(GameList result) {
                handleGameListResult(result);
            }

            public void handleGameListResult(GameList result) {
                // Skips all view updates once the fragment has been detached.
                if (isDetached()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Three outcomes: a null or failed result shows the error view, a result with data
                // fills the adapter, and a successful result without data shows the empty view.
                if (result == null || result.errno != 0) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    if (result.hasData()) {
                        if (adapter != null) {
                            adapter.setItems(result.res);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void handleGameListFailure(HttpError error, int errno, String msg, GameList result) {
                if (isDetached()) {
                    return;
                }
                // Failure always ends on the error view, whose refresh button calls loadGameList
                // again.
                errorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            public void onAsyncGameList(GameList result) {
            }
        });
    }

    /**
     * Builds 20 beans sharing one icon, with titles ending in 0 to 19; only icon and title are
     * set.
     */
    private List<GameBean> createMockGames() {
        List<GameBean> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            GameBean bean = new GameBean();
            bean.icon = "http://image.example/e15fa3b465b75bb07f2cb6e7150520cb-100_100.jpg";
            bean.title = "撒色子" + i;
            items.add(bean);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_btn) {
            loadGameList();
        }
    }

    public void showPanel(FragmentManager manager, String invitedId) {
        // Unlike the invite dialog, only a missing manager stops the show; the invited id is
        // stored as given.
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle extras = new Bundle();
        extras.putString(EXTRA_INVITED_ID, invitedId);
        // Arguments are set before adding so onCreate can read the id; the fragment is added under
        // TAG only once, and any exception from the commit is printed and dropped.
        setArguments(extras);
        if (!isAdded()) {
            transaction.add(this, TAG);
        }
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Dismisses only a visible dialog, allowing state loss so it can run from a network
        // callback after the activity saved its state.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void setSelectListener(BarGameSelectListener listener) {
        this.selectListener = listener;
    }

    public static class GamePanelAdapter extends RecyclerView.Adapter<GamePanelAdapter.ViewHolder> {
        private BarGameItemListener itemListener;
        private List<GameBean> items;

        protected GamePanelAdapter() {
            super();
            items = new ArrayList<>();
        }

        /**
         * A null or empty list leaves the current items in place, but the adapter is notified
         * either way, so the grid redraws the old items.
         */
        public void setItems(List<GameBean> list) {
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout's root must be a RelativeLayout, or this cast throws.
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.bar_game_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItemListener(BarGameItemListener itemListener) {
            this.itemListener = itemListener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView iconView;
            private TextView titleView;
            private View lockView;
            private GameBean gameBean;

            public ViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.bar_game_item_iv);
                titleView = itemView.findViewById(R.id.bar_game_item_tv);
                lockView = itemView.findViewById(R.id.bar_game_item_lock);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            // Passes the bean stored by the most recent bind of this holder.
                            itemListener.onItemClicked(gameBean);
                        }
                    }
                });
            }

            public void bind(GameBean bean) {
                // A null entry leaves the holder showing what it last bound, and its click keeps
                // reporting that earlier bean.
                if (bean == null) {
                    return;
                }
                this.gameBean = bean;
                titleView.setText(bean.title);
                FrescoImageLoader.getInstance().loadImage(iconView, bean.icon);
                // The lock overlay appears only when lock equals 1 and is hidden for any other
                // value, matching the lock == 1 check in the panel's click handler.
                lockView.setVisibility(bean.lock == 1 ? View.VISIBLE : View.GONE);
            }
        }

        public interface BarGameItemListener {
            void onItemClicked(GameBean bean);
        }
    }

    /**
     * Receives the game fetched by requestGame once the server reports it unlocked; the panel
     * dismisses itself right after.
     */
    public interface BarGameSelectListener {
        void onGameSelected(GameBean bean);
    }
}
