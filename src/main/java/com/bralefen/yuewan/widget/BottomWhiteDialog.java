/*
 * A bottom popup with six optional text rows and a cancel row, built and shown through Builder.
 * Builder only records texts, listeners and hide flags. build creates the popup, fills each row
 * that has non-empty text, applies the hide flags and shows it on the given activity. show slides
 * the content up from the screen height, and dismiss slides it back down, closing the popup only
 * when that animation ends. A row tap starts the dismiss and runs the caller's listener once.
 */
package com.bralefen.yuewan.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.BasePopup;
import com.prinono.zego.uitl.PlayViewUtil;

public class BottomWhiteDialog extends BasePopup {

    /**
     * A row is made visible only by its setter and hidden only by its hide method; otherwise it
     * keeps the visibility the layout gives it.
     */
    TextView firstItem;
    TextView secondItem;
    TextView thirdItem;
    TextView forthItem;
    TextView fifthItem;
    TextView sixthItem;
    TextView cancel;

    /**
     * The part that slides in and out; bgView is not animated here.
     */
    ViewGroup bottomContent;

    /**
     * Collects settings without touching any view; the popup itself exists only from build onward.
     */
    public static class Builder {
        String firstItem;
        String secondItem;
        String thirdItem;
        String forthItem;
        String fifthItem;
        String sixthItem;
        private MyClickListener firstListener;
        private MyClickListener secondListener;
        private MyClickListener thirdListener;
        private MyClickListener forthListener;
        private MyClickListener fifthListener;
        private MyClickListener sixthListener;
        private boolean hideFirstItem;
        private boolean hideSecondItem;
        private boolean hideThirdItem;
        private boolean hideForthItem;
        private boolean hideFifthItem;
        private boolean hideSixthItem;

        /**
         * A null or empty text makes build skip this row. The listener may be null, in which case
         * a tap on the row only dismisses.
         */
        public Builder setFirstItem(String text, MyClickListener listener) {
            this.firstItem = text;
            this.firstListener = listener;
            return this;
        }

        public Builder setSecondItem(String text, MyClickListener listener) {
            this.secondItem = text;
            this.secondListener = listener;
            return this;
        }

        public Builder setThirdItem(String text, MyClickListener listener) {
            this.thirdItem = text;
            this.thirdListener = listener;
            return this;
        }

        public Builder setForthItem(String text, MyClickListener listener) {
            this.forthItem = text;
            this.forthListener = listener;
            return this;
        }

        public Builder setFifthItem(String text, MyClickListener listener) {
            this.fifthItem = text;
            this.fifthListener = listener;
            return this;

        }

        public Builder setSixthItem(String text, MyClickListener listener) {
            this.sixthItem = text;
            this.sixthListener = listener;
            return this;
        }

        /**
         * Hide flags are applied after all texts in build, so a hidden row stays hidden even when
         * its text was set.
         */
        public Builder hideSecondItem() {
            hideSecondItem = true;
            return this;
        }

        public Builder hideFirstItem() {
            hideFirstItem = true;
            return this;
        }

        public Builder hideThirdItem() {
            hideThirdItem = true;
            return this;
        }

        public Builder hideForthItem() {
            hideForthItem = true;
            return this;
        }

        public Builder hideFifthItem() {
            hideFifthItem = true;
            return this;
        }

        public Builder hideSixthItem() {
            hideSixthItem = true;
            return this;
        }

        /**
         * Shows the popup before returning, so the returned dialog is already on screen.
         */
        public BottomWhiteDialog build(Activity activity) {
            BottomWhiteDialog dialog = new BottomWhiteDialog(activity);
            // Null and empty texts are skipped alike. For example, setting only the first and
            // third rows leaves the other four as the layout defines them.
            if (!TextUtils.isEmpty(firstItem)) {
                dialog.setFirstItem(firstItem, firstListener);
            }
            if (!TextUtils.isEmpty(secondItem)) {
                dialog.setSecondItem(secondItem, secondListener);
            }
            if (!TextUtils.isEmpty(thirdItem)) {
                dialog.setThirdItem(thirdItem, thirdListener);
            }
            if (!TextUtils.isEmpty(forthItem)) {
                dialog.setForthItem(forthItem, forthListener);
            }
            if (!TextUtils.isEmpty(fifthItem)) {
                dialog.setFifthItem(fifthItem, fifthListener);
            }
            if (!TextUtils.isEmpty(sixthItem)) {
                dialog.setSixthItem(sixthItem, sixthListener);
            }
            if (hideFirstItem) {
                dialog.hideFirstItem();
            }
            if (hideSecondItem) {
                dialog.hideSecondItem();
            }
            if (hideThirdItem) {
                dialog.hideThirdItem();
            }
            if (hideForthItem) {
                dialog.hideForthItem();
            }
            if (hideFifthItem) {
                dialog.hideFifthItem();
            }
            if (hideSixthItem) {
                dialog.hideSixItem();
            }
            dialog.show(activity);
            return dialog;
        }
    }

