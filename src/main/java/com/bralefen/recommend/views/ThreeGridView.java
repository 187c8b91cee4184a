/*
 * Lays out three equal square media cards in a row that spans the screen width minus two
 * dimension-resource margins, with a 1 dp gap on either side of the middle card. Each card's click
 * is reported to an optional listener as position 0, 1 or 2. setPhotoViewShow hides the whole row,
 * or hides trailing cards so that the first one, two or three are shown.
 */
package com.bralefen.recommend.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.utils.DensityUtil;
import com.bralefen.R;

public class ThreeGridView extends LinearLayout {

    /**
     * Receives the tapped card's position: 0 for left, 1 for centre, 2 for right.
     */
    public interface OnItemClickListener{
        public void onItemClick(int pos);
    }

    private Context context  = null;
    private DisplayMetrics displayMetrics = null;
    private PhotoTextImageView leftView  = null;
    private PhotoTextImageView centerView  = null;
    private PhotoTextImageView rightView  = null;

    private OnItemClickListener listener = null;

    private int width   ;
    private int itemSize ;
    private int height ;

    public ThreeGridView(Context context) {
        super(context);
        init(context);
    }

    public ThreeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThreeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void setOnItemClickListener( OnItemClickListener listener) {
        this.listener = listener;
    }

    private void init(Context context){
        this.context = context;
        displayMetrics = getResources().getDisplayMetrics();
        final int marginLeft = getResources().getDimensionPixelSize(R.dimen.list_item_star_three_grid_margin_left);
        final int marginRight = getResources().getDimensionPixelSize(R.dimen.list_item_star_three_grid_margin_right);
        // The width comes from the display metrics, not from the parent's measure spec.
        width  =  displayMetrics.widthPixels
                                - marginLeft
                                - marginRight ;
        int margine = DensityUtil.dip2px(context, 1);
        // Two 1 dp gaps are removed before dividing by three with integer division. For example, a
        // width of 1040 px and a 3 px gap give (1040 - 6) / 3 = 344, leaving 2 px unused.
        itemSize = ( width - ( margine * 2 ) ) / 3;
        height =  itemSize;
        leftView = new PhotoTextImageView( this.context, itemSize, height);
        centerView = new PhotoTextImageView( this.context, itemSize, height);
        rightView = new PhotoTextImageView( this.context, itemSize, height);

        LayoutParams leftParams = new LayoutParams( itemSize, height);
        LayoutParams centerParams = new LayoutParams( itemSize, height);
        LayoutParams rightParams = new LayoutParams( itemSize, height);
        // Only the centre card gets margins, which gives exactly the two gaps subtracted above.
        centerParams.rightMargin = margine;
        centerParams.leftMargin = margine;

        addView(leftView, leftParams);
        addView(centerView, centerParams);
        addView(rightView, rightParams);

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored when no listener has been set.
                if ( listener != null ) {
                    listener.onItemClick(0);
                }
            }
        });

        centerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onItemClick(1);
                }
            }
        });

        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onItemClick(2);
                }
            }
        });
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
        // The row reports its precomputed width and card height, whatever spec the parent passes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    public PhotoTextImageView getLeftView() {
        return leftView;
    }

    public PhotoTextImageView getCenterView() {
        return centerView;
    }

    public PhotoTextImageView getRightView() {
        return rightView;
    }

    public void setPhotoViewShow( int state ){
        // 0 hides the whole row, and 1, 2 and 3 show that many cards from the left. Any other
        // value only makes the row visible and leaves the cards as they were. The left card's own
        // visibility is never changed here.
        if (state == 0) {
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
            switch (state) {
                case 1:
                    getCenterView().setVisibility(GONE);
                    getRightView().setVisibility(GONE);
                    break;
                case 2:
                    getCenterView().setVisibility(VISIBLE);
                    getRightView().setVisibility(GONE);
                    break;
                case 3:
                    getCenterView().setVisibility(VISIBLE);
                    getRightView().setVisibility(VISIBLE);
                    break;
            }

        }

    }

}
