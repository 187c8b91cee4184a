package com.bralefen.dialog.builder;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;

/**
 * 提示对话框：标题、内容、确定和取消两个按钮，建成 CustomDialogNew。
 * 确定（ok/confirm/positive/sure/right）在右，取消（cancel/negative/left）在左。
 */
public class TipDialogBuilder {

    private final Context context;
    private String title;
    private String content;
    private String okText;
    private String cancelText;
    private CustomDialogNew.DismissListener listener;

    private TipDialogBuilder(Context context) {
        this.context = context;
    }

    public static TipDialogBuilder with(Context context) {
        return new TipDialogBuilder(context);
    }

    public static TipDialogBuilder create(Context context) {
        return new TipDialogBuilder(context);
    }

    public static TipDialogBuilder newBuilder(Context context) {
        return new TipDialogBuilder(context);
    }

    public TipDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialogBuilder setTitleText(String title) {
        return setTitle(title);
    }

    public TipDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public TipDialogBuilder setMessage(String content) {
        return setContent(content);
    }

    public TipDialogBuilder setMessageText(String content) {
        return setContent(content);
    }

    public TipDialogBuilder setOkText(String text) {
        this.okText = text;
        return this;
    }

    public TipDialogBuilder setConfirmText(String text) {
        return setOkText(text);
    }

    public TipDialogBuilder setPositiveText(String text) {
        return setOkText(text);
    }

    public TipDialogBuilder setSureText(String text) {
        return setOkText(text);
    }

    public TipDialogBuilder setRightText(String text) {
        return setOkText(text);
    }

    public TipDialogBuilder setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public TipDialogBuilder setNegativeText(String text) {
        return setCancelText(text);
    }

    public TipDialogBuilder setLeftText(String text) {
        return setCancelText(text);
    }

    public TipDialogBuilder setDismissListener(CustomDialogNew.DismissListener listener) {
        this.listener = listener;
        return this;
    }

    public TipDialogBuilder setListener(CustomDialogNew.DismissListener listener) {
        return setDismissListener(listener);
    }

    public CustomDialogNew build() {
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setTitleText(title);
        dialog.setMessageText(content);
        dialog.setOkText(okText);
        dialog.setCancelText(cancelText);
        dialog.setDismissListener(listener);
        return dialog;
    }
}
