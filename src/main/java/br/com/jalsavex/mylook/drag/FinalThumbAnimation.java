/*
 * Previews a saved result, either as an effect drawn over the base image or as a looping
 * before/after crossfade. The last setter called chooses the mode, and draw dispatches on it,
 * falling back to plain View drawing when no mode is set. Both modes scale the image to the view
 * width and centre it vertically. The crossfade advances one step per draw call, and this class
 * never asks for another frame itself.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import br.com.jalsavex.mylook.drag.effects.Effect;

public class FinalThumbAnimation extends View {

	private Effect effect;
	private Bitmap before;
	private Bitmap after;
	private Paint animationPaint;
	IFDrawView.GIF_SaveMode mode = null;
	
	public FinalThumbAnimation(Context context) {
		super(context);
	}
	
	public FinalThumbAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public FinalThumbAnimation(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setEffect(Effect effect){
		this.effect = effect;
		mode = IFDrawView.GIF_SaveMode.EFFECT;
	}
	
	public void setBeforeAfterImage(Bitmap before,Bitmap after){
		this.before   = before;
		this.after    = after;
		mode  = IFDrawView.GIF_SaveMode.BEFORE_AFTER;
		animationPaint = new Paint();
		animationPaint.setAlpha(255);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(mode!= null){
			if(mode == IFDrawView.GIF_SaveMode.BEFORE_AFTER){
				drawBeforeAfter(canvas);
			}
			else {
				drawEffect(canvas);
			}
		}
		else{
			super.draw(canvas);
		}
	}

	private void drawEffect(Canvas canvas) {
		
		Matrix matrix = new Matrix();	
		// Fit to width: a 600×800 view with a 300×200 image gives scl 2, a height of 400 and top
		// 200.
		float scl = (float)getMeasuredWidth()/before.getWidth();
		float top = (getMeasuredHeight() - (before.getHeight()*scl))/2.0f;
		matrix.postScale(scl, scl);
		matrix.postTranslate(0, top);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		canvas.drawBitmap(before, matrix, p);
		// The effect is drawn on top with creation state 0 and no further scaling.
		effect.draw(canvas, (short) 0, 0);
	}
	
	
	/**
	 * The fade state lasts across draw calls, so each frame continues from the last.
	 */
	private int alpha = 0;
	private boolean incrementar =true;
	
	private int delay = 0;
	
	private void drawBeforeAfter(Canvas canvas) {
		
		if(before!=null && after!=null){
			
			Paint p = new Paint();
			p.setFilterBitmap(true);
			float scl =(float)getMeasuredWidth()/before.getWidth();
			float top = (getMeasuredHeight() - (before.getHeight()*scl))/2.0f;
			

			Matrix m = new Matrix();
			m.postScale(scl, scl);
			m.postTranslate(0, top);
			
			// The after image is drawn opaque and before is laid on top with the current alpha, so
			// 255 shows only before and 0 shows only after.
			p.setAlpha(255);
			canvas.drawBitmap(after, m, p);
			p.setAlpha(alpha);
			canvas.drawBitmap(before, m, p);
			
			// pause for a few frames at each end of the fade
			if(delay >0){
				delay --;
			}
			else{
			
				if(incrementar){
					alpha+=25;
				}
				else{
					alpha-=25;
				}
				
				// Alpha steps by 25 and then clamps and reverses. Rising 0 to 250 it reaches 275,
				// clamps to 255 and holds 15 frames; falling 255 to 5 it reaches -20, clamps to 0
				// and holds again.
				if(alpha > 255 || alpha < 0){
					incrementar =!incrementar;
					alpha = Math.max(0, Math.min(255, alpha));
					delay = 15;
				}
			}
		}
	}
	
	/**
	 * Sets only the base image and leaves the mode unchanged; the effect mode draws this image.
	 */
	public void setImageBitmap(Bitmap before){
		this.before = before;
	}

}
