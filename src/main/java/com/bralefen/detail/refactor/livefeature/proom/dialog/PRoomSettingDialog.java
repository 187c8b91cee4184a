/*
 * A bottom-anchored settings panel for a private room, built on Dialog, loads the room's settings
 * from the server, shows rows according to a PRoomPermission and sends each toggle back as a
 * key/value room-state request. initViews wires the views and starts loadRoomSettings.
 * showWithData then shows the panel, and bindData applies the room bean and permission, attaches
 * the encryption and gift-effect listeners and caps the panel height. Every room-state change goes
 * through setRoomStateChecked, which raises updatingState while its request runs, so boxes that
 * its callbacks set from code send no new request. Password entry runs in a separate
 * RoomSetPasswordDialog whose callbacks feed the same path.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.support.v4.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allen.library.SuperTextView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.dialog.RoomSetPasswordDialog;
import com.lidroid.xutils.BaseBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PRoomSettingDialog extends Dialog implements View.OnClickListener {
    private String liveId;//对应房间的liveID
    private int roomModel;
    private Context hostContext;//宿主（提供Context以及Fragment）
    private CheckBox encryptCheck;//包厢加密
    private LinearLayout passwordRow;//包厢密码
    private SuperTextView passwordDigit1;//包厢密码的四个数字
    private SuperTextView passwordDigit2;
    private SuperTextView passwordDigit3;
    private SuperTextView passwordDigit4;
    /**
     * Starts empty and is replaced by the value loaded from the server or the last value the
     * server accepted. An empty string means encryption is off.
     */
    private String password = "";//包厢密码
    private Switch linkSwitch;//上麦下麦

    /**
     * Stays null until setPermission or showWithData supplies it. The PRoomPermission checks in
     * onClick and bindData receive it as it is.
     */
    private PRoomPermission permission;//包厢权限，用于展示不同的ROOMCreater展示内容

    private CheckBox gameScreenCheck;//游戏包厢占屏


    private TextView primaryActionText;
    private TextView secondaryActionText;
    /**
     * Filled only by bindData from the room bean. openHelpPage, openRulesPage and the
     * clear-messages request append or send it.
     */
    private String prId;
    private LinearLayout settingsContainer;
    private LinearLayout actionsContainer;
    private View topRow;
    private View secondRow;
    private View thirdRow;
    private View fourthRow;
    private View linkRow;
    private View linkDivider;
    private View helpPageRow;
    private View manageRow;
    private View clearMessagesRow;
    private View rulesRow;
    private View groupRow;
    private View permissionRow;
    private View exitRow;
    private View closeButton;

    private CheckBox giftEffectCheck;


    /**
     * Leaves liveId null and roomModel at 0 until bindData copies liveId from the bean.
     * loadRoomSettings, started inside initViews, therefore runs before any liveId is known.
     */
    public PRoomSettingDialog(@NonNull Context context) {
        super(context, R.style.kZ);
        this.hostContext = context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.jD);
        initViews();
    }

    /**
     * Assigns liveId and roomModel before initViews, so the settings request that initViews starts
     * already carries this liveId.
     */
    public PRoomSettingDialog(@NonNull Context context, String liveId, int model) {
        super(context, R.style.kZ);
        this.hostContext = context;
        this.roomModel = model;
        this.liveId = liveId;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.jD);
        initViews();
    }

    /**
     * Runs from both constructors after setContentView, because every findViewById here needs the
     * inflated layout. It also registers this dialog as the click listener for each row that
     * onClick dispatches on.
     */
    private void initViews() {
        settingsContainer = findViewById(R.id.Nn);
        findViewById(R.id.Iw).setOnClickListener(this);
        gameScreenLayout = findViewById(R.id.wU);
        gameScreenCheck = findViewById(R.id.Ip);
        passwordDigit2 = findViewById(R.id.It);
        passwordDigit3 = findViewById(R.id.Iu);
        passwordDigit4 = findViewById(R.id.Iv);
        passwordDigit1 = findViewById(R.id.Is);
        encryptionLayout = findViewById(R.id.Io);
        passwordRow = findViewById(R.id.Ix);
        // The password row stays hidden until loaded settings or an accepted password show it.
        passwordRow.setVisibility(View.GONE);
        passwordRow.setOnClickListener(this);
        encryptCheck = findViewById(R.id.In);
        encryptCheck.setChecked(false);
        linkSwitch = findViewById(R.id.Iq);
        actionsContainer = findViewById(R.id.Il);
        exitRow = findViewById(R.id.Iy);
        permissionRow = findViewById(R.id.NK);
        groupRow = findViewById(R.id.GQ);
        exitRow.setOnClickListener(this);
        closeButton = findViewById(R.id.Im);
        closeButton.setOnClickListener(this);
        rulesRow = findViewById(R.id.HY);
        rulesRow.setOnClickListener(this);
        giftEffectCheck = findViewById(R.id.Iz);
        initRowReferences();
        helpPageRow = findViewById(R.id.GI);
        manageRow = findViewById(R.id.IC);
        helpPageRow.setOnClickListener(this);
        manageRow.setOnClickListener(this);
        clearMessagesRow = findViewById(R.id.GR);
        clearMessagesRow.setOnClickListener(this);
        linkRow = findViewById(R.id.yo);
        linkDivider = findViewById(R.id.yp);
        primaryActionText = findViewById(R.id.ij);
        primaryActionText.setOnClickListener(this);
        secondaryActionText = findViewById(R.id.Kz);
        secondaryActionText.setOnClickListener(this);

        // Attached before loadRoomSettings is called, so this listener is already in place when
        // the loaded game-screen state is applied to the box.
        gameScreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made from code during a pending state request (the revert or the
                // accepted value) must not start another request.
                if (updatingState) {
                    return;
                }
                String state = isChecked ? "1" : "0";
                setRoomState(liveId, "show_game_screen", state); // 占屏
            }
        });


        // 包厢设置显示 设置项
        loadRoomSettings();
    }

    /**
     * True from the start of a room-state request until its response or failure has been handled.
     * The game-screen and encryption listeners return early while it is set.
     */
    private boolean updatingState;
    private ConstraintLayout gameScreenLayout;

    /**
     * Sizes the window as a full-width sheet pinned to the bottom whose height wraps its content.
     * Pan mode with the keyboard hidden keeps the keyboard from resizing the panel when it opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onClick(View v) {
        // The first two cases are the password entry and the password row, and both open the
        // password dialog for the current liveId.
        switch (v.getId()) {
            case R.id.Iw:
            case R.id.Ix:
                showPasswordDialog(liveId);
                break;
            case R.id.GI:
                openHelpPage();
                break;
            case R.id.HY:
                openRulesPage();
                break;
            case R.id.ij:
                requestPrimaryAction();
                break;
            case R.id.Kz:
                requestSecondaryAction();
                break;
            case R.id.Iy:
                // The exit row closes the panel only for users without edit rights. For editors
                // the click does nothing here.
                if (!PRoomPermission.canEditRoom(permission)) {
                    dismiss();
                }
                break;
            case R.id.Im:
                dismiss();
                break;
            case R.id.GR:
                confirmClearMessages();
                break;
            case R.id.IC:
                // Opens the room-info management screen with the liveId, the message from
                // setCustomMessage and the room model as extras.
                ARouter.getInstance().build("/act/live_roominfo_manage").withString("liveId", liveId).withString("custom_message", customMessage).withInt("roomModel", roomModel).navigation();
                break;
            default:
                break;
        }

    }

    /**
     * Sends a lock request for the room. On any response the server's errmsg is shown as the
     * result text. A null bean gets the generic retry message, and a failure is toasted only when
     * it carries text.
     */
    private void requestPrimaryAction() {
        ProomNetUtils.lockRoom(liveId, new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseBean bean = (BaseBean) response;
                if (bean != null) {
                    ToastUtils.showToastText(BaseApplication.getContext(), bean.errmsg);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), "请求失败，请重试");
                }
            }

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, Object response) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                }
            }
        });
    }

    /**
     * Works like requestPrimaryAction but sends an unlock request. The result handling is the
     * same: the bean's errmsg, a retry message for a null bean, and a toast on failure only when
     * text is present.
     */
    private void requestSecondaryAction() {
        ProomNetUtils.unlockRoom(liveId, new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseBean bean = (BaseBean) response;
                if (bean != null) {
                    ToastUtils.showToastText(BaseApplication.getContext(), bean.errmsg);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), "请求失败，请重试");
                }
            }

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, Object response) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                }
            }
        });
    }

    /**
     * Asks for confirmation before clearing the public screen. Cancel and back do nothing, and the
     * confirm button is the only path that sends a request.
     */
    private void confirmClearMessages() {
        TipDialogBuilder.with(getContext())
                .setTitle("是否要清掉所有公屏消息？")
                .setContent("")
                .setConfirmText(StringUtils.getString(R.string.ra))
                .setCancelText(StringUtils.getString(R.string.qZ))
                .setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        // The request is sent with prId and liveId, and the panel closes right
                        // away without waiting. A success shows nothing, and a failure shows the
                        // server message or the generic retry text.
                        ProomNetUtils.fetchRoomListByInvariable(prId, liveId, new ModelRequestListener<PRoomListBean>() {
                            @Override
                            public void onResponse(PRoomListBean bean) {
                            }

                            @Override
                            public void onAsyncResponse(PRoomListBean bean) {

                            }

                            @Override
                            public void onFailure(HttpError httpError, int errno, String errmsg, PRoomListBean bean) {
                                if (TextUtils.isEmpty(errmsg)) {
                                    ToastUtils.showToastText(BaseApplication.getContext(), "请求失败，请重试");
                                } else {
                                    ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                                }
                            }
                        });

                        dismiss();
                    }

                    @Override
                    public void Trigger(Object data) {
                    }

                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void onBackPressed() {

                    }
                })
                .build()
                .show();
    }


    private String customMessage;
    private ConstraintLayout encryptionLayout;

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    /**
     * Calls show first, so onCreate has applied the window layout before bindData changes row
     * visibility and measures the container.
     */
    public void showWithData(PRoomListBean bean, PRoomPermission permission) {
        super.show();
        bindData(bean, permission);
    }

    /**
     * Each call replaces the gift-effect and encryption listeners, because
     * setOnCheckedChangeListener keeps only one listener per box. These two listeners exist only
     * after the first bind.
     */
    private void bindData(PRoomListBean bean, PRoomPermission permission) {
        if (bean != null && bean.prinfo != null) {
            liveId = bean.prinfo.liveid;
            prId = bean.prinfo.prid;
            linkSwitch.setChecked(bean.prinfo.isLink());
            // gameScreenCheck 放在接口中了
        }
        this.permission = permission;

        // The clear-messages row and the permission row both depend on canClearScreen, so they are
        // always shown or hidden together.
        clearMessagesRow.setVisibility(PRoomPermission.canClearScreen(this.permission) ? View.VISIBLE : View.GONE);

        permissionRow.setVisibility(PRoomPermission.canClearScreen(this.permission) ? View.VISIBLE : View.GONE);

        // The rules row appears if the user holds any one of the five member-action rights.
        boolean hasActionItem = PRoomPermission.canMuteMember(this.permission)
                || PRoomPermission.canKickMember(this.permission)
                || PRoomPermission.canBlockMember(this.permission)
                || PRoomPermission.canWarnMember(this.permission)
                || PRoomPermission.canBanMember(this.permission);
        rulesRow.setVisibility(hasActionItem ? View.VISIBLE : View.GONE);

        helpPageRow.setVisibility(PRoomPermission.canManageRoles(this.permission) ? View.VISIBLE : View.GONE);

        linkRow.setVisibility(PRoomPermission.canLinkMic(this.permission) ? View.VISIBLE : View.GONE);
        linkDivider.setVisibility(PRoomPermission.canLinkMic(this.permission) ? View.VISIBLE : View.GONE);

        manageRow.setVisibility(PRoomPermission.canManageRoomInfo(permission) ? View.VISIBLE : View.GONE);

        // The actions group is shown when at least one of its rows (rules, help, manage) is shown.
        // groupRow copies that visibility.
        actionsContainer.setVisibility(rulesRow.getVisibility() == View.VISIBLE
                || helpPageRow.getVisibility() == View.VISIBLE
                || manageRow.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);

        groupRow.setVisibility(actionsContainer.getVisibility());

        // Loads the locally stored switch for this liveId before attaching the listener, so the
        // initial setChecked sends nothing.
        giftEffectCheck.setChecked(UserUtils.getGiftEffectSwitch(liveId));
        giftEffectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // By the time this runs the box already holds the new state, so saveGiftEffects
                // sends it to the server. The same state is then saved locally as "Y" or "N" and
                // confirmed with a toast.
                saveGiftEffects();
                UserUtils.saveGiftEffectSwitch(liveId, isChecked ? "Y" : "N");
                if (isChecked) {
                    ToastUtils.showToastText(getContext(), getContext().getString(R.string.nO));
                } else {
                    ToastUtils.showToastText(getContext(), getContext().getString(R.string.nH));
                }
            }
        });

        encryptCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingState) {
                    return;
                }
                // Ticking the box with no known password opens the password dialog. With a known
                // password it only shows the row and sends no request.
                if (isChecked) {
                    if (TextUtils.isEmpty(password)) {
                        showPasswordDialog(liveId);
                    } else {
                        passwordRow.setVisibility(View.VISIBLE);
                    }
                } else {
                    passwordRow.setVisibility(View.GONE);
                    // Unticking sends an empty encryption value, which turns encryption off. It
                    // goes through the 3-second throttle in setRoomStateChecked.
                    setRoomState(liveId, "room_encryption", "");
                }
            }
        });

        // The height cap runs only when the actions group is visible. The post waits for layout so
        // that getHeight returns the measured height and not 0.
        if (actionsContainer.getVisibility() == View.VISIBLE) {
            settingsContainer.post(new Runnable() {
                @Override
                public void run() {
                    final int startWidth = settingsContainer.getHeight();
                    // A zero-delay timer observed on the main thread applies the new layout params
                    // in a later main-thread pass, using the height captured in startWidth.
                    Observable.timer(0L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            ViewGroup.LayoutParams params = settingsContainer.getLayoutParams();
                            if (params != null && DisplayUtils.getScreenHeight() > 0) {

                                // 面板高度最多占屏幕的 75%
                                if (startWidth > DisplayUtils.getScreenHeight() * 0.75f) {
                                    params.height = (int) (DisplayUtils.getScreenHeight() * 0.75f);
                                    settingsContainer.setLayoutParams(params);
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    private void initRowReferences() {
        topRow = findViewById(R.id.dX);
        secondRow = findViewById(R.id.Ir);
        thirdRow = findViewById(R.id.Lh);
        fourthRow = findViewById(R.id.HZ);
    }

    /**
     * Sends the current gift-effect box state to the server as {"gift_effects":1} or
     * {"gift_effects":0}. Only a failure with text is shown, and a success changes nothing on
     * screen.
     */
    private void saveGiftEffects() {
        JSONObject object = new JSONObject();
        try {
            object.put("gift_effects", giftEffectCheck.isChecked() ? 1 : 0);
        } catch (JSONException e) {
        }
        ProomNetUtils.saveRoomData(liveId, object.toString(), new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, Object response) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToastText(BaseApplication.getContext(), errmsg);
                }
            }
        });
    }

    /**
     * Sets only the field. Row visibility is recalculated only by bindData.
     */
    public void setPermission(PRoomPermission permission) {
        this.permission = permission;
    }

    /**
     * Opens the role page in the in-app browser with prId as the roomId query parameter, then
     * closes this panel.
     */
    private void openHelpPage() {
        String url = HttpConstant.Proom.roleHtmlUrl + "?roomId=" + prId;
        JumpUtils.H5Inner.open(url).setLiveId(liveId).setShare(false).setHideTopbar(false).launch();
        dismiss();
    }

    /**
     * Same flow as openHelpPage but for the punishment page URL.
     */
    private void openRulesPage() {
        String url = HttpConstant.Proom.punishHtmlUrl + "?roomId=" + prId;
        JumpUtils.H5Inner.open(url).setLiveId(liveId).setShare(false).setHideTopbar(false).launch();
        dismiss();
    }

    /**
     * Fetches all room settings for liveId and runs only when errno is 0. Each section is shown
     * only if its key is present in the JSON data and hidden otherwise. A failure changes nothing.
     */
    private void loadRoomSettings() {
        HttpNetHelper.roomSettingGetAll(liveId, new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseBean bean = (BaseBean) response;
                if (bean.errno == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(bean.data);
                        if (jsonObject.has("room_encryption")) {
                            encryptionLayout.setVisibility(View.VISIBLE);
                            // The password field is set before the box is checked, so the
                            // encryption listener, if it is already attached, finds a non-empty
                            // password and only shows the row.
                            PRoomSettingDialog.this.password = jsonObject.getString("room_encryption");
                            if (TextUtils.isEmpty(PRoomSettingDialog.this.password)) {
                                passwordRow.setVisibility(View.GONE);
                                encryptCheck.setChecked(false);
                            } else {
                                passwordRow.setVisibility(View.VISIBLE);
                                encryptCheck.setChecked(true);
                                updatePasswordDigits(password);
                            }
                        } else {
                            encryptionLayout.setVisibility(View.GONE);
                        }
                        if (jsonObject.has("show_game_screen")) {
                            // Kept in gameScreenState. The box is ticked only for the value 1, so
                            // any other number leaves it unticked.
                            gameScreenState = jsonObject.getInt("show_game_screen");
                            gameScreenCheck.setChecked(gameScreenState == 1);
                            gameScreenLayout.setVisibility(View.VISIBLE);
                        } else {
                            gameScreenLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
            }
        });
    }

    /**
     * The host context must be a FragmentActivity, or the cast throws. The new dialog is kept in
     * passwordDialog so that a successful save can close it.
     */
    private void showPasswordDialog(final String roomId) {
        passwordDialog = new RoomSetPasswordDialog(password, (FragmentActivity) hostContext, new RoomSetPasswordDialog.OnInputPswListener() {
            @Override
            public void inputPsw(String passwordValue) {
                // Typing a complete password and pressing finish both submit the value, and both
                // pass through the 3-second throttle.
                setRoomState(roomId, "room_encryption", passwordValue);
            }

            @Override
            public void onClickFinish(String passwordValue) {
                setRoomState(roomId, "room_encryption", passwordValue);
            }

            @Override
            public void cancel() {
                // 取消设置密码
                setRoomStateChecked(roomId, "room_encryption", PRoomSettingDialog.this.password, false);
            }
        });
        passwordDialog.show();
    }

    private RoomSetPasswordDialog passwordDialog;
    /**
     * Time of the last throttled encryption request. It is updated only when a request is actually
     * sent.
     */
    private long lastEncryptTime;
    /**
     * -1 until loadRoomSettings reads a server value.
     */
    private int gameScreenState = -1;

    private void setRoomState(final String roomId, final String key, final String value) {
        setRoomStateChecked(roomId, key, value, true);
    }

    /**
     * isSet false is used only by the cancel path and bypasses the throttle. Example: a second
     * encryption request 1200 ms after the first is refused with a toast and nothing is sent,
     * while one at 3500 ms goes through.
     */
    private void setRoomStateChecked(final String roomId, final String key, final String value, final boolean isSet) {
        if (key.equals("room_encryption") && isSet) {
            if (System.currentTimeMillis() - lastEncryptTime < 3000) {
                ToastUtils.showToastText(hostContext, "操作太快了，休息一下吧");
                return;
            }
            lastEncryptTime = System.currentTimeMillis();
        }
        // Raised before the request so that setChecked calls in either callback below are ignored
        // by the listeners until the flag is cleared at their end.
        updatingState = true;
        HttpNetHelper.roomStateSetting(roomId, key, value, new ModelRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseBean bean = (BaseBean) response;
                // A non-zero errno counts as a rejection. The server message is shown and the box
                // is restored through revertCheck.
                if (bean.errno != 0) {
                    ToastUtils.showToastText(hostContext, bean.errmsg);
                    revertCheck(key);
                } else {
                    if (key.equals("room_encryption")) {
                        // Stores the accepted value as the new password. A 4-character value also
                        // fills the digit row and shows it.
                        updatePasswordDigits(value);
                        // An accepted empty value means encryption is off and hides the row. The
                        // box follows the accepted value while updatingState is still true, so the
                        // listener stays quiet.
                        if (TextUtils.isEmpty(value)) {
                            passwordRow.setVisibility(View.GONE);
                        }
                        encryptCheck.setChecked(!TextUtils.isEmpty(value));
                        if (passwordDialog != null) {
                            passwordDialog.dismiss();
                            passwordDialog = null;
                        }
                    }
                }

                updatingState = false;
            }

            @Override
            public void onAsyncResponse(Object response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                // Only an encryption failure also shows the error tip in the open password dialog.
                // Every failure toasts errmsg and reverts its box.
                if (!key.equals("show_game_screen")) {
                    if (key.equals("room_encryption")) {
                        if (passwordDialog != null) {
                            passwordDialog.setErrorTip("网络开小差了，请稍后再试");
                        }
                    }
                }
                ToastUtils.showToastText(hostContext, errmsg);
                revertCheck(key);
                updatingState = false;
            }

        });
    }

    /**
     * Puts a rejected change's box back while updatingState is still true, so no request follows.
     */
    private void revertCheck(String key) {
        // The game-screen box is flipped back from whatever it holds now. The encryption box is
        // instead set from the stored password, so it ends up ticked exactly when a password is in
        // place.
        if (key.equals("show_game_screen")) {
            gameScreenCheck.setChecked(!gameScreenCheck.isChecked());
        } else if (key.equals("room_encryption")) {
            encryptCheck.setChecked(!TextUtils.isEmpty(password));
        }
    }

    /**
     * Always stores newCode, including an empty value or a value of the wrong length. Only a value
     * of exactly 4 characters passes each character, as a one-character string, to its own digit
     * view and shows the row. For "1234", the first view gets "1" and the last gets "4".
     */
    public void updatePasswordDigits(String newCode) {
        this.password = newCode;
        if (!TextUtils.isEmpty(newCode) && newCode.length() == 4) {
            passwordDigit1.e(newCode.charAt(0) + "");
            passwordDigit2.e(newCode.charAt(1) + "");
            passwordDigit3.e(newCode.charAt(2) + "");
            passwordDigit4.e(newCode.charAt(3) + "");
            passwordRow.setVisibility(View.VISIBLE);
        }
    }
}
