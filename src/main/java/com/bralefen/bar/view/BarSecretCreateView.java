/*
 * A panel, hidden at first, that fetches one question over the network, shows it with two answer
 * buttons and posts the chosen answer back. loadSecret requests the question. In onResponse, the
 * question is bound only if the host Activity is alive, the app state is not busy and the question
 * text is non-empty. It then stores the id, binds the text and answers, shows the panel and calls
 * the listener with true. Clicking either answer button checks connectivity, submits the button's
 * tag and hides the panel, while the ignore button only hides it. A background bitmap is loaded
 * asynchronously from a path supplied by BarResManager.
 */
package com.bralefen.bar.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.bean.secret.SecretShow;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

public class BarSecretCreateView extends RelativeLayout implements View.OnClickListener {

    public interface BarSecretCreateShowListener {
        void onSecretLoaded(boolean shouldAutoShow);
    }

    /**
     * Kept so isActivityGone can cast it to Activity; the view must therefore be created with an
     * Activity context.
     */
    private Context context;

    private View background;

    private TextView titleView;
    private TextView descView;
    private Button noButton;
    private Button yesButton;

    private Button ignoreButton;

    /**
     * The id of the last question bound, sent back with the answer; it stays null until a question
     * loads.
     */
    private String secretId;

    public BarSecretCreateView(Context context) {
        this(context, null);
    }

    public BarSecretCreateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarSecretCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.bar_secret_create_view, this);

        background = findViewById(R.id.bar_secret_create_bg);

        titleView = (TextView) findViewById(R.id.bar_secret_create_title);
        descView = (TextView) findViewById(R.id.bar_secret_create_desc);
        noButton = (Button) findViewById(R.id.bar_secret_create_btn_no);
        yesButton = (Button) findViewById(R.id.bar_secret_create_btn_yes);

        ignoreButton = (Button) findViewById(R.id.bar_secret_create_btn_ignore);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);

        // Hidden until bindSecret shows a question.
        setSecretCreateVisibility(false);

        loadBackground();
    }

    /**
     * 异步加载背景图，并在Activity存活时设置为背景
     */
    private void loadBackground() {
        String path = BarResManager.getInstance().getSecretCreateBgPath();

        // With no path, the layout's own background stays.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        BarBitmapHelper.getInstance().loadBitmap(path, new BarBitmapHelper.BarLoadBitmapTaskCallBack(this.background, path) {

            @Override
            public void onBitmapLoaded(String key, Bitmap bitmap) {
                // The bitmap arrives later; nothing is set if the host Activity is already
                // finishing.
                if (isActivityGone()) {
                    return;
                }
                background.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        });
    }

    /**
     * 绑定问题信息到视图
     */
    private void bindSecret(SecretShow secret) {
        titleView.setText(secret.question);
        descView.setText(secret.note);
        // answers[0] goes on the no button and answers[1] on the yes button; the text is also
        // stored as the tag that onClick submits. A button not filled here keeps its existing text
        // and tag, and with no String tag a click neither submits nor hides.
        if (secret.answers != null && secret.answers.size() > 0) {
            noButton.setText(secret.answers.get(0));
            noButton.setTag(secret.answers.get(0));
        }
        if (secret.answers != null && secret.answers.size() > 1) {
            yesButton.setText(secret.answers.get(1));
            yesButton.setTag(secret.answers.get(1));
        }

        setSecretCreateVisibility(true);
    }

    /**
     * 设置view的可见性
     *
     * @param visible true：可见 false：不可见
     */
    public void setSecretCreateVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 从网络加载一个问题，成功后显示界面并通知listener
     */
    public void loadSecret(final BarSecretCreateShowListener listener) {
        // Without a network the call returns silently and the listener is never called.
        if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
            return;
        }
        BarNetManager.getSecret(new ModelRequestListener<SecretShow>() {
            @Override
            public void onAsyncResponse(SecretShow response) {
                handleAsyncSecret(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  SecretShow response) {
                handleSecretError(error, errno, msg, response);
            }

            @Override
            public void onResponse(SecretShow response) {
                handleSecret(response);
            }

            /**
             * 处理请求结果
             */
            public void handleSecret(SecretShow response) {
                if (isActivityGone()) {
                    return;
                }
                // 没有问题或状态忙碌时不显示
                if (response == null || BarStateManager.getInstance().busy.get() || TextUtils.isEmpty(response.question)) {
                    return;
                }
                secretId = response.id;
                // Binding makes the panel visible before the listener hears about it.
                BarSecretCreateView.this.bindSecret(response);
                if (listener != null) {
                    // This is the only place the listener is called, and it always passes true.
                    listener.onSecretLoaded(true);
                }
            }

            /**
             * 处理错误
             */
            public void handleSecretError(HttpError error, int errno, String msg, SecretShow response) {

            }

            /**
             * 处理异步请求结果
             */
            public void handleAsyncSecret(SecretShow response) {

            }
        });

    }

    /**
     * 提交答案
     *
     * @param selection 答案选项
     */
    private void submitAnswer(String selection) {
        // Unlike loadSecret, a failed network check here tells the user with a toast.
        if (!HttpUtils.isNetworkAvailable(AppEnv.getContext())) {
            ToastUtils.showToast(AppEnv.getContext(), R.string.bar_net_error_tips);
            return;
        }
        // Sends the id stored by the last successful loadSecret together with the chosen answer
        // text.
        BarNetManager.answerSecret(secretId, selection, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
                handleAsyncResponse(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  BaseBean response) {
                handleError(error, errno, msg, response);
            }

            @Override
            public void onResponse(BaseBean response) {
                handleResponse(response);
            }

            public void handleResponse(BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (response != null) {
                    int errno = response.errno;
                }
            }

            public void handleError(HttpError error, int errno, String msg, BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                // Shows the message returned with the failure, unless the Activity is finishing.
                ToastUtils.showToast(AppEnv.getContext(), msg);
            }

            public void handleAsyncResponse(BaseBean response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The first switch only gates the two answer buttons on connectivity; the ignore button
        // passes straight through to the second switch.
        switch (v.getId()) {
            case R.id.bar_secret_create_btn_no:
            case R.id.bar_secret_create_btn_yes:
                if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                break;
        }

        switch (v.getId()) {
            case R.id.bar_secret_create_btn_ignore:
                // Hides the panel without contacting the server.
                setSecretCreateVisibility(false);
                break;
            case R.id.bar_secret_create_btn_no:
            case R.id.bar_secret_create_btn_yes:
                Object tag = v.getTag();
                if (tag instanceof String) {
                    submitAnswer((String) tag);
                    // The panel hides right after the request is sent, without waiting for its
                    // result.
                    setSecretCreateVisibility(false);
                }
                break;
        }
    }

    private boolean isActivityGone() {
        // True when there is no context or the host Activity is finishing; network callbacks use
        // it to skip touching views.
        return context == null || (((Activity) context).isFinishing());
    }

}
