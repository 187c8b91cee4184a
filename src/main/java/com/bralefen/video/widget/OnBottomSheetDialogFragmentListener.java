package com.bralefen.video.widget;

/**
 * 底部弹出的评论框关闭
 */
public interface OnBottomSheetDialogFragmentListener {
    void onDismiss();
}
