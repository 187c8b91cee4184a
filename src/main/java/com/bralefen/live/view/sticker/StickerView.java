/*
 * Overlay view that holds up to five stickers, draws them in list order and lets the user drag
 * them with touch. A press picks the topmost sticker under the finger and forwards moves to it. On
 * release the view either reports a click, which also marks the sticker as the target for later
 * text edits, or removes the sticker when its center lies in the delete strip at the bottom. Image
 * stickers join the list at once, while text stickers first go to the server through
 * saveStickerText and join only when the reply reports success, with each change reported through
 * StickerListener.
 */
package com.bralefen.live.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.live.pannel.bean.StickerItem;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    /**
     * Default first position in dp, converted with dip2px before use.
     */
    private static int DEFAULT_X = 133;
    private static int DEFAULT_Y = 100;

    /**
     * Height in px of the delete strip along the bottom edge; 0 or less turns off deletion by
     * drop.
     */
    private int deleteHeight;
    private StickerListener stickerListener;
    private List<Sticker> stickers = new ArrayList<>();
    private Sticker selectedSticker;
    /**
     * Sticker that updateStickerText edits; set when a sticker is clicked while a listener is
     * attached, and cleared when that sticker is removed.
     */
    private Sticker lastTextSticker;
    /**
     * Stays empty until the first ACTION_DOWN builds it, so deleteHeight and the view size must be
     * known by then.
     */
    private RectF deleteRect = new RectF();
    /**
     * Keeps the last inside/outside result so onDeleteAreaChanged fires only when it changes.
     */
    private boolean inDeleteArea = false;
    /**
     * Whether onMoveStateChanged(true) has already been sent for the current gesture.
     */
    private boolean moved = false;
    /**
     * Position given to the previous new sticker, used as the base for the offset in
     * computeNewPosition.
     */
    private int[] lastPosition = new int[2];
    private boolean enabled = true;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setDeleteHeight(int deleteHeight) {
        this.deleteHeight = deleteHeight;
    }

    /**
     * Returning true only when a sticker was hit on ACTION_DOWN makes the view receive the rest of
     * that gesture; touches on empty space go on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        final float ex = event.getX();
        final float ey = event.getY();
        boolean result = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The strip is computed only while deleteRect.bottom is still 0; later changes to
                // the size or to deleteHeight do not move it.
                if (deleteHeight > 0 && deleteRect.bottom == 0) {
                    deleteRect.set(0, getHeight() - deleteHeight, getWidth(), getHeight());
                }
                inDeleteArea = false;
                // Each DOWN runs the hit test again and replaces any previous selection.
                boolean flag = findStickerAt(ex, ey);
                if (flag && selectedSticker != null) {
                    result = true;
                    selectedSticker.onDown(ex, ey);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (selectedSticker != null) {
                    result = true;
                    selectedSticker.onMove(ex, ey, getWidth(), getHeight());
                    // Deletion is judged by the center of the sticker, not by the finger position.
                    if (deleteRect.contains(selectedSticker.centerX(), selectedSticker.centerY())) {
                        if (!inDeleteArea) {
                            if (stickerListener != null) {
                                stickerListener.onDeleteAreaChanged(true);
                            }

                        }
                        inDeleteArea = true;
                    } else {
                        if (inDeleteArea) {
                            if (stickerListener != null) {
                                stickerListener.onDeleteAreaChanged(false);
                            }
                        }
                        inDeleteArea = false;
                    }

                    // Sent once per gesture, when isMove first reports movement; with no listener,
                    // moved stays false.
                    if (!moved && selectedSticker.isMove(ex, ey) && stickerListener != null) {
                        moved = true;
                        stickerListener.onMoveStateChanged(moved);
                    }

                    if (stickerListener != null) {
                        stickerListener.onStickerMoved(selectedSticker);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final Sticker element = selectedSticker;
                if (element != null) {
                    result = true;
                    // A click both reports the selection and records the sticker for text edits,
                    // and both happen only when a listener is set.
                    if (element.isClick(ex, ey)) {
                        if (stickerListener != null) {
                            stickerListener.onStickerSelected(element);
                            lastTextSticker = element;
                        }
                    }
                    // A sticker released with its center in the strip is removed even if the same
                    // release also counted as a click.
                    if (deleteRect.contains(element.centerX(), element.centerY())) {
                        removeSticker(element);
                        if (stickerListener != null) {
                            stickerListener.onStickerDeleted(element);
                        }
                    }
                }

                // moved is reset only when a listener exists, which matches how it was set.
                if (moved) {
                    if (stickerListener != null) {
                        moved = false;
                        stickerListener.onMoveStateChanged(moved);
                    }
                }
                // Clearing the selection ends the gesture, so MOVE events that arrive without a
                // new DOWN do nothing.
                selectedSticker = null;
                inDeleteArea = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture counts as neither a click nor a drop, so no selection or
                // deletion is reported.
                result = selectedSticker != null;
                if (moved) {
                    if (stickerListener != null) {
                        moved = false;
                        stickerListener.onMoveStateChanged(moved);
                    }
                }
                selectedSticker = null;
                inDeleteArea = false;
                break;
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enabled) {
            return;
        }
        // Stickers are drawn in list order, so later ones appear on top; this matches
        // findStickerAt searching from the end.
        for (Sticker sticker : stickers) {
            sticker.onDraw(canvas);
        }
    }

    /**
     * Searches from the end of the list, so the most recently added sticker, drawn last, wins
     * where stickers overlap; when nothing is hit, selectedSticker ends up null.
     */
    private boolean findStickerAt(float x, float y) {
        boolean found = false;
        selectedSticker = null;
        int count = stickers.size();
        if (count > 0) {
            for (int i = count - 1; i > -1; --i) {
                final Sticker sticker = stickers.get(i);
                if (sticker != null && sticker.isPointInRect(x, y)) {
                    found = true;
                    selectedSticker = sticker;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Returns the new sticker, or null when the view is disabled, the limit is reached, or the
     * config is empty, fails to parse or is invalid. A text sticker is returned before it is in
     * the list.
     */
    public Sticker addSticker(String liveId, StickerItem resFolder) {
        if (!enabled) {
            return null;
        }
        // More than 4 means 5 are already present, so the sixth add is refused.
        if (stickers.size() > 4) {
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.live_sticker_limit_add_5));
            return null;
        }

        // The item folder is expected to hold a JSON file named config and an images folder whose
        // path is handed to the config.
        final String folder = resFolder.getFolderPath();
        final String configPath = folder + File.separator + "config";
        final String imagesPath = folder + File.separator + "images";
        String content = FileUtils.readFileToString(configPath);
        // An empty config returns null with no toast.
        if (!TextUtils.isEmpty(content)) {
            StickerConfig config = StickerConfig.fromJson(content);
            if (config == null) {
                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.live_sticker_parse_fail));
                return null;
            }

            config.parseImageRes(imagesPath);
            if (!config.isValid()) {
                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.live_sticker_res_error));
                return null;
            }

            StickerImp sticker = StickerImp.create(resFolder.isText(), resFolder.texiao_text);
            sticker.setConfig(config);
            int[] position = computeNewPosition();
            // Layout relies on the config set just above, because the size is read from it.
            sticker.layoutSticker(position[0], position[1]);
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            // Text stickers are sent with an empty edit text, which is the add mode of
            // saveStickerText; adding to the list and onStickerAdded wait for its reply.
            if (sticker instanceof StickerText) {
                saveStickerText(liveId, (StickerText) sticker, "");
            } else {
                stickers.add(sticker);
                if (stickerListener != null) {
                    stickerListener.onStickerAdded(sticker);
                }
            }
            return sticker;
        }

        return null;
    }

    // Each new sticker is offset from the previous one; wraps back to the default position near the edges
    private int[] computeNewPosition() {
        int[] position = new int[2];
        // The offset chain applies only when stickers exist and a previous position was stored; an
        // empty list starts again at the default.
        if (stickers.size() > 0 && lastPosition[0] > 0) {
            int offset = DisplayUtils.dip2px(10);
            // Each axis wraps on its own: x resets once it passes width minus DisplayUtils.dip2px(130),
            // and y once it passes height minus DisplayUtils.dip2px(200).
            position[0] = lastPosition[0] + offset;
            if (position[0] > getWidth() - DisplayUtils.dip2px(130)) {
                position[0] = DisplayUtils.dip2px(DEFAULT_X);
            }
            lastPosition[0] = position[0];
            // For example, starting at the default 133 by 100 dp, the next stickers go to 143 by
            // 110 dp, then 153 by 120 dp, as long as the view is large enough.
            position[1] = lastPosition[1] + offset;
            if (position[1] > getHeight() - DisplayUtils.dip2px(200)) {
                position[1] = DisplayUtils.dip2px(DEFAULT_Y);
            }
            lastPosition[1] = position[1];
        } else {
            lastPosition[0] = DisplayUtils.dip2px(DEFAULT_X);
            lastPosition[1] = DisplayUtils.dip2px(DEFAULT_Y);
            position[0] = lastPosition[0];
            position[1] = lastPosition[1];
        }

        return position;
    }

    /**
     * Also drops lastTextSticker when it is the removed sticker, so a later updateStickerText
     * cannot edit a sticker that is gone.
     */
    private void removeSticker(Sticker element) {
        stickers.remove(element);
        if (lastTextSticker == element) {
            lastTextSticker = null;
        }
    }

    public void removeStickersByText(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Matches are collected first and removed afterwards, because removing from stickers
        // inside the for-each would throw ConcurrentModificationException.
        List<Sticker> toRemove = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (sticker != null && sticker instanceof StickerText) {
                if (TextUtils.equals(text, ((StickerText) sticker).getText())) {
                    toRemove.add(sticker);
                }
            }
        }

        if (toRemove.size() > 0) {
            // One toast covers however many stickers are removed.
            ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.live_sticker_have_sensitive_words_deleted));
        }
        for (Sticker sticker : toRemove) {
            removeSticker(sticker);
            if (stickerListener != null) {
                stickerListener.onStickerDeleted(sticker);
            }
        }
    }

    /**
     * The index follows list order; an index out of range returns null, and so does an image
     * sticker, since its capture returns null.
     */
    public Bitmap captureSticker(int index) {
        if (index > -1 && index < stickers.size()) {
            Sticker sticker = stickers.get(index);
            return sticker.capture();
        }
        return null;
    }

    /**
     * Callbacks from this view: touch results from onTouchEvent, additions from addSticker or the
     * save reply, and edits plus onStickersChanged from the save reply.
     */
    public interface StickerListener {
        void onStickerSelected(Sticker sticker);

        void onStickerAdded(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        void onDeleteAreaChanged(boolean inDelete);

        void onMoveStateChanged(boolean moved);

        void onStickerEdited(Sticker sticker);

        void onStickersChanged();
    }

    /**
     * Edits only the sticker last clicked, and only when its getType() is 1, the value StickerText
     * passes to its super constructor, and the new text is not empty; otherwise the call does
     * nothing.
     */
    public void updateStickerText(String liveId, String text) {
        if (!enabled) {
            return;
        }
        if (lastTextSticker != null && lastTextSticker.getType() == 1 && !TextUtils.isEmpty(text)) {
            saveStickerText(liveId, (StickerText) lastTextSticker, text);
        }
    }

    /**
     * An empty text means a new sticker: its current text is posted and the sticker is added on
     * success. A non-empty text means an edit: that text is posted and applied only on success.
     * Any failure shows a toast and changes nothing.
     */
    private void saveStickerText(final String liveId, final StickerText sticker, final String text) {
        final ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean data) {

            }

            @Override
            public void onResponse(BaseBean bean) {
                if (bean != null) {
                    final int errCode = bean.errno;
                    if (errCode == 0) {
                        if (TextUtils.isEmpty(text)) {
                            // The limit is checked again because other stickers may have been
                            // added while the request was pending.
                            if (stickers.size() > 4) {
                                ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getAppString(R.string.live_sticker_limit_add_5));
                                return;
                            }
                            stickers.add(sticker);
                            if (stickerListener != null) {
                                stickerListener.onStickerAdded(sticker);
                            }
                        } else {
                            sticker.setText(text);
                            if (stickerListener != null) {
                                stickerListener.onStickerEdited(sticker);
                            }
                        }

                        // Sent after both a successful add and a successful edit, but not when the
                        // add hits the limit.
                        if (stickerListener != null) {
                            stickerListener.onStickersChanged();
                        }

                    } else {
                        // A non-zero errno counts as a rejection, so nothing is added or changed.
                        final String errMsg = bean.errmsg;
                        showSendError(errMsg, text);
                    }
                } else {
                    showSendError("", text);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean data) {
                showSendError(errmsg, text);
            }
        };
        ModelRequest request = new ModelRequest<BaseBean>(1, HttpConstant.LIVE.stickerSetTextUrl, listener);
        request.addPostParameter("liveid", liveId);
        if (TextUtils.isEmpty(text)) {
            request.addPostParameter("text", sticker.getText());
        } else {
            request.addPostParameter("text", text);
        }
        // A save is not repeated on failure, as the other action posts do.
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Falls back to the generic send-failure string when the server gave no message.
     */
    private void showSendError(String errmsg, String text) {
        if (TextUtils.isEmpty(errmsg)) {
            ToastUtils.showToastText(getContext(), StringUtils.getAppString(R.string.send_fail));
        } else {
            ToastUtils.showToastText(getContext(), errmsg);
        }
    }
}
