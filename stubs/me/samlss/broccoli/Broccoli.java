// Stand-in for the Broccoli placeholder library (not served by any registry here): while data loads, the chosen
// views show as grey blocks (their own text and image hidden); removing the placeholders gives each its look back.
package me.samlss.broccoli;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Broccoli {
    private static final int PLACEHOLDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final List<View> views = new ArrayList<>();
    private final List<Drawable> savedBackgrounds = new ArrayList<>();
    private final List<Integer> savedTextColors = new ArrayList<>();
    private final List<Integer> savedImageAlphas = new ArrayList<>();
    private boolean showing;

    /** Same as addPlaceholders. */
    public void a(Activity activity, int... viewIds) {
        addPlaceholders(activity, viewIds);
    }

    /** Marks the activity's views with these ids to show as placeholders; ids it does not hold are skipped. */
    public void addPlaceholders(Activity activity, int... viewIds) {
        for (int viewId : viewIds) {
            View view = activity.findViewById(viewId);
            if (view != null && !views.contains(view)) {
                views.add(view);
            }
        }
    }

    /** Same as show. */
    public void c() {
        show();
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        for (View view : views) {
            savedBackgrounds.add(view.getBackground());
            GradientDrawable block = new GradientDrawable();
            block.setColor(PLACEHOLDER_COLOR);
            block.setCornerRadius(4 * view.getResources().getDisplayMetrics().density);
            view.setBackground(block);
            if (view instanceof TextView) {
                savedTextColors.add(((TextView) view).getCurrentTextColor());
                ((TextView) view).setTextColor(Color.TRANSPARENT);
            } else {
                savedTextColors.add(null);
            }
            if (view instanceof ImageView) {
                savedImageAlphas.add(((ImageView) view).getImageAlpha());
                ((ImageView) view).setImageAlpha(0);
            } else {
                savedImageAlphas.add(null);
            }
        }
    }

    /** Removes every placeholder: the views look as before show(). */
    public void a() {
        if (showing) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                view.setBackground(savedBackgrounds.get(i));
                if (savedTextColors.get(i) != null) {
                    ((TextView) view).setTextColor(savedTextColors.get(i));
                }
                if (savedImageAlphas.get(i) != null) {
                    ((ImageView) view).setImageAlpha(savedImageAlphas.get(i));
                }
            }
        }
        showing = false;
        views.clear();
        savedBackgrounds.clear();
        savedTextColors.clear();
        savedImageAlphas.clear();
    }
}
