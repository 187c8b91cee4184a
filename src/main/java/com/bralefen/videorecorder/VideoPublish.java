/*
 * Lets the user caption a recorded video, choose a cover and a location setting, and hand the
 * result off for publishing. onCreate reads the video path, expected MD5 and style from the
 * launching intent and wires up the views. The first time the window gains focus, the keyboard
 * opens and the video's first sync frame is saved as a JPEG cover. Tapping the cover starts
 * CoverPicker, whose result replaces coverPath. Publishing first checks the file's MD5 against the
 * expected one. It then sends a local broadcast with the path, caption, cover, style and location,
 * either directly on Wi-Fi or after the user confirms a dialog, and finishes the activity.
 */
package com.bralefen.videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.location.Location;
import com.bralefen.network.HttpUtils;
import com.bralefen.share.ImageShareManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.MD5FileUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements IHandler so the WeakHandler held in handler can call back into handleMessage.
 */
public class VideoPublish extends Activity implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Request code for CoverPicker; onActivityResult matches it before accepting a returned cover
     * path.
     */
    private static final int requestCodeCover = 10;
    /**
     * Request code checked in onActivityResult, where the result code itself is used as an index
     * into locationNames.
     */
    private static final int requestCodeLocation = 2;
    private ImageView coverView;
    private Button locationButton;
    private EditText editText;
    private TextView wordLeftView;

    /**
     * Caption limit in characters, enforced by the TextWatcher in onCreate; being public static,
     * any change applies to every instance.
     */
    public static int maxTextLength = 36;

    /**
     * Starts empty rather than null, and onCreate replaces a missing extra with empty too, so File
     * and MediaMetadataRetriever always get a string.
     */
    private String videoPath = "";
    /**
     * Makes the keyboard and cover extraction in onWindowFocusChanged run only on the first gain
     * of focus.
     */
    private boolean firstFocus = true;
    /**
     * Cover JPEG sent with the publish broadcast and to the share manager; empty when no cover
     * could be saved.
     */
    private String coverPath = "";
    private Handler handler = new WeakHandler(this);
    /**
     * Set in onDestroy so handleMessage ignores messages that arrive after the activity is gone.
     */
    private boolean destroyed = false;
    private ArrayList<String> locationNames = new ArrayList<String>();
    private int locationIndex = 0;
    private int style = 0;
    /**
     * Expected hash from the launching intent; checkVideoMd5 compares the file's current hash
     * against it.
     */
    private String videoMd5 = "";

    private LinearLayout layoutShareWechatCircle, layoutShareWechatFriend, layoutShareSina, layoutShareQq;
    private TextView tvShareWechatCircle, tvShareWechatFriends, tvShareSina, tvShareQq;
    private ImageView imgShareWechatCircle, imgShareWechatFriends, imgShareSina, imgShareQq;
    /**
     * Selection flags for the four share targets; onCreate sets them all to true and
     * updateShareSelection turns them into icon and text states.
     */
    private boolean wechatCircleSelected, wechatFriendsSelected, sinaSelected, qqSelected;
    private ImageShareManager shareManager;
    private ImageView locationSwitchView = null;
    private TextViewWithFont locationTextView = null;
    /**
     * Whether the current address is shown and sent; flipped by the location switch.
     */
    private boolean locationEnabled = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        style = getIntent().getIntExtra("style", 0);
        videoPath = getIntent().getStringExtra("video_path");
        if (videoPath == null) {
            videoPath = "";
        }
        videoMd5 = getIntent().getStringExtra("video_md5");
        if (videoMd5 == null) {
            videoMd5 = "";
        }
        setContentView(R.layout.activity_video_record_video_publish);
        coverView = (ImageView) findViewById(R.id.img_cover);
        coverView.setOnClickListener(this);
        TopBarView topBarView = (TopBarView) findViewById(R.id.top_bar);
        TextView topRightView = (TextView) topBarView.findViewById(R.id.top_bar_right_btn);
        topRightView.setText(StringUtils.getString(R.string.publish, new Object[0]));
        topRightView.setOnClickListener(this);
        View topLeftView = topBarView.findViewById(R.id.top_bar_left_btn);
        topLeftView.setOnClickListener(this);

        locationButton = (Button) findViewById(R.id.btn_loc);
        locationButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit);
        wordLeftView = (TextView) findViewById(R.id.word_left);
        locationTextView = (TextViewWithFont) findViewById(R.id.tv_location);
        locationSwitchView = (ImageView) findViewById(R.id.img_location_switch);
        locationSwitchView.setOnClickListener(this);

        layoutShareWechatCircle = (LinearLayout) findViewById(R.id.layout_share_wechat_circle);
        layoutShareWechatFriend = (LinearLayout) findViewById(R.id.layout_share_wechat_friend);
        layoutShareSina = (LinearLayout) findViewById(R.id.layout_share_sina);
        layoutShareQq = (LinearLayout) findViewById(R.id.layout_share_qq);
        tvShareWechatCircle = (TextView) findViewById(R.id.tv_share_wechat_circle);
        tvShareWechatFriends = (TextView) findViewById(R.id.tv_share_wechat_friends);
        tvShareSina = (TextView) findViewById(R.id.tv_share_sina);
        tvShareQq = (TextView) findViewById(R.id.tv_share_qq);
        imgShareWechatCircle = (ImageView) findViewById(R.id.img_share_wechat_circle);
        imgShareWechatFriends = (ImageView) findViewById(R.id.img_share_wechat_friends);
        imgShareSina = (ImageView) findViewById(R.id.img_share_sina);
        imgShareQq = (ImageView) findViewById(R.id.img_share_qq);
        layoutShareWechatCircle.setOnClickListener(this);
        layoutShareWechatFriend.setOnClickListener(this);
        layoutShareSina.setOnClickListener(this);
        layoutShareQq.setOnClickListener(this);

        // Runs after locationSwitchView and locationTextView are bound, because refreshLocation
        // writes to both.
        refreshLocation();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With the limit of 36 and 40 typed characters, characters 36 to 39 are deleted
                // and the cursor goes to the end. setText re-enters this watcher with 36
                // characters, which takes the else branch first, and this outer call then
                // overwrites the counter with the none string. Below the limit the counter shows
                // the remainder, e.g. 36 - 10 = 26.
                if (editable.length() > maxTextLength) {
                    editable.delete(maxTextLength, editable.length() );
                    editText.setText(editable);
                    editText.setSelection(maxTextLength);
                    wordLeftView.setText(StringUtils.getString(R.string.character_none, new Object[0]));
                } else {
                    wordLeftView.setText(StringUtils.getString(R.string.character_count, new Object[]{maxTextLength - editable.length()}));
                }
            }
        });
        // Slides this screen in from the right; every exit path sets the reverse animation.
        overridePendingTransition(R.anim.userinfo_right_in, R.anim.userinfo_left_out);
        sinaSelected = true;
        qqSelected = true;
        wechatCircleSelected = true;
        wechatFriendsSelected = true;
        updateShareSelection();
        // Created last; only the share clicks in onClick use it.
        shareManager = new ImageShareManager(this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (destroyed) {
            return;
        }
    }

    /**
     * When location is enabled, shows the address from Location, or the default text if that
     * address is null or empty; when disabled, always shows the default text.
     */
    public void refreshLocation() {
        if (locationEnabled) {
            locationSwitchView.setImageResource(R.drawable.icon_toggle_on_bingbing);
            if (!TextUtils.isEmpty(Location.getFormattedAddress())) {
                locationTextView.setText(Location.getFormattedAddress());
            } else {
                locationTextView.setText(R.string.prepare_location_default);
            }
        } else {
            locationSwitchView.setImageResource(R.drawable.icon_toggle_off_bingbing);
            locationTextView.setText(R.string.prepare_location_default);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs on every resume, so coming back from CoverPicker records the event again.
        EventAgentWrapper.onEvent(this, "enter_video_publish");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            // Posted to the handler so it runs on a later pass of the main looper, after this
            // focus callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    editText.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    editText.invalidate();
                }
            });
            firstFocus = false;
            // Frame extraction and JPEG encoding run on the UI thread inside this callback.
            Bitmap bitmap = getVideoFrame();
            if (bitmap != null) {
                // Always writes the same cover.jpg under the cache root, so each visit overwrites
                // the previous cover.
                String cache = GlobalFunctions.getCacheRootPath(this) + "video" + File.separator;
                GlobalFunctions.ensureDirectory(cache);
                String coverName = cache + "cover.jpg";
                // On any write failure coverPath becomes empty, yet the frame is still shown in
                // coverView.
                try {
                    FileOutputStream ostream = new FileOutputStream(coverName);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, ostream);
                    ostream.close();
                } catch (Throwable e) {
                    coverName = "";
                }
                coverPath = coverName;
                coverView.setImageBitmap(bitmap);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // overridePendingTransition follows finish so the reverse slide applies to this exit.
        finish();
        overridePendingTransition(R.anim.userinfo_left_in, R.anim.userinfo_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts a result code of 0 with a non-null intent; the path is taken only if it names an
        // existing file that decodes to a bitmap, otherwise the previous cover stays.
        if (requestCode == requestCodeCover && resultCode == 0 && data != null) {
            String coverPath = data.getStringExtra("cover_path");
            if (coverPath != null && coverPath.length() > 0) {
                File file = new File(coverPath);
                if (file.isFile()) {
                    Bitmap bitmap = BitmapUtils.loadBitmap2(coverPath);
                    if (bitmap != null) {
                        // The local variable shadows the field, so the field is assigned through
                        // this.
                        this.coverPath = coverPath;
                        coverView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        if (requestCode == requestCodeLocation) {
            // The result code is the chosen index, and anything outside the list's range falls
            // back to 0.
            locationIndex = resultCode;
            if (locationIndex < 0 || locationIndex >= locationNames.size()) {
                locationIndex = 0;
            }
            locationButton.setText(locationNames.get(locationIndex));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_cover:
                Intent intent = new Intent();
                intent.setClass(this, CoverPicker.class);
                intent.putExtra("video_path", videoPath);
                // CoverPicker receives the video path, and its chosen cover comes back through
                // onActivityResult.
                startActivityForResult(intent, requestCodeCover);
                break;

            case R.id.btn_loc:
                if (locationNames.size() == 0) {
                    return;
                }
                break;

            case R.id.top_bar_left_btn: {
                EventAgentWrapper.onEvent(this, "video_publish_cancel");
                finish();
                overridePendingTransition(R.anim.userinfo_left_in, R.anim.userinfo_right_out);
            }
            break;

            case R.id.top_bar_right_btn: {
                // If the file has changed, a tip is shown and nothing is published; the click
                // event is not logged in that case.
                if (!checkVideoMd5()) {
                    Toast.makeText(this, StringUtils.getString(R.string.video_change_tip, new Object[0]), Toast.LENGTH_LONG).show();
                    return;
                }
                // On Wi-Fi the publish goes straight through; otherwise the dialog asks first and
                // publishes only on OK.
                if (HttpUtils.isWifiConnected(this)) {
                    publishVideo();
                } else {
                    showNotWifiDialog();
                }
                EventAgentWrapper.onEvent(this, "video_publish_click");
            }
            break;

            // Each share target first passes the current cover and caption to shareManager, then
            // starts that target's share.
            case R.id.layout_share_wechat_circle:
                shareContent(editText.getText().toString());
                shareManager.shareToWeixinCircle();
                break;

            case R.id.layout_share_wechat_friend:
                shareContent(editText.getText().toString());
                shareManager.shareToWeixin();
                break;

            case R.id.layout_share_sina:
                shareContent(editText.getText().toString());
                shareManager.shareToWeibo();
                break;

            case R.id.layout_share_qq:
                shareContent(editText.getText().toString());
                shareManager.shareToQQ();
                break;

            case R.id.img_location_switch: {
                locationEnabled = !locationEnabled;
                refreshLocation();
            }
            break;

            default:
                break;
        }

    }

    /**
     * Hands the cover path and caption to shareManager, with the constant 2 as the third argument.
     */
    private void shareContent(String content) {
        shareManager.setImageInfo(coverPath, content, 2);
    }

    /**
     * 判断用户是否修改了视频文件
     * @return 未修改或无法判断时返回 true
     */
    private boolean checkVideoMd5() {
        // Starts empty so that an exception while hashing counts as "cannot judge" rather than as
        // a mismatch.
        String md5 = "";
        try {
            File videoFile = new File(videoPath);
            md5 = MD5FileUtil.getFileMd5(videoFile);
        } catch (Throwable e) {

        }
        // If either hash is null or empty, no comparison is possible, so publishing is allowed.
        if (videoMd5 == null || md5 == null || videoMd5.length() <= 0 || md5.length() <= 0) {
            return true;
        }
        // The comparison ignores case, so e.g. "AB12" and "ab12" match.
        if (videoMd5.compareToIgnoreCase(md5) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when videoPath is not an existing file; otherwise returns the sync frame
     * nearest time 0, which may itself be null.
     */
    private Bitmap getVideoFrame() {
        File videofile = new File(videoPath);
        if (!videofile.isFile()) {
            return null;
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // OPTION_CLOSEST_SYNC takes the key frame nearest to 0 microseconds instead of
            // decoding an exact frame.
            return mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Throwable e) {
            }
        }
    }

    private void showNotWifiDialog() {
        // Declared final so the listener below can dismiss this same dialog.
        final CustomDialogNew dialogNew = new CustomDialogNew(this);
        dialogNew.setContent(StringUtils.getString(R.string.video_not_wifi_environment_tip,new Object []{}));
        dialogNew.show();
        dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object message) {
            }

            @Override
            public void onCLickOk() {
                dialogNew.dismiss();
                // Dismisses before publishing, because publishVideo finishes the activity.
                publishVideo();
            }

            @Override
            public void onClickCancel() {
                dialogNew.dismiss();
            }
        });
    }

    private void publishVideo() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app for
        // FINISH_ACTION get it.
        Intent intent = new Intent(VideoRecorder.FINISH_ACTION);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("text", editText.getText().toString());
        intent.putExtra("cover_path", coverPath);
        intent.putExtra("style",style);
        intent.putExtra("location_enable",locationEnabled);
        // With location on, an empty or null address falls back to the same string used when
        // location is off, so the location extra is always present.
        if (locationEnabled) {
            String location = Location.getFormattedAddress();
            intent.putExtra("location", TextUtils.isEmpty(location) ? StringUtils.getString(R.string.galaxy_solar_system_mars, new Object[0]) : location);
        } else {
            intent.putExtra("location", StringUtils.getString(R.string.galaxy_solar_system_mars, new Object[0]));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // This screen does no upload itself; it ends as soon as the broadcast is sent.
        finish();
        overridePendingTransition(R.anim.userinfo_left_in, R.anim.userinfo_right_out);
    }

    /**
     * Each selected target gets the coloured icon and a selected text state, and each unselected
     * one gets the gray icon.
     */
    private void updateShareSelection() {
        tvShareQq.setSelected(qqSelected);
        tvShareSina.setSelected(sinaSelected);
        tvShareWechatCircle.setSelected(wechatCircleSelected);
        tvShareWechatFriends.setSelected(wechatFriendsSelected);

        if (qqSelected) {
            imgShareQq.setImageResource(R.drawable.share_little_qq);;
        } else {
            imgShareQq.setImageResource(R.drawable.share_little_gray_qq);
        }
        if (sinaSelected) {
            imgShareSina.setImageResource(R.drawable.share_little_weibo);;
        } else {
            imgShareSina.setImageResource(R.drawable.share_little_gray_weibo);
        }
        if (wechatCircleSelected) {
            imgShareWechatCircle.setImageResource(R.drawable.share_little_moment);;
        } else {
            imgShareWechatCircle.setImageResource(R.drawable.share_little_gray_moment);
        }
        if (wechatFriendsSelected) {
            imgShareWechatFriends.setImageResource(R.drawable.share_little_wechat);;
        } else {
            imgShareWechatFriends.setImageResource(R.drawable.share_little_gray_wechat);
        }
    }
}
