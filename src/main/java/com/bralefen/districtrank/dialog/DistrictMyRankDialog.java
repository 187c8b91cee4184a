/*
 * Bottom-anchored, full-width dialog that shows the current user's district rank. showMyRank binds
 * the bean it is given at once, then requests a fresh one through DistrictRankUtil.requestMyRank
 * with the current user id and rebinds on success. The share button snapshots the host info view
 * into a bitmap for the callback's onShareBitmap while a spinning loading view replaces the
 * content. The rank-list button dismisses and calls onRankListClick. setLoading switches between
 * loading view and content, and show, window detach and hideLoading all switch it back to content.
 */
package com.bralefen.districtrank.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.districtrank.bean.DistrictRankBean;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

/**
 * 地区排行榜的我的排名对话框
 */
public class DistrictMyRankDialog extends CustomBaseDialog{
    /**
     * Log tag for the request listener's messages.
     */
    public static final String TAG = "DistrictMyRankDialog";
    private View contentView;

    private View loadingView;
    private ImageView loadingIcon;

    private DistrictRankCallback callback;

    private View hostInfoView;
    private RoundedImageView avatarView;
    private TextViewWithFont nicknameView;
    private TextViewWithFont expView;
    private TextViewWithFont rankView;
    private Button shareButton;
    private Button rankListButton;

