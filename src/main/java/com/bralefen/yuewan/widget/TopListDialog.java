/*
 * Shows a popup menu of up to six text rows below an anchor view, with its right edge lined up
 * with the anchor's right edge. Each row can have a left icon and its own click callback. Callers
 * go through Builder, whose setters and hide calls only record values. buildAndShowLeft then
 * creates the popup, copies those values onto the rows in innerBuild and shows it. A row click
 * dismisses the popup before running the caller's callback. A tap elsewhere on the root layout
 * only dismisses it.
 */
package com.bralefen.yuewan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.ViewUtils;

public class TopListDialog extends PopupWindow {
    /**
     * Root of the inflated layout; it holds every row and catches taps that should close the
     * popup.
     */
    protected View rootView;
    TextView firstItem;
    TextView secondItem;
    TextView thirdItem;
    TextView forthItem;
    TextView fifthItem;
    TextView sixthItem;
    /**
     * Container behind the rows; its layout width sets the horizontal offset in showAsLeft, and it
     * receives the optional background.
     */
    ViewGroup bottomContent;
    /**
     * Read from the container's layout params in the constructor; stays 0 when the container has
     * no layout params.
     */
    private int contentWidth;
    /**
     * Drawable id copied from the Builder; only positive values are applied, so 0 keeps the
     * layout's own background.
     */
    int dialogBackgroundRes;

