/*
 * Runs a horizontal shelf of wines in a bar screen and lets the user drag a wine onto one of two
 * drop views to buy a drink for themselves or for the other person. loadWines fills the adapter
 * from the network, and a long press on an item starts a drag whose ClipData carries the wine's
 * fields as Intent extras. OnWineDragListener reads those extras on drop, checks the wallet
 * balance and the per-user confirm preference, then calls requestDrink. WineItemDecoration fades
 * the list's edges by saving a layer in onDraw and masking it in onDrawOver. The drop handler and
 * the network callbacks share the dialog fields and drunkListener.
 */
package com.bralefen.bar.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.view.PopupWineDesc;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class BarWineShowcaseGroup {
    /**
     * Sent to the server as the drink type, and also picks the drop target, the preference key and
     * the confirm message; only this type notifies drunkListener after a successful purchase.
     */
    private static final String selfDrinkType = "1";
    private static final String otherDrinkType = "2";
    /**
     * The current user id is appended when each key is built. Keys then split per drink type,
     * giving self and other drinks separate "don't show again" flags.
     */
    private static final String drinkConfirmKeyPrefix = "drink_confirm_dialog_";
    private RecyclerView wineRecyclerView;
    private WineAdapter wineAdapter;
    private List<BarConfig.Wine> wines = new ArrayList<>();
    private Context context;
    private View containerView;
    /**
     * Created on first tap and reused for later taps, so one popup instance serves every item.
     */
    PopupWineDesc wineDescPopup;
    public WineDrunkListener drunkListener;
    /**
     * The two dialog fields hold the most recently shown dialogs so that dismissDialogs can close
     * them.
     */
    CustomDialogNew insufficientBalanceDialog;
    private CustomDialogWithNotShowAgain drinkConfirmDialog;

    public BarWineShowcaseGroup(View root, WineDrunkListener drunkListener) {
        context = root.getContext();
        wineRecyclerView = (RecyclerView) root.findViewById(R.id
                .bar_wine_showcase_rv);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wineRecyclerView.setLayoutManager(layoutManager);
        wineAdapter = new WineAdapter(context, wines);
        wineRecyclerView.setAdapter(wineAdapter);

        WineItemDecoration itemDecoration = new WineItemDecoration(true, true);
        wineRecyclerView.addItemDecoration(itemDecoration);
        // The camera preview accepts drops as a drink for oneself, and the render view accepts
        // them as a drink for the other side.
        root.findViewById(R.id.preview_camera).setOnDragListener(new OnWineDragListener
                (BarWineShowcaseGroup.selfDrinkType));
        root.findViewById(R.id.bar_fake_render_view).setOnDragListener(new OnWineDragListener
                (BarWineShowcaseGroup.otherDrinkType));
        this.drunkListener = drunkListener;
        // Starts a wallet cache refresh as soon as the shelf is built; requestDrink refreshes it
        // again after each successful purchase.
        MyWalletCache.getInstance().refresh();
    }

    /**
     * For example, user id "42" and type "1" give "drink_confirm_dialog_42_1".
     */
    private String drinkConfirmKey(String type) {
        return drinkConfirmKeyPrefix + UserUtils.getUserId() + "_" + type;
    }

    /**
     * A new dialog is built on every call and replaces the field. Only OK does anything, and it
     * opens the payment screen; cancel just closes the dialog.
     */
    private void showInsufficientBalanceDialog() {
        insufficientBalanceDialog = new CustomDialogNew(context);
        insufficientBalanceDialog.setTitle("");
        insufficientBalanceDialog.setContent(StringUtils.getString(R.string.bar_insufficient_balance));
        insufficientBalanceDialog.setOkText(StringUtils.getString(R.string.bar_recharge));
        insufficientBalanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                openPaymentDialog();
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object retValue) {

            }
        });
        insufficientBalanceDialog.show();
    }

    /**
     * Closes whichever of the two dialogs is currently showing; the null checks cover dialogs that
     * were never opened.
     */
    public void dismissDialogs() {
        if (insufficientBalanceDialog != null && insufficientBalanceDialog.isShowing()) {
            insufficientBalanceDialog.dismiss();
        }
        if (drinkConfirmDialog != null && drinkConfirmDialog.isShowing()) {
            drinkConfirmDialog.dismiss();
        }
    }

    private void openPaymentDialog() {
        PaymentDialogActivity.start(context);
    }

    /**
     * With no network it only shows a toast and sends nothing. Otherwise the wine id goes to the
     * server as a string together with the type.
     */
    private void requestDrink(String targetGid, final BarConfig.Wine wine, final String type) {
        if (!HttpUtils.isNetworkConnected(AppEnv.getContext())) {
            ToastUtils.showToast(AppEnv.getContext(), R.string.bar_net_error_tips);
            return;
        }
        BarNetManager.sendWine(targetGid, String.valueOf(wine.id), type, new
                ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {

                    }

                    @Override
                    public void onResponse(BaseBean baseBean) {
                        handleResponse(baseBean);
                    }

                    private void handleResponse(BaseBean baseBean) {
                        // The response can arrive after the activity has started finishing, so the
                        // result is dropped rather than touching a dying UI.
                        if (isHostFinished()) {
                            return;
                        }
                        // Success means a non-null bean with errno 0. The wallet is refreshed for
                        // both types, but drunkListener hears only about self drinks.
                        if (baseBean != null && baseBean.errno == 0) {
                            MyWalletCache.getInstance().refresh();
                            if (TextUtils.equals(type, selfDrinkType)) {
                                if (drunkListener != null) {
                                    drunkListener.onWineDrunk(wine);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errorstring,
                                          BaseBean baseBean) {
                        if (isHostFinished()) {
                            return;
                        }
                        // Failures show the server's error string as a toast, and the wallet stays
                        // as it was.
                        ToastUtils.showToast(context, errorstring);
                    }
                });
    }

    /**
     * Fetches the wine list for the given target and swaps it into the adapter; a failure or a
     * null list leaves the current shelf unchanged.
     */
    public void loadWines(String targetId) {
        BarNetManager.getWineList(targetId, new ModelRequestListener<List<BarConfig.Wine>>() {
            @Override
            public void onAsyncResponse(List<BarConfig.Wine> wines1) {

            }

            @Override
            public void onResponse(List<BarConfig.Wine> wines1) {
                handleResponse(wines1);
            }

            private void handleResponse(List<BarConfig.Wine> wines1) {
                if (isHostFinished()) {
                    return;
                }
                if (wines1 == null) {
                    return;
                }
                if (wineAdapter != null) {
                    // The adapter keeps a reference to the received list, so later changes to the
                    // wines field no longer reach the shelf.
                    wineAdapter.setWines(wines1);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errorinfo, List<BarConfig
                    .Wine> wines1) {

            }
        });
    }

    /**
     * If the tapped item's left edge sits left of the screen, for example at x = -30, the list is
     * scrolled by -30 so the item comes back into view before the popup is anchored to it.
     */
    private void showWineDesc(RecyclerView root, View view, String desc, int position) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int deted = xy[0];
        if (deted < 0) {
            root.scrollBy(deted, 0);
        }
        if (wineDescPopup == null) {
            wineDescPopup = PopupWineDesc.create(context);
        }
        wineDescPopup.show(view, desc, position);
    }

    private boolean isHostFinished() {
        // Assumes the context is an Activity, which holds when the root view was inflated by an
        // Activity.
        return context == null || ((Activity) context).isFinishing();
    }

    /**
     * One listener per drop target, each fixed to a drink type at construction.
     */
    class OnWineDragListener implements View.OnDragListener {
        String type;

        OnWineDragListener(String type) {
            this.type = type;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only ACTION_DROP does any work, but the method returns true for every event.
            // Returning true on the drag-start event is what lets the view receive the later drop.
            if (event.getAction() == DragEvent.ACTION_DROP) {
                try {
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    Intent intent = item.getIntent();
                    // These keys must match the extras written in the adapter's long-click
                    // handler. A missing int extra reads as 0, and a missing string extra as null.
                    int winedId = intent.getIntExtra("wineId", 0);
                    int winePrice = intent.getIntExtra("winePrice", 0);
                    int wineValue = intent.getIntExtra("wineValue", 0);
                    String wineName = intent.getStringExtra("wineName");
                    String wineIcon = intent.getStringExtra("wineIcon");
                    LivingLog.d("devuser", "wineid:" + winedId + ",wineValue:" + wineValue + " " +
                            ",winePrice:" + winePrice + ", type:" + type + ",wineName:" + wineName
                            + ",wineIcon:" + wineIcon);
                    // The balance is checked before any confirm dialog. A free wine (price 0)
                    // passes whenever the balance is not negative.
                    if (winePrice > WalletManager.getBalance(UserUtils.getUserId())) {
                        showInsufficientBalanceDialog();
                        return true;
                    }
                    // The wine is rebuilt from the extras alone, so it carries only the id, rate,
                    // price, icon and name, not the description.
                    BarConfig.Wine wine = new BarConfig.Wine();
                    wine.id = winedId;
                    wine.wine_rate = wineValue;
                    wine.bean = winePrice;
                    wine.icon = wineIcon;
                    wine.name = wineName;
                    // The flag defaults to true, so the dialog appears until the user ticks "don't
                    // show again" for this user and type. Free wines skip the dialog and are
                    // requested at once.
                    if (PreferenceManager.getBoolean(drinkConfirmKey(type), true) && winePrice > 0) {
                        drinkConfirmDialog = new CustomDialogWithNotShowAgain(context);
                        // A self drop gets the self-drink message and any other type gets the
                        // general one; both are filled in with the price.
                        if (type == selfDrinkType) {
                            drinkConfirmDialog.setMessageText(StringUtils.getString(R.string
                                    .bar_drink_self_confirm_dialog_content, winePrice));
                        } else {
                            drinkConfirmDialog.setMessageText(StringUtils.getString(R.string.bar_drink_confirm_dialog_content,
                                    winePrice));
                        }
                        drinkConfirmDialog.show();
                        drinkConfirmDialog.setDismissListener(new CustomDialogWithNotShowAgain
                                .DismissListener() {
                            @Override
                            public void onConfirm(boolean notShowAgain) {
                                // Ticking the box turns the prompt off only for this user and
                                // drink type; the purchase still goes ahead.
                                if (notShowAgain) {
                                    PreferenceManager.setBoolean(drinkConfirmKey
                                            (type), false);
                                }
                                if (drunkListener != null) {
                                    requestDrink(drunkListener.getTargetId(), wine, type);
                                }
                            }

                            @Override
                            public void onCancel(boolean drop) {
                            }

                            @Override
                            public void onDismiss(Object retValue) {

                            }
                        });
                    } else {
                        // With no listener there is no target id, so nothing is sent.
                        if (drunkListener != null) {
                            requestDrink(drunkListener.getTargetId(), wine, type);
                        }
                    }
                } catch (Exception e) {
                    // A drop without ClipData or an Intent ends up here and is only logged.
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * The host supplies the id that drinks are sent to and is told when a self drink succeeds.
     */
    public interface WineDrunkListener {
        String getTargetId();

        void onWineDrunk(BarConfig.Wine wine);
    }

    /**
     * The fade works only as a pair: onDraw saves an offscreen layer before the children draw, and
     * onDrawOver masks that layer and restores it afterwards, sharing saveCount between the two
     * calls.
     */
    public class WineItemDecoration extends RecyclerView.ItemDecoration {

        private Paint paint;
        private int saveCount;
        private LinearGradient leftFadeShader;
        private LinearGradient rightFadeShader;
        private Xfermode fadeXfermode;
        private boolean fadeLeft = false;
        private boolean fadeRight = false;
        /**
         * The right fade's position comes from the screen width minus the desk's right margin, not
         * from the list's own width.
         */
        private final int screenWidth = DisplayUtils.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen
                        .bar_wine_desk_margin_right);
        /**
         * The fade rectangles are a fixed 108 dp tall and cover only that height of the list.
         */
        private final int fadeHeight = DisplayUtils.dip2px(108);
        private int fadeWidth = ImChatUitl.dip2px(20.0f);
        private final int leftPadding = DisplayUtils.dip2px(20);
        private final int middlePadding = DisplayUtils.dip2px(0);
        private final int rightPadding = DisplayUtils.dip2px(20);

        public WineItemDecoration(boolean fadeLeft, boolean fadeRight) {
            this.fadeLeft = fadeLeft;
            this.fadeRight = fadeRight;
            initPaint();
        }

        private void initPaint() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the pixels already in the layer, scaled by the alpha of what is drawn.
            // Drawing a gradient therefore thins the items out toward the edge.
            fadeXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            // Alpha rises from 0 at x = 0 to full at x = fadeWidth (20 dp); CLAMP keeps it full
            // beyond that point.
            leftFadeShader = new LinearGradient(0, 0, fadeWidth, 0,
                    new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
            // This is the mirror of the left shader: full alpha at screenWidth - fadeWidth,
            // falling to 0 at screenWidth.
            rightFadeShader = new LinearGradient(screenWidth - fadeWidth, 0, screenWidth, 0,
                    new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        }

        // Masks the edges of the layer saved before drawing with DST_IN gradients, then restores it.
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            paint.setXfermode(fadeXfermode);
            if (fadeLeft) {
                paint.setShader(leftFadeShader);
                c.drawRect(0, 0, fadeWidth, fadeHeight, paint);
            }
            if (fadeRight) {
                paint.setShader(rightFadeShader);
                c.drawRect(screenWidth - fadeWidth, 0, screenWidth, fadeHeight, paint);
            }
            // The xfermode is cleared so that the shared paint does not carry DST_IN into the next
            // saveLayer call.
            paint.setXfermode(null);
            // Restoring to the count saved in onDraw composites the masked layer back onto the
            // screen. This depends on onDraw having run first in the same frame.
            c.restoreToCount(saveCount);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The xfermode must be null here, because the layer is composited with this paint when
            // it is restored.
            paint.setXfermode(null);
            saveCount = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), paint, Canvas
                    .ALL_SAVE_FLAG);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first item gets 20 dp on the left and the last gets 20 dp on the right; all
            // others get 0. A single item takes only the first-item branch, so it gets no right
            // padding. A view with no adapter position (-1) falls into the middle case.
            int index = parent.getChildAdapterPosition(view);
            if (index == 0) {
                outRect.left = leftPadding;
            } else if (index == parent.getAdapter().getItemCount() - 1) {
                outRect.left = middlePadding;
                outRect.right = rightPadding;
            } else {
                outRect.left = middlePadding;
            }
        }


    }

    public class WineAdapter extends RecyclerView.Adapter<WineAdapter.WineHolder> {
        private LayoutInflater inflater;
        private List<BarConfig.Wine> wines;

        public WineAdapter(Context context, List<BarConfig.Wine> wines) {
            inflater = LayoutInflater.from(context);
            this.wines = wines;
        }

        /**
         * Replaces the list reference and redraws everything; null is allowed because getItemCount
         * treats it as empty.
         */
        public void setWines(List<BarConfig.Wine> wines) {
            this.wines = wines;
            notifyDataSetChanged();
        }

        @Override
        public WineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.bar_wine_item_view, parent, false);
            return new WineHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final WineHolder holder, final int position) {
            final BarConfig.Wine wine = wines.get(position);
            FrescoImageLoader.getInstance().displayImage(holder.iconView, wine.icon);
            holder.nameView.setText(wine.name);
            // A price of 0 shows a free label; any other price shows the number followed by a unit
            // suffix.
            holder.priceView.setText(wine.bean == 0 ? "免费" : wine.bean + "豆");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the item was bound, so
                    // it stays correct after items move.
                    int position = holder.getLayoutPosition();
                    showWineDesc(wineRecyclerView, v, wine.content, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // These extras are the only data the drop handler receives. Renaming a key
                    // here without changing onDrag makes that field read as 0 or null.
                    Intent intent = new Intent();
                    intent.putExtra("wineId", wine.id);
                    intent.putExtra("winePrice", wine.bean);
                    intent.putExtra("wineValue", wine.wine_rate);
                    intent.putExtra("wineName",wine.name);
                    intent.putExtra("wineIcon",wine.icon);
                    ClipData clipData = ClipData.newIntent("label", intent);
                    // Passes no local state and no flags; the icon itself, drawn through
                    // CustomDragBuilder, becomes the shadow.
                    holder.iconView.startDrag(clipData, new CustomDragBuilder(holder.iconView),
                            null, 0);
                    // The haptic pulse ignores the user's global haptic setting, so it fires even
                    // when haptics are turned off system-wide.
                    holder.iconView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return wines != null ? wines.size() : 0;
        }

        public class WineHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView iconView;
            public TextView nameView;
            public TextView priceView;

            public WineHolder(View itemView) {
                super(itemView);
                iconView = (SimpleDraweeView) itemView.findViewById(R.id.wine_icon);
                nameView = (TextView) itemView.findViewById(R.id.wine_name);
                priceView = (TextView) itemView.findViewById(R.id.wine_price);
            }
        }
    }

    /**
     * Draws the drag shadow at twice the size of the view.
     */
    static class CustomDragBuilder extends View.DragShadowBuilder {
        private View dragView;
        private Rect shadowBounds = new Rect();

        private CustomDragBuilder(View dragView) {
            this.dragView = dragView;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            if (dragView != null) {
                // The shadow is twice the view's size. The touch point is its bottom centre, so
                // the shadow sits above the finger; a 40x40 icon gives an 80x80 shadow held at
                // (40, 80).
                outShadowSize.set(dragView.getWidth() *2, dragView.getHeight() *2);
                outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            int saveid = canvas.save();
            // The 2x scale matches the doubled size from onProvideShadowMetrics; save and restore
            // keep the scale from leaking into the rest of the canvas.
            canvas.scale(2f, 2f);
            dragView.draw(canvas);
            canvas.restoreToCount(saveid);
        }
    }
}
