/*
 * Screen for editing a live room's name, subtitle, cover, background image, notice, custom message
 * and seat grid. initData shows or hides sections by roomModel and then calls getRoomInfo, whose
 * response fills the fields and views through setLiveRoomInfo. Images are picked through
 * MediaPrepareActivity, come back in onActivityResult and pass to upImageLoad, which stores the
 * uploaded URL in mCover or mBgImg. Text edits come back from RoomNoticeAct under request codes 1
 * to 3. The R.id.Tg click sends everything through updateRoomInfo, and isChange makes finishAct
 * ask before leaving with edits.
 */
package com.bralefen.yuewan.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.SetInfoManageMicAdapter;
import com.bralefen.yuewan.bean.LiveRoomManageInfoBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.GlobalUtils;
import com.bralefen.yuewan.view.flowmanager.SpaceItemDecoration;
import com.bralefen.yuewan.widget.BottomWhiteDialog;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.List;

@Route(path = LiveRoomInfoManageAct.PATH)
public class LiveRoomInfoManageAct extends BaseActivityNew {


    /**
     * ARouter path for this screen; the extras it reads are liveId, custom_message and roomModel.
     */
    public static final String PATH = "/act/live_roominfo_manage";

    /**
     * Identifies the room in both the fetch and the update request.
     */
    @Autowired
    public String liveId;

    /**
     * Seeded from the Intent and shown in mMsgTv; a request-code-2 result replaces it, and it is
     * sent as customMessage on submit.
     */
    @Autowired
    public String custom_message;

    private EditText mName;
    private TextView mUploadCover;
    private TextView mUploadBg;
    private ConstraintLayout mRoomNicknameContent;
    private TextView mSeatSetTv;
    private TextView mNoticeTv;
    private TextView mMsgTv;
    private RecyclerView mRecyclerView;
    private SetInfoManageMicAdapter mAdapter;
    /**
     * Cover URL that submit sends; it starts as the server cover, an upload replaces it, and
     * submit refuses to run while it is empty or null.
     */
    private String mCover;
    private String mNoticeTitle;
    private String mNoticeContent;
    /**
     * Title handed to RoomNoticeAct for the custom message; a request-code-2 result may replace
     * it.
     */
    private String mMsgTitle;
    /**服务器背景图*/
    private String mServerBgImg;
    /**图片背景*/
    private String mBgImg;
    /**服务器封面*/
    private String mServerCover;
    //修改昵称
    private TextView mRoomNickNameContent;
    //昵称内容
    private String mRoomNickContent;
    //房间名
    private String mPrName;

