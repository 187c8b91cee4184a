/*
 * Shows a full-width card detail dialog with an image, a name, a description and up to three
 * expiry tags. The views are bound in the constructor, so setCardInfo can be called before the
 * dialog is shown, and onStart widens the window to the screen width each time it starts.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.detail.gift.model.backpack.BackPackCardInfo;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class PropCardInfoDialog extends Dialog {

    private TextView tagTextOne;
    private TextView tagTextTwo;
    private TextView tagTextThree;
    private LinearLayout tagLayoutOne;
    private LinearLayout tagLayoutTwo;
    private LinearLayout tagLayoutThree;
    private TextView descText;
    private TextView nameText;
    private SimpleDraweeView picView;

    public PropCardInfoDialog(@NonNull Context context) {
        super(context, R.style.dD);
        setContentView(R.layout.dC);
        initViews();
    }

    private void initViews(){
        tagTextTwo = findViewById(R.id.kO);
        tagTextThree = findViewById(R.id.kP);
        tagTextOne = findViewById(R.id.kN);
        tagLayoutOne = findViewById(R.id.kK);
        tagLayoutTwo = findViewById(R.id.kL);
        tagLayoutThree = findViewById(R.id.kM);
        descText = findViewById(R.id.kQ);
        nameText = findViewById(R.id.kR);
        picView = findViewById(R.id.kS);

        // Tapping this view closes the dialog if it is showing.
        findViewById(R.id.kJ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PropCardInfoDialog.this != null && PropCardInfoDialog.this.isShowing()){
                    PropCardInfoDialog.this.dismiss();
                }
            }
        });
    }

    public void setCardInfo(BackPackCardInfo info){
        // The info must not be null; a null or empty tag list leaves the tag rows as they are.
        setExpireTags(info.getExpire_info());
        descText.setText(info.getDesc_text());
        nameText.setText(info.getName());
        FrescoImageLoader.getInstance().loadImage(picView,info.getPic());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Set in onStart so that the width is applied each time the window starts.
        params.width = DisplayUtils.getScreenWidth();
        window.setAttributes(params);
    }

    /**
     * Shows whichever dialog is passed, not necessarily this one, and skips a null or already
     * showing dialog.
     */
    public void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setExpireTags(List<String> tags) {
        if (tags == null || tags.size() <= 0) {
            return;
        }
        // Only the first three tags are shown; with the tags a, b, c, d, the tag d is ignored.
        // This loop only ever makes rows visible and never hides them.
        for(int i = 0;i < tags.size();i++) {
            if (i==0) {
                tagLayoutOne.setVisibility(View.VISIBLE);
                tagTextOne.setText(tags.get(i));
            } else if (i == 1) {
                tagLayoutTwo.setVisibility(View.VISIBLE);
                tagTextTwo.setText(tags.get(i));
            } else if (i == 2) {
                tagLayoutThree.setVisibility(View.VISIBLE);
                tagTextThree.setText(tags.get(i));
            }
        }
    }
}
