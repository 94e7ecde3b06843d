/*
 * Static helpers for the drag editor. They define the hit-test and touch-action enums, draw the
 * dashed selection outline and the handle icons at a rectangle's corners, and map a touch point to
 * a handle or to a bitmap pixel. The handle icons are decoded by loadBitmaps on first use and kept
 * in static fields shared by every call. The pixel hit test turns a screen point into bitmap
 * coordinates by subtracting the position and dividing by the scale, then reports it as
 * transparent, coloured or outside.
 */
package br.com.jalsavex.mylook.drag;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.FrameState;

/**
 * Utility Class for Cartoon constants and position definition
 *
 */
public class CartoonUtil {
	
	/**
	 * ONLY_ALPHA means inside the bitmap on a pixel equal to 0; COLOR means any other inside pixel
	 * or the small-bitmap tolerance zone; NONE means outside.
	 */
	public enum INTERCEPTION{
		ONLY_ALPHA,COLOR,NONE
	}

	
	public enum ACTION
	{
		SELECT,
		SCALE,
		ROTATE_LEFT,
		MOVE,
		NONE,
		ROTATE_RIGHT
	}

	/**
	 * Once decoded, each icon is reused by every later call.
	 */
	private static Bitmap bmpRotate = null;
	private static Bitmap bmpRotateRight = null;
	private static Bitmap bmpScale = null;
	

	/**
	 * Converts dp to pixels; 10 dp at density 2.0 gives 20.
	 */
	private static float getDp(Resources res,int number){
		
		float densityMultiplier = res.getDisplayMetrics().density;        
		float scaledPx = number * densityMultiplier;
		return scaledPx;
	}
	
	private static void loadBitmaps(Resources res){
		
		if(bmpRotate==null){
			bmpRotate = BitmapFactory.decodeResource(res,R.drawable.new_action_rotate);
		}
		if(bmpRotateRight==null){
			bmpRotateRight = BitmapFactory.decodeResource(res,R.drawable.new_action_rotate_right);
		}
		
		if(bmpScale==null){
			bmpScale = BitmapFactory.decodeResource(res,R.drawable.new_action_scale);
		}

	}
	
	public static void drawActions(Resources res, Canvas canvas, RectF rect) {
		
		
		CartoonUtil.drawResizable(res,canvas,rect);
		CartoonUtil.drawRotate(res,canvas,rect);
		
	}

	private static void drawRotate(Resources res, Canvas canvas, RectF rect) {
		
		loadBitmaps(res);
		
		// Each rotate icon is centred on a top corner by offsetting it by half its size.
		canvas.drawBitmap(bmpRotate,rect.left - (bmpRotate.getWidth()/2), rect.top - (bmpRotate.getHeight()/2),null);
		canvas.drawBitmap(bmpRotateRight,rect.right - (bmpRotateRight.getWidth()/2), rect.top - (bmpRotateRight.getHeight()/2),null);
		
	}

	private static void drawResizable(Resources res, Canvas canvas, RectF rect) {
		
		loadBitmaps(res);
		// The scale icon is centred on the bottom-right corner.
		canvas.drawBitmap(bmpScale,rect.right - (bmpScale.getWidth()/2), rect.bottom - (bmpScale.getHeight()/2),null);
		
	}
	
