/*
 * Draws a colour picker in two parts: a hue block at the top, filled with a sweep gradient over
 * mColors, and a gray strip below it that runs from white to black. onMeasure sizes the view from
 * the visible window frame. On the first pass that has a non-zero size, it builds the paints and
 * rectangles and sets canDraw. Until then, onDraw draws nothing. While a finger moves,
 * onTouchEvent turns the touch into a colour and passes it to the listener set by
 * setColorChangeListener. Above the hue block's bottom, the colour comes from the angle around the
 * sweep centre; inside the gray strip, it comes from the x position.
 */
package br.com.jalsavex.util.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickView extends View{
	
	private ColorPickerDialog.OnColorChangedListener mListener;
	private Paint colorRadialPaint;
	private Paint grayPaint;
	private Paint branco;
	private Paint preto;
	
    /**
     * Share of the view's height given to the hue block; the rest, less a 2dp gap, holds the gray
     * strip.
     */
    private float percentualCores = 0.85f;
    /**
     * Stays false until onMeasure has built the paints and rectangles; onDraw checks it because
     * they are null before then.
     */
    private boolean canDraw;
    private float largura;
    private float altura;
    private RectF retanguloCores;
    private RectF retanguloGrayScale;
    /**
     * Colour stops shared by the sweep shader and interpColor; the first and last are equal, so
     * unit 0 and unit 1 give the same colour and the ring closes without a jump.
     */
    private int[] mColors;
    private LinearGradient grayScale;
    
	/**
	 * Each constructor starts with a 100dp square and canDraw false; onMeasure later replaces the
	 * size with values taken from the window.
	 */
	public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		canDraw = false;
		largura = getDp(100);
		altura = getDp(100);
		init();
	}
	public void setColorChangeListener(ColorPickerDialog.OnColorChangedListener mListener)
	{
		this.mListener = mListener;
	}
	
	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		canDraw = false;
		largura = getDp(100);
		altura = getDp(100);
		init();
	}

	public ColorPickView(Context context) {
		super(context);
		canDraw = false;
		largura = getDp(100);
		altura = getDp(100);
		init();
	}	

	/**
	 * Converts dp to pixels using the display density, e.g. 100 gives 200 at density 2.
	 */
	private float getDp(int valor)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        valor, getContext().getResources().getDisplayMetrics());
	}
	
	private void init()
	{
		 mColors = new int[] {
		            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
		            0xFFFFFF00, 0xFFFF0000
		        };
		
		
	    branco = new Paint(Paint.ANTI_ALIAS_FLAG);
	    branco.setStyle(Paint.Style.FILL); 
	    branco.setColor(Color.WHITE); 
	    
	    preto = new Paint(Paint.ANTI_ALIAS_FLAG);
	    preto.setStyle(Paint.Style.FILL); 
	    preto.setColor(Color.BLACK); 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(canDraw)
		{
			canvas.drawRect(retanguloCores, colorRadialPaint);
		    canvas.drawRect(retanguloGrayScale, grayPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		System.out.println("ColorPickerDialog.ColorPickerView.onMeasure() 1. " + getMeasuredHeight() + " ; " + getMeasuredWidth());
		System.out.println("ColorPickerDialog.ColorPickerView.onMeasure() 2. " + getWidth() + " x " + getHeight());
		System.out.println("ColorPickerDialog.ColorPickerView.onMeasure() 3. " + largura + "x" + altura);
		 
	    Rect rect = new Rect();
	    getWindowVisibleDisplayFrame(rect);
	    // The measure specs are ignored: the width is the visible frame's right edge and the
	    // height is half its bottom, e.g. a frame ending at 1080 x 2000 gives 1080 x 1000.
	    largura = rect.right;
		altura = (int)(rect.bottom * 0.5);
	    
	    // Runs only on the first pass where both sizes are non-zero; later passes skip it, so the
	    // shaders and rectangles keep that first geometry.
	    if(largura != 0 && altura != 0 && !canDraw)
	    {
	    	canDraw = true;
	    	 if(grayScale == null)
	    	 {
	    		 // White at x 0 to black at the full width, matching the gray level that
	    		 // onTouchEvent computes from x.
	    		 grayScale = new LinearGradient(0f, 0f, largura, 0f, 0xFFFFFFFF,
	                     0xFF000000, Shader.TileMode.MIRROR);
	    	  	 grayPaint = new Paint();
	    	  	 grayPaint.setShader(grayScale);
	    	  	 grayPaint.setStyle(Paint.Style.FILL); 
	    	  }
	    	  if(colorRadialPaint == null)
	    	  {
	    		// a altura deverá ser de acordo com o percentual do bloco da paleta de cores
	    		 Shader s = new SweepGradient(largura/2, (altura * percentualCores)/2, mColors, null);
	    	  	 colorRadialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	  	 colorRadialPaint.setShader(s);
	    	  	 colorRadialPaint.setStyle(Paint.Style.FILL); 
	    	  }
	      	  
	    	  if(retanguloCores == null)
	    	  {
	    		  // With a height of 1000 the hue block spans 0 to 850, and the gray strip runs
	    		  // from 2dp below 850 down to 1000.
	    		  retanguloCores = new RectF(0f,0f, largura, altura * percentualCores);
	    	  }

	    	  // Must be built after retanguloCores, whose bottom it reads.
	    	  if(retanguloGrayScale == null)
	    	  {
	    		  retanguloGrayScale = new RectF(0f,retanguloCores.bottom + getDp(2), largura, altura);
	    	  }
	    }
	    
	    setMeasuredDimension((int) largura, (int) altura);
	  }
	
	/**
	 * Linear blend of one channel from s toward d by fraction p, rounded, e.g. s 255, d 0, p 0.5
	 * gives 255 + round(-127.5) = 128.
	 */
	private int ave(int s, int d, float p) {
	       return s + Math.round(p * (d - s));
	}

	/**
	 * Maps unit onto evenly spaced stops and clamps values outside [0,1] to the end stops; with
	 * seven stops, unit 0.25 gives p 1.5, so i is 1 and the fraction is 0.5, blending each ARGB
	 * channel of stops 1 and 2 halfway.
	 */
	private int interpColor(int colors[], float unit) {
	    if (unit <= 0) {
	        return colors[0];
	    }
	    if (unit >= 1) {
	        return colors[colors.length - 1];
	    }
	
	    float p = unit * (colors.length - 1);
	    int i = (int)p;
	    p -= i;
	
	    // now p is just the fractional part [0...1) and i is the index
	    int c0 = colors[i];
	    int c1 = colors[i+1];
	    int a = ave(Color.alpha(c0), Color.alpha(c1), p);
	    int r = ave(Color.red(c0), Color.red(c1), p);
	    int g = ave(Color.green(c0), Color.green(c1), p);
	    int b = ave(Color.blue(c0), Color.blue(c1), p);
	
	    return Color.argb(a, r, g, b);
	}
	
	private static final float PI = 3.1415926f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // figura a posição X e Y relativa ao centro
        float x = event.getX() - largura/2;
        // The y reference is the center of the hue block, where onMeasure puts the sweep's center.
        float y = event.getY() - (altura * percentualCores)/2;
        // Only ACTION_MOVE picks a colour, so a tap without movement sends nothing; returning true
        // for every event, ACTION_DOWN included, keeps the move events arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downward, so a point straight below the centre gives PI/2 and
                // unit 0.25.
                float angle = (float) Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle/(2*PI);
                // Negative angles, for points above the centre, wrap into the upper half, e.g.
                // -PI/2 gives -0.25, then 0.75.
                if (unit < 0) {
                    unit += 1;
                }
                // somente para paleta de cores, não para a escala de cinza
                if (event.getY() <= retanguloCores.bottom)
                {
	                // With no listener set, the colour is computed and dropped.
	                if(mListener != null)
	                {
	                mListener.colorChanged(interpColor(mColors, unit));
	                }
                }
                else
                {
                	// apenas para escala de cinza
                	if(retanguloGrayScale.intersects(event.getX(), event.getY(), event.getX(), event.getY()))
                	{
                		// conforme a posição x ali, apanha cores de classe Color de um double tom de cinza
                		float novaCor = Math.abs(255 - ((255/largura) * event.getX()));
                		// Intersects against a zero-size rectangle passes only for points strictly
                		// inside the strip, so the gap and the edges send nothing; the level falls
                		// linearly from 255 at x 0, e.g. width 1080 and x 540 give 127.5, cast to
                		// 127 per channel.
                		if(mListener != null)
                		{
                		mListener.colorChanged(Color.rgb((int)novaCor,(int)novaCor,(int)novaCor));
                		}
                	}
                }
                break;
        }
        return true;
	}
	
}