    //房间类型
    @Autowired
    int roomModel;
    /**
     * Request codes for the two image pickers; they keep image results apart from the
     * RoomNoticeAct results handled under codes 1, 2 and 3.
     */
    private static final int RESULT_COVER = 10022;
    private static final int RESULT_BG_IMG = 10023;
    /**
     * Weight budget for the room name: ASCII counts 1 and any other char counts 2, so 20 ASCII or
     * 10 Chinese characters fit.
     */
    private final int maxLen = 20;
    // 限制房间名长度：非 ASCII 字符按 2 计
    InputFilter filter = new InputFilter() {

        // Returns the part of source that can be inserted without the weight of the untouched dest
        // plus source going over maxLen. Example: dest holds 19 ASCII chars and "中" is typed, so
        // count is 19, then 21, and the filter returns "", so nothing is inserted; typing "a"
        // instead gives 20 and "a" is kept.
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;

            // Stops as soon as the weight passes maxLen. The replaced range dstart..dend is not
            // counted.
            while (count <= maxLen && dindex < dest.length()) {
                // dindex is already incremented here, so the test skips the char at index dindex-1
                // exactly when it lies in dstart..dend-1, the span being replaced.
                char c = dest.charAt(dindex++);
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            if (count > maxLen) {
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            // Continues from the dest weight, so source only gets the budget dest left over.
            while (count <= maxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // The last char read is the one that crossed maxLen, so it is dropped. Example: 1 unit
            // left and source "中a" gives count 21 after "中" and sindex 1, which becomes 0.
            if (count > maxLen) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public int getLayoutId() {
        return R.layout.go;
    }

    @Override
    public Object loadingPagerHostView() {
        return null;
    }

    @Override
    public void initView() {
        mRoomNicknameContent = findViewById(R.id.Nv);
        mSeatSetTv = findViewById(R.id.NB);
        mNoticeTv = findViewById(R.id.Nx);
        mMsgTv = findViewById(R.id.Ns);
        mRecyclerView = findViewById(R.id.No);
        mRoomNickNameContent = findViewById(R.id.Ny);

        // Seats are laid out three per row; the 12 dp gap is converted to pixels before it goes to
        // the decoration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        float space = 12;
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dip2px(space)));
    }

    @Override
    public void initData() {
        mTitleTv.setText("信息管理");
        mRightTv.setText("提交");
        mRightTv.setTextColor(getResources().getColor(R.color.aA));
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(this);
        mNoticeTv.setOnClickListener(this);
        mMsgTv.setOnClickListener(this);
        mMsgTitle = "填写房间公告";
        // The Intent's custom_message is the hint when present; otherwise the string resource is
        // used.
        String hint = TextUtils.isEmpty(custom_message) ? StringUtils.getFormattedString(R.string.nJ) : custom_message;

        mMsgTv.setHint(hint);
        mName = findViewById(R.id.Nt);
        // setLiveRoomInfo later calls setText, which also passes through this filter, so a server
        // name heavier than maxLen is cut to fit.
        mName.setFilters(new InputFilter[]{filter});
        mUploadCover = findViewById(R.id.NA);
        mUploadCover.setOnClickListener(this);
        mUploadBg = findViewById(R.id.Nz);
        mUploadBg.setOnClickListener(this);

        // Attached before the fetch so setLiveRoomInfo has an adapter to fill.
        mAdapter = new SetInfoManageMicAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Mode 6 hides the subtitle row and the cover, background and seat sections together with
        // their companion views.
        if (roomModel == 6) {
            mRoomNicknameContent.setVisibility(View.GONE);

            findViewById(R.id.Xk).setVisibility(View.GONE);
            findViewById(R.id.RH).setVisibility(View.GONE);
            mUploadCover.setVisibility(View.GONE);

            findViewById(R.id.Xl).setVisibility(View.GONE);
            findViewById(R.id.Ld).setVisibility(View.GONE);
            mUploadBg.setVisibility(View.GONE);

            findViewById(R.id.Le).setVisibility(View.GONE);
            findViewById(R.id.Xo).setVisibility(View.GONE);
            mSeatSetTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

        } else {
            // Other modes show every section; mode 5 hides only the subtitle row.
            mRoomNicknameContent.setVisibility(roomModel == 5 ? View.GONE : View.VISIBLE);

            findViewById(R.id.Xk).setVisibility(View.VISIBLE);
            findViewById(R.id.RH).setVisibility(View.VISIBLE);
            mUploadCover.setVisibility(View.VISIBLE);

            findViewById(R.id.Xl).setVisibility(View.VISIBLE);
            findViewById(R.id.Ld).setVisibility(View.VISIBLE);
            mUploadBg.setVisibility(View.VISIBLE);

            findViewById(R.id.Le).setVisibility(View.VISIBLE);
            findViewById(R.id.Xo).setVisibility(View.VISIBLE);
            mSeatSetTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mRoomNickNameContent.setOnClickListener(this);

        // Fetched last, after visibility is settled, so the response only has to fill in values.
        getRoomInfo(liveId);
    }

    /**
     * Stores each value twice for the cover and background, current and server copy. mCover starts
     * equal to mServerCover, so the cover restore option in onClick stays hidden until an upload
     * changes mCover.
     */
    private void setLiveRoomInfo(LiveRoomManageInfoBean data) {
        mPrName = data.getPrname();
        mNoticeTitle = data.getNotice();
        mNoticeContent = data.getContents();
        mCover = data.getCover();
        mBgImg = data.getBg_img();
        mRoomNickContent = data.getSub_title();
        mServerCover = data.getCover();
        mServerBgImg = data.getBg_img();

        mName.setText(mPrName);
        mNoticeTv.setText(mNoticeContent);
        // Shows the Intent's custom_message, not a value from the response.
        mMsgTv.setText(custom_message);
        mRoomNickNameContent.setText(mRoomNickContent);
        // The seat grid is filled only outside mode 6. With no positions the label becomes
        // INVISIBLE, which keeps its space, rather than GONE.
        if (roomModel != 6) {
            if (data.getPositions() != null && data.getPositions().size() > 0) {
                mAdapter.setNewData(data.getPositions());
                mSeatSetTv.setVisibility(View.VISIBLE);
            } else {
                mSeatSetTv.setVisibility(View.INVISIBLE);
            }
        }

        // Added after mName.setText, so filling in the server name does not set isChange.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isChange = true;
                // An empty name disables the submit button and greys it; any text enables it
                // again.
                if (s.length() == 0) {
                    mRightTv.setEnabled(false);
                    mRightTv.setTextColor(getResources().getColor(R.color.cN));
                } else {
                    mRightTv.setEnabled(true);
                    mRightTv.setTextColor(getResources().getColor(R.color.aA));
                }
            }

        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.NA:
                // Hides the keyboard before the bottom dialog opens.
                GlobalUtils.hidenSoftKeyboard(this, getCurrentFocus());
                BottomWhiteDialog.Builder coverDialogBuilder = new BottomWhiteDialog.Builder()
                        .setFirstItem("相册", new BottomWhiteDialog.MyClickListener() {
                            @Override
                            public void onMyClickListener(View view) {
                                // Cover picker: one image, cropped, camera allowed, no GIF, at
                                // most 1024*1024 = 1,048,576 bytes; the result returns as
                                // RESULT_COVER.
                                MediaPrepareActivity.builder().setMediaType(1).setMaxCount(1).setCrop(true).setShowCamera(true).setAllowGif(false).setMaxFileSize(1024 * 1024).startForResult(LiveRoomInfoManageAct.this, RESULT_COVER);
                            }
                        });
                // Offered only when the server had a cover and the current one differs from it,
                // that is after an upload. Choosing it resets mCover but does not set isChange.
                if (!TextUtils.isEmpty(mServerCover) && !mCover.equals(mServerCover)) {
                    coverDialogBuilder.setSecondItem("恢复默认背景", new BottomWhiteDialog.MyClickListener() {
                        @Override
                        public void onMyClickListener(View view) {
                            mCover = mServerCover;
                        }
                    });
                }
                coverDialogBuilder.build(this);
                break;
            case R.id.Nz:
                GlobalUtils.hidenSoftKeyboard(this, getCurrentFocus());
                BottomWhiteDialog.Builder bgDialogBuilder = new BottomWhiteDialog.Builder()
                        .setFirstItem("相册", new BottomWhiteDialog.MyClickListener() {
                            @Override
                            public void onMyClickListener(View view) {
                                // Background picker: one image, no crop, at most 5*1024*1024 =
                                // 5,242,880 bytes; the result returns as RESULT_BG_IMG.
                                MediaPrepareActivity.builder().setMediaType(1).setMaxCount(1).setCrop(false).setShowCamera(true).setMaxFileSize(5 * 1024 * 1024).startForResult(LiveRoomInfoManageAct.this, RESULT_BG_IMG);
                            }
                        });
                // Always offered; it clears mBgImg to an empty string, which is what submit then
                // sends as bg_img, and it marks the page changed.
                bgDialogBuilder.setSecondItem("恢复默认背景", new BottomWhiteDialog.MyClickListener() {
                    @Override
                    public void onMyClickListener(View view) {
                        isChange = true;
                        mBgImg = "";
                    }
                });
                bgDialogBuilder.build(this);
                break;
            case R.id.Nx:
                // The 1, 2 and 3 passed to RoomNoticeAct match the request codes that
                // onActivityResult handles for notice, custom message and subtitle.
                RoomNoticeAct.startToActivity(LiveRoomInfoManageAct.this, mNoticeTitle, mNoticeContent, 1, 500);
                break;
            case R.id.Ns:
                RoomNoticeAct.startToActivity(LiveRoomInfoManageAct.this, mMsgTitle, custom_message, 2, 500);
                break;
            case R.id.Tg:
                // Sends the current state, with the seat data taken from the adapter's
                // getBossPosition.
                updateRoomInfo(
                        liveId,
                        mName.getText().toString(),
                        mRoomNickNameContent.getText().toString(),
                        mCover,
                        mBgImg,
                        mNoticeTitle,
                        mNoticeContent,
                        custom_message,
                        mAdapter.getBossPosition());
                break;
            case R.id.Ny:
                RoomNoticeAct.startToActivity(LiveRoomInfoManageAct.this, "", mRoomNickContent, 3, 30);
                break;
        }
    }

    private void updateRoomInfo(
            String liveId,
            String name,
            String title,
            String cover,
            String bg_img,
            String notice,
            String contents,
            String customMessage,
            String positions
    ) {
        if (TextUtils.isEmpty(cover)) {
            ToastUtils.showToastText(getApplicationContext(), "请上传房间封面图");
            return;
        }

        showLoading();
        HttpNetHelper.updateRoomInfo(liveId, name, title, cover, bg_img, notice, contents, customMessage, positions, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                dismissLoading();

                if (baseBean != null){
                    if (baseBean.errno == 0) {
                        finish();
                        ToastUtils.showLongToastText(getApplicationContext(),  TextUtils.isEmpty(baseBean.errmsg)?"提交成功，审核中":baseBean.errmsg );
                    } else {
                        ToastUtils.showToastText(getApplicationContext(),  baseBean.errmsg);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                dismissLoading();
                if (baseBean != null){
                    ToastUtils.showToastText(LiveRoomInfoManageAct.this, TextUtils.isEmpty(baseBean.errmsg)?"提交失败":baseBean.errmsg);
                }
            }
        });
    }

    /**
     * Set by name edits, background restore, uploads and non-image results; finishAct reads it to
     * decide whether to confirm.
     */
    private boolean isChange;
    private UploadS3Manager mUploadS3Manager = new UploadS3Manager();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data change nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (RESULT_COVER == requestCode || RESULT_BG_IMG == requestCode) {
                // Only the first picked item is used, and only when it has a non-empty path.
                List<LocalMediaData> list = data.getParcelableArrayListExtra("param1");
                if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0).path)) {
                    upImageLoad(list.get(0), requestCode);
                }
            } else {
                // Set before the code is matched, so a result under any code other than the image
                // codes counts as an edit.
                isChange = true;
                if (requestCode == 1) {
                    mNoticeTitle = data.getStringExtra("notice_title");
                    mNoticeContent = data.getStringExtra("notice_content");
                    mNoticeTv.setText(mNoticeContent);
                } else if (requestCode == 2) {
                    mMsgTitle = data.getStringExtra("notice_title");
                    custom_message = data.getStringExtra("notice_content");
                    mMsgTv.setText(custom_message);
                } else if (requestCode == 3) {
                    mRoomNickContent = data.getStringExtra("notice_content");
                    mRoomNickNameContent.setText(mRoomNickContent);
                }
            }
        }
    }

    /**
     * Uploads the picked file. The listener captures requestCode so that success writes the first
     * returned URL into mCover or mBgImg.
     */
    private void upImageLoad(LocalMediaData mMediaData, int requestCode) {
        showLoading();
        mUploadS3Manager.uploadImage(new File(mMediaData.path), new UplloadMediaListener<LocalMediaData>(mMediaData) {

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task uploadTask) {
                LivingLog.writeLog("UploadS3Manager", String.format("UploadS3Manager.UploadS3Task response.size:" + uploadTask.getUrls().size()));
                dismissLoading();
                // Set even when no URL comes back, in which case both URLs stay as they were.
                isChange = true;
                if (uploadTask != null && uploadTask.getUrls() != null && uploadTask.getUrls().size() > 0) {
                    if (requestCode == RESULT_COVER) {
                        mCover = uploadTask.getUrls().get(0);
                    } else if (requestCode == RESULT_BG_IMG) {
                        mBgImg = uploadTask.getUrls().get(0);
                    }
                    ToastUtils.showToastText(BaseApplication.getContext(), "上传成功");
                }
            }

            @Override
            public void onFailed(int errno) {
                LivingLog.writeLog("UploadS3Manager", "onFailed");
                // On failure the previous cover or background URL is kept.
                dismissLoading();
                ToastUtils.showToastText(BaseApplication.getContext(), "上传失败，请重新上传");
            }
        });
    }

    /**
     * A failed fetch is ignored, so fields stay null; mCover then being null makes submit show the
     * cover toast until an image is uploaded.
     */
    private void getRoomInfo(String liveId) {
        HttpNetHelper.getRoomInfo(liveId, new ModelRequestListener<LiveRoomManageInfoBean>() {
            @Override
            public void onAsyncResponse(LiveRoomManageInfoBean liveRoomManageInfoBean) {

            }

            @Override
            public void onResponse(LiveRoomManageInfoBean liveRoomManageInfoBean) {
                setLiveRoomInfo(liveRoomManageInfoBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveRoomManageInfoBean liveRoomManageInfoBean) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        GlobalUtils.hidenSoftKeyboard(LiveRoomInfoManageAct.this, getCurrentFocus());
    }

    @Override
    public void finishAct() {
        if (isChange) {
            onCancelTip();
        } else {
            finish();
        }
    }

    /**
     * Confirmation dialog; OK finishes the screen and cancel keeps it open with its edits.
     */
    private void onCancelTip() {
        CustomDialogNew cdn = new CustomDialogNew(LiveRoomInfoManageAct.this);
        cdn.setTitleText("");
        cdn.setMessageText(getString(R.string.nK));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                finish();
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object value) {
            }
        });
        cdn.show();
    }

}
