/*
 * Holds the chat input bar: the text field, the send button and a toggle that marks the next
 * message as a headline. onCreate binds the views, and showEditMode must run after it to wire the
 * clicks. The send button only forwards to the registered OnEventListener, so the owner decides
 * what a send does. The toggle state lives in topSelect, which the owner reads through isTopSelect
 * and resets through setTopSelect after a send.
 */
package com.bralefen.yuewan.message.chat.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.ContentEditView;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * 聊天输入栏
 */

public class GroupControlHolder extends ItemViewHolder<String> {
    public ViewGroup controlLayout;
    public ContentEditView editReply;
    public TextView sendBtn;

    public ImageView top_select_ic;
    public TextView top_content_view;

    /**
     * Toggle state shared by both click handlers in showEditMode and by setTopSelect; false until
     * the user turns it on.
     */
    private boolean topSelect;

    private View top_tip;

    private OnEventListener onEventListener;

    @Override
    public void onCreate(int position) {
        // Every other method dereferences these views, so onCreate must run before any of them.
        controlLayout = (ViewGroup) getView().findViewById(R.id.lS);
        editReply = (ContentEditView) getView().findViewById(R.id.lR);
        sendBtn = (TextView) getView().findViewById(R.id.Na);
        top_select_ic = (ImageView) getView().findViewById(R.id.Tq);
        top_tip = getView().findViewById(R.id.Tr);
        top_content_view = (TextView) getView().findViewById(R.id.Tk);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fo;
    }

    @Override
    public void onSetValues(String data, PositionInfo info) {

    }

    public boolean isTopSelect() {
        return topSelect;
    }


    public void showEditMode() {
        // Registering a listener makes the root view clickable, so taps on empty parts of the bar
        // are consumed here instead of reaching views underneath.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // throttleFirst lets the first tap through and drops further taps within the next 2000 ms,
        // so a double tap sends once; with no listener set, a tap does nothing.
        RxView.clicks(sendBtn).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Exception {
                        if (onEventListener != null) {
                            onEventListener.onSendClick();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        // Flips topSelect and the icon together; only switching the option off logs the cancel
        // event, switching it on logs nothing.
        top_select_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSelect) {
                    topSelect = false;
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_confirm_cancel");
                    top_select_ic.setImageResource(R.drawable.jT);
                } else {
                    topSelect = true;
                    top_select_ic.setImageResource(R.drawable.jR);
                }

            }
        });

        // The tip view repeats the icon's toggle, so tapping either one has the same effect.
        top_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSelect) {
                    topSelect = false;
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_publicChat_confirm_cancel");
                    top_select_ic.setImageResource(R.drawable.jT);
                } else {
                    topSelect = true;
                    top_select_ic.setImageResource(R.drawable.jR);
                }

            }
        });
    }

    /**
     * Sets the state without logging any event, keeping the icon in step with the flag.
     */
    public void setTopSelect(boolean topSelect) {
        this.topSelect = topSelect;
        if (topSelect) {
            top_select_ic.setImageResource(R.drawable.jR);
        } else {
            top_select_ic.setImageResource(R.drawable.jT);
        }
    }

    public void onKeyboardShow() {
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * Implemented by GroupKeyboardHolder, which checks the text and may ask for confirmation
     * before sending.
     */
    public interface OnEventListener {
        void onSendClick();
    }
}
