/*
 * Shows a dialog that displays a command string and offers buttons that hand it to other apps.
 * create copies the command to the system clipboard as plain text before the dialog is ever shown.
 * onCreate inflates the layout and binds the click handlers. Each click then opens an installed
 * app by package name or shares the text through Utils, and the dialog is dismissed afterwards.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

public class CommandShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Package names that launchShare uses to test whether an app is installed and to get its
     * launch intent.
     */
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final String WEIBO_EDIT_ACTIVITY = "com.sina.weibo.EditActivity";
    private static final String QQ_JUMP_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String WECHAT_SHARE_IMG_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String MIME_TEXT_PLAIN = "text/plain";

    private TextView commandView;
    private String command;
    private Context context;

    /**
     * The constructor is private, so instances come only from create, which fills command and
     * writes the clipboard.
     */
    private CommandShareDialog(Context context) {
        super(context, R.style.da);
        this.context = context;
    }

    public static final CommandShareDialog create(Context context,
                                                  String command) {
        CommandShareDialog dialog = new CommandShareDialog(context);
        dialog.command = command;
        // The clipboard is written at creation time, so the command is already copied even if the
        // user closes the dialog without pressing any button.
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(StringUtils.getFormattedString(R.string.cK), command);
        cm.setPrimaryClip(clipData);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cL);
        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.iL).setOnClickListener(this);
        findViewById(R.id.iK).setOnClickListener(this);
        findViewById(R.id.iI).setOnClickListener(this);
        findViewById(R.id.iJ).setOnClickListener(this);
        findViewById(R.id.iH).setOnClickListener(this);
        // create sets command before onCreate runs, so the text view shows it the first time the
        // dialog appears.
        commandView = (TextView) findViewById(R.id.kj);

        commandView.setText(command);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iL:
                launchShare(WECHAT_PACKAGE, WECHAT_TIMELINE_ACTIVITY, StringUtils.getFormattedString(R.string.dg));
                break;
            case R.id.iK:
                launchShare(WEIBO_PACKAGE, WEIBO_EDIT_ACTIVITY, StringUtils.getFormattedString(R.string.dh));
                break;
            case R.id.iI:
                launchShare(QQ_PACKAGE, QQ_JUMP_ACTIVITY, StringUtils.getFormattedString(R.string.df));
                break;
            case R.id.iJ:
                Utils.shareText("", command);
                break;
            // Any other id, including the view bound at iH, only falls through to the dismiss
            // below.
            default:
                break;
        }
        // This runs after every click, so the dialog closes whether or not the share worked.
        dismiss();
    }

    private void launchShare(String pkg, String shareActivity, String notExist) {
        // If the package is missing, the caller's notExist text is shown as a toast. If the launch
        // throws, the R.string.cT toast is shown instead.
        boolean exist = Utils.isAppInstalled(context, pkg);
        if (exist) {
            try {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(pkg);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastText(context, StringUtils.getFormattedString(R.string.cT));
            }

        } else {
            ToastUtils.showToastText(context, notExist);
        }
    }
}
