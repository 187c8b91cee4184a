/*
 * Shows a full-screen red-packet dialog whose body switches between a follow prompt, a cannot-grab
 * message and a key (plus optional image code) entry form. The choice comes from the receiver
 * record that WorldRedPackageManager keeps for the packet's ts_id and from flags in the pocket
 * info. Views are only looked up in onCreate, so the dialog must be shown or created before
 * bindPacket, or the view fields are still null. The open button either checks the key locally
 * after a short delay or sends a grab through WorldRedPackageManager. Results change the mode,
 * store a receiver record through putReceiver, or hand off to a detail dialog that replaces this
 * one. The requesting flag and verifyCookie are shared between the captcha fetch, the grab and
 * their callbacks.
 */
package com.bralefen.redpacket.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

/**
 * 红包弹窗
 */

public class WorldRedPackageDialog extends Dialog implements DialogInterface, View.OnClickListener {

    public static final int STATE_NONE = 0;
    public static final int STATE_CATCHING = 1;
    public static final int STATE_FAILED = 0;
    public static final int STATE_OPENED = 1;

    private Context context;
    private LinearLayout mainContainer;
    private RelativeLayout dialogLayout;
    private ImageView closeButton;
    private SimpleDraweeView userAvatar;
    private TextView userNameText;
    private TextView userMessageText;
    private RelativeLayout cantLayout;
    private TextView cantText;
    private TextView cantButton;
    private TextView cantCheckButton;
    private RelativeLayout getLayout;
    private TextView getTipsText;
    private RelativeLayout editLayout;
    private EditText keyInput;
    private LinearLayout codeLayout;
    private ImageView codeRetryButton;
    private ImageView codeImage;
    private EditText codeInput;
    private TextView openButton;
    private TextView keyHintText;
    /**
     * Packet being shown; applyViewMode reads its sender info and comment on every call, so it
     * must be set before any mode is applied.
     */
    private WorldRedPacketItemBean packetItem;

    /**
     * Id passed to UserNetHelper.followUser when the follow button is pressed while logged in.
     */
    private String sourceId;
    private ProgressDialog progressDialog = null;
    private WorldRedPackageDetailDialog detailDialog = null;
    /**
     * Its verify_code and request_server flags decide whether an image code is needed and whether
     * the grab goes to the server or stays a local key check.
     */
    private GetPocketWorldRedPKGBean pocketInfo = null;
    /**
     * When true, the generic key tip stays hidden whenever no decrypted key is shown.
     */
    private boolean hideKeyHint = false;
    private ObjectAnimator animator;
    public enum RPD_VIEW_MODE{
        FOCUS,
        CANT,
        GET,
        ALREADY_GET,
    }

    /**
     * Text shown in CANT mode; when it is empty, a default string is shown instead.
     */
    public String cantReason = null;
    /**
     * Last applied mode, read by onFocusPassed so that only the follow prompt moves on to the
     * entry form.
     */
    private RPD_VIEW_MODE viewMode;
    /**
     * Guards against a second grab while one is running; cleared by both grab paths, by every grab
     * callback and by dismissing the progress dialog.
     */
    private boolean requesting = false;
    /**
     * Value cut from the captcha response's Set-Cookie header and sent with the next grab.
     */
    private String verifyCookie = null;

    /**
     * Lets the host act on sharing; the same listener is passed on to the detail dialog, and
     * onDetailDismissed fires when that dialog closes.
     */
    public interface OnShareClickListener {
        void onShareClicked(String shareText, WorldRedPacketItemBean packetItem);

        void onDetailDismissed();
    }

