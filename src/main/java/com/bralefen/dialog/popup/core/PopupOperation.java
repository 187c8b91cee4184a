package com.bralefen.dialog.popup.core;

/**
 * 弹窗的业务：处理和取消。结果交给弹窗界面 PopupView 展示。
 */
public interface PopupOperation<T> {

    void handleTask(T data);

    void closeTask(T data);

    interface PopupView<T> {

        void showHandleTaskUi(T data);

        void showCloseTaskUi(T data);
    }
}
