/*
 * Shows a popup of hot words read from a preference string, one clickable row per word with a thin
 * divider between rows. A tap passes the word's text to the click listener, and closing the popup
 * calls its onDismiss. show places the popup above an anchor view and does nothing when no words
 * were loaded.
 */
package com.prinono.zego;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.uitl.PlayViewUtil;

public class HotWordsPopMenu {

    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;

    public interface HotWordsPopMenuClick {
        void onItemclick(String text);

        void onDismiss();
    }

    private PopupWindow popupWindow;
    private View rootView;
    private LinearLayout wordContainer = null;
    private Context context;
    public HotWordsPopMenuClick clickListener;

    private String[] words;

    public HotWordsPopMenu(Context context) {
        this.context = context;
        initView();
    }

    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.hot_words_pop_menu, null);
        wordContainer = (LinearLayout) rootView.findViewById(R.id.hot_words_container);
        // The popup is 140 dp wide and as tall as its content; false keeps it from taking focus.
        popupWindow = new PopupWindow(rootView, PlayViewUtil.dp2px(140.0F), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Setting a background together with outside touchability lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (clickListener != null) {
                    clickListener.onDismiss();
                }
            }
        });
        addWords();
    }

    public void setClickListener(HotWordsPopMenuClick clickListener) {
        this.clickListener = clickListener;
    }

    private final void addWords() {
        if (wordContainer == null) {
            return;
        }
        // When the preference is empty, words stays null and show returns without displaying
        // anything.
        String s = PreferenceManager.getHotWordsList();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // With "a/b/c" this builds three 31 dp rows and two 1 dp dividers. String.split drops
        // trailing empty parts, so "a/b/" gives two words, while "/a" gives an empty first word.
        String[] ws = s.split("/");
        words = ws;
        for (int i = 0; i < ws.length; ++i) {
            String w = ws[i];
            TextView textView = new TextView(context);
            textView.setText(w);
            textView.setTextSize(13.0F);
            textView.setTextColor(Color.parseColor("#ccffffff"));
            textView.setGravity(Gravity.CENTER);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemclick(textView.getText().toString());
                    }
                }
            });
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlayViewUtil.dp2px(31.0F));
            textParams.gravity = Gravity.CENTER;
            wordContainer.addView(textView, textParams);

            // divider line between words
            if (i + 1 < ws.length) {
                View lineV = new View(context);
                lineV.setBackgroundColor(Color.parseColor("#40ffffff"));
                LinearLayout.LayoutParams lineV_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlayViewUtil.dp2px(1.0F));
                wordContainer.addView(lineV, lineV_p);
            }


            int[] location = new int[2];
            wordContainer.getLocationOnScreen(location);
        }
    }


    public void show(View v, int position) {
        if (words == null || words.length == 0) {
            return;
        }
        if (popupWindow != null) {
            int[] location = new int[2];
            // Measuring first gives the list's height before the popup is shown, so it can be
            // placed above the anchor.
            wordContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            v.getLocationOnScreen(location);

            int offset;
            // Any position value other than POSITION_TOP gets the smaller 15 dp gap.
            if (position == POSITION_TOP) {
                offset = DisplayUtils.dip2px(35.0f);
            } else {
                offset = DisplayUtils.dip2px(15.0f);
            }
            // The y value is the anchor's top on screen minus the list height minus the gap. With
            // the anchor at 1000 px, a list of 200 px and a gap of 70 px, the popup starts at 730
            // px. It is always 10 dp from the left edge.
            this.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, PlayViewUtil.dp2px(10.0F), location[1] - wordContainer.getMeasuredHeight() - offset);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