    /**
     * Private, so only Builder creates the popup. It fills the full width and wraps its height.
     */
    private BottomWhiteDialog(Context context) {
        super(context, R.layout.cI, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // From API 23, clipping is turned off, which lets the popup window extend past the screen
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setClippingEnabled(false);
        }
        setAnimationStyle(R.style.kX);
        firstItem = rootView.findViewById(R.id.nr);
        secondItem = rootView.findViewById(R.id.MQ);
        thirdItem = rootView.findViewById(R.id.Sd);
        forthItem = rootView.findViewById(R.id.nU);
        fifthItem = rootView.findViewById(R.id.nd);
        sixthItem = rootView.findViewById(R.id.OQ);
        cancel = rootView.findViewById(R.id.gf);
        bottomContent = rootView.findViewById(R.id.eA);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A tap on bgView runs the same animated dismiss as cancel.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show(Activity context) {
        super.show(context);
        // Moves bottomContent's translation Y from PlayViewUtil.getScreenHeight() to 0, using the same arguments
        // as show(View).
        AnimHelper.startTranslateY(bottomContent, 200, 0, PlayViewUtil.getScreenHeight(), 0);
    }

    @Override
    public void show(View parent) {
        // Same slide-in as show(Activity).
        super.show(parent);
        AnimHelper.startTranslateY(bottomContent, 200, 0, PlayViewUtil.getScreenHeight(), 0);
    }

    @Override
    public void dismiss() {
        // The popup stays open while the content slides from 0 to the screen height. The real
        // dismiss runs only in onAnimationEnd.
        AnimHelper.startTranslateY(bottomContent, 200, 0, 0f, PlayViewUtil.getScreenHeight()).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Calls BasePopup's dismiss, not this override, which would start the slide-out
                // again.
                BottomWhiteDialog.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    private void setFirstItem(String text,final MyClickListener listener) {
        ViewUtils.showView(firstItem);
        firstItem.setText(text);
        firstItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                // Dismiss starts first so the exit slide runs while the listener works. reset then
                // clears the listener, so a second tap during the slide does nothing.
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setSecondItem(String text, final MyClickListener listener) {
        ViewUtils.showView(secondItem);
        secondItem.setText(text);
        secondItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    /**
     * The hide methods, like the setters, are private and are only called from build.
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

    private void setThirdItem(String text, final MyClickListener listener) {
        ViewUtils.showView(thirdItem);
        thirdItem.setText(text);
        thirdItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setForthItem(String text, final MyClickListener listener) {
        ViewUtils.showView(forthItem);
        forthItem.setText(text);
        forthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    private void setFifthItem(String text, final MyClickListener listener) {
        ViewUtils.showView(fifthItem);
        fifthItem.setText(text);
        fifthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null) {
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    /**
     * Same pattern as the other rows: show the row, set its text and bind a click that fires the
     * listener once.
     */
    private void setSixthItem(String text, final MyClickListener listener) {
        ViewUtils.showView(sixthItem);
        sixthItem.setText(text);
        sixthItem.setOnClickListener(new InnerClickListener(listener) {
            @Override
            public void onClick(View v) {
                BottomWhiteDialog.this.dismiss();
                if (getListener() != null){
                    getListener().onMyClickListener(v);
                }
                reset();
            }
        });
    }

    /**
     * Callback for a row tap; it receives the tapped row's view.
     */
    public interface MyClickListener {
        void onMyClickListener(View v);
    }

    /**
     * Wraps a caller listener so it can be dropped after its first use; getListener returns null
     * once reset has run.
     */
    abstract static class InnerClickListener implements View.OnClickListener {
        MyClickListener myClickListener;

        InnerClickListener(MyClickListener myClickListener) {
            this.myClickListener = myClickListener;
        }

        MyClickListener getListener() {
            return myClickListener;
        }

        void reset() {
            myClickListener = null;
        }
    }
}
