/*
 * Lets a user view, edit, publish or clear a group's notice text. preTransferData reads the
 * current notice, the group id and the user id from the launching intent; initView, setListener
 * and initTitle then run in that order, because the listeners and the title setup use the views
 * that initView finds. When a notice exists the page opens read-only, the edit icon switches it to
 * edit mode, and the "完成" text opens a confirm dialog whose sure callback sends the text through
 * QChatKitAgent.asyncModifyGroupNotice. On success the new notice and a timestamp are saved via
 * SPUser and handed back as the activity result, while a shared static ToastDialog shows progress
 * and failure and MyHandler closes it after one second.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.SPUser;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.lang.ref.WeakReference;

public class GroupPlacardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the notice from the intent, then takes every change from the edit box, so it is
     * the text that gets published; null or empty means the notice is being cleared.
     */
    private String placardContent;  //从上个页面传过来的群公告的内容

    private LinearLayout titleBackLin;  //返回按钮布局
    private TextView titleMiddleContent;    //中间标题栏内容
    private ImageView titleRightImage;  //右边按钮
    private TextView titleRightText;

    private LinearLayout publishHistoryLin; //如果有群公告的时候出现， 这个条目显示下列的发布群公告人的头像，名字和发布时间
    private ImageView avatarImage;
    private TextView avatarName;
    private TextView publishTime;
    private EditText editText;

    /**
     * Set once in preTransferData: true when the passed notice is non-empty, which makes initTitle
     * open the page in read-only view mode.
     */
    private boolean isHavePlacard;  //是否有群公告
    private CustomDialog customDialog;
    private String groupNotice;
    private long groupId;
    private long userId;

    /**
     * Callbacks of the confirm dialog built in onClick; onClickSure sends the publish or clear
     * request.
     */
    private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener() {
        //触发
        @Override
        public void Trigger(Object obj) {
        }

        //当点击发布公告的时候回调
        @Override
        public void onClickSure() {
            // Without a connection no request is sent and no progress dialog appears; the user
            // only sees a toast.
            if (!GlobalUtils.getInternetState(GroupPlacardActivity.this)) {
                Toast.makeText(GroupPlacardActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Style 53 is the branch that shows the loading image with the "发布中" (publishing)
            // text.
            showToastDialog(53);

            // The callbacks post their UI work to GlobalUtils.getHandler() and check onDestroy
            // both before posting and inside the runnable, since the activity can be destroyed
            // between the two.
            QChatKitAgent.asyncModifyGroupNotice(groupId, placardContent, true, new QChatCallback() {
                @Override
                public void onSuccess(final Object data) {
                    if (onDestroy) {
                        return;
                    }
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDestroy) {
                                return;
                            }
                            //取消dialog
                            dismissDialog();
                            // A null result counts as a failure and shows the error dialog, which
                            // closes itself after one second.
                            if (data == null) {
                                showPublishPlacardErrorDialog();
                                return;
                            }

                            QHGroup qhGroup = (QHGroup) data;
                            if (qhGroup == null) {
                                showPublishPlacardErrorDialog();
                                return;
                            }
                            // The notice returned in the QHGroup replaces the local text, so the
                            // stored and returned value is the one the server sent back.
                            groupNotice = qhGroup.getGroupNotice();
                            placardContent = groupNotice;
                            SPUser.getInstance().putValue(GroupPlacardActivity.this, "key_group_placard", placardContent);
                            String publishTime = GlobalUtils.formatCurrentTime();
                            // The time is saved under key_group_placard_time so a later initTitle
                            // in view mode can show it as the publish time.
                            SPUser.getInstance().putValue(GroupPlacardActivity.this, "key_group_placard_time", publishTime);

                            // The caller reads the new notice and a true flag from these extras
                            // when the result is RESULT_OK.
                            Intent currentIntent = new Intent();
                            currentIntent.putExtra("key_intent_return_group_placard_content", placardContent);
                            currentIntent.putExtra("key_intent_return_group_placard_content_flag", true);
                            setResult(RESULT_OK, currentIntent);

                            dismissDialog();
                            GlobalUtils.finishActivity(GroupPlacardActivity.this);
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    if (onDestroy) {
                        return;
                    }
                    // checkErrorInit is evaluated before posting; when it returns true the page
                    // closes instead of showing the error dialog.
                    final boolean flag = GlobalUtils.checkErrorInit(GroupPlacardActivity.this, errorCode);
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (onDestroy) {
                                return;
                            }
                            if (isFinishing()) {
                                return;
                            }
                            dismissDialog();
                            if (flag) {
                                GlobalUtils.finishActivity(GroupPlacardActivity.this);
                            } else {
                                showPublishPlacardErrorDialog();
                            }
                        }
                    });
                }
            });
        }

        //当点击取消的时候回调
        @Override
        public void onClickCancel() {
            dismissDialog();
        }
    };

    /**
     * Message code that MyHandler treats as "dismiss the toast dialog"; it is always sent with a
     * 1000 ms delay.
     */
    private static final int CLOSE_AUTO_DIALOG = 0x62;
    private final MyHandler myHandler = new MyHandler(this);

    /**
     * Static so that the static dismissDialog, called from MyHandler as well, can reach it; one
     * dialog is tracked at a time and each showToastDialog call replaces it.
     */
    private static ToastDialog toastDialog;

    /**
     * Keeps the activity only through a weak reference, so a pending delayed message does not hold
     * a finished activity; if the activity has been collected, the message does nothing.
     */
    static class MyHandler extends Handler {

        private final WeakReference<GroupPlacardActivity> mActivity;

        public MyHandler(GroupPlacardActivity activity) {
            mActivity = new WeakReference<GroupPlacardActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupPlacardActivity ma = mActivity.get();
            if (ma == null) {
                return;
            }
            switch (msg.what) {
                case CLOSE_AUTO_DIALOG:
                    // dismissDialog is static, so this acts on the shared toastDialog field, not
                    // on anything reached through ma.
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.lay_group_placard);
        preTransferData();
        initView();
        setListener();
        initTitle();
    }

    private void initTitle() {
        titleMiddleContent.setText("群公告");
        titleRightImage.setVisibility(View.GONE);
        // View mode: the edit icon is shown instead of "完成", together with the publisher row.
        if (isHavePlacard) {

            titleRightImage.setVisibility(View.VISIBLE);
            titleRightImage.setImageResource(R.drawable.group_title_edit_selector);
            titleRightText.setVisibility(View.GONE);

            publishHistoryLin.setVisibility(View.VISIBLE);

            // The publisher shown is the user whose id came in the intent; if no BizUser is found,
            // the avatar and name stay null.
            BizUser bizUser = QChatKitAgent.getBizUser(userId);
            String avatar = null;
            String name = null;
            if (bizUser != null) {
                avatar = bizUser.getAvatarUrl();
                name = bizUser.getNickname();
            }

            // Shows an empty string when no publish time has been saved yet.
            String time = SPUser.getInstance().getValue(this, "key_group_placard_time", "");
            publishTime.setText(time);
            avatarName.setText(name);
            editText.setText(placardContent);
            ImageUtils.showAvator(avatar, avatarImage);

            // The edit box is made non-focusable so the notice can be read but not typed into
            // until switchEditStatus turns focus back on.
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            GlobalUtils.hidenSoftKeyboard(this, editText);

        } else {
            // With no notice the page starts in edit mode, but "完成" stays grey (FC2) and not
            // clickable until the text watcher sees non-empty text.
            publishHistoryLin.setVisibility(View.GONE);
            titleRightImage.setVisibility(View.GONE);
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText("完成");
            titleRightText.setTextColor(getResources().getColor(R.color.FC2));
            titleRightText.setClickable(false);
        }
        // The longer screen side is used so the size does not depend on orientation; on a
        // 1080x1920 screen, lastSize = 1920 - dip2px(96), the minimum height, and the maximum is 2
        // px more.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int lastSize = dm.widthPixels;
        if (lastSize < dm.heightPixels) {
            lastSize = dm.heightPixels;
        }
        lastSize = lastSize - Tools.dip2px(this, 96);
        editText.setMinHeight(lastSize);
        editText.setMaxHeight(lastSize + 2);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void setListener() {
        titleBackLin.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);

        //此方法比addTextChangeListener更省事儿
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text enables "完成" in FC3; deleting all the text afterwards leaves it
                // enabled, so the empty text can be submitted as a clear.
                placardContent = s.toString();
                if (!TextUtils.isEmpty(placardContent)) {
                    titleRightText.setClickable(true);
                    titleRightText.setTextColor(getResources().getColor(R.color.FC3));
                }
            }
        });
    }

    private void initView() {
        titleBackLin = (LinearLayout) findViewById(R.id.back_lin);
        titleMiddleContent = (TextView) findViewById(R.id.txt_title);
        titleRightImage = (ImageView) findViewById(R.id.img_right);
        titleRightText = (TextView) findViewById(R.id.txt_right);

        publishHistoryLin = (LinearLayout) findViewById(R.id.group_history_lin);
        avatarImage = (ImageView) findViewById(R.id.group_placard_image);
        avatarName = (TextView) findViewById(R.id.group_placard_name);
        publishTime = (TextView) findViewById(R.id.group_placard_time);
        editText = (EditText) findViewById(R.id.group_placard_edit);

    }

    private void preTransferData() {
        // A missing or empty extra means the group has no current notice.
        placardContent = getIntent().getStringExtra("key_intent_group_placard_content");
        if (TextUtils.isEmpty(placardContent)) {
            isHavePlacard = false;
        } else {
            isHavePlacard = true;
        }
        Intent intent = getIntent();
        // Both ids default to 0 when the extras are absent.
        groupId = intent.getLongExtra("chat_id", 0);
        userId = intent.getLongExtra("user_id", 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissDialog();
        GlobalUtils.hidenSoftKeyboard(this, editText);
        GlobalUtils.finishActivity(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lin) {
            GlobalUtils.hidenSoftKeyboard(this, editText);
            dismissDialog();
            Tools.finish(this);
        } else if (id == R.id.txt_right) {
            // Length check before the dialog: 101 characters shows the limit toast (100 characters
            // at most) and stops, exactly 100 goes on, and null skips the check and leads to the
            // clear prompt.
            if (placardContent != null && placardContent.length() > 100) {
                GlobalUtils.showToast(this, "群公告字数限制100字以内");
                dismissDialog();
                return;
            }
            customDialog = new CustomDialog(this);
            customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
            // Non-empty text asks whether to publish to all members (sure button "发布"); empty text
            // asks to clear the notice (sure button "清空").
            customDialog.setContent(!TextUtils.isEmpty(placardContent) ? "该公告会通知全部成员，是否发布？" : "确认清空群公告");
            customDialog.setSureText(!TextUtils.isEmpty(placardContent) ? "发布" : "清空");
            customDialog.setCancelText("取消");
            customDialog.setCancelTextColor(getResources().getColor(R.color.FC13));
            customDialog.setSureTextColor(getResources().getColor(R.color.FC13));
            customDialog.setDismissListener(dismissListener);
            customDialog.show();
        } else if (id == R.id.img_right) {
            switchEditStatus();
        }
    }

    private void switchEditStatus() {

        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("完成");
        // The enabled state follows the current text: empty means grey FC2 and not clickable,
        // otherwise FC3 and clickable.
        if (TextUtils.isEmpty(placardContent)) {
            titleRightText.setClickable(false);
            titleRightText.setTextColor(getResources().getColor(R.color.FC2));
        } else {
            titleRightText.setClickable(true);
            titleRightText.setTextColor(getResources().getColor(R.color.FC3));
        }
        titleRightImage.setVisibility(View.GONE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        // Puts the cursor after the last character before the keyboard is shown.
        editText.setSelection(editText.getText().length());
        GlobalUtils.showSoftKeyboard(this, editText);
    }

    /**
     * 弹出dialog
     *
     * @param style dialog 类型
     */
    private void showToastDialog(final int style) {
        // 55 shows the failure text, 53 the loading image with the publishing text, and 56 the
        // success image with the cleared text; each branch creates a new dialog in the shared
        // field.
        if (style == 55) {
            toastDialog = new ToastDialog(this, 55);
            toastDialog.setContent("发布失败");
        } else if (style == 53) {
            toastDialog = new ToastDialog(this);
            toastDialog.setImageView(R.drawable.chat_publish_placard_loading, style);
            toastDialog.setContent("发布中");
        } else if (style == 56) {
            toastDialog = new ToastDialog(this);
            toastDialog.setImageView(R.drawable.chat_publish_success, style);
            toastDialog.setContent("清空群公告成功");
        }
        toastDialog.show();
    }

    /**
     * 显示群公告发布失败的dialog,一秒钟后取消
     */
    private void showPublishPlacardErrorDialog() {
        showToastDialog(55);
        // MyHandler's CLOSE_AUTO_DIALOG case dismisses the dialog after 1000 ms.
        myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
    }

    /**
     * 显示清空群公告成功的dialog,一秒钟后取消
     */
    private void showPublishPlacardClearDialog() {
        showToastDialog(56);
        myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000);
    }

    /**
     * 取消dialog
     */
    private static void dismissDialog() {
        // The field is cleared in every case, so a later call or MyHandler's delayed message finds
        // nothing left to dismiss.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        toastDialog = null;
    }
}
