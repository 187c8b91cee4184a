/*
 * Offers the user a compensation of beanCount beans and claims it with a SecurityPostJsonRequest
 * to the wallet endpoint. The OK button and the retry button both call requestCompensation, which
 * shows a loading view and posts the user id. The response callback switches the dialog to either
 * the success button or the retry button. Views exist only after onCreate, so the result methods
 * rely on the dialog having been shown. Dismissing the dialog cancels the last request task.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

public class HuajiaodouCompensationDialog extends Dialog implements View.OnClickListener {

    private static final int CODE_SUCCESS = 1100;

    private static final int CODE_FAILURE = 1101;

    private Context context;

    private Button okButton;

    private Button failureButton;

    private Button successButton;

    private ImageView cancelButton;

    private TextView numberText;

    private int beanCount;

    /**
     * The task from the latest HttpClient.execute. dismiss cancels it so that a request still in
     * flight is cancelled when the dialog goes away.
     */
    private HttpTask requestTask;

    private View loadingView;

    private Timer timer;

    private int layoutId = R.layout.dialog_huajiaodou_compensation;

    public HuajiaodouCompensationDialog(Context context, int beanCount) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.beanCount = beanCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        okButton = (Button) findViewById(R.id.dlg_ok);
        cancelButton = (ImageView) findViewById(R.id.dlg_cancle);
        failureButton = (Button) findViewById(R.id.dlg_falilure);
        successButton = (Button) findViewById(R.id.dlg_succeed);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        failureButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.dialog_number_huajiaodou);
        // beanCount is turned into a string and formatted into the dialog_some_bean resource.
        numberText.setText(StringUtils.getString(R.string.dialog_some_bean, beanCount + ""));
        loadingView = findViewById(R.id.loading_view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (requestTask != null)
            requestTask.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_ok:
                requestCompensation();
                break;
            case R.id.dlg_cancle:
                dismiss();
                break;
            // The failure button acts as a retry and sends the same request again.
            case R.id.dlg_falilure:
                requestCompensation();
                break;
            case R.id.dlg_succeed:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void requestCompensation() {
        // A user who is not logged in goes straight to the failure state, with its toast, and no
        // request is sent.
        if (!UserUtils.isLogin()) {
            showFailure();
            return;
        }
        showLoading();
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success needs a body with a data key, errno 0 and data.status true; optInt
                    // returns 0 when errno is absent. Any other body, such as
                    // {"errno":0,"data":{"status":false}}, falls through to showFailure. A
                    // non-object data makes dataObject null, and the resulting exception is
                    // caught, also ending in showFailure.
                    if (jsonObject != null && jsonObject.has("data")
                            && jsonObject.optInt("errno") == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject.optBoolean("status")) {
                            // 如果是成功
                            showSuccess();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showFailure();
            }

            @Override
            public void onFailure(HttpError error, int errCode, String errMsg,
                    JSONObject jsonObject) {
                showFailure();
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        // Query parameter added to the wallet URL by HttpUtils.buildUrl.
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.E,
                params);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        // The uid string is sent as an int through NumberUtils.parseInt, with 0 given as the
        // default.
        request.addPostParameter("userid",
                NumberUtils.parseInt(UserUtils.getUid(), 0));
        requestTask = HttpClient.execute(request);
    }

    /**
     * Hides OK and success and reveals the retry button, then shows the fetch-failed toast.
     */
    private void showFailure() {
        hideLoading();
        okButton.setVisibility(View.GONE);
        successButton.setVisibility(View.GONE);
        failureButton.setVisibility(View.VISIBLE);
        ToastUtils.showToast(context,
                StringUtils.getString(R.string.dialog_get_fail), true);
    }

    private void showSuccess() {
        hideLoading();
        okButton.setVisibility(View.GONE);
        failureButton.setVisibility(View.GONE);
        successButton.setVisibility(View.VISIBLE);
        // Only after a successful claim can a tap outside close the dialog.
        setCanceledOnTouchOutside(true);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
