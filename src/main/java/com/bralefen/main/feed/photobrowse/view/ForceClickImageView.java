/*
 * A Fresco drawee image view that paints an overlay on top of its image while the view is pressed
 * or focused. The overlay comes from the view's styled attribute at index 0. If that attribute is
 * a plain color, or the view was built without attributes, it is replaced by a state-list drawable
 * from createStateDrawable. setRoundParams later swaps in a rounded-rectangle version.
 * drawableStateChanged pushes the view's state into the overlay, and onDraw paints it over the
 * full view.
 */
package com.bralefen.main.feed.photobrowse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

@SuppressLint("AppCompatCustomView")
public class ForceClickImageView extends SimpleDraweeView {

	private static final String TAG = "ForceClickImageView";
	
	private Rect foregroundBounds = new Rect();
	
	private Drawable foreground ;
	
	private int foregroundColor ;

    public ForceClickImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// isDef is true here, so a view created in code with null attributes still gets the
		// default overlay.
		initAttributes(context, attrs, true);
		// Focusable lets the state_focused entry of the overlay apply, not only state_pressed.
		setFocusable(true);
	}
    
    public ForceClickImageView(Context context) {
        this(context, null);
    }

    public ForceClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Rebuilds the overlay as a rounded rectangle in the color read at init, or the resource color
     * if none was read. The callback lets the new drawable invalidate this view. Its state is next
     * synced in drawableStateChanged.
     */
    public void setRoundParams(float radius, int strokeWidth) {
        foreground = createStateDrawable(true,foregroundColor,radius);
        foreground.setCallback(this);
    }
    
    private Drawable createStateDrawable(boolean bStroke , int color, float radius) {
        Drawable fgDrawable = null;
        // Only an unset color (0) is replaced here; colors with a high alpha byte are negative ints
        // and are kept.
        if (color == 0) {
        	color = DisplayUtils.getColor(R.color.focus_image_foreground);
        }
        if (bStroke) {
            // Eight values are the x and y radius for each of the four outer corners.
            float[] rs = {radius, radius, radius, radius, radius, radius, radius, radius};
            RectF r = new RectF(0, 0, 0, 0);
            RoundRectShape rr = new RoundRectShape(rs, r, null);
            fgDrawable = new ShapeDrawable(rr);
            ((ShapeDrawable)fgDrawable).getPaint().setColor(color);
            ((ShapeDrawable)fgDrawable).getPaint().setStyle(Paint.Style.FILL);
        } else {
            fgDrawable = new ColorDrawable(color);
        }

        // Foreground shows only while pressed or focused
        StateListDrawable drawable = new StateListDrawable();
        Drawable empty = new ColorDrawable(Color.TRANSPARENT);
        // StateListDrawable uses the first matching entry in insertion order. Pressed and focused
        // must come before enabled, or an enabled view would always match the transparent entry.
        // The empty set at the end matches any state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, fgDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, fgDrawable);
        drawable.addState(new int[]{android.R.attr.state_enabled}, empty);
        drawable.addState(new int[]{}, empty);
        return drawable;
    }
	  
	private void initAttributes(Context context, AttributeSet attrs, boolean isDef) {
        // Only index 0 of the styleable is read, as both the drawable and the color.
        TypedArray array = context.obtainStyledAttributes(attrs, uk.co.senab.photoview.R.styleable.ForceClickImageView);
        foreground = array.getDrawable(0);
        // A non-color drawable from XML is kept as is and shows in every state. A color is wrapped
        // so it shows only when pressed or focused.
        if (foreground instanceof ColorDrawable || (attrs==null && isDef)) {
            foregroundColor = array.getColor(0,0x882B2B2B);
            foreground = createStateDrawable(false, foregroundColor,0);
        }
        array.recycle();
    }
	
	@SuppressLint("NewApi")
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Only a stateful overlay, such as the StateListDrawable built above, needs its state
		// updated. invalidate makes onDraw repaint it.
		if (foreground != null && foreground.isStateful()) {
			foreground.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (foreground != null) {
			// Bounds are reset on every draw, so the overlay always covers the current width and
			// height.
			foreground.setBounds(0, 0, getWidth(), getHeight());
			foreground.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (foreground != null) {
			foregroundBounds.set(0, 0, w, h);
		}
	}
}
