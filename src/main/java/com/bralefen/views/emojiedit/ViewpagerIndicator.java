/*
 * Page indicator that draws one dot per page in a horizontal row, with the current page in solid
 * grey and the others in translucent grey. SetCurrentIndexAndToll stores the selected index and
 * page count and asks for a redraw, and onDraw centers the row using CalculateX. Sizes are given
 * in dp and turned into pixels with the display density, either at construction or in
 * SetIndicatorShape.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ViewpagerIndicator extends ImageView
{
	/**
	 * Default dot gap and dot size in dp; Ini scales them by density.
	 */
	static private int g_n_spacing = 12, g_n_width	= 3;
	private int m_n_spacing, m_n_width;

	private Paint m_paint_current, m_paint_other;
	/**
	 * The highlighted dot index and the total dot count; the count starts at 1, so nothing is
	 * drawn until a larger count is set.
	 */
	private	int	m_n_index	= 0, m_n_toll = 1;

	public	void	SetIndicatorShape( float n_width, float n_spacing )
	{
		// The new shape shows on the next draw, since no invalidate is issued here.
		DisplayMetrics	dm	=	m_context.getResources().getDisplayMetrics();
		m_n_spacing			=	(int)(n_spacing * dm.density);
		m_n_width			=	(int)(n_width * dm.density);
	}

	public	void	SetColors( int n_clr_current,	int	n_clr_other	)
	{
		m_paint_current.setColor( n_clr_current );
		m_paint_other.setColor( n_clr_other );
	}

	public	void	SetCurrentIndexAndToll( int	n_index, int n_toll	)
	{
		// A rejected pair keeps the previous state and skips the redraw; the index must be in [0,
		// toll) and toll must be positive.
		if (	n_index	< 0	|| n_toll	<= 0 || n_index >= n_toll )
			return;
		m_n_index =	n_index;
		m_n_toll = n_toll;
		invalidate();
	}

	public	ViewpagerIndicator(	Context	context )
	{
		super( context );
		Ini( context );
	}

	public	ViewpagerIndicator(	Context	context,	AttributeSet attrs	)
	{
		super( context, attrs );
		Ini( context );
	}

	public	ViewpagerIndicator(	Context	context,	AttributeSet attrs,	int	innerPadding	)
	{
		super( context, attrs, innerPadding );
		Ini( context );
	}

	private	void Ini( Context context )
	{
		m_context =	context;
		m_paint_current	= new	Paint();
		m_paint_other	= new	Paint();
		m_paint_current.setColor( 0xFF999999 );
		m_paint_other.setColor( 0x4d999999 );
		m_paint_current.setAntiAlias( true );
		m_paint_other.setAntiAlias(	true );

		DisplayMetrics	dm	=	m_context.getResources().getDisplayMetrics();
		m_n_spacing			=	(int)(g_n_spacing * dm.density);
		m_n_width			=	(int)(g_n_width	* dm.density);
	}

	private Context	m_context;

	// 计算第一个圆点的横坐标，使整排圆点水平居中
	private	int	CalculateX()
	{
		// Row width is toll dots plus toll-1 gaps, measured against the display width; for 4 dots
		// at density 2 (6px size, 24px gap) on a 720px screen, (720 - (24 + 72)) / 2 = 312.
		return (m_context.getResources().getDisplayMetrics().widthPixels - ( m_n_toll * m_n_width + ( m_n_toll - 1 ) * m_n_spacing )  )/2;		
	}
	
	@Override
	protected	void onDraw( Canvas	canvas )
	{
		super.onDraw( canvas );
		// A single page shows no dots.
		if (	m_n_toll <= 1	)
			return;

		int n_x	= CalculateX();
		for	( int i	= 0; i < m_n_toll; i++ )
		{
			if (	i == m_n_index )
			{
				canvas.drawCircle( n_x + i * m_n_width + m_n_spacing * i, (getHeight() - m_n_width)/2, m_n_width, m_paint_current );
			}
			else
			{
				canvas.drawCircle( n_x + i * m_n_width + m_n_spacing * i, (getHeight() - m_n_width)/2, m_n_width, m_paint_other );
			}
		}
	}
}
