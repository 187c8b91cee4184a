/*
 * Draws a radar chart: a filled polygon whose vertices lie on evenly spaced spokes, each placed
 * out from the centre by its item's percent of maxValue, over an outline and a grid of nested
 * polygons, with score and title text beyond each spoke. setDataList accepts three or more items,
 * sets the angle step, allocates the vertices and computes them. onSizeChanged sets the radius
 * from the view size and recomputes them. onDraw shifts the origin, then paints the outline, data,
 * grid and labels in that order, so grid lines lie over the data fill. buildRadarData turns chart
 * beans into items, reordering them first.
 */
package com.bralefen.views.radar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bralefen.R;
import com.bralefen.finish.bean.LiveAchievChartBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 雷达图
 */
public class RadarView extends View {

	public static final String TAG="RadarView";
	/**
	 * Read from attributes; onDraw moves the origin by half of each value.
	 */
	private int centerX, centerY;
	private float radius;   //  网格最大半径
	/**
	 * Replaced by the list size in setDataList; every drawing loop walks this many entries of
	 * dataList and points.
	 */
	private int pointCount=6; // 数据个数
	/**
	 * Set to 2π divided by pointCount, e.g. about 1.047 radians (60 degrees) for six items.
	 */
	private float angleStep; // 每一个数据之间的夹角
    /**
     * updatePoints divides each item's percent by this, so a percent equal to maxValue lands on
     * the outer ring.
     */
    private int maxValue=100;// 按百分比计算
	private Paint outlinePaint,gridPaint, titlePaint,scorePaint, pointPaint,fillPaint;
	/**
	 * One PointF per item, created in setDataList and overwritten in place by updatePoints, in
	 * coordinates relative to the translated origin.
	 */
	private List<PointF> points; //点
	private float pointRadius; //点的大小