	public static void drawSelected(Canvas canvas, RectF rect) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // Dashes are 10 px on and 5 px off.
        paint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 0));
        paint.setColor(Color.GREEN);
        
		Path path = makeRectangle(rect.left, rect.top, rect.right,rect.bottom);
        canvas.drawPath(path, paint);
			
	}
	
	/**
	 * The last lineTo returns to the start, so the outline is closed.
	 */
	private static Path makeRectangle(float x1, float y1, float x2, float y2) {		
		Path rect = new Path();
		rect.moveTo(x1, y1); // used for first point
		rect.lineTo(x2, y1);
		rect.lineTo(x2, y2);
		rect.lineTo(x1, y2);
		rect.lineTo(x1, y1);
		return rect;
	}
	
	
	/**
	 * Each handle area runs from half an icon inside its corner to a full icon outside it. Areas
	 * are tested as scale, then left rotate, then right rotate, so where two overlap the earlier
	 * one wins.
	 */
	public static ACTION intersectsAction(Resources res,AbstractCartoon cart,float currentXPoint, float currentYPoint,RectF rect){
	
		
		loadBitmaps(res);
		RectF rectScale = new RectF(rect.right - (bmpScale.getWidth()/2), rect.bottom - (bmpScale.getHeight()/2), rect.right + bmpScale.getWidth(), rect.bottom + bmpScale.getHeight());
		RectF rectRotateLeft = new RectF(rect.left - bmpRotate.getWidth(), rect.top - bmpRotate.getHeight(), rect.left + (bmpRotate.getWidth()/2), rect.top + (bmpRotate.getHeight()/2));
		RectF rectRotateRight = new RectF(rect.right - bmpRotate.getWidth(), rect.top - bmpRotate.getHeight(), rect.right + (bmpRotate.getWidth()/2), rect.top + (bmpRotate.getHeight()/2));
		

        // The point is passed as a zero-size rectangle, so RectF.intersects matches it only when
        // it lies strictly inside the area.
        if (rectScale.intersects(currentXPoint, currentYPoint, currentXPoint, currentYPoint)) {
        	return ACTION.SCALE;	
        } else if (rectRotateLeft.intersects(currentXPoint, currentYPoint, currentXPoint, currentYPoint)) {
        	return ACTION.ROTATE_LEFT;
        } else if (rectRotateRight.intersects(currentXPoint, currentYPoint, currentXPoint, currentYPoint)) {
        	return ACTION.ROTATE_RIGHT;
        }

		return ACTION.NONE;
		
		
	}
	
	
	/**
	 * Uses position 0,0, so the touch point must already be relative to the bitmap's origin.
	 */
	public static INTERCEPTION intersects(Bitmap bitmap,FrameState state, float currentXPoint, float currentYPoint){
		
		System.out.println("CartoonUtil.intersects() "+bitmap.getWidth() + "x" + bitmap.getHeight() + "escala : " + state.scaleX +"," + state.scaleY + " toque  x,y" + currentXPoint +"," + currentYPoint);
		return intersects(bitmap,0, 0, state.scaleX, state.scaleY, currentXPoint, currentYPoint);

	}
	
	private static INTERCEPTION intersects(Bitmap bitmap, float positionx, float positiony,float scaleX,float scaleY, float currentXPoint, float currentYPoint){
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// Screen to bitmap pixels: a touch at x 150 on a bitmap at x 50 with scale 2 maps to pixel
		// 50.
		int xPonto = (int)((currentXPoint - positionx) / scaleX);
		int yPonto = (int)((currentYPoint - positiony) / scaleY);
		
		int tam = 70;
		int mod = 40;
		// small bitmaps get a tolerance area around their bottom-right corner
		if(width* scaleX <= tam && height * scaleY <= tam ){
			
			int difX = Math.abs(xPonto - bitmap.getWidth());
			int difY = Math.abs(yPonto - bitmap.getHeight());
			
			if((difX <= mod) && (difY <= mod)){
				return INTERCEPTION.COLOR;
			}
		}
		
		
		// The lower bounds are exclusive, so row 0 and column 0 report NONE.
		if(xPonto >  0 && xPonto < width){
			if(yPonto > 0 && yPonto < height){
				// getPixel returns 0 only for fully transparent black.
				if(bitmap.getPixel(xPonto, yPonto) == 0){
					return INTERCEPTION.ONLY_ALPHA;
				}
				else{
					return INTERCEPTION.COLOR;
				}

			}
			else{
				return INTERCEPTION.NONE;
			}
		}
		else{
			return INTERCEPTION.NONE;
		}
		
	}
	
	
	/**
	 * Uses the cartoon's own position, so the touch point is in screen coordinates.
	 */
	public static INTERCEPTION intersects(Bitmap bitmap, AbstractCartoonState cartoon, float currentXPoint, float currentYPoint){
		
		return intersects(bitmap,cartoon.positionx, cartoon.positiony, cartoon.scaleX, cartoon.scaleY, currentXPoint, currentYPoint);

	}
	
}
