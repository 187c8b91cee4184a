/*
 * Wraps the ExpIndicator with a level label and an exp text and relays ExpFacade's calls to it.
 * The inner ExpCallBack sets the label to "LV" plus the new level on level-up and forwards each
 * animation completion to ExpFacade's registered callback.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;

import org.json.JSONObject;

public class ExpIndicatorContainer extends RelativeLayout {

    private TextView levelText;
    private TextView expText;
    private ExpIndicator indicator;

    public ExpIndicatorContainer(@NonNull Context context) {
        this(context, null);
    }

    public ExpIndicatorContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpIndicatorContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.gh, this);
        indicator = findViewById(R.id.mJ);
        levelText = findViewById(R.id.mK);
        expText = findViewById(R.id.mG);
        // Registered at construction, so the label follows the indicator from its first animation.
        indicator.setListener(new ExpCallBack());
    }

    public void showGiftExp(GiftModel model, JSONObject extra) {
        indicator.showGiftExp(model, extra);
    }

    public void resetIndicator() {
        indicator.reset();
    }

    /**
     * Called from ExpFacade.release; it stops every animation and pending update through the
     * indicator's reset.
     */
    public void onCompleted() {
        resetIndicator();
    }

    class ExpCallBack implements ExpIndicator.ExpListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onLevelUp(int level) {
            levelText.setText("LV" + level);
        }

        @Override
        public void onComplete() {
            ExpFacade.getInstance().notifyCallback();
        }
    }
}
