package com.bralefen.bar.preview;

import android.content.Context;

/**
 * The bar preview's effect tab: the effects (tab 2) in the face tab's grid; a tap sends 9822 with
 * the effect's id, a tap on the selected one 9823 (off).
 */
public class BarChooseEffectLayout extends BarChooseFaceLayout {

    public BarChooseEffectLayout(Context context) {
        super(context);
    }

    @Override
    protected int getTab() {
        return 2;
    }

    @Override
    protected int getSelectMessage() {
        return 9822;
    }

    @Override
    protected int getClearMessage() {
        return 9823;
    }
}
