/*
 * Runs a chat input bar: a text field capped at 480, an emotion page hosted inside
 * MyKeyboardLayout, and send and gallery buttons from MessageControlHolder. onCreate wires every
 * listener, and each text edit, page toggle, keyboard show or keyboard dismiss ends in
 * refreshControlState, which keeps the send button and the icons in step with the field and the
 * open page. Typed text leaves as a single TextMessage, and gallery picks come back through
 * onActivityResult and leave as one batch of ImageMessages, all addressed to targetId. Back
 * presses are handled in order: first the loading view, then any open keyboard page. A chain of
 * upload helpers turns local image paths in prepareUploadDatas into URLs while the loading view is
 * shown.
 */
package com.bralefen.yuewan.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageObtain;
import com.bralefen.imchat.newVersion.message.ImageMessage;
import com.bralefen.imchat.newVersion.message.TextMessage;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.main.emotion.EmotionHolder;
import com.bralefen.main.emotion.EmotionUtils;
import com.bralefen.main.media.gallery.LocalMediaData;
import com.bralefen.main.media.gallery.MediaPrepareActivity;
import com.bralefen.main.square.publish.UplloadMediaListener;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.ContentEditView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.views.keyboard.MyKeyboardLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageKeyboardHolder extends ItemViewHolder<String> {
    private View viewLoading;
    public MyKeyboardLayout keyboard;
    /**
     * Page key for the emotion panel; comparing it with keyboard.getFuncShowKey() tells whether
     * that panel is the one currently open.
     */
    private static final int FUNC_KEY_EMOTION = 201;
    public MessageControlHolder controlHolder;
    public ContentEditView homeEditReply;
    /**
     * Upper limit on how many images the gallery picker lets the user choose.
     */
    protected int MAX_IMAGE_SIZE =  9;
    /**
     * Conversation target passed to MessageObtain for every outgoing text and image message; it
     * stays empty until a caller sets it.
     */
    public String targetId = "";
    private OnEventListener onEventListener;

    public void bindLoadingView(View view) {
        this.viewLoading = view;
    }

    /**
     * Measures the trimmed text with StringUtils.getTextLength and enables send only for lengths 1
     * to 480, so "   " gives 0 and stays disabled. It then resets both icons and swaps the emotion
     * icon only while the emotion page is open, so the icon reverts once the page closes.
     */
    public void refreshControlState() {

        int count = StringUtils.getTextLength(homeEditReply.getText().toString().trim());
        boolean canSend = false;
        // 480 is the same limit as the length filter set on the field in onCreate.
        if(count < 1 || count > 480) {
            canSend = false;
        }else {
            canSend = true;
        }

        controlHolder.galleryBtn.setImageResource(R.drawable.Ai);
        controlHolder.emoticonBtn.setImageResource(R.drawable.Ah);
        if(keyboard.getFuncShowKey() == FUNC_KEY_EMOTION) {
            controlHolder.emoticonBtn.setImageResource(R.drawable.Aa);
        }

        if(canSend) {
            controlHolder.sendBtn.setEnabled(true);
            controlHolder.sendBtn.setTextColor(Color.parseColor("#000000"));
        }else {
            controlHolder.sendBtn.setEnabled(false);
            // Disabled send keeps black text but at 0x66 alpha, which dims it.
            controlHolder.sendBtn.setTextColor(Color.parseColor("#66000000"));
        }
    }

    public void addContent(View view) {
        // Index 0 puts the view ahead of the keyboard layout's existing children.
        keyboard.addView(view,0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jL;
    }

    /**
     * Order matters: controlHolder must exist and be attached to the keyboard before homeEditReply
     * is read from it and filtered.
     */
    @Override
    public void onCreate(int viewType) {
        viewLoading = getView().findViewById(R.id.tV);
        keyboard = getView().findViewById(R.id.tS);
        controlHolder = new MessageControlHolder();
        keyboard.setControlHolder(controlHolder);
        homeEditReply = controlHolder.editReply;
        controlHolder.editReply.addLengthFilter(480);
        homeEditReply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every character change re-evaluates whether send is allowed.
                refreshControlState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        EmotionHolder emotionHolder = new EmotionHolder();
        // Registers the emotion page under key 201 so showPage and getFuncShowKey can refer to it.
        keyboard.addKeyboardPage(FUNC_KEY_EMOTION,emotionHolder);
        keyboard.clipAllChild(false);
        emotionHolder.setListener(new EmotionHolder.MyListener() {
            @Override
            public void onEmotionClick(String emotionText) {

                // An empty emotion text stands for the delete key, so it removes text instead of
                // appending.
                if(!TextUtils.isEmpty(emotionText)){
                    homeEditReply.appendTextContent(emotionText);
                }else {
                    EmotionUtils.deleteText(homeEditReply);
                }
            }
        });

        controlHolder.setOnEventListener(new MessageControlHolder.OnEventListener() {
            @Override
            public void onEmotionClick() {

                // Acts as a toggle: pressing while the emotion page is open switches back to the
                // soft keyboard, otherwise the emotion page opens.
                if(keyboard.getFuncShowKey() == FUNC_KEY_EMOTION){
                    keyboard.showSoftKeyboard(homeEditReply);
                }else{
                    keyboard.showPage(FUNC_KEY_EMOTION,homeEditReply);
                }
                refreshControlState();
            }

            @Override
            public void onSendClick() {
                String content = homeEditReply.getText().toString().trim();
                // Whitespace-only input is dropped here, matching the disabled send state.
                if(TextUtils.isEmpty(content)) {
                    return;
                }

                // The message is built before the listener is told and before the field is
                // cleared, so the content is captured first; clearing also fires the text watcher.
                TextMessage message = MessageObtain.obtain(targetId,1).createTextMessage(content);
                if(onEventListener != null) {
                    onEventListener.onSendClick();
                }
                ChatInfoProvider.getInstance().sendMessage(message);

                homeEditReply.getText().clear();
                refreshControlState();
            }

            @Override
            public void onGalleryClick() {
                int maxSize = MAX_IMAGE_SIZE;
                // getContext() is cast to Activity, so the holder must live in an Activity, and
                // the picked media only arrives if the host forwards onActivityResult here.
                MediaPrepareActivity.builder().setMediaType(1).setMaxCount(maxSize).start((Activity) getContext());
            }
        });

        keyboard.setStateListener(new MyKeyboardLayout.KeyboardStateListener() {

            @Override
            public void onShow(int key, int height) {

                // 200 is the soft keyboard's key
                if(key == 200){
                    // Only the soft keyboard (key 200) switches the control bar into its keyboard
                    // state; other pages just notify the listener.
                    controlHolder.onKeyboardShow();
                }

                if(onEventListener != null) {
                    onEventListener.onPageShow(key,height);
                }
                refreshControlState();
            }

            @Override
            public void onDismiss() {
                if(onEventListener != null) {
                    onEventListener.onPageDismiss();
                }
                refreshControlState();

            }

            @Override
            public void onSoftHeightChange(int height) {
                onSoftHeightChangeHolder(height);
            }

        });
        controlHolder.showEditMode();
    }

    /**
     * Empty hook called from onSoftHeightChange with the new soft keyboard height.
     */
    public void onSoftHeightChangeHolder(int height) {

    }

    /**
     * Null data is ignored. Each picked item becomes an ImageMessage with its local path and size,
     * and its time is raised by its index so the batch keeps selection order: three picks made at
     * time T get T, T+1 and T+2. All go out in one sendMessages call, and the listener hears
     * onSendClick only when at least one item was picked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null) {
            return;
        }

        List<LocalMediaData> list = MediaPrepareActivity.parseResult(requestCode,resultCode,data);
        List<ImageMessage> listSrc = new ArrayList<>();
        if(list != null && list.size() > 0){

            for(int i = 0; i < list.size(); i ++){
                LocalMediaData localImageData = list.get(i);
                ImageMessage templateMessage = MessageObtain.obtain(targetId,1).createImageMessage(localImageData.path,localImageData.width,localImageData.height);
                templateMessage.time = templateMessage.time + i;
                listSrc.add(templateMessage);
            }

            ChatInfoProvider.getInstance().sendMessages(listSrc);
            if(onEventListener != null) {
                onEventListener.onSendClick();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any upload still running when the holder is destroyed.
        mUploadS3Manager.cancel();
    }

    public void showKeyboardWithDelay(int delay) {
        // Posting on the edit view delays the keyboard by the given milliseconds; emulators never
        // get the soft keyboard this way.
        homeEditReply.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!EmulatorCheck.getInstance().isEmulator()){
                    keyboard.showSoftKeyboard(homeEditReply);
                }
            }
        }, delay);
    }

    /**
     * Host callbacks: send happened, a keyboard page opened with its key and height, or the open
     * page closed.
     */
    public abstract static class OnEventListener {

        public abstract void onSendClick();

        public abstract void onPageShow(int key, int height);

        public abstract void onPageDismiss();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    protected boolean resetKeyboardOnSend() {
        return true;
    }

    @Override
    public void onSetValues(String data, PositionInfo positionInfo) {

    }

    private boolean isHttpPath(String data) {
        // Content starting with http: or https: counts as already uploaded.
        return data.startsWith("http:") || data.startsWith("https:");
    }

    private UploadS3Manager mUploadS3Manager = new UploadS3Manager();
    private List<ImageMessage> prepareUploadDatas = new ArrayList<>();

    public List<ImageMessage> getImageDatas() {
        // Returns a fresh empty list on each call.
        return new ArrayList<>();
    }


    //loading--------------------开始------------------
    public void showLoading() {
        // Does nothing unless isInActivityPage() holds, and only changes visibility when the view
        // is currently GONE.
        if(!isInActivityPage()){
            return;
        }
        if(viewLoading.getVisibility() == View.GONE){
            viewLoading.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading(){
        if(!isInActivityPage()){
            return;
        }
        if(viewLoading.getVisibility() == View.VISIBLE){
            viewLoading.setVisibility(View.GONE);
        }
    }

    public boolean isLoadingShow(){
        return viewLoading.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when it consumed back: a visible loading view is hidden and the upload
     * cancelled first; otherwise an open keyboard page is closed. False lets the host handle back.
     */
    public boolean onBackPressed(){
        if(isLoadingShow()){
            dismissLoading();
            mUploadS3Manager.cancel();
            return true;
        }

        if(resetKeyboard()) {
            return true;
        }

        return false;
    }

    public boolean resetKeyboard() {
        // Integer.MIN_VALUE from getFuncShowKey means no page is open, so there is nothing to
        // reset.
        if(keyboard.getFuncShowKey() != Integer.MIN_VALUE){
            keyboard.reset();
            return true;
        }
        return false;
    }

    /**
     * Already-remote content just moves the chain on. Local content is uploaded from its file path
     * with the loading view shown, and on success the first response URL replaces the message
     * content before the chain continues; a failure hides the loading view and ends the chain.
     */
    private void excuteUploadItem(ImageMessage imageData) {

        if(imageData.content.startsWith("http:") || imageData.content.startsWith("https:")) {
            uploadSuccessItem();
            return;
        }

        showLoading();
        mUploadS3Manager.upload(new File(imageData.content), new UplloadMediaListener<ImageMessage>(imageData) {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                LivingLog.e("UploadS3Manager", String.format("UploadS3Manager.UploadS3Task response.size:"+task.getResponse().size()));
                if(task != null && task.getResponse() != null && task.getResponse().size() > 0) {
                    String url = task.getResponse().get(0);
                    getMediaData().content = url;
                    uploadSuccessItem();
                }
            }

            @Override
            public void onFailed(int errorcode) {
                LivingLog.e("UploadS3Manager", "onFailed");
                dismissLoading();
            }
        });
    }


    private void uploadSuccessItem() {
        for(ImageMessage item : prepareUploadDatas){
            if(!isHttpPath(item.content)) {
                excuteUploadItem(item);
                return;
            }
        }
        if(prepareUploadDatas.size() > 0) {
            List<ImageMessage> list = getImageDatas();
            if(list != null && list.size() > 0) {
                return;
            }
        }

        dismissLoading();
    }

    //loading--------------------结束------------------
}
