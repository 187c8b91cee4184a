/*
 * Composes the text that goes with a shared item and publishes it through one of three POST
 * requests, picked by the bean's type. Type 1 posts an image topic, type 0 posts a repost of
 * relateId and type 2 adds a party feed entry. The ShareHJBean arrives as a parcelable extra
 * written by createIntent; onCreate finds the views, and bindIntentData fills them or finishes the
 * screen when the bean is missing. A click on the top bar action copies the edit text into the
 * bean and calls the matching publish method, while mSubmitting stops a second send until a
 * callback returns. handleTopicResult splices topic picks into the text, guided by mTopicPending.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.BlackProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.location.Location;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareHJEvent;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.lidroid.xutils.BaseBean;

public class ShareToHJActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult sends results with this request code to handleTopicResult and ignores
     * results with any other code.
     */
    private static final int REQUEST_TOPIC_CODE = 101;
    private static final String EXTRA_SHARE_BEAN = "share_hj_extra";
    /**
     * Boolean extra; when it is absent, bindIntentData reads false and hides the multi-image view.
     */
    static final String EXTRA_MULTI_IMAGE = "multi_image";

    /**
     * Set in bindIntentData. On each publish click its content is overwritten with the edit text,
     * and the publish methods read their parameters from this bean.
     */
    private ShareHJBean mShareBean;
    private EditText mContentEdit;
    private TextView mCountText;
    private RoundedImageView mPicView;
    private TextView mTitleText;

    private BlackProgressDialog mProgressDialog;
    /**
     * True from the start of a publish until that request's success or failure callback resets it.
     * While it is true, each publish method returns at once, so repeated clicks send nothing.
     */
    private boolean mSubmitting = false;

    /**
     * Marks that the '#' just before the cursor belongs to an open topic pick. Any text change
     * clears it. handleTopicResult uses it to decide whether to replace or delete that '#'.
     */
    private boolean mTopicPending = false;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s != null) {
                try {
                    if (count <= 1 && count != 0) {
                        int len = s.length();
                    }
                    // Shows the live length against 500; for example, 37 characters give "37/500".
                    mCountText.setText(s.length() + "/500");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // This runs on every change, including the setText calls in handleTopicResult, so the
            // topic marker does not outlast any edit.
            mTopicPending = false;
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };


    /**
     * Starts the screen without the multi-image extra, so the multi-image view stays hidden.
     */
    public static void launch(Activity activity, ShareHJBean intentBean) {
        Intent intent = createIntent(activity, intentBean);
        activity.startActivity(intent);
    }

    /**
     * Adds the extra only when the flag is true; a false flag goes through launch unchanged.
     */
    public static void launchWithMultiImage(Activity activity, ShareHJBean intentBean, boolean isMultiImage) {
        if (!isMultiImage) {
            launch(activity, intentBean);
        } else {
            Intent intent = createIntent(activity, intentBean);
            intent.putExtra(ShareToHJActivity.EXTRA_MULTI_IMAGE, isMultiImage);
            activity.startActivity(intent);
        }
    }

    @NonNull
    private static Intent createIntent(Activity activity, ShareHJBean intentBean) {
        Intent intent = new Intent();
        intent.setClass(activity, ShareToHJActivity.class);
        intent.putExtra(EXTRA_SHARE_BEAN, intentBean);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aW);
        initViews();
        bindIntentData(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        ShareTopBarView barView = (ShareTopBarView) findViewById(R.id.bc);
        barView.mRight.setText(StringUtils.getFormattedString(R.string.mR));
        mTitleText = ((TextView) barView.findViewById(R.id.Tb));
        mTitleText.setText(StringUtils.getFormattedString(R.string.pD));
        barView.mRight.setOnClickListener(this);

        mPicView = (RoundedImageView) findViewById(R.id.NV);
        mContentEdit = (EditText) findViewById(R.id.NU);
        mContentEdit.addTextChangedListener(mTextWatcher);
        mCountText = (TextView) findViewById(R.id.NW);

    }

    private void bindIntentData(Intent intent) {
        if (intent == null) {
            this.finish();
            return;
        }
        // A missing bean finishes the screen before any view is filled.
        mShareBean = intent.getParcelableExtra(EXTRA_SHARE_BEAN);
        if (mShareBean == null) {
            this.finish();
            return;
        }

        if (!TextUtils.isEmpty(mShareBean.picPath)) {
            // Type 2 prefills the edit box with the bean's content and puts the cursor at its end.
            // For this type, picPath is always loaded as a local file.
            if (mShareBean.type == 2) {
                mContentEdit.setText(mShareBean.content);
                mContentEdit.setSelection(mShareBean.content.length());
                FrescoImageLoader.getInstance().loadImage(mPicView, "file://" + mShareBean.picPath);
            } else {
                String picPath = mShareBean.picPath;
                if (!picPath.startsWith("http") && !picPath.startsWith("file://")) {
                    picPath = "file://" + mShareBean.picPath;
                }
                FrescoImageLoader.getInstance().loadImage(mPicView, picPath);

            }

        }

        boolean isMultiImage;
        isMultiImage = intent.getBooleanExtra(EXTRA_MULTI_IMAGE, false);

        // The view with id Ae is visible only for multi-image shares.
        findViewById(R.id.Ae).setVisibility(isMultiImage ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mContentEdit != null) {
            // Focus and the soft keyboard are requested 200 ms after onStart, and only if the edit
            // box is still visible by then.
            mContentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContentEdit != null && mContentEdit.getVisibility() == View.VISIBLE) {
                        if (mContentEdit != null) {
                            mContentEdit.requestFocus();
                            Utils.showSoftInput(mContentEdit);
                        }
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the view with id Te acts here. Types 1, 0 and 2 each copy the current text into the
        // bean and then publish; any other type does nothing.
        if (id == R.id.Te) {
            if (mShareBean.type == 1) {
                mShareBean.content = mContentEdit.getText().toString();
                publishTopic();

            } else if (mShareBean.type == 0) {
                mShareBean.content = mContentEdit.getText().toString();
                publishRelate();
            } else if (mShareBean.type == 2) {
                mShareBean.content = mContentEdit.getText().toString();
                publishToParty();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TOPIC_CODE) {
            handleTopicResult(data, resultCode);
        }
    }

    /**
     * The dialog is created on first use and reused after that, so hideProgress does nothing
     * before the first showProgress.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new BlackProgressDialog(this);
        }
        mProgressDialog.showProgressWithMessage(StringUtils.getFormattedString(R.string.fE));
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissProgress();
        }
    }


    /**
     * On RESULT_OK with a non-empty "topic" extra, inserts the topic and a space into the text.
     * Otherwise, when a pick is pending, it deletes the '#' just before the cursor.
     */
    private void handleTopicResult(Intent intent, int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                String topic = intent.getStringExtra("topic");
                if (!TextUtils.isEmpty(topic)) {
                    String text = mContentEdit.getText().toString();
                    // With empty text the box becomes the topic plus a space, with the cursor at
                    // the end; topic "T" gives "T ".
                    if (TextUtils.isEmpty(text)) {
                        mContentEdit.setText(topic + " ");
                        mContentEdit.setSelection(mContentEdit.length());
                    } else {
                        int start = mContentEdit.getSelectionStart();

                        // index points at the character just before the cursor. A cursor at 0
                        // gives -1 and falls through to appending at the end.
                        int index = start - 1;
                        if (index >= 0 && index < text.length()) {
                            // A pending '#' just before the cursor is replaced by the topic. For
                            // example, "ab#cd" with the cursor at 3 and topic "T" becomes "abT cd"
                            // with the cursor at 4.
                            if ('#' == text.charAt(index) && mTopicPending) {
                                String beforeCursor = text.substring(0, index) + topic + " ";
                                text = beforeCursor + text.substring(start, text.length());
                                mContentEdit.setText(text);
                                // Clamps the cursor to the text length in case the box holds fewer
                                // characters than were set.
                                if (beforeCursor.length() > mContentEdit.length()) {
                                    mContentEdit.setSelection(mContentEdit.length());
                                } else {
                                    mContentEdit.setSelection(beforeCursor.length());
                                }
                            } else {
                                // Otherwise the topic is inserted at the cursor and nothing is
                                // removed. For example, "abc" with the cursor at 3 and topic "T"
                                // becomes "abcT " with the cursor at 5.
                                String beforeCursor = text.substring(0, start) + topic + " ";
                                text = beforeCursor + text.substring(start, text.length());
                                mContentEdit.setText(text);
                                if (beforeCursor.length() > mContentEdit.length()) {
                                    mContentEdit.setSelection(mContentEdit.length());
                                } else {
                                    mContentEdit.setSelection(beforeCursor.length());
                                }
                            }
                        } else {
                            // When the cursor is at 0 or the selection is out of range, the topic
                            // is appended instead: "abc" becomes "abcT ".
                            String newText = text + topic + " ";
                            mContentEdit.setText(newText);
                            mContentEdit.setSelection(mContentEdit.length());

                        }
                    }
                }
            }
        } else {
            // After a cancelled pick, a pending '#' just before the cursor is deleted. For
            // example, "ab#cd" with the cursor at 3 becomes "abcd" with the cursor at 2.
            if (mTopicPending) {
                String text = mContentEdit.getText().toString();
                int start = mContentEdit.getSelectionStart();
                int index = start - 1;
                if (index >= 0 && index < text.length() && '#' == text.charAt(index)) {
                    String beforeCursor = text.substring(0, index);
                    text = beforeCursor + text.substring(start, text.length());
                    mContentEdit.setText(text);
                    mContentEdit.setSelection(beforeCursor.length());
                }
            }
        }
        // Cleared last, so the flag is false even on paths where no setText ran to clear it
        // through the watcher.
        mTopicPending = false;
    }

    /**
     * Posts the text as the title of a party feed entry for relateId, together with location and
     * network type. Success needs a non-null result with errno 0; it toasts and finishes the
     * screen. Any other response, and any failure, toasts an error and keeps the screen open with
     * mSubmitting reset, so the user can try again.
     */
    private void publishToParty() {
        if (mSubmitting) {
            return;
        }
        mSubmitting = true;
        showProgress();
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object o) {
                BaseBean result = (BaseBean) o;
                onPartyAsync(result);
            }

            @Override
            public void onFailure(HttpError e, int errno, String reason, Object object) {
                BaseBean result = (BaseBean) object;
                onPartyFailed(e, errno, reason, result);
            }

            @Override
            public void onResponse(Object o) {
                BaseBean result = (BaseBean) o;
                onPartySucceeded(result);
            }

            public void onPartySucceeded(BaseBean result) {
                hideProgress();
                boolean isSuccess = false;
                if (result != null && result.errno == 0) {
                    isSuccess = true;
                    ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(R.string.pq));
                    ShareToHJActivity.this.finish();
                }
                if (!isSuccess) {
                    ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(R.string.mW));
                }
                mSubmitting = false;
            }

            public void onPartyFailed(HttpError e, int errno, String reason, BaseBean result) {
                hideProgress();
                ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(
                        R.string.mX, new Object[]{reason}));
                mSubmitting = false;
            }

            public void onPartyAsync(BaseBean result) {

            }
        };

        // method 1: POST
        ModelRequest request = new ModelRequest(1, HttpConstant.Party.addFeedUrl, listener);
        request.addPostParameter("rid", mShareBean.relateId);
        request.addPostParameter("title", mShareBean.content);
        // point is "longitude,latitude", for example "116.4,39.9".
        request.addPostParameter("point", Location.getLongitude() + "," + Location.getLatitude());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        request.addPostParameter("location", Location.getLoc());
        request.addPostParameter("network", HttpUtilsLite.getNetworkType(AppEnvLite.getAppContext()));
        request.addPostParameter("position", "Y");
        HttpClient.enqueue(request);
    }

    /**
     * Posts the text, the bean's urls and its extend string as an image topic with location
     * fields. Only a result with errno 0 counts as success, and it also posts a UserBean(47) on
     * the user bus before finishing. Other outcomes are handled as in publishToParty.
     */
    private void publishTopic() {
        if (mSubmitting) {
            return;
        }
        mSubmitting = true;
        showProgress();
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object o) {
                BaseBean result = (BaseBean) o;
                onTopicAsync(result);
            }

            @Override
            public void onFailure(HttpError e, int errno, String reason, Object object) {
                BaseBean result = (BaseBean) object;
                onTopicFailed(e, errno, reason, result);
            }

            @Override
            public void onResponse(Object o) {
                BaseBean result = (BaseBean) o;
                onTopicSucceeded(result);
            }

            public void onTopicSucceeded(BaseBean result) {
                hideProgress();
                boolean isSuccess = false;
                if (result != null && result.errno == 0) {
                    isSuccess = true;
                    UserBean userBean = new UserBean(47);
                    EventBusManager.getInstance().getUserBus().post(userBean);
                    ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(R.string.mY));
                    ShareToHJActivity.this.finish();
                }
                if (!isSuccess) {
                    ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(R.string.mW));
                }
                mSubmitting = false;

            }

            public void onTopicFailed(HttpError e, int errno, String reason, BaseBean result) {
                hideProgress();
                ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(
                        R.string.mX, new Object[]{reason}));
                mSubmitting = false;
            }

            public void onTopicAsync(BaseBean result) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.imageAddUrl,
                listener);
        request.addPostParameter("content", mShareBean.content);
        request.addPostParameter("urls", mShareBean.urls);
        request.addPostParameter("point", Location.getLongitude() + "," + Location.getLatitude());
        request.addPostParameter("extend", mShareBean.toExtendsStr());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        request.addPostParameter("location", Location.getLoc());
        HttpClient.enqueue(request);
    }

    /**
     * Posts the text as a repost of relateId with location fields.
     */
    private void publishRelate() {
        if (mSubmitting) {
            return;
        }
        mSubmitting = true;
        showProgress();
        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object o) {
                BaseBean result = (BaseBean) o;
                onRelateAsync(result);
            }

            @Override
            public void onFailure(HttpError e, int errno, String reason, Object object) {
                BaseBean result = (BaseBean) object;
                onRelateFailed(e, errno, reason, result);
            }

            @Override
            public void onResponse(Object o) {
                BaseBean basebean = (BaseBean) o;
                onRelateSucceeded(basebean);
            }

            // Every onResponse is handled as success here, whatever the result's errno. It posts a
            // UserBean(11) with relateId on the user bus and a ShareHJEvent with the bean's event
            // on the share bus, then finishes the screen.
            public void onRelateSucceeded(BaseBean result) {
                UserBean userBean = new UserBean(11);
                userBean.mRelateId = mShareBean.relateId;
                EventBusManager.getInstance().getUserBus().post(userBean);

                EventBusManager.getInstance().getShareBus().post(new ShareHJEvent((mShareBean.event)));
                ToastUtils.showToastText(ShareToHJActivity.this, StringUtils.getFormattedString(R.string.mY));
                mSubmitting = false;
                hideProgress();
                ShareToHJActivity.this.finish();
            }

            public void onRelateFailed(HttpError e, int errno, String reason, BaseBean result) {
                // For errno 1508 the progress dialog is dismissed and the screen finishes right
                // away: no user event is posted, and mSubmitting is left as it is. Any other error posts
                // a user event with the errno and keeps the screen open.
                if (errno == 1508) {
                    ToastUtils.showToastText(ShareToHJActivity.this, reason);
                    hideProgress();
                    ShareToHJActivity.this.finish();
                    return;
                } else {
                    UserBean userBean = new UserBean(11);
                    userBean.mRelateId = mShareBean.relateId;
                    userBean.errno = errno;
                    EventBusManager.getInstance().getUserBus().post(userBean);
                }
                if (errno == 1506) {
                    ToastUtils.showToastText(ShareToHJActivity.this, reason);
                } else {
                    ToastUtils.showToastText(ShareToHJActivity.this, reason);
                }

                mSubmitting = false;
                hideProgress();
            }

            public void onRelateAsync(BaseBean result) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.Login.repostAddUrl,
                listener);
        request.addPostParameter("relateid", mShareBean.relateId);
        request.addPostParameter("content", mShareBean.content);
        request.addPostParameter("point", Location.getLongitude() + "," + Location.getLatitude());
        request.addPostParameter("province", Location.getProvince());
        request.addPostParameter("city", Location.getCity());
        request.addPostParameter("district", Location.getDistrict());
        request.addPostParameter("location", Location.getLoc());
        HttpClient.enqueue(request);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }
}
