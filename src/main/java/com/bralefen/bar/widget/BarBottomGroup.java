/*
 * Controls the bottom bar: five button pairs, each a text view and an icon, held in one
 * ConstraintGroup together with a background view. Both views of a pair share one click listener
 * that forwards to the matching BarBottomListener method. The visibility setters show or hide both
 * views of a pair together. Chat and game clicks also record a statistics event, whether or not a
 * listener is set.
 */
package com.bralefen.bar.widget;

import android.view.View;

import com.bralefen.R;
import com.bralefen.base.NoDoubleClickListener;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.env.AppEnv;
import com.bralefen.statistics.EventAgentWrapper;

public class BarBottomGroup {
    private ConstraintGroup group;
    /**
     * Set by setListener and cleared by clearListener; while it is null, clicks only record their
     * statistics events.
     */
    private BarBottomListener listener;

    /**
     * The mute icon, kept so setMuteSelected can toggle its selected state.
     */
    private View muteView;

    public BarBottomGroup(View rootView) {
        group = new ConstraintGroup(0);

        // The background joins the group as visible and gets no click listener.
        group.findAndPutView(rootView, R.id.bar_bottom_bg_view, View.VISIBLE);

        // Every button view starts gone until its setter shows it.
        bindView(rootView, R.id.bar_bottom_chat_tv, View.GONE);
        bindView(rootView, R.id.bar_bottom_chat_iv, View.GONE);
        bindView(rootView, R.id.bar_bottom_mute_tv, View.GONE);
        muteView = bindView(rootView, R.id.bar_bottom_mute_iv, View.GONE);
        bindView(rootView, R.id.bar_bottom_game_tv, View.GONE);
        bindView(rootView, R.id.bar_bottom_game_iv, View.GONE);
        bindView(rootView, R.id.bar_bottom_help_tv, View.GONE);
        bindView(rootView, R.id.bar_bottom_help_iv, View.GONE);
        bindView(rootView, R.id.bar_bottom_secret_tv, View.GONE);
        bindView(rootView, R.id.bar_bottom_secret_iv, View.GONE);
    }

    /**
     * Registers the view in the group with the given visibility, attaches the shared click
     * listener only to a non-null result, and returns that result.
     */
    private View bindView(View rootView, int viewId, int vis) {
        View v = group.findAndPutView(rootView, viewId, vis);

        if (v != null) {
            v.setOnClickListener(clickListener);
        }
        return v;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindView attaches it.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // The text and icon ids of a pair fall through to the same case, so tapping either has
            // the same effect.
            switch (v.getId()) {
                case R.id.bar_bottom_chat_iv:
                case R.id.bar_bottom_chat_tv: {
                    if (listener != null) {
                        listener.onChatClick();
                    }

                    // Logged even when no listener is set.
                    EventAgentWrapper.onEvent(AppEnv.getContext(), "click_chat_vitual");
                }
                break;

                case R.id.bar_bottom_game_iv:
                case R.id.bar_bottom_game_tv: {
                    if (listener != null) {
                        listener.onGameClick();
                    }

                    EventAgentWrapper.onEvent(AppEnv.getContext(), "click_game_vitual");
                }
                break;

                case R.id.bar_bottom_secret_iv:
                case R.id.bar_bottom_secret_tv: {
                    if (listener != null) {
                        listener.onSecretClick();
                    }
                }
                break;

                case R.id.bar_bottom_help_iv:
                case R.id.bar_bottom_help_tv: {
                    if (listener != null) {
                        listener.onHelpClick();
                    }
                }
                break;

                case R.id.bar_bottom_mute_iv:
                case R.id.bar_bottom_mute_tv: {
                    if (listener != null) {
                        listener.onMuteClick();
                    }
                }
                break;
            }
        }
    };

    public void setChatVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_chat_tv, R.id.bar_bottom_chat_iv, visible);
    }

    public void setMuteVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_mute_tv, R.id.bar_bottom_mute_iv, visible);
    }

    public void setGameVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_game_tv, R.id.bar_bottom_game_iv, visible);
    }

    public void setHelpVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_help_tv, R.id.bar_bottom_help_iv, visible);
    }

    public void setSecretVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_secret_tv, R.id.bar_bottom_secret_iv, visible);
    }

    public void setMuteSelected(boolean selected) {
        if (muteView != null) {
            muteView.setSelected(selected);
        }
    }

    /**
     * 设置子控件可见性
     */
    private void setPairVisible(int textId, int iconId, boolean visible) {
        if (group == null) {
            return;
        }

        // Both views of a pair change together, and GONE rather than INVISIBLE gives up their
        // space in the layout.
        if (visible) {
            group.setChildVisibility(textId, View.VISIBLE);
            group.setChildVisibility(iconId, View.VISIBLE);
        } else {
            group.setChildVisibility(textId, View.GONE);
            group.setChildVisibility(iconId, View.GONE);
        }
    }

    /**
     * 组容器是否可见
     */
    public void setGroupVisible(boolean visible) {
        if (group == null) {
            return;
        }

        group.setVisibility2(visible ? View.VISIBLE : View.GONE);
    }

    public void clearListener() {
        // Clicks are no longer forwarded, while the views keep their click listener.
        listener = null;
    }

    public interface BarBottomListener {
        void onChatClick();

        void onGameClick();

        void onSecretClick();

        void onHelpClick();

        void onMuteClick();
    }

    public void setListener(BarBottomListener listener) {
        this.listener = listener;
    }
}
