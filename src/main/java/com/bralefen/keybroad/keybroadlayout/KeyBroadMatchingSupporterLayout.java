package com.bralefen.keybroad.keybroadlayout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of an input bar that switches between the soft keyboard and its panels (emoji and the
 * like). It watches the window for the keyboard's height, keeps one of keyboard or panel on
 * screen at a time, and tells its KeyBroadListener each change.
 */
public class KeyBroadMatchingSupporterLayout extends LinearLayout {

    /** Window shrinks smaller than this are system bars, not a keyboard. */
    private static final int MIN_KEYBOARD_DP = 100;

    private EditText editText;
    private KeyBroadListener listener;
    private final List<KeyBroadModuleSuitBean> suits = new ArrayList<>();
    private int keyboardHeight = 0;
    private boolean keybroadHeightIsTheSame = true;
    private final Rect frame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(frame);
            int height = getRootView().getHeight() - frame.bottom;
            if (height < MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density) {
                height = 0;
            }
            if (height == keyboardHeight) {
                return;
            }
            keyboardHeight = height;
            if (height > 0) {
                KeyBroadLayoutGlobal.setPanelHeight(isPortrait(), height);
                hidePanels(false);
            } else if (isAnyPanelShown()) {
                // The keyboard went down for a panel, which has reported itself.
                return;
            }
            if (listener != null) {
                listener.onKeyBroadStateChanged(height > 0, height);
            }
        }
    };

    public KeyBroadMatchingSupporterLayout(Context context) {
        super(context);
    }

    public KeyBroadMatchingSupporterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBroadMatchingSupporterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the edit text and the panels: a toggle's click swaps its panel with the keyboard,
     * and touching the edit text brings the keyboard back.
     */
    public void bind(final EditText editText, KeyBroadListener listener, List<KeyBroadModuleSuitBean> suitList) {
        this.editText = editText;
        this.listener = listener;
        suits.clear();
        if (suitList != null) {
            suits.addAll(suitList);
        }
        for (final KeyBroadModuleSuitBean suit : suits) {
            suit.setPanelShown(false);
            if (suit.trigger == null) {
                continue;
            }
            suit.trigger.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suit.isPanelShown()) {
                        showKeyboard(editText);
                    } else {
                        showPanel(suit);
                    }
                    if (KeyBroadMatchingSupporterLayout.this.listener != null) {
                        KeyBroadMatchingSupporterLayout.this.listener.onViewClick(v);
                    }
                }
            });
        }
        if (editText != null) {
            editText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hidePanels(false);
                    }
                    return false;
                }
            });
        }
    }

    /** Puts the keyboard up for the edit text, closing any panel. */
    public void showKeyboard(EditText editText) {
        hidePanels(false);
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Takes the keyboard down; with hidePanels, any open panel closes too. */
    public void hideKeyboard(EditText editText, boolean hidePanels) {
        if (hidePanels) {
            hidePanels(true);
        }
        View target = editText != null ? editText : this;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        if (editText != null) {
            editText.clearFocus();
        }
    }

    /** With true, a panel without a height of its own takes the keyboard's; else it keeps its layout. */
    public void setKeybroadHeightIsTheSame(boolean same) {
        keybroadHeightIsTheSame = same;
    }

    /** Shows the first panel in the keyboard's place, or puts the keyboard back up. */
    public void setPanelShown(EditText editText, boolean shown) {
        if (!shown) {
            showKeyboard(editText);
        } else if (!suits.isEmpty()) {
            showPanel(suits.get(0));
        }
    }

    private void showPanel(KeyBroadModuleSuitBean suit) {
        for (KeyBroadModuleSuitBean other : suits) {
            if (other != suit && other.isPanelShown()) {
                other.setPanelShown(false);
            }
        }
        int height = suit.panelHeight > 0 ? suit.panelHeight : KeyBroadLayoutGlobal.getPanelHeight(isPortrait());
        if (suit.panel instanceof KeyBroadLayout && (suit.panelHeight > 0 || keybroadHeightIsTheSame)) {
            ((KeyBroadLayout) suit.panel).setPanelHeight(height);
        }
        hideKeyboard(editText, false);
        suit.setPanelShown(true);
        if (listener != null) {
            listener.onMenuStateChanged(true, height);
        }
    }

    /** Closes any open panel; with notify, tells the listener that none is left. */
    private void hidePanels(boolean notify) {
        boolean closed = false;
        for (KeyBroadModuleSuitBean suit : suits) {
            if (suit.isPanelShown()) {
                suit.setPanelShown(false);
                closed = true;
            }
        }
        if (notify && closed && listener != null) {
            listener.onMenuStateChanged(false, 0);
        }
    }

    private boolean isAnyPanelShown() {
        for (KeyBroadModuleSuitBean suit : suits) {
            if (suit.isPanelShown()) {
                return true;
            }
        }
        return false;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
