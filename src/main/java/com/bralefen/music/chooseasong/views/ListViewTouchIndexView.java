/*
 * Draws a vertical column of index letters, each in an equal slice of the view height, and reports
 * touches on that column to a letter listener. onDraw picks the letter set from indexStyle,
 * divides the height by the letter count and centres each letter in its slice. dispatchTouchEvent
 * maps the touch Y onto the same slices, so drawing and hit-testing agree only while letters is
 * unchanged. selectedIndex is shared between touch events: it stops repeat callbacks for the same
 * slice during a drag and goes back to -1 on release.
 */
package com.bralefen.music.chooseasong.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.R;
import com.bralefen.contacts.views.TouchIndexView;

public class ListViewTouchIndexView extends View {
    
	/**
	 * Width in px of the touch strip at the right edge. Letters are centred a third of this width
	 * in from the edge.
	 */
	float indexWidth = 30;
	
	int textSize = 52;
	int normalColor = 0xFFFDA702;
	int highlightColor = 0xFF767877;
	int selectedColor = 0xFF555555;
	int indexStyle = 0;

	private TouchIndexView.OnTouchLetterChangedListener letterChangedListener;
	
    private String[] letters = Constants.DEFAULT_LETTERS;
    /**
     * -1 means no slice is selected, so the first touch on any slice fires the listener.
     */
    private int selectedIndex = -1 ;
    private  Paint paint = new Paint();

	/**
	 * When 1, letters are drawn at the full slice height; any other value draws them at 80% of it.
	 */
	private int state = 0;
    
    public ListViewTouchIndexView(Context context) {
        super(context);
        // With no context or attributes, readAttributes returns at once, so the field defaults
        // stay.
        readAttributes(null, null);
    }
    
    public ListViewTouchIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    
    public void setState(int state){
    	this.state = state;
    	invalidate();
    }
    
    public ListViewTouchIndexView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs,defStyle);
        readAttributes(context, attrs);
     }
    
    /**
     * Reads attributes by position in the styleable array and falls back to each field's current
     * value. The TypedArray is recycled because it comes from a shared pool.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (null == context || null == attrs) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ListViewTouchIndexView,0,0);
        indexWidth = a.getDimension(3, indexWidth);
        normalColor = a.getColor(0,
                normalColor);
        selectedColor = a.getColor(2,
                selectedColor);
        indexStyle = a.getInt(1,
                indexStyle);
        a.recycle();
    }

    
    @Override  
    protected void onDraw(Canvas canvas) {
    	int viewHeight = getHeight();
    	int viewWidth = getWidth();
    	
    	// An indexStyle other than 0 or 1 keeps whatever set letters already holds.
    	if(indexStyle==0) {
    		letters = Constants.DEFAULT_LETTERS;
    	} else if(indexStyle==1) {
    		letters = Constants.ALTERNATE_LETTERS;
    	}
    	
    	// Example: 26 letters in a 520 px view give 20 px per slice.
    	float eachHeight = (float)viewHeight / (float)letters.length;
    	
    	// The paint is reset before and after each letter, so size and alignment never carry over
    	// between letters or frames.
    	paint.reset();
    	
    	int saveCount = canvas.save();
		// lastY is a float, so each += eachHeight keeps the fraction. With 20.5 px slots, the
		// centres fall at 10.25, 30.75 and 51.25.
		float lastY = 0;
		for (int i = 0; i < letters.length; i++) {
			paint.setAntiAlias(true);

			if(state==1){
				paint.setColor(normalColor);
			} else {
				paint.setColor(normalColor);
			}
			
			float positionX = viewWidth - indexWidth / 3;
			
			float positionY = lastY + eachHeight / 2.0f;
			lastY += eachHeight;

			// With 20 px slices the text is 16 px, or 20 px when state is 1; the cast truncates.
			int textSize = (int)(0.8d * eachHeight);
			if(state==1){
				textSize = (int) (1f * eachHeight);			}
			
			paint.setTextSize(textSize);
			drawLetter(canvas, letters[i], positionX,
					positionY);
			paint.reset();
		}
		canvas.restoreToCount(saveCount);
	}
    
    private void drawLetter(Canvas canvas, String letter, float positionX,
			float positionY) {

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		// drawText takes a baseline, so the slice centre is moved down by half the font spacing
		// minus the descent to centre the glyphs on positionY.
		float y = positionY + paint.getFontSpacing() / 2.0f - fontMetrics.descent;
		// Clamps the baseline so the first letter is not cut off above the view and no baseline
		// goes past the bottom edge.
		if (y < (-fontMetrics.ascent - fontMetrics.descent))
			y = -fontMetrics.ascent - fontMetrics.descent;
		if (y > getHeight())
			y = getHeight();
		

		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(letter, positionX, y, paint);
	}

    	    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
	    int action = event.getAction();
	    float y = event.getY();
	    int oldSelectedIndex = selectedIndex;
        // Maps Y to a slice: y 250 in a 520 px view with 26 letters gives (int) 12.5 = 12. A Y
        // outside the view can give an index below 0 or at least letters.length, which the checks
        // below handle.
        int cIndex = (int) (y / getHeight() * letters.length);
        
	    switch (action) {
		    case MotionEvent.ACTION_DOWN:
		    	// Touches left of the strip are refused only when the view is wider than the
		    	// strip; returning false lets the gesture go elsewhere.
		    	if (getWidth() > indexWidth && event.getX() < (getWidth() - indexWidth)) {
		    		return false;
		    	}
	            // The listener fires only when the slice changes and the index is in range.
	            // selectedIndex is updated only when a listener is set.
	            if (oldSelectedIndex != cIndex) {
	                if (letterChangedListener != null && cIndex >= 0 && cIndex < letters.length) {
	                	letterChangedListener.onLetterChanged(letters[cIndex],true);
	                	selectedIndex = cIndex;
	                }
	            }
		    	invalidate();
		        break;
		    case MotionEvent.ACTION_MOVE:
		    	invalidate();
	            if (oldSelectedIndex != cIndex) {
	                if (letterChangedListener != null && cIndex >= 0 && cIndex < letters.length) {
	                	letterChangedListener.onLetterChanged(letters[cIndex],true);
	                	selectedIndex = cIndex;
	                }
	            }
		    	break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    	postInvalidate();
	            if (letterChangedListener != null) {
	            	// On release the index is clamped into range, so the listener always gets a
	            	// real letter with touch false. The selection is then cleared for the next
	            	// gesture.
	            	if (cIndex < 0) {
	            		cIndex = 0;
	            	}
	            	if (cIndex >= letters.length) {
	            		cIndex = letters.length - 1;
	            	}
	            	letterChangedListener.onLetterChanged(letters[cIndex],false);
	                selectedIndex = -1;
	            }
		        break;
	    }
	    
	    
        // Returns true for every action that was not refused, which consumes the gesture.
        return true;
    }
    
   
    /**
     * The listener type is the one from TouchIndexView. It gets true while the finger is down or
     * moving and false on release or cancel.
     */
    public void setOnTouchLetterChangedListener(TouchIndexView.OnTouchLetterChangedListener listener) {
    	this.letterChangedListener = listener;
    }  
    public interface OnTouchLetterChangedListener {
        public void onTouchLetterChanged(String letter, boolean touch);
    }
}
