/*
 * Draws outlined text by pairing this view with a second TextView that is built from the same
 * constructor arguments and whose paint strokes the glyphs instead of filling them. Each pass
 * keeps the copy in step with this view: it copies the layout params, the text before measuring,
 * the measure specs and the bounds. onDraw paints the copy before this view's own text.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.kmusic.KMusicManager;

public class StrokeTextView extends TextView{
    private TextView borderTextView = null;
    public StrokeTextView(Context context) {       
        super(context);
        borderTextView = new TextView(context);
        setupBorderStyle();
    }
    
    public StrokeTextView(Context context, AttributeSet attrs) {        	        
        super(context, attrs);
        borderTextView = new TextView(context, attrs);  
        setupBorderStyle();
    }
    
    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {        
       super(context, attrs, defStyle); 
       borderTextView = new TextView(context, attrs, defStyle);
       setupBorderStyle();           
    }
    
    /**
     * Takes a color resource id, not a color value. Unlike setupBorderStyle, which sets a raw
     * stroke width of 2, this uses KMusicManager.dipToPx(2).
     */
    public void setborderColor(int color) {
        TextPaint paint = borderTextView.getPaint();
        borderTextView.setTextColor(getResources().getColor(color));
        paint.setStrokeWidth(KMusicManager.dipToPx(2));
    }
    
    public void setupBorderStyle() {
        TextPaint paint = borderTextView.getPaint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        borderTextView.setTextColor(getResources().getColor(R.color.border_text));
        // Gravity is copied only here, so later setGravity calls on this view do not reach the
        // copy.
        borderTextView.setGravity(getGravity());
    }
    
    //注意这里是为了完成描边功能，使用两个TextView组成，一个TextView为实体，另一个为描边
      @Override
      public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderTextView.setLayoutParams(params);
    }
      
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
      {
          CharSequence t = borderTextView.getText();
          // Matches the copy's text to this view's text before measuring, so a setText on this
          // view alone is enough to update the outline.
          if (t == null || !t.equals(getText()))
          {
              borderTextView.setText(getText());
              postInvalidate();
          }
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          // Uses the same specs as this view, so both resolve to the same size and the outline
          // lines up over the fill.
          borderTextView.measure(widthMeasureSpec, heightMeasureSpec);
      }
      
      @Override
      protected void onLayout(boolean changed, int left, int top, int right, int bottom)
      {
          super.onLayout(changed, left, top, right, bottom);
          borderTextView.layout(left, top, right, bottom); 
      } 

   
    @Override
     protected void onDraw(Canvas canvas) {        
      
        // Draws the stroke first and the normal fill on top. The fill covers the inner half of the
        // stroke and leaves the outer half showing as the border.
        borderTextView.draw(canvas);
        super.onDraw(canvas);
    }  

   public void  setBorderText(String text) {
       if (borderTextView != null) {
           // onMeasure replaces this text with this view's own text whenever the two differ, so a
           // value set here lasts only until the next measure.
           borderTextView.setText(text);
       }
   }
}