	private List<RadarData> dataList;
	


	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RadarView, defStyle, 0);

		centerX = (int) ta.getDimension(R.styleable.RadarView_center_x,getDimen(R.dimen.live_finish_chart_width));
	    centerY= (int) ta.getDimension(R.styleable.RadarView_center_y,getDimen(R.dimen.live_finish_chart_width));
		maxValue= ta.getInt(R.styleable.RadarView_score_max,100);

		//轮廓
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setColor(ta.getColor(R.styleable.RadarView_outline_color, getColorRes(R.color.white)));
		outlinePaint.setStrokeWidth(dipToPx(getContext(),0.5f));
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		//网格
		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(ta.getColor(R.styleable.RadarView_grid_color, getColorRes(R.color.alpha5_black)));
		gridPaint.setStrokeWidth(dipToPx(getContext(),0.5f));
		gridPaint.setStyle(Paint.Style.STROKE);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(0);
		// Fixed 0-to-50 gradient, used until updatePoints replaces it with one that spans the data
		// polygon.
		LinearGradient lg = new LinearGradient(0, 0, 0, 50, getColorRes(R.color.live_radar_value_start), getColorRes(R.color.live_radar_value_end), Shader.TileMode.CLAMP);
		fillPaint.setShader(lg);
		fillPaint.setStyle(Paint.Style.FILL);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(ta.getColor(R.styleable.RadarView_point_color, getColorRes(R.color.white)));
		pointPaint.setStrokeWidth(dipToPx(getContext(), 1));
		boolean shouldFill = ta.getBoolean(R.styleable.RadarView_fill, false);
		pointPaint.setStyle(shouldFill ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(ta.getColor(R.styleable.RadarView_title_color, getColorRes(R.color.live_radar_title)));
		float tilteSize=ta.getDimension(R.styleable.RadarView_title_size, getDimen(R.dimen.radar_itemname_size));
		titlePaint.setTextSize(tilteSize);
		titlePaint.setStyle(Paint.Style.FILL);

		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setColor(ta.getColor(R.styleable.RadarView_score_color, getColorRes(R.color.live_radar_score)));
		float scoreSize=ta.getDimension(R.styleable.RadarView_score_size, getDimen(R.dimen.radar_itemscore_size));
		scorePaint.setTextSize(scoreSize);
		scorePaint.setStyle(Paint.Style.FILL);

		pointRadius = spToPx(getContext(), 2);

		ta.recycle();
	}

    private int getDimen(int dimen) {
		return getResources().getDimensionPixelSize(dimen);
	}

	private int getColorRes(int colorRes) {
		return getResources().getColor(colorRes);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	   // Integer halving of the shorter side: a 600x400 view gives minLen 200 and a radius of 120.
	   int minLen=Math.min(h,w)/2;
	   radius=minLen*0.6F;

        // Vertices scale with radius, so they are recomputed here. Before the first size change
        // the radius is 0 and every vertex sits at the origin.
        updatePoints();

		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 更新顶点信息
	 */
	public void updatePoints() {
	    // Also guards points, which exists only after setDataList has accepted a list.
	    if(!hasEnoughData(dataList)){
	        return;
        }

		float topY=0;
		float bottomY=0;
		double percent;
		for(int i=0;i<pointCount;i++){
			// A percent of 50 with maxValue 100 places the vertex halfway along its spoke.
			percent=dataList.get(i).getPercent()/maxValue;
			// Angles start half a step past 0, with sin giving x and cos giving y, so angle 0
			// would point straight down on screen. With six items the first vertex is at 30
			// degrees: x = 0.5·r·p and y ≈ 0.866·r·p.
			float pointX=(float)((double)radius * Math.sin(angleStep/2+angleStep*i)*percent);
			float pointY=(float)((double)radius*Math.cos(angleStep/2+angleStep*i)*percent);
			points.get(i).x=pointX;
			points.get(i).y=pointY;
			//求出y的最小值和最大值
			topY= pointY<topY?pointY:topY;
			bottomY=pointY>bottomY?pointY:bottomY;
		}

        Log.d(TAG,"onSizeChanged:topY:"+topY+"bottomY:"+bottomY);

		//填充色
		LinearGradient lg = new LinearGradient(0, 0, 0,bottomY-topY, getColorRes(R.color.live_radar_value_start), getColorRes(R.color.live_radar_value_end), Shader.TileMode.CLAMP);
		fillPaint.setShader(lg);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 雷达图xy坐标移动
		canvas.translate(centerX/2, centerY/2);

        // Nothing is drawn until setDataList has accepted at least three items.
        if(!hasEnoughData(dataList)){
            return;
        }

		drawOutline(canvas);

		drawData(canvas, points);

		drawGrid(canvas);

		drawLabels(canvas);
	}

	/**
	 * 绘制网格
	 */
	private void drawGrid(Canvas canvas) {

		Path path = new Path();
		Path dashPath = new Path();
		// 梯度
		float stepR = radius / (pointCount - 1);
		// Since pointCount is at least 3 here, the divisor is at least 2. Six items with radius
		// 120 give rings at 0, 24, 48, 72, 96 and 120, and the first ring collapses to a point.
		for (int i = 0; i < pointCount; i++) {
			// 当前半径
			float r = i * stepR;
			path.reset();
			for (int j = 0; j < pointCount; j++) {
				float x =(float)((double)r * Math.sin(angleStep/2+angleStep*j));
				float y =(float)((double)r * Math.cos(angleStep / 2 + angleStep * j));
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				//最外层时绘制中心到各顶点的连线
				if (i == pointCount - 1) {
					// Only on the outermost ring does each vertex also get a spoke from the
					// centre, each drawn as its own path.
					dashPath.reset();
					dashPath.moveTo(0, 0);
					dashPath.lineTo(x, y);
					canvas.drawPath(dashPath, gridPaint);
				}
			}
			path.close();
			canvas.drawPath(path, gridPaint);
		}
	}

	private void drawLabels(Canvas canvas) {
		Paint.FontMetrics fmScore=scorePaint.getFontMetrics();
		// Score text height minus 6dp; both labels for an item are anchored twice this distance
		// beyond the radius, along the item's angle.
		float heightScore=fmScore.descent- fmScore.ascent- DisplayUtils.dip2px(getContext(),6) ;

		float x, y;
		// 绘制可变字段的描述
		for (int i = 0; i < pointCount; i++) {
		     x = (float)((radius + heightScore*2) * Math.sin(angleStep/2+angleStep*i));
		     y = (float)((radius + heightScore*2) * Math.cos(angleStep/2+angleStep*i));

             float widthScroe=scorePaint.measureText(dataList.get(i).getScore());
			 // Centred horizontally on the anchor, with the anchor as the text baseline.
			 canvas.drawText(dataList.get(i).getScore(), x - widthScroe/2, y, scorePaint);

		}


		Paint.FontMetrics fmTitle=titlePaint.getFontMetrics();
		float heightTitle= fmTitle.descent- fmTitle.ascent- DisplayUtils.dip2px(getContext(),0);

		for (int i = 0; i < pointCount; i++) {
			// Titles reuse the score anchor (heightScore, not heightTitle) and are drawn one title
			// height lower, so each title sits below its score.
			x = (float)((radius + heightScore*2) * Math.sin(angleStep/2+angleStep*i));
			y = (float)((radius + heightScore*2) * Math.cos(angleStep/2+angleStep*i));

             String title=dataList.get(i).getTitle();
             float widthTitle= titlePaint.measureText(title);
             canvas.drawText(title, x - widthTitle/2, y+heightTitle, titlePaint);

		}
	}

	
	private void drawData(Canvas canvas, List<PointF> points) {
		Path path = new Path();
		fillPaint.setAlpha(255);
		path.reset();
		for (int i = 0; i < pointCount; i++) {
			float x = points.get(i).x;
			float y = points.get(i).y;
			if (0 == i) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			// These circles take fillPaint's current style: FILL from initAttributes on the first
			// draw, and FILL_AND_STROKE afterwards, because this method leaves that style set.
			canvas.drawCircle(x, y, pointRadius, fillPaint);
		}
		path.close();

		// The polygon is stroked and then filled with the same gradient paint.
		fillPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, fillPaint);
		
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, fillPaint);
		
		for (int i = 0; i < pointCount; i++) {

			// Vertex markers are drawn last, so they sit over the filled polygon.
			canvas.drawCircle(points.get(i).x,points.get(i).y, pointRadius, pointPaint);
		}
		
	}

	/**
	 * 绘制轮廓
	 */
	private void drawOutline(Canvas canvas) {
		Path path = new Path();
		path.reset();
		for (int i = 0; i < pointCount; i++) {
			// Uses the same angles as the data, at full radius, giving the largest polygon.
			float x = (float)((double)radius * Math.sin(angleStep/2+angleStep*i) * 1);
			float y = (float)((double)radius * Math.cos(angleStep/2+angleStep*i) * 1);
			if(i==0){
				path.moveTo(x,y);
			}else{
				path.lineTo(x, y);
			}
		}
		path.close();
		canvas.drawPath(path, outlinePaint);
	}


	/**
	 * 判断设置的数据是否有效
	 */
	private boolean hasEnoughData(List<RadarData> list) {
		// Fewer than three items cannot form a polygon, so null lists and short lists are both
		// rejected.
		if (list == null || list.size() < 3) {
			return false;
		}
		return true;
	}

	public void setDataList(List<RadarData> list){
		// A rejected list leaves the previous data, points and angle step untouched.
		if(!hasEnoughData(list)){
			return;
		}
		this.dataList=list;
		this.pointCount=dataList.size();
		this.angleStep=(float)((Math.PI * 2) / pointCount);
		// A fresh list with the same size as the data, so the drawing loops can index points and
		// dataList together.
		this.points=new ArrayList<PointF>();
		for(int i=0;i<pointCount;i++){
			points.add(new PointF());
		}
		updatePoints();
		invalidate();
	}

	private int dipToPx(Context context,float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Rounds half up: 0.5dp at density 3.0 gives 1.5 + 0.5 = 2 pixels.
		return (int) (dp * scale + 0.5f);
	}


	private int spToPx(Context context,float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;

		// Uses scaledDensity, so the result follows the font-scale setting: 2sp at 3.0 gives 6.5,
		// truncated to 6.
		return (int) (sp * scale + 0.5f);
	}


	public float getMaxValue() {
		return this.maxValue;
	}

	public static List<RadarData> buildRadarData(List<LiveAchievChartBean> lists,float maxPercent) {
		List<RadarData> result=new ArrayList<>();
		int size= Utils.size(lists);
		if(size<3){
			return result;
		}

		// 反转后从第三项开始，前两项放到末尾
		Collections.reverse(lists);
		for(int i=2;i<size;i++){
			result.add(toRadarData(lists.get(i),maxPercent));
		}
		result.add(toRadarData(lists.get(0),maxPercent));
		result.add(toRadarData(lists.get(1),maxPercent));
		return result;
	}

	private static RadarData toRadarData(LiveAchievChartBean bean,float maxPercent) {
		if(bean==null){
			// A null bean becomes a null entry in the result.
			return null;
		}
		// Float division: value 30 with max 60 and maxPercent 100 gives 50. A max of 0 yields
		// infinity or NaN instead of an exception.
		float percent = (float)bean.value/(float)bean.max*maxPercent;
		LivingLog.log(TAG, "generateData:" + "name:", bean.name, "percent:", percent);
		return new RadarData(bean.name, String.valueOf(bean.value), percent);
	}

}