    /**
     * The context is kept for the Activity cast in the login path and for the isFinishing check
     * before a captcha image is drawn.
     */
    public WorldRedPackageDialog(Context context, boolean hideKey) {
        super(context, R.style.dialog_tran);
        this.context = context;
        hideKeyHint = hideKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_redpackage_dialog_layout);
        // The window is stretched to match the parent in both directions after the layout is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        initViews();
    }

    /**
     * If either bean is null the dialog dismisses without binding. Otherwise a stored receiver
     * record with a non-zero catchReceiver wins over hasKey. Values 1 and 3 both show CANT with
     * the stored comment, and 2 opens the detail view. Other non-zero values leave the mode
     * unchanged.
     */
    public void bindPacket(String sourceId, boolean hasKey, GetPocketWorldRedPKGBean pocketinfo, WorldRedPacketItemBean packetItem) {
        if (packetItem != null && pocketinfo != null) {
            this.sourceId = sourceId;
            pocketInfo = pocketinfo;
            this.packetItem = packetItem;

            Receiver self = WorldRedPackageManager.getInstance().getReceiver(packetItem.ts_id);
            if (self != null && self.catchReceiver != 0) {
                switch (self.catchReceiver) {
                    case 1:
                        cantReason = self.comment;
                        applyViewMode(RPD_VIEW_MODE.CANT);
                        break;
                    case 2:
                        // showDetail already dismisses this dialog; the following dismiss repeats
                        // that.
                        showDetail(self);
                        dismiss();
                        break;
                    case 3:
                        cantReason = self.comment;
                        applyViewMode(RPD_VIEW_MODE.CANT);
                        break;

                }
            } else {
                // No record, or catchReceiver 0: without a key the follow prompt comes first,
                // otherwise the entry form opens at once.
                if (!hasKey) {
                    applyViewMode(RPD_VIEW_MODE.FOCUS);
                } else {
                    applyViewMode(RPD_VIEW_MODE.GET);
                }
            }
        } else {
            dismiss();
        }
    }

    /**
     * Splits a cookie header on ';' and returns the text after '=' in the first segment that
     * starts with "crypt_code". For example "crypt_code=AB12;path=/" gives "AB12". Null input,
     * empty input or no matching segment gives null. Segments are not trimmed, so only a segment
     * starting exactly with that prefix matches.
     */
    private String extractCryptCode(String info) {
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        String[] infos = info.split(";");
        String code = null;
        for (String item : infos) {
            if (item.startsWith("crypt_code")) {
                code = item;
                break;
            }
        }
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // If the segment has no '=', indexOf gives -1, so the whole segment is returned.
        return code.substring(code.indexOf("=") + 1, code.length());
    }

    /**
     * Fetches a new captcha image and its cookie. It does nothing, apart from a toast when
     * offline, unless pocketInfo exists, has verify_code 1 and has a non-empty verify_url.
     */
    private void loadVerifyCode() {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
            return;
        }
        if (pocketInfo == null) {
            return;
        }
        if (pocketInfo != null && pocketInfo.verify_code == 1 && !TextUtils.isEmpty(pocketInfo.verify_url)) {
            //通知Manager去请求
            showProgress();
            WorldRedPackageManager.getInstance().fetchOriginal(pocketInfo.verify_url, new WorldRedPackageManager.WorldRedpacketCodeCallBack() {
                @Override
                public void onSuccess(final Response response) {
                    hideProgress();
                    // Only the first Set-Cookie header is examined.
                    List<String> codes = response.headers("Set-Cookie");
                    if (codes != null && codes.size() > 0) {
                        verifyCookie = extractCryptCode(codes.get(0));
                        if (TextUtils.isEmpty(verifyCookie)) {
                            // The body is closed on each failure path, because only the success
                            // path reads it.
                            response.body().close();
                            onError(0);
                        } else {
                            // The image body is read and decoded in a JobWorker IO task, and the
                            // decoded bitmap is passed to onComplete.
                            JobWorker.submit_IO(new JobWorker.Task() {
                                @Override
                                public Object doInBackground() {
                                    return decodeCode();
                                }

                                @Override
                                public void onComplete(Object result) {
                                    showBitmap((Bitmap) result);
                                }

                                public Bitmap decodeCode() {
                                    // Starts as an empty array, so an IOException ends in a null
                                    // bitmap rather than a crash.
                                    byte[] bytes = new byte[0];
                                    try {
                                        bytes = response.body().bytes();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (bytes != null && bytes.length > 0) {
                                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    } else {
                                        return null;
                                    }
                                }

                                public void showBitmap(Bitmap bm) {
                                    // Non-Activity contexts are always drawn to; an Activity
                                    // context is skipped once it is finishing. A null bitmap
                                    // leaves the previous image in place.
                                    if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                                        if (bm != null && !bm.isRecycled()) {
                                            codeImage.setImageBitmap(bm);
                                        }

                                    }
                                }
                            });
                        }
                    } else {
                        response.body().close();
                        onError(0);
                    }
                }

                @Override
                public void onError(int errno) {
                    // Failures only hide the spinner; the user can retry through the retry button
                    // or by tapping the image.
                    hideProgress();
                }
            });
        }
    }

    /**
     * 处于关注提示时切换到领取界面
     */
    public void onFocusPassed() {
        if (viewMode == RPD_VIEW_MODE.FOCUS) {
            applyViewMode(RPD_VIEW_MODE.GET);
        }
    }

    /**
     * Refills the header from packetItem and hides the key hint on every call; GET may show the
     * hint again. Each call replaces the click listener on cantButton or openButton, so only the
     * listener for the current mode is active.
     */
    private void applyViewMode(RPD_VIEW_MODE mode) {
        this.viewMode = mode;
        FrescoImageLoader.getInstance().loadImage(userAvatar, packetItem.senderinfo.avatar);
        userNameText.setText(packetItem.senderinfo.getVerifiedName());
        userMessageText.setText(packetItem.comment);
        if (keyHintText != null) {
            keyHintText.setVisibility(View.GONE);
        }
        switch (mode) {
            case FOCUS:
                getLayout.setVisibility(View.GONE);
                cantLayout.setVisibility(View.VISIBLE);
                cantText.setText(context.getResources().getString(R.string.world_rpkg_cant_focus));
                cantButton.setText(context.getResources().getString(R.string.world_rpkg_cant_focus_btn));
                cantCheckButton.setVisibility(View.INVISIBLE);
                // After a follow request the dialog does not change mode by itself; the host calls
                // onFocusPassed to move on to GET.
                cantButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (UserUtils.isLogin()) {
                            UserNetHelper.followUser(sourceId, packetItem.feedid);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("dialog", true);
                            // The cast requires the context passed to the constructor to be an Activity.
                            LoginAndRegisterActivity.start((Activity) context, intent);
                        }
                    }
                });
                break;
            case CANT:
                getLayout.setVisibility(View.GONE);
                cantLayout.setVisibility(View.VISIBLE);
                // An empty cantReason, for example from bindPacket with a record that has no
                // comment, falls back to the default text.
                if (TextUtils.isEmpty(cantReason)) {
                    cantText.setText(context.getResources().getString(R.string.world_rpkg_cant_no));
                } else {
                    cantText.setText(cantReason);
                }
                cantButton.setText(context.getResources().getString(R.string.world_rpkg_cant_share));
                cantCheckButton.setVisibility(View.VISIBLE);
                cantButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (shareListener != null) {
                            String content = getContext().getResources().getString(R.string.world_rpkg_sharetxt_nomoney);
                            shareListener.onShareClicked(content, packetItem);
                        }
                    }
                });
                break;
            case GET:
                cantLayout.setVisibility(View.GONE);
                getLayout.setVisibility(View.VISIBLE);
                // The image code row and its fetch appear only when both verify_code and
                // request_server are 1; otherwise only the key is asked for.
                if (pocketInfo.verify_code == 1 && pocketInfo.request_server == 1) {
                    getTipsText.setText(getContext().getResources().getString(R.string.world_rpkg_need_keyandcode));
                    codeLayout.setVisibility(View.VISIBLE);
                    loadVerifyCode();
                } else {
                    getTipsText.setText(getContext().getResources().getString(R.string.world_rpkg_need_key));
                    codeLayout.setVisibility(View.GONE);
                }
                if (packetItem != null) {
                    // If openNext5Minutes is true the decrypted key is shown; otherwise the
                    // generic tip is shown unless hideKeyHint is set.
                    showKeyText(packetItem.openNext5Minutes(), packetItem.guid, packetItem.ts_id);
                }
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order of checks: input, then network, then requesting, so a toast for
                        // missing input appears even while offline or busy.
                        if (!validateInput()) {
                            return;
                        }

                        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (requesting) {
                            return;
                        }
                        //开始请求数据
                        requesting = true;
                        showProgress();

                        // Local path: the entered key is checked after a random delay. nextInt(3)
                        // gives 0 to 2, so seconds is 2 to 4 and the wait is 2000 to 4000 ms.
                        if (pocketInfo.request_server != 1) {
                            int seconds = new Random().nextInt(3) + 2;
                            openButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requesting = false;
                                    hideProgress();
                                    String input = keyInput.getText().toString().trim();
                                    // A correct key still ends in CANT, with a random reason, and
                                    // stores record state 1. The next bindPacket for this ts_id
                                    // then opens straight into CANT. A wrong key only shows a
                                    // toast and leaves the form open.
                                    if (checkKey(packetItem.ts_id, packetItem.guid, input)) {
                                        cantReason = randomCantReason();
                                        applyViewMode(RPD_VIEW_MODE.CANT);
                                        Receiver current = new Receiver();
                                        WorldRedPackageManager.getInstance().putReceiver(packetItem.ts_id, current, 1);
                                    } else {
                                        String error = getContext().getResources().getString(R.string.world_rpkg_cant_key);
                                        ToastUtils.showToast(getContext(), error);
                                    }
                                }
                            }, 1000 * seconds);
                        } else {
                            String validatorCode = codeInput.getText().toString();
                            String key = keyInput.getText().toString().trim();
                            WorldRedPackageManager.getInstance().grabRedPacket(validatorCode, key, verifyCookie,
                                    packetItem, new WorldRedPackageManager.WorldRedpacketReceiverCallBack() {
                                        @Override
                                        public void onSuccess(Receiver receiver) {
                                            // The grab time is stored before the detail dialog
                                            // opens; showDetail dismisses this dialog.
                                            requesting = false;
                                            // 记录抢过的时间
                                            WorldRedPacketPreference.setCached(UserUtils.getUserId(),
                                                    System.currentTimeMillis(), 1);
                                            hideProgress();
                                            showDetail(receiver);
                                        }

                                        @Override
                                        public void onError(int errno, String e) {
                                            requesting = false;
                                            hideProgress();
                                            Receiver current;
                                            // Routing by errno: 4100 goes back to the follow
                                            // prompt without storing a record. The captcha group
                                            // fetches a new image, clears the typed code and shows
                                            // the server message. 4101, 4104 and 4109 store state
                                            // 1 with the server message, and 4103 stores state 3;
                                            // bindPacket later shows CANT for both. Any other
                                            // value shows a random reason and stores nothing, so
                                            // the next bind starts again from FOCUS or GET.
                                            switch (errno) {
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4100:
                                                    applyViewMode(RPD_VIEW_MODE.FOCUS);
                                                    return;
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4102:
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4105:
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4106:
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4107:
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4108:
                                                    loadVerifyCode();
                                                    if (codeInput != null) {
                                                        codeInput.setText(null);
                                                    }
                                                    ToastUtils.showToast(getContext(), e);
                                                    return;
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4101:
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4104:
                                                    cantReason = e;
                                                    applyViewMode(RPD_VIEW_MODE.CANT);
                                                    current = new Receiver();
                                                    current.comment = cantReason;
                                                    WorldRedPackageManager.getInstance().putReceiver(packetItem.ts_id, current, 1);
                                                    return;
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4103:
                                                    cantReason = e;
                                                    applyViewMode(RPD_VIEW_MODE.CANT);
                                                    current = new Receiver();
                                                    current.comment = cantReason;
                                                    WorldRedPackageManager.getInstance().putReceiver(packetItem.ts_id, current, 3);
                                                    return;
                                                case WorldRedPackageDialogErrorNumber.ERROR_CODE_4109:
                                                    cantReason = e;
                                                    applyViewMode(RPD_VIEW_MODE.CANT);
                                                    current = new Receiver();
                                                    current.comment = cantReason;
                                                    WorldRedPackageManager.getInstance().putReceiver(packetItem.ts_id, current, 1);
                                                    return;
                                                default:
                                                    cantReason = randomCantReason();
                                                    applyViewMode(RPD_VIEW_MODE.CANT);
                                                    return;
                                            }
                                        }
                                    });
                        }
                    }
                });
                break;
        }
    }

    /**
     * Called once from onCreate; it must run before any applyViewMode, which uses these views.
     */
    private void initViews() {
        mainContainer = (LinearLayout) findViewById(R.id.openredpacketview_main);
        dialogLayout = (RelativeLayout) findViewById(R.id.openredpacketview_mainlayout);
        closeButton = (ImageView) findViewById(R.id.world_redpackage_close);
        userAvatar = (SimpleDraweeView) findViewById(R.id.world_redpackage_usericon);
        userNameText = (TextView) findViewById(R.id.world_redpackage_user_name);
        userMessageText = (TextView) findViewById(R.id.world_redpackage_user_txt);
        cantLayout = (RelativeLayout) findViewById(R.id.wrold_redpackage_cant_layout);
        cantText = (TextView) findViewById(R.id.wrold_redpackage_cant_txt);
        cantButton = (TextView) findViewById(R.id.wrold_redpackage_cant_btn);
        cantCheckButton = (TextView) findViewById(R.id.wrold_redpackage_cant_check);
        getLayout = (RelativeLayout) findViewById(R.id.wrold_redpackage_get_layout);
        getTipsText = (TextView) findViewById(R.id.wrold_redpackage_get_tips);
        editLayout = (RelativeLayout) findViewById(R.id.wrold_redpackage_edit_layout);
        keyInput = (EditText) findViewById(R.id.wrold_redpackage_edit_txt);
        codeLayout = (LinearLayout) findViewById(R.id.wrold_redpackage_edit_code_layout);
        codeRetryButton = (ImageView) findViewById(R.id.wrold_redpackage_edit_code_retry);
        codeImage = (ImageView) findViewById(R.id.wrold_redpackage_edit_code_img);
        codeInput = (EditText) findViewById(R.id.wrold_redpackage_edit_code_input);
        openButton = (TextView) findViewById(R.id.wrold_redpackage_get_open);
        keyHintText = (TextView) findViewById(R.id.wrold_redpackage_get_key);
        closeButton.setOnClickListener(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // On each show the card scales on both axes from 0 to 1 over 400 ms, with an
                // overshoot tension of 2 giving a brief bounce past full size.
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(dialogLayout, scaleX, scaleY).setDuration(400);
                objectAnimator.setInterpolator(new OvershootInterpolator(2f));
                objectAnimator.start();
            }
        });
        // The back key can close the dialog, but taps outside the card are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The retry button and the image itself both load a new captcha.
        codeRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyCode();
            }
        });
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyCode();
            }
        });
        cantCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                // A null receiver opens the detail view without a grab result.
                showDetail(null);
            }
        });
    }

    /**
     * When an image code is needed, the code is checked before the key, so only the first missing
     * field is reported. It returns true when no error string was set, and otherwise shows the
     * error as a toast and returns false.
     */
    private boolean validateInput() {
        String validator = codeInput.getText().toString().trim();
        String key = keyInput.getText().toString().trim();
        String error = null;
        if (pocketInfo.verify_code == 1 && pocketInfo.request_server == 1) {
            if (TextUtils.isEmpty(validator)) {
                error = getContext().getResources().getString(R.string.world_rpkg_tip_need_code);
            } else if (TextUtils.isEmpty(key)) {
                error = getContext().getResources().getString(R.string.world_rpkg_tip_need_key);
            } else {
                error = null;
            }
        } else {
            if (TextUtils.isEmpty(key)) {
                error = getContext().getResources().getString(R.string.world_rpkg_tip_need_key);
            }
        }
        if (TextUtils.isEmpty(error)) {
            return true;
        }
        ToastUtils.showToast(getContext(), error);
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.world_redpackage_close) {
            closeDialog();
        }
    }

    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    public void closeDialog() {
        if (isShowing()) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * True only when neither the detail dialog nor this dialog is showing.
     */
    public boolean isDialogAvailable() {
        if (detailDialog != null && detailDialog.isShowing()) {
            return false;
        } else {
            return isShowing() ? false : true;
        }
    }

    /**
     * Only acts when showkey is true and the item is non-null; a false value does not hide a key
     * that is already shown.
     */
    public void showKeyHintFor(boolean showkey, WorldRedPacketItemBean packetItem) {
        if (showkey && packetItem != null) {
            showKeyText(true, packetItem.guid, packetItem.ts_id);
        }
    }

    /**
     * One detail dialog is created lazily and reused. It is shown before bindData, it gets the
     * current share listener, and its dismissal is forwarded to onDetailDismissed. This dialog
     * then dismisses so only the detail remains.
     */
    private void showDetail(Receiver get) {
        if (detailDialog == null) {
            detailDialog = new WorldRedPackageDetailDialog(context);
        }
        detailDialog.show();
        detailDialog.bindData(packetItem, get);
        detailDialog.setShareClickListener(shareListener);
        detailDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareListener != null) {
                    shareListener.onDetailDismissed();
                }
            }
        });
        dismiss();
    }

    /**
     * Without a key, this shows the generic tip or hides it, depending on hideKeyHint. With a key,
     * it decrypts guid using id and formats it into the hint. If guid is empty or decryption
     * throws, the hint stays as it was, which is hidden after applyViewMode.
     */
    private void showKeyText(boolean haskey, String guid, String id) {
        if (!haskey) {
            if (keyHintText != null) {
                if (hideKeyHint) {
                    keyHintText.setVisibility(View.GONE);
                } else {
                    keyHintText.setVisibility(View.VISIBLE);
                    keyHintText.setText(R.string.world_rpkg_key_tips);
                }
            }
        } else {
            if (!TextUtils.isEmpty(guid) && keyHintText != null) {
                try {
                    String key = WorldRedPackageManager.decryptValue(id, guid);
                    String text = String.format(getContext().getResources().getString(R.string.world_rpkg_keyis), key);
                    keyHintText.setText(text);
                    keyHintText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel; for example, 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    private int dpToPx(Context context, float value) {
        Resources r = context.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics()) + 0.5);
    }

    /**
     * One progress dialog is created lazily and reused. Its dismiss callback clears requesting, so
     * closing the spinner lets the open button send again.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {
                @Override
                public void onDismiss2() {
                    requesting = false;
                }
            });
        }
        progressDialog.showProgress();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hideProgress();
        }
    }

    private OnShareClickListener shareListener = null;

    public void setShareListener(OnShareClickListener listener) {
        shareListener = listener;
    }

    /**
     * Returns true only when the key decrypted from plain is non-empty and exactly equal to
     * entered. An empty plain, a null keyHintText or a decryption exception gives false.
     */
    public boolean checkKey(String perfectId, String plain, String entered) {
        if (!TextUtils.isEmpty(plain) && keyHintText != null) {
            try {
                String key = WorldRedPackageManager.decryptValue(perfectId, plain);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(entered) && key.equals(entered)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private String randomCantReason() {
        // nextInt(4) returns 0 to 3 with equal odds, choosing among the first four tip strings.
        int index = new Random().nextInt(4);
        String cant = null;
        switch (index) {
            case 0:
                cant = getContext().getResources().getString(R.string.world_rpkg_cant_tips1);
                break;
            case 1:
                cant = getContext().getResources().getString(R.string.world_rpkg_cant_tips2);
                break;
            case 2:
                cant = getContext().getResources().getString(R.string.world_rpkg_cant_tips3);
                break;
            case 3:
                cant = getContext().getResources().getString(R.string.world_rpkg_cant_tips4);
                break;
            case 4:
                cant = getContext().getResources().getString(R.string.world_rpkg_cant_tips5);
                break;
        }
        return cant;
    }

    /**
     * Does nothing if no detail dialog has been created yet.
     */
    public void dismissDetail() {
        if (detailDialog != null) {
            detailDialog.dismissDialog();
        }
    }
}