    /**
     * Every clickable view registers this dialog as its listener, so all taps go through onClick
     * below and are told apart by view id.
     */
    public DistrictMyRankDialog(Context context) {
        super(context, R.style.district_rank_dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_district_myrank, null, false);
        setContentView(contentView);

        // A tap on the root layout dismisses; the buttons have their own listeners and consume
        // their taps.
        findViewById(R.id.root_layout).setOnClickListener(this);

        avatarView = (RoundedImageView) findViewById(R.id.img_icon);
        hostInfoView = findViewById(R.id.host_info);
        nicknameView = (TextViewWithFont) findViewById(R.id.txt_username);
        expView = (TextViewWithFont) findViewById(R.id.txt_exp_value);
        rankView = (TextViewWithFont) findViewById(R.id.txt_user_rank);

        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        rankListButton = (Button) findViewById(R.id.btn_rank_list);
        rankListButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_share);
        loadingIcon = (ImageView) findViewById(R.id.img_loading);
    }

    // 设置数据
    @SuppressLint("DefaultLocale")
    public void showMyRank(DistrictRankBean rankData, String liveId, String districtCode) {
        // Binding first shows the given data while the request is in flight; a null bean is
        // skipped and the views keep their previous content.
        bindRank(rankData);
        loadMyRank(liveId, districtCode);
    }

    private void bindRank(DistrictRankBean myRank) {
        if (myRank == null) {
            return;
        }
        this.rankData = myRank;

        FrescoImageLoader.getInstance().loadImage(avatarView, myRank.avatar);
        nicknameView.setText(myRank.nickname);
        // The exp line is the activityinner_get_exp string formatted with the integer authorexp.
        expView.setText(StringUtils.getString(R.string.activityinner_get_exp, myRank.authorexp));
        rankView.setText(myRank.text);
    }

    private DistrictRankBean rankData;

    private void loadMyRank(String liveId, String districtCode) {
        // onAsyncResponse forwards to an empty onAsyncData, so binding happens only in onResponse;
        // a failure is only logged, and the dialog keeps what bindRank showed.
        ModelRequestListener<DistrictRankBean> listener = new ModelRequestListener<DistrictRankBean>() {
            @Override
            public void onAsyncResponse(DistrictRankBean response) {
                onAsyncData(response);
            }

            public void onAsyncData(DistrictRankBean result) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, DistrictRankBean response) {
                handleFailure(error, errno, errmsg, response);
            }

            public void handleFailure(HttpError error, int errno, String errmsg, DistrictRankBean response) {
                LivingLog.log(TAG, "onFailure:errmsg:", errmsg, "errno:", errno);
            }

            @Override
            public void onResponse(DistrictRankBean response) {
                handleResponse(response);
            }

            // A null response is ignored. There is no check on which request a response belongs
            // to, so each non-null response rebinds, including one from an earlier showMyRank
            // call.
            public void handleResponse(DistrictRankBean response) {
                if (response == null) {
                    return;
                }
                LivingLog.log(TAG, "getMyRankForDlg:data:", response.data);
                bindRank(response);
            }
        };

        // The user id is read when the request is made.
        String uid = UserUtils.getUserId();
        DistrictRankUtil.requestMyRank(liveId, districtCode, uid, listener);
    }

    @Override
    public void show() {
        super.show();
        // Clears any loading state left by an unfinished share, so a reopened dialog shows
        // content, not the spinner.
        setLoading(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite rotation once the dialog leaves the window.
        setLoading(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.root_layout:
                dismiss();
                break;

            case R.id.btn_share:
                // Without a callback the share tap does nothing: no spinner and no capture.
                if (callback == null) {
                    return;
                }

                // 开始loading
                loadingIcon.clearAnimation();
                // Spins around its own centre, one turn per 1200 ms. A repeat count of INFINITE repeats
                // with no end, so setLoading(false) must clear it.
                Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.RESTART);
                anim.setDuration(1200);
                loadingIcon.startAnimation(anim);
                // Once the bitmap reaches the callback, loading stays visible after this case ends
                // until hideLoading(), show() or detach, so the callback owner must call
                // hideLoading(). A failed capture clears it here.
                setLoading(true);

                // 生成bitmap
                hostInfoView.setDrawingCacheEnabled(true);
                Bitmap bitmap = hostInfoView.getDrawingCache();
                // A bitmap that fails BitmapUtils.isValid or has a zero width or height, for
                // example from a view not yet laid out, counts as a failed capture.
                if (BitmapUtils.isValid(bitmap) && bitmap.getWidth() > 0
                        && bitmap.getHeight() > 0) {
                    try {
                        Bitmap bmp = Bitmap.createBitmap(bitmap);
                        callback.onShareBitmap(bmp);
                    } catch (Throwable e) {
                        ToastUtils.showToast(v.getContext(), R.string.live_rank_share_failure);
                        setLoading(false);
                    }

                } else {
                    ToastUtils.showToast(v.getContext(), R.string.live_rank_share_failure);
                    setLoading(false);
                }
                break;

            case R.id.btn_rank_list:
                // The event is recorded before the callback check, so it counts taps even when no
                // callback is set.
                EventAgentWrapper.onEvent(getContext(), "live_anchor_local_nearby");

                if (callback == null) {
                    return;
                }

                // Dismissing first closes this dialog before the callback opens whatever comes
                // next.
                dismiss();
                callback.onRankListClick();
                break;
        }
    }

    /**
     * Loading view and content are mutually exclusive: both img_top_bg and myrank_content hide
     * while loading. The animation is cleared only when loading ends, because the share case
     * starts it just before setLoading(true).
     */
    private void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.img_top_bg).setVisibility(loading ? View.GONE : View.VISIBLE);
        findViewById(R.id.myrank_content).setVisibility(loading ? View.GONE : View.VISIBLE);

        if (!loading && loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(DistrictRankCallback callback) {
        this.callback = callback;
    }

    /**
     * For the callback owner, who must end the loading state after onShareBitmap.
     */
    public void hideLoading() {
        setLoading(false);
    }

    /**
     * 回调接口
     */
    public interface DistrictRankCallback {
        /**
         * 截图回调
         *
         * @param bmp bitmap
         */
        void onShareBitmap(Bitmap bmp);

        /**
         * 显示排行榜列表
         */
        void onRankListClick();
    }

    /**
     * Together with the height and gravity below, this makes the dialog a full-width sheet at the
     * bottom of the screen.
     */
    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }
}
