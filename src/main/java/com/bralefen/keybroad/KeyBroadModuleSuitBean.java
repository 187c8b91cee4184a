package com.bralefen.keybroad;

import android.view.View;
import android.widget.ImageView;

/**
 * One switchable panel of a keyboard layout: the view that toggles it, the panel itself, the
 * panel's height (0: the last keyboard height), and the toggle's icons while the panel is
 * hidden and while it shows.
 */
public class KeyBroadModuleSuitBean {

    public final View trigger;
    public final View panel;
    public final int panelHeight;
    public final int closedIconRes;
    public final int openedIconRes;

    public KeyBroadModuleSuitBean(View trigger, View panel, int panelHeight, int closedIconRes, int openedIconRes) {
        this.trigger = trigger;
        this.panel = panel;
        this.panelHeight = panelHeight;
        this.closedIconRes = closedIconRes;
        this.openedIconRes = openedIconRes;
    }

    public boolean isPanelShown() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the panel, with the toggle's icon to match. */
    public void setPanelShown(boolean shown) {
        if (panel != null) {
            panel.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        int icon = shown ? openedIconRes : closedIconRes;
        if (trigger instanceof ImageView) {
            ((ImageView) trigger).setImageResource(icon);
        } else if (trigger != null) {
            trigger.setBackgroundResource(icon);
        }
    }
}
