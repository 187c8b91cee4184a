/*
 * Shows a dialog-styled card where the user edits a nickname and avatar, then renders that card to
 * an image and opens a share popup. onCreate fills the fields from UserUtils and sizes the card to
 * the screen. Confirm checks the nickname, sends it to the server if it changed, and calls
 * shareImage. Cancel saves the nickname and closes, and onStop saves it again whenever the
 * activity stops. Tapping the avatar starts a crop picker with request code 1001. Its result shows
 * the picked file at once and uploads it, and a returned URL is stored locally and sent to the
 * server as the new avatar. The ActivityAgent.onTrace calls mark the start (true) and end (false)
 * of each lifecycle callback.
 */
package com.bralefen.main.oneshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.ActivityPhotoSourceChoose;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.lidroid.xutils.BaseBean;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OneShareDialogActivity extends Activity implements View.OnClickListener {

    private RelativeLayout titleLayout;

    /**
     * Card body; shareImage captures this layout as the bitmap that gets shared.
     */
    private LinearLayout contentLayout;

    private RoundedImageView avatarView;

    private EditText nicknameEdit;

    private TextView titleView;

    private EditText signatureEdit;

    private ImageButton nicknameKeyboardButton;

    private ImageButton signatureKeyboardButton;

    private ImageButton confirmButton;

    private ImageButton cancelButton;

    /**
     * Resolved when the activity object is built, before onCreate, and used when the user has no
     * saved signature.
     */
    private String defaultSignature = StringUtils.getFormattedString(R.string.kk);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        EventAgentWrapper.onEvent(this, "one_share_dialog_display");
        // The dialog closes only through its buttons, not by touching outside it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dt);
        // Fills the screen width with content height, so the window behaves like a bottom-to-top
        // sheet of its content rather than a full-screen page.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout = (RelativeLayout) findViewById(R.id.Cp);
        contentLayout = (LinearLayout) findViewById(R.id.Cq);
        adjustWidthToScreen(titleLayout);
        adjustWidthToScreen(contentLayout);
        avatarView = (RoundedImageView) findViewById(R.id.Ck);
        avatarView.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.Cj);
        titleView = (TextView) findViewById(R.id.Ct);
        signatureEdit = (EditText) findViewById(R.id.Ch);
        nicknameKeyboardButton = (ImageButton) findViewById(R.id.Cn);
        nicknameKeyboardButton.setOnClickListener(this);
        signatureKeyboardButton = (ImageButton) findViewById(R.id.Cm);
        signatureKeyboardButton.setOnClickListener(this);
        confirmButton = (ImageButton) findViewById(R.id.Co);
        confirmButton.setOnClickListener(this);
        cancelButton = (ImageButton) findViewById(R.id.Cl);
        cancelButton.setOnClickListener(this);
        FrescoImageLoader.getInstance().loadImage(avatarView, UserUtils.getAvatar());
        // The title is formatted with the current user id.
        titleView.setText(StringUtils.getFormattedString(R.string.km, UserUtils.getUserId()));
        if (!TextUtils.isEmpty(UserUtils.getNickname())) {
            nicknameEdit.setText(UserUtils.getNickname());
        }
        String customSignature = UserUtils.getSignature();
        // An empty saved signature falls back to the default text.
        if (TextUtils.isEmpty(customSignature)) {
            signatureEdit.setText(defaultSignature);
            // The cursor goes to the end only for texts up to 30 characters; longer ones keep the
            // default selection.
            if (defaultSignature.length() <= 30) {
                signatureEdit.setSelection(defaultSignature.length());
            }
        } else {
            signatureEdit.setText(customSignature);
            // Same 30-character rule as for the default signature.
            if (customSignature.length() <= 30) {
                signatureEdit.setSelection(customSignature.length());
            }
        }
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onCreate", false);
    }

    private void adjustWidthToScreen(View view) {
        // The cast requires each passed view to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        new DisplayMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Leaves a 60dp margin, rounded; e.g. 1080 px wide at density 3 gives 1080 - 180.5 =
        // 899.5, truncated to 899, and the height below becomes 899 * 1.25 = 1123.
        param.width = (int) (dm.widthPixels - (dm.density * 60 + 0.5));
        param.height = (int) (param.width * 1.25);
        view.setLayoutParams(param);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Cn) {
            // Focus moves first so the toggled soft keyboard types into this field.
            nicknameEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) nicknameEdit.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput shows the keyboard if hidden and hides it if shown, so a second tap
            // closes it.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (v.getId() == R.id.Cm) {
            signatureEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) signatureKeyboardButton.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (v.getId() == R.id.Co) {
            String nickname = nicknameEdit.getText().toString();
            // An empty nickname blocks sharing and shows a toast instead.
            if (TextUtils.isEmpty(nickname)) {
                ToastUtils.showToastText(getApplicationContext(), StringUtils.getFormattedString(R.string.kn));
                return;
            }

            // The server is updated only when the nickname differs from the stored one; the null
            // callback means the outcome is not observed here.
            if (!UserUtils.getNickname().equals(nickname)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("nickname", nickname);
                    UserNetHelper.modifyUserInfo(json.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            EventAgentWrapper.onEvent(this, "one_share_dialog_click");
            // Confirm does not finish the activity; the share popup opens on top of it.
            shareImage();
        } else if (v.getId() == R.id.Cl) {
            // Cancel runs the same save as onStop; an empty nickname only shows a toast, and the
            // dialog still closes.
            saveNickname();
            finish();
        } else if (v.getId() == R.id.Ck) {
            Intent intent = new Intent(this, ActivityPhotoSourceChoose.class);
            intent.putExtra("crop", true);
            // 1001 is the request code that onActivityResult matches; the extra asks the picker to
            // crop.
            startActivityForResult(intent, 1001);
        }
    }

    private void saveNickname() {
        String nickname = nicknameEdit.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToastText(getApplicationContext(), StringUtils.getFormattedString(R.string.kn));
            return;
        }
        if (!UserUtils.getNickname().equals(nickname)) {
            try {
                JSONObject json = new JSONObject();
                json.put("nickname", nickname);
                UserNetHelper.modifyUserInfo(json.toString(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        // Saving here covers the dialog being left by any route, not only the cancel button.
        saveNickname();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful 1001 result with data is handled; the picker returns the chosen file
        // path in the "file" extra.
        if (1001 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("file");
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                // The decoded preview is shown before the upload starts and stays even if the
                // upload fails.
                Bitmap map = LowMemoryBitmapUtils.decodeFileSampled(filePath, 2);
                if (null != map) {
                    avatarView.setImageBitmap(map);
                }
                ModelRequestListener listener = new ModelRequestListener() {
                    @Override
                    public void onAsyncResponse(Object response) {
                        handleAsyncResponse((BaseBean) response);
                    }

                    @Override
                    public void onFailure(HttpError error, int errorNo, String message, Object response) {
                        handleFailure(error, errorNo, message, (BaseBean) response);

                    }

                    @Override
                    public void onResponse(Object paramObject) {
                        handleResponse((BaseBean) paramObject);

                    }

                    public void handleResponse(BaseBean result) {
                        if (result != null) {
                            try {
                                // The response's data string must be JSON with a non-empty "url"
                                // entry; otherwise nothing is stored.
                                JSONObject data = new JSONObject(result.data);
                                if (data.has("url")) {
                                    String url = data.optString("url");
                                    if (!TextUtils.isEmpty(url)) {
                                        // The new URL is saved locally first, then sent as the
                                        // profile's avatar field.
                                        UserUtils.setAvatarL(url);
                                        JSONObject json = new JSONObject();
                                        json.put("avatar", url);
                                        UserNetHelper.modifyUserInfo(json.toString(), null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    public void handleAsyncResponse(BaseBean result) {
                    }

                    public void handleFailure(HttpError error, int errorNo, String message, BaseBean result) {
                        // The server's message is shown when present, otherwise a fixed fallback
                        // string.
                        if (TextUtils.isEmpty(message)) {
                            ToastUtils.showToastText(OneShareDialogActivity.this, StringUtils.getFormattedString(R.string.ki));
                        } else {
                            ToastUtils.showToastText(OneShareDialogActivity.this, message);
                        }
                    }
                };

                ModelRequest request = new ModelRequest(1, HttpConstant.Other.imageUploadUrl, listener);
                // The upload is tagged as an avatar and the picked file is sent as the "file"
                // part.
                request.addPostParameter("uploadid", "avatar");
                request.addFile("file", new File(filePath));
                HttpClient.enqueue(request);
            }
        }
    }

    private void shareImage() {
        // Called from onClick on the UI thread, so runOnUiThread runs this block immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null capture means the card could not be drawn, and sharing stops silently.
                Bitmap map = OneShareHelp.getViewBitmap(contentLayout);
                if (map == null) {
                    return;
                }
                Bitmap bg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.xZ);
                // The card is shrunk to the background's width if wider, then drawn onto the
                // background; mergeBitmaps recycles bg, so it cannot be reused after this call.
                Bitmap merage = OneShareHelp.mergeBitmaps(bg, OneShareHelp.scaleBitmap(bg, map));
                // saveBitmap recycles the merged bitmap, and a null merge result makes it return
                // false, so no popup is shown.
                boolean result = OneShareHelp.saveBitmap(merage, FileUtils.getShareImagePath(getApplicationContext()));
                if (result) {
                    SharePopupMenu sharePopupMenu = new SharePopupMenu(OneShareDialogActivity.this);
                    // Channel choices are hidden and only the saved image file is offered for
                    // sharing.
                    sharePopupMenu.setShowChannels(false);
                    sharePopupMenu.setImageOnlyShare(FileUtils.getShareImagePath(getApplicationContext()));
                    sharePopupMenu.showPopup();
                }
            }
        });

    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.main.oneshare.OneShareDialogActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