    /**
     * Private, so the Builder is the only way to create the popup; this sets up the window and
     * finds the rows, leaving text, icons and listeners to innerBuild.
     */
    private TopListDialog(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.dJ, null);
        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, lets the popup window extend past the screen edges instead of
            // being clipped to them.
            setClippingEnabled(false);
        }
        // Being focusable and outside-touchable means back presses and outside taps close the
        // popup; the transparent background gives the window a background without drawing
        // anything.
        setFocusable(true);
        setAnimationStyle(R.style.kX);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        firstItem = (TextView) rootView.findViewById(R.id.nr);
        secondItem = (TextView) rootView.findViewById(R.id.MQ);
        thirdItem = (TextView) rootView.findViewById(R.id.Sd);
        forthItem = (TextView) rootView.findViewById(R.id.nU);
        fifthItem = (TextView) rootView.findViewById(R.id.nd);
        sixthItem = (TextView) rootView.findViewById(R.id.OQ);
        bottomContent = (ViewGroup) rootView.findViewById(R.id.Tj);
        if (bottomContent.getLayoutParams() != null) {
            contentWidth = bottomContent.getLayoutParams().width;
        }
        // Taps on the root itself, outside any row, close the popup; rows have their own click
        // listeners, so their taps are handled there.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setDialogBg() {
        if (dialogBackgroundRes > 0) {
            bottomContent.setBackgroundResource(dialogBackgroundRes);
        }
    }

    /**
     * Drops the popup 11dp below parent and shifts it left by the container width minus the parent
     * width. With a 300px container under a 100px anchor, the x offset is -200, so the popup's
     * right edge meets the anchor's right edge.
     */
    public void showAsLeft(View parent) {
        showAsDropDown(parent, -contentWidth + parent.getWidth(), DensityUtil.dpToPx(11.0f));
    }

    /**
     * Loads the drawable through the application context and bounds it by its minimum size.
     * setCompoundDrawables draws with the bounds already set, so a drawable with empty bounds
     * would not show. The id is loaded unconditionally, so any row set through the Builder needs a
     * valid drawable id.
     */
    private void addDrawableLeft(TextView textView, int drawableRes) {
        Drawable img_off = BaseApplication.getContext().getResources().getDrawable(drawableRes);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        textView.setCompoundDrawables(img_off, null, null, null);
    }

    /**
     * Shows the first row with its text and icon. A click dismisses the popup, calls the listener
     * if there is one, then drops it through reset, so each listener fires at most once. The other
     * five set methods follow the same pattern for their rows.
     */
    private void setFirstItem(String text, int res, final MyClickListener listener) {
        ViewUtils.showView(firstItem);
        firstItem.setText(text);
        addDrawableLeft(firstItem, res);
        firstItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                // Once cleared, clicks on this row only dismiss, even if the same popup is shown
                // again.
                reset();
            }
        });
    }

    private void setSecondItem(String text, int res, final MyClickListener listener) {
        addDrawableLeft(secondItem, res);
        ViewUtils.showView(secondItem);
        secondItem.setText(text);
        secondItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    /**
     * innerBuild calls the hide methods after all set methods, so a row that is both set and
     * hidden ends up hidden.
     */
    private void hideFirstItem() {
        ViewUtils.hideView(firstItem);
    }

    private void hideThirdItem() {
        ViewUtils.hideView(thirdItem);
    }

    private void hideForthItem() {
        ViewUtils.hideView(forthItem);
    }

    private void hideFifthItem() {
        ViewUtils.hideView(fifthItem);
    }

    private void hideSixItem() {
        ViewUtils.hideView(sixthItem);
    }

    private void hideSecondItem() {
        ViewUtils.hideView(secondItem);
    }

    private void setThirdItem(String text, int res, final MyClickListener listener) {
        addDrawableLeft(thirdItem, res);
        ViewUtils.showView(thirdItem);
        thirdItem.setText(text);
        thirdItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setForthItem(String text, int res, final MyClickListener listener) {
        ViewUtils.showView(forthItem);
        forthItem.setText(text);
        addDrawableLeft(forthItem, res);
        forthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setFifthItem(String text, int res, final MyClickListener listener) {
        ViewUtils.showView(fifthItem);
        fifthItem.setText(text);
        addDrawableLeft(fifthItem, res);
        fifthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setSixthItem(String text, int res, final MyClickListener listener) {
        ViewUtils.showView(sixthItem);
        sixthItem.setText(text);
        addDrawableLeft(sixthItem, res);
        sixthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    /**
     * Callback for a row click; it receives the clicked row's TextView.
     */
    public interface MyClickListener {
        void onMyClickListener(View v);
    }

    /**
     * Base for the row listeners; it holds the caller's callback so the callback can be cleared
     * after its first use.
     */
    abstract static class InnerClickListener implements View.OnClickListener {
        MyClickListener myClickListener;

        InnerClickListener(MyClickListener innerListener) {
            myClickListener = innerListener;
        }

        MyClickListener getListener() {
            return myClickListener;
        }

        void reset() {
            myClickListener = null;
        }
    }

    /**
     * Collects the text, icon id, listener and hide flag for each of six rows, plus a background
     * id. No view is touched until buildAndShowLeft, so fields can be filled in any order.
     */
    public static class Builder {
        String secondItem;
        String thirdItem;
        String forthItem;
        String fifthItem;
        String sixthItem;
        String firstItem;
        private boolean hideSecondItem;
        private boolean hideFirstItem;
        private boolean hideThirdItem;
        private boolean hideForthItem;
        private boolean hideSixthItem;
        private boolean hideFifthItem;
        private MyClickListener secondListener;
        private MyClickListener thirdListener;
        private MyClickListener forthListener;
        private MyClickListener fifthListener;
        private MyClickListener sixthListener;
        private MyClickListener firstListener;
        /**
         * Passed to the popup unchanged; the default 0 leaves the layout's background.
         */
        int dialogBackgroundRes;

        int firstRes;
        int secondRes;
        int thirdRes;
        int forthRes;
        int fifthRes;
        int sixthRes;

        /**
         * Stores the first row's text, icon id and listener; calling it again replaces all three.
         * A null or empty text means innerBuild skips the row, whatever the icon and listener.
         */
        public Builder setFirstItem(String text, int res, MyClickListener firstListener) {
            this.firstItem = text;
            this.firstRes = res;
            this.firstListener = firstListener;
            return this;
        }

        public Builder setSecondItem(String text, int res, MyClickListener secondListener) {
            this.secondItem = text;
            this.secondRes = res;
            this.secondListener = secondListener;
            return this;
        }

        public Builder setThirdItem(String text, int res, MyClickListener thirdListener) {
            this.thirdItem = text;
            this.thirdRes = res;
            this.thirdListener = thirdListener;
            return this;
        }

        public Builder setForthItem(String text, int res, MyClickListener forthListener) {
            this.forthItem = text;
            this.forthRes = res;
            this.forthListener = forthListener;
            return this;
        }

        public Builder setFifthItem(String text, int res, MyClickListener fifthListener) {
            this.fifthItem = text;
            this.fifthRes = res;
            this.fifthListener = fifthListener;
            return this;
        }

        public Builder setSixthItem(String text, int res, MyClickListener sixthListener) {
            this.sixthItem = text;
            this.sixthRes = res;
            this.sixthListener = sixthListener;
            return this;
        }

        /**
         * Hide flags cannot be cleared; once set, the row is hidden even if a text was given for
         * it.
         */
        public Builder hideSecondItem() {
            this.hideSecondItem = true;
            return this;
        }

        public Builder hideFirstItem() {
            this.hideFirstItem = true;
            return this;
        }

        public Builder hideThirdItem() {
            this.hideThirdItem = true;
            return this;
        }

        public Builder hideForthItem() {
            this.hideForthItem = true;
            return this;
        }

        public Builder hideFifthItem() {
            this.hideFifthItem = true;
            return this;
        }

        public Builder hideSixthItem() {
            this.hideSixthItem = true;
            return this;
        }

        public Builder setBackgroundRes(int backgroundRes) {
            dialogBackgroundRes = backgroundRes;
            return this;
        }

        /**
         * Configures each row whose text is non-empty, then applies the hide flags, then the
         * background. A row with no text is neither shown nor hidden here, so it keeps the
         * visibility the layout gives it.
         */
        private void innerBuild(TopListDialog topListDialog, Activity activity) {
            if (!TextUtils.isEmpty(firstItem)) {
                topListDialog.setFirstItem(firstItem, firstRes, firstListener);
            }
            if (!TextUtils.isEmpty(secondItem)) {
                topListDialog.setSecondItem(secondItem, secondRes, secondListener);
            }

            if (!TextUtils.isEmpty(thirdItem)) {
                topListDialog.setThirdItem(thirdItem, thirdRes, thirdListener);
            }

            if (!TextUtils.isEmpty(forthItem)) {
                topListDialog.setForthItem(forthItem, forthRes, forthListener);
            }

            if (!TextUtils.isEmpty(fifthItem)) {
                topListDialog.setFifthItem(fifthItem, fifthRes, fifthListener);
            }

            if (!TextUtils.isEmpty(sixthItem)) {
                topListDialog.setSixthItem(sixthItem, sixthRes, sixthListener);
            }

            if (hideFirstItem) {
                topListDialog.hideFirstItem();
            }

            if (hideSecondItem) {
                topListDialog.hideSecondItem();
            }

            if (hideThirdItem) {
                topListDialog.hideThirdItem();
            }

            if (hideForthItem) {
                topListDialog.hideForthItem();
            }

            if (hideFifthItem) {
                topListDialog.hideFifthItem();
            }

            if (hideSixthItem) {
                topListDialog.hideSixItem();
            }

            // setDialogBg reads this field rather than taking a parameter, so the copy has to come
            // first.
            topListDialog.dialogBackgroundRes = dialogBackgroundRes;
            topListDialog.setDialogBg();
        }

        /**
         * Creates a new popup on each call from the values recorded so far, fills it and shows it
         * under parent; the caller gets the popup back and can dismiss it.
         */
        public TopListDialog buildAndShowLeft(Activity activity, View parent) {
            TopListDialog topListDialog = new TopListDialog(activity);
            innerBuild(topListDialog, activity);
            topListDialog.showAsLeft(parent);
            return topListDialog;
        }
    }
}
