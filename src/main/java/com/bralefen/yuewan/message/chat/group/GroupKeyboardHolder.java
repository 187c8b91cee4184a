/*
 * Drives the group chat composer: it hosts the input bar inside a keyboard layout, keeps the send
 * button in step with the text, and posts messages to the chat endpoint. A send goes from the
 * bar's throttled click through showSureDialog, which may ask for confirmation when the headline
 * option is on, to sureSend, which checks the balance against headline_beans and then calls
 * startSendRequest. The message is posted on the event bus as soon as the request is queued, and
 * again with an updated sendStatus when the response or failure arrives. getHint loads the
 * headline price and hint texts that these steps use.
 */
package com.bralefen.yuewan.message.chat.group;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.ContextCompat;
import android.support.v4.app.FragmentActivity;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.BindPhoneBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ContentEditView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.keyboard.MyKeyboardLayout;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.yuewan.message.chat.group.Bean.GroupMessageBean;
import com.bralefen.yuewan.message.chat.message.CommonMessage;
import com.bralefen.yuewan.view.dialog.SendSureDialog;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupKeyboardHolder extends ItemViewHolder<String> {
    public MyKeyboardLayout keyboard;

    public GroupControlHolder controlHolder;

    public ContentEditView homeEditReply;
    private View viewLoading;
    /**
     * Headline price sent with the request and compared with the wallet balance; filled by getHint
     * and 0 until that response arrives.
     */
    public int headline_beans;
    public int del_msg;
    public String targetId = "";


    /**
     * Text passed to the confirmation dialog; empty until getHint succeeds.
     */
    private String headline_check_hint = "";

    private OnEventListener onEventListener;

    /**
     * onCreate assigns viewLoading from the layout, so a view bound here only sticks if this is
     * called after onCreate.
     */
    public void bindLoadingView(View viewLoading) {
        this.viewLoading = viewLoading;
    }

    @Override
    public void onCreate(int position) {

        viewLoading = getView().findViewById(R.id.tV);


        keyboard = (MyKeyboardLayout)getView().findViewById(R.id.tS);


        controlHolder = new GroupControlHolder();
        keyboard.setControlHolder(controlHolder);

        // This read relies on the control holder's onCreate having run by the time
        // setControlHolder returns; editReply is null until then.
        homeEditReply = controlHolder.editReply;
        controlHolder.editReply.addLengthFilter(480);

        homeEditReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the send button on every edit, so it stays enabled exactly while
                // the trimmed text is non-empty.
                refreshControlState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        keyboard.clipAllChild(false);
        controlHolder.setOnEventListener(new GroupControlHolder.OnEventListener() {
            @Override
            public void onSendClick() {
                // Whitespace-only text trims to empty and is ignored before any dialog appears.
                String content = homeEditReply.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                showSureDialog();
            }
        });

        keyboard.setStateListener(new MyKeyboardLayout.KeyboardStateListener() {
            @Override
            public void onShow(int keyHeight, int funcShowKey) {
                // controlHolder.onKeyboardShow is called only when keyHeight equals 200; the
                // listener callback and button refresh run for every height.
                if(keyHeight == 200) {
                    controlHolder.onKeyboardShow();
                }
                if (onEventListener != null) {
                    onEventListener.onPageShow(keyHeight, funcShowKey);
                }
                refreshControlState();
            }

            @Override
            public void onDismiss() {
                if (onEventListener != null) {
                    onEventListener.onPageDismiss();
                }
                refreshControlState();
            }

            @Override
            public void onSoftHeightChange(int softHeight) {
                onSoftHeightChangeHolder(softHeight);
            }
        });

        // Wires the bar's click handlers; calling it a second time would subscribe another
        // throttled stream to the same button.
        controlHolder.showEditMode();


        // Runs in the background; until it answers, headline_beans stays 0 and the dialog hint
        // stays empty.
        getHint();

        refreshControlState();



    }

    @Override
    public int getLayoutId() {
        return R.layout.jL;
    }

    public void onSoftHeightChangeHolder(int softHeight) {

    }

    public void addContent(final View content) {
        keyboard.addView(content, 0);
    }


    private void showSureDialog() {
        // Without the headline option the message goes straight to sureSend; with it, confirmation
        // is skipped only when SendSureDialog reports its no-tip-today setting.
        if (controlHolder.isTopSelect()) {

            if (SendSureDialog.getTodayNoTip()) {
                sureSend();
                return;
            }

            // The cast assumes this holder's context is a FragmentActivity.
            SendSureDialog dialog = new SendSureDialog((FragmentActivity) getContext(), headline_check_hint, new SendSureDialog.OnClickListener() {
                @Override
                public void clickSend() {
                    sureSend();
                }

                @Override
                public void clickcanel() {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_confirm_cancel");
                }
            });
            dialog.show();
        } else {
            sureSend();
        }
    }

    private void sureSend() {
        // The text is read again rather than passed in, so what is in the field when sending is
        // confirmed is what gets sent.
        final String content = homeEditReply.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Example: headline_beans 50 with a balance of 30 opens the top-up dialog and returns
        // without sending or clearing the text.
        if (controlHolder.isTopSelect() && headline_beans > WalletManager.getBalance(UserUtils.getUserId())) {
            resolveNoMoneyEvent();
            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_confirm_cancel");
            return;
        }

        if (onEventListener != null) {
            onEventListener.onSendClick();
        }
        // startSendRequest reads controlHolder.isTopSelect() again for its post parameters, so it
        // must run before setTopSelect(false) below.
        this.startSendRequest(CommonMessage.obtainLocalMessage(content), controlHolder.isTopSelect());
        ChatInfoProvider.getInstance().onSaveResult(content);

        homeEditReply.getText().clear();

        controlHolder.setTopSelect(false);
        refreshControlState();
    }


    /**
     * Wraps the message in a ChatCommonEvent so bus subscribers can redraw it with its current
     * sendStatus.
     */
    private void invalideEvent(CommonMessage refreshEvent) {
        ChatCommonEvent event = new ChatCommonEvent();
        event.refreshEvent = refreshEvent;
        EventBusManager.getInstance().getBus().post(event);
    }

    public void startSendRequest(final CommonMessage message, final boolean isTopSelect) {
        // The listener keeps the message, so each callback updates the same object that was
        // already posted to the bus.
        ModelRequest request = new ModelRequest<>(1, HttpConstant.AreaController.chatUrl, new MessageRequestListener(message) {

            @Override
            public void onResponse(BaseBean model) {
                // A non-empty body with sub_errno is only acted on in the bind-phone case; any
                // other sub_errno, or a body that is not valid JSON, leaves the message as it is.
                if(!TextUtils.isEmpty(model.data)){
                    try {
                        JSONObject jsonObject = new JSONObject(model.data);
                        if (jsonObject.has("sub_errno")) {
                            BindPhoneBean bindPhoneBean = JSONUtils.parseObject(BindPhoneBean.class, model.data);
                            // All checks must pass: sub_errno 1201, jump type bind_mobile and
                            // non-null jump data; then the message gets sendStatus 2 and the bean
                            // itself is posted on the bus.
                            if (null != bindPhoneBean  && 1201 == bindPhoneBean.getSub_errno() && bindPhoneBean.getJump_data() != null && TextUtils.equals(bindPhoneBean.getJump_data().getType(), "bind_mobile") && bindPhoneBean.getJump_data().getData() != null ) {
                                CommonMessage message = getMessage();
                                message.sendStatus = 2;
                                invalideEvent(message);
                                EventBusManager.getInstance().getBus().post(bindPhoneBean);
                            }
                        } else {
                            dealMsg(model);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dealMsg(model);
                }
            }

            private void dealMsg(BaseBean model) {
                CommonMessage message = getMessage();
                // sendStatus becomes 1 here; the server's copy replaces text, id and sender fields
                // only when its content is non-empty.
                message.sendStatus = 1;
                if (!TextUtils.isEmpty(model.data)) {
                    GroupMessageBean bean = JSONUtils.parseObject(GroupMessageBean.class, model.data);
                    if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
                        message.text = bean.getContent();
                        message.msgId = bean.msg_id;
                        message.new_noble = bean.new_noble;
                        message.fromUser.newNoble = bean.new_noble;
                        message.fromUser.setUid(bean.sender.uid);
                        message.fromUser.setAvatar(bean.sender.avatar);
                        message.fromUser.setNickname(bean.sender.nickname);
                        message.fromUser.level = bean.sender.level;
                    }
                }

                EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_publicChat_chat");
                invalideEvent(message);
                // Uses the flag captured at send time, not the live toggle, which sureSend resets
                // right after queuing; a headline send also refetches the wallet.
                if (isTopSelect) {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_publicChat_headline");
                    MyWalletCache.getInstance().fetchWallet();
                }
            }

            @Override
            public void onAsyncResponse(BaseBean model) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean model) {
                // Example: errno 1648 with a msg shows the toast, calls getHint to reload the
                // price, then falls through and sets sendStatus 2.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
                if (isTopSelect) {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_confirm_cancel");
                }
                if (errno == 1648) {
                    getHint();
                } else if (errno == 1647) {
                    resolveNoMoneyEvent();
                } else if (errno == 1646) {
                    // errno 1646 is the only failure that sets sendStatus 1 and returns before the
                    // status-2 update below.
                    CommonMessage message = getMessage();
                    message.sendStatus = 1;
                    invalideEvent(message);
                    return;
                }
                CommonMessage message = getMessage();
                message.sendStatus = 2;
                invalideEvent(message);
            }
        });

        // headline_beans is sent only together with headline 1, using the price last loaded by
        // getHint.
        request.addPostParameter("type", "1");
        if (controlHolder.isTopSelect()) {
            request.addPostParameter("headline", "1");
            request.addPostParameter("headline_beans", String.valueOf(headline_beans));
        } else {
            request.addPostParameter("headline", "0");
        }
        request.addPostParameter("content", message.text);

        HttpClient.enqueue(request);
        LivingLog.e(GroupChatActivity.TAG, "send msg: " + message.text);
        // Posted right after queuing so the local message appears before the server answers; the
        // callbacks post it again with its new status.
        invalideEvent(message);
    }



    protected boolean resetKeyboardOnSend() {
        return true;
    }

    public void refreshControlState() {
        String content = homeEditReply.getText().toString().trim();
        int len = 0;
        if (!TextUtils.isEmpty(content)) {
            len = content.length();
        }

        // Example: text of two spaces trims to empty, len stays 0, so the button is disabled and
        // given the inactive background.
        if (len > 0) {
            controlHolder.sendBtn.setEnabled(true);
            controlHolder.sendBtn.setBackground(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.jN));
        } else {
            controlHolder.sendBtn.setEnabled(false);
            controlHolder.sendBtn.setBackground(ContextCompat.getDrawable(BaseApplication.getContext(), R.drawable.jO));
        }
    }




    public void appendContent(final String content) {
        // The keyboard is shown 400 ms later while the text is appended at once.
        showKeyboardWithDelay(400);
        homeEditReply.appendTextContent(content);
    }


    public void resolveNoMoneyEvent() {
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        // The dialog stays until a button is pressed; OK opens the payment screen and cancel only
        // closes it.
        cdn.setCanceledOnTouchOutside(false);
        cdn.setTitleText(StringUtils.getFormattedString(R.string.eh));
        cdn.setMessageText(StringUtils.getFormattedString(R.string.eA));
        cdn.setOkText(StringUtils.getFormattedString(R.string.el));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                PaymentDialogActivity.start(getContext());
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        cdn.show();
    }

    private void getHint() {
        HttpClient.enqueue(new ModelRequest<BaseBean>(0, HttpConstant.AreaController.pageHintUrl, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean model) {
                // Skips the update once the screen is gone; the cast assumes the context is an
                // Activity.
                if (getContext() == null ||((Activity) getContext()).isFinishing()) {
                    return;
                }
                if (model != null && !TextUtils.isEmpty(model.data)) {
                    try {
                        JSONObject messageObj = new JSONObject(model.data);
                        // optString and optInt give an empty string and 0 for missing keys, so a
                        // reply without headline_beans resets the price to 0, while the label
                        // keeps its old text when headline_hint is empty.
                        String hint = messageObj.optString("headline_hint");
                        if (!TextUtils.isEmpty(hint)) {
                            controlHolder.top_content_view.setText(hint);
                        }
                        headline_check_hint = messageObj.optString("headline_check_hint");
                        headline_beans = messageObj.optInt("headline_beans");
                        del_msg = messageObj.optInt("del_msg");


                    } catch (Exception e) {
                        HLog.log("getHint", "get hint error: " + e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean model) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void showKeyboardWithDelay(int delay) {
        // Posting through the edit view runs the call on the UI thread after the given number of
        // milliseconds.
        homeEditReply.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboard.showSoftKeyboard(homeEditReply);
            }
        }, delay);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public static abstract class OnEventListener {
        public abstract void onSendClick();

        public abstract void onPageShow(int keyboardHeight, int type);

        public abstract void onPageDismiss();
    }

    private boolean isHttpPath(String path) {
        // Case-sensitive prefix test: "HTTP:" does not match, and a null path throws.
        return path.startsWith("http:") || path.startsWith("https:");
    }

    public List<ImageMessage> getImageDatas() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }




    public void showLoading() {
        // Does nothing unless isInActivityPage returns true.
        if (!isInActivityPage()) {
            return;
        }
        if (viewLoading.getVisibility() == View.GONE)
            viewLoading.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        if (!isInActivityPage()) {
            return;
        }
        if (viewLoading.getVisibility() == View.VISIBLE)
            viewLoading.setVisibility(View.GONE);
    }

    public boolean isLoadingShow() {
        return viewLoading.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when the press was consumed: a visible loading view is hidden first, otherwise
     * an open keyboard panel is reset.
     */
    public boolean onBackPressed() {
        if (isLoadingShow()) {
            dismissLoading();
            return true;
        }
        if (resetKeyboard()) {
            return true;
        }

        return false;
    }

    public boolean resetKeyboard() {
        // Returns true only when a reset was done, so onBackPressed falls through to false
        // otherwise.
        if (keyboard.getFuncShowKey() != Integer.MIN_VALUE) {//如果keyboard显示了就隐藏
            keyboard.reset();
            return true;
        }
        return false;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;
    }

    @Override
    public void onSetValues(String data, PositionInfo info) {

    }
}
