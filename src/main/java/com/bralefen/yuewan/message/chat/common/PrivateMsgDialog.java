/*
 * Shows a private chat as a full-screen, bottom-anchored activity that hosts
 * MessageChatDialogFragment. The static start overloads require a login token, otherwise opening
 * the login screen, and pass the other user's uid, nickname, avatar, entry source, mystery flag
 * and optional background flag as intent extras. onCreate rebuilds the other user from those
 * extras, hands it and the flags to the fragment, and finishes when there is no user. Back presses
 * and activity results go to the fragment, and the fragment's dismiss callback closes the
 * activity. A BindPhoneBean event opens a reusable phone-binding prompt whose OK button starts the
 * binding screen.
 */
package com.bralefen.yuewan.message.chat.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.imchat.newVersion.UserBase;
import com.bralefen.manager.CheckMessageTipManager;
import com.bralefen.proom.dialog.BindPhoneTipsDialog;
import com.bralefen.proom.dialog.OnClickBtnListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bind.BindMobileActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.views.fragment.FragmentController;
import com.bralefen.views.keyboard.EmoticonsKeyboardUtils;
import com.prinono.zego.uitl.PlayViewUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateMsgDialog extends BaseFragmentActivity implements MessageChatDialogFragment.OnDismissListen {
    /**
     * Built from intent extras only on a fresh create; it stays null when state is restored, which
     * makes onCreate finish.
     */
    private UserBase sendUser;
    private String sixin_from;
    /**
     * From extra param4; when true onStart sets the private_msg_dialog_bg colour as the window
     * background, otherwise the window keeps its theme background.
     */
    private boolean isShowBg;
    private MessageChatDialogFragment chatFragment;
    private FragmentController mFragmentManager;
    private boolean isFromMystery;
    private BindPhoneTipsDialog mBindPhoneDialog;
    /**
     * Whether the latest bind-phone event had force == 1; read when OK is tapped and sent on as
     * the forced extra.
     */
    private boolean mIsForce;

    /**
     * This overload omits param4, so onCreate reads the background flag as false.
     */
    public static void start(Activity context, String anchor_id, String nickName, String avatarUrl,
                             String from, boolean isFromMystery) {
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, PrivateMsgDialog.class);
        intent.putExtra("param1", nickName);
        intent.putExtra("param2", anchor_id);
        intent.putExtra("param3", avatarUrl);
        intent.putExtra("sixin_from", from);
        intent.putExtra("isMystery", isFromMystery);
        context.startActivity(intent);
        // Zero enter and exit animations make the chat appear without the usual activity
        // transition.
        context.overridePendingTransition(0, 0);
    }

    public static void start(Activity context, String anchor_id, String nickName, String avatarUrl,
                             String from, boolean isFromMystery, boolean isShowBG) {
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, PrivateMsgDialog.class);
        intent.putExtra("param1", nickName);
        intent.putExtra("param2", anchor_id);
        intent.putExtra("param3", avatarUrl);
        intent.putExtra("param4", isShowBG);
        intent.putExtra("sixin_from", from);
        intent.putExtra("isMystery", isFromMystery);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, including recreation after a configuration change.
        CheckMessageTipManager.markMessageTipShown();
        // Extras are read only on a fresh create; after recreation sendUser and the flags keep
        // their defaults, so the method finishes below.
        if (savedInstanceState == null) {
            String nickName = getIntent().getStringExtra("param1");
            String uid = getIntent().getStringExtra("param2");
            String avatar = getIntent().getStringExtra("param3");
            isShowBg = getIntent().getBooleanExtra("param4", false);
            sixin_from = getIntent().getStringExtra("sixin_from");
            isFromMystery = getIntent().getBooleanExtra("isMystery", false);
            sendUser = new UserBase();
            sendUser.setUid(uid);
            sendUser.setNickname(nickName);
            sendUser.setAvatar(avatar);
        }
        setContentView(com.bralefen.R.layout.activity_private_msg_dialog);
        mFragmentManager = new FragmentController(getSupportFragmentManager(), com.bralefen.R.id.fragment_container);
        chatFragment = mFragmentManager.addFragment(MessageChatDialogFragment.class);
        chatFragment.sixin_from = sixin_from;
        chatFragment.setOnDismissListen(this);
        mFragmentManager.start(0);
        // With no user the activity closes, and the fragment never receives sendUser, isDialog or
        // isFromMystery.
        if (sendUser == null) {
            finish();
            return;
        }
        chatFragment.sendUser = sendUser;
        chatFragment.isDialog = true;
        chatFragment.isFromMystery = isFromMystery;
    }

    /**
     * 拦截聊天页面返回键
     */
    @Override
    public void onBackPressed() {
        // The fragment sees the key first; a true return means it consumed the press and the
        // activity stays open.
        if (chatFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results without data are dropped and super is not called, so the fragment only sees
        // results that carry an Intent.
        if (data == null) {
            return;
        }
        chatFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        PlayViewUtil.getScreenHeight();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and height with bottom gravity make the window cover the whole screen,
        // anchored at its bottom edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        if (isShowBg) {
            window.setBackgroundDrawableResource(com.bralefen.R.color.private_msg_dialog_bg);
        }
        window.setAttributes(params);
    }

    @Override
    public void onDismiss() {
        // The chat fragment calls this through OnDismissListen when it closes, and the hosting
        // activity finishes with it.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindPhoneBean event) {
        // Events without jump data or its data payload are ignored; force == 1 marks the binding
        // prompt as forced.
        if (event != null) {
            if (event.getJump_data() != null && event.getJump_data().getData() != null) {
                mIsForce = event.getJump_data().getData().getForce() == 1;
                showBindPhoneDialog();
            }
        }
    }

    private void showBindPhoneDialog() {
        // The soft keyboard is closed first so it does not sit over the prompt.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        // The dialog and its listener are created once and reused by later events; since mIsForce
        // is read at tap time, OK uses the latest event's value.
        if (mBindPhoneDialog == null) {
            mBindPhoneDialog = new BindPhoneTipsDialog(this);
            mBindPhoneDialog.setOnClickBtnListener(new OnClickBtnListener() {
                @Override
                public void onClickOk() {
                    Intent intent = new Intent(PrivateMsgDialog.this, BindMobileActivity.class);
                    intent.putExtra("forced", mIsForce);
                    startActivity(intent);
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        // A 240 dp width converted to pixels and a wrap-content height are applied to a copy of
        // the current attributes before every show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mBindPhoneDialog.getWindow().getAttributes());
        lp.width = DensityUtil.dpToPx(240.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mBindPhoneDialog.getWindow().setAttributes(lp);
        mBindPhoneDialog.show();
    }
}
