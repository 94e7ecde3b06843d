/*
 * Turns touch events and zoom button presses into a scale factor and a translation for zooming an
 * image about a focus point. onTouchEvent records ACTION_DOWN and handles it on the first
 * multi-finger move by fixing a focus point. The first focus is taken directly; later ones are
 * mapped back into unscaled coordinates as secondFocus. Each following two-finger move multiplies
 * currentScale by the filtered ratio of finger spacings and reports whether the pinch grew or
 * shrank. getTranslatePoint combines the focus-derived offset with pan offsets from xTranslate and
 * yTranslate, and requestUpdateState tells an IFZoomControl which controls to enable.
 */
package br.com.jalsavex.mylook.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import br.com.jalsavex.mylook.drag.IFZoomControl;

public class ScaleGesture {
		private PointF lastTranslation;
		private boolean firstEvent = true;
		private double distBetweenFingers;
		private boolean scaleBegin = false;
		/**
		 * Ratio of the latest finger spacing to the previous one, before filtering by
		 * getParcialScaleFactor.
		 */
		private double lastZooming = 1;
		/**
		 * Pan offset from xTranslate and yTranslate, kept apart from the focus-derived offset in
		 * lastTranslation.
		 */
		private PointF postTranslation = new PointF(0,0);
		private PointF firstFocus = null;
		private PointF secondFocus = null;
		private PointF middlePoint = new PointF(0, 0);
		private float lastScale = 1;
		private float currentScale = 1;
		private float minScale = 0.2f;
		private float AJUSTE_ZOOM_OUT = 0.001f;
		private float SCALE_STEP = 0.2f;
		private SCALE_TYPE lastScaleType = SCALE_TYPE.NONE;
		private IFZoomControl zoomControl;
		
		/**
		 * Indica que chegou um action_down ainda não tratado; ele só é
		 * tratado no primeiro ACTION_MOVE com mais de um pointer.
		 */	
		private boolean actionDownRequested = false;
		
		

		
		public enum SCALE_TYPE {NONE, ZOOM_EQUAL, ZOOM_MORE, ZOOM_LESS};

		public SCALE_TYPE getLastScaleType() {
			return lastScaleType;
		}
		
		public void setMinScale(float minScale) {
			this.minScale = minScale;
		}
		
		public void setZoomControl(IFZoomControl zoomControl) {
			this.zoomControl = zoomControl;
		}
		/**
		 * Seta o ponto que será o epicentro do zoom.
		 * */
		public void setMiddlePoint(int cx,int cy){
			this.middlePoint.x = cx;
			this.middlePoint.y = cy;
		
		}
		
		public PointF getFirstFocus() {
			return this.firstFocus;
		}
		
		public PointF getSecondFocus() {
			return this.secondFocus;
		}
		
		public void zoomMore() {
			lastScale = currentScale;
			currentScale += SCALE_STEP;
				if (firstFocus == null) {
					// Without a pinch focus, the point from setMiddlePoint is used. firstFocus
					// then shares that PointF, so later setMiddlePoint calls move it too.
					firstFocus = this.middlePoint;
				}	
		}
		
		public void zoomLess() {
			lastScale = currentScale;
			currentScale -= SCALE_STEP;
			getTranslatePoint();
			// Example: with minScale 0.2, a step from 0.3 to 0.1 resets everything to scale 1.
			if (currentScale <= minScale) {
				zoomOriginal();
			}
			if (firstFocus == null) {
				firstFocus = this.middlePoint;
			}
		}
		
		/**
		 * Leaves firstFocus and secondFocus as they are, so the next zoom keeps the earlier focus.
		 */
		public void zoomOriginal() {
			currentScale = 1;
			lastScale = 1;
			lastTranslation = new PointF(0,0);
			postTranslation = new PointF(0,0);
		}

		public void requestUpdateState(RectF imageRect, int swidth, int sheight) {
			if (this.zoomControl != null) {
				if (currentScale == 1) {
					this.zoomControl.moveDownUpdate(false);
					this.zoomControl.moveLeftUpdate(false);
					this.zoomControl.moveRightUpdate(false);
					this.zoomControl.moveUpUpdate(false);
					this.zoomControl.translatePanelVisible(false);
					this.zoomControl.zoomMore(true);
					this.zoomControl.zoomLess(false);
				} else {
					// Each pan direction is enabled only while the image extends past the matching
					// screen edge. For example, right at or beyond swidth means part of the image
					// lies off the right edge, so moving left is offered.
					if (imageRect.right < swidth) {
						this.zoomControl.moveLeftUpdate(false);
					} else {
						this.zoomControl.moveLeftUpdate(true);
					}
					
					if (imageRect.bottom >= sheight) {
						this.zoomControl.moveUpUpdate(true);
					} else {
						this.zoomControl.moveUpUpdate(false);
					}
					
					if (imageRect.left > 0) {
						this.zoomControl.moveRightUpdate(false);
					} else {
						this.zoomControl.moveRightUpdate(true);
					}
					
					
					if (imageRect.top > 0) {
						this.zoomControl.moveDownUpdate(false);
					} else {
						this.zoomControl.moveDownUpdate(true);
					}
					
					this.zoomControl.translatePanelVisible(true);
					this.zoomControl.zoomMore(true);
					this.zoomControl.zoomLess(true);
				}
			}
		}
		
		public PointF getTranslatePoint() {
			if (firstFocus == null) {
				return new PointF(0,0);
				
			}
			
			// Shrinks both offsets toward zero by cte = (lastScale - currentScale) / (lastScale -
			// minScale). For example, lastScale 1.0, currentScale 0.8 and minScale 0.2 give cte
			// 0.25, so an offset of -40 becomes -30, and reaching minScale brings it to 0.
			if (lastScaleType == SCALE_TYPE.ZOOM_LESS) {
				float deltaTotal = lastScale - minScale;
				float deltaAtual = lastScale -  currentScale;
				float pct = deltaTotal / deltaAtual;
				float cte = 1/pct;

				lastTranslation.x -= lastTranslation.x * cte;
				lastTranslation.y -= lastTranslation.y * cte;
				postTranslation.x -= postTranslation.x * cte;
				postTranslation.y -= postTranslation.y * cte;
				// When lastScale equals both currentScale and minScale, 0/0 makes cte NaN, so the
				// offsets are reset to zero rather than carrying NaN forward.
				if (Float.isNaN(lastTranslation.x) || Float.isNaN(lastTranslation.y)) {
					System.out
					.println("ScaleCropGesture.getTranslatePoint evitando lastTranslation transformar translate em NAN " + deltaTotal);
					lastTranslation.x = 0;
					lastTranslation.y = 0;
				}
				if (Float.isNaN(postTranslation.x) || Float.isNaN(postTranslation.y)) {
					System.out
					.println("ScaleCropGesture.getTranslatePoint evitando postTranslation transformar translate em NAN " + deltaTotal);
					postTranslation.x = 0;
					postTranslation.y = 0;
				}
				lastScale = currentScale;
				return new PointF(lastTranslation.x + postTranslation.x, lastTranslation.y + postTranslation.y);
			} else {
				PointF translate = new PointF(0,0);
				if (secondFocus != null) {
					translate.x = lastTranslation.x;
					translate.y = lastTranslation.y;

					// Moves the offset so the unscaled point secondFocus stays fixed. For example,
					// x 100 going from scale 1.0 to 1.1 gives delta 1.1, which shifts x by -10.
					float delta = 1 + (currentScale - lastScale);
					float saveX = secondFocus.x;
					float saveY = secondFocus.y;
					
					float x = saveX - saveX * delta;
					float y = saveY - saveY * delta;
					translate.x += x; 
					translate.y += y; 

				} else {
					// Absolute offset for a single focus: focus x 200 at scale 1.5 gives -100,
					// which keeps the focus at screen x 200.
					translate.x = firstFocus.x - firstFocus.x * currentScale;
					translate.y = firstFocus.y - firstFocus.y * currentScale;
				}
				lastTranslation = new PointF(translate.x,translate.y);
				// Storing the scale here means the next delta counts only the change made after
				// this call.
				lastScale = currentScale;
				return new PointF(lastTranslation.x + postTranslation.x, lastTranslation.y + postTranslation.y);
			}
		}

		private void actionDown(MotionEvent event) {
			scaleBegin = true;
			// Midpoint of the first two pointers. It is reached only from a move with more than
			// one pointer.
			float x = (event.getX(1) + event.getX(0)) / 2;
	        float y = (event.getY(1) + event.getY(0)) / 2;
	        
			if (firstFocus == null) {
				firstFocus = new PointF(x,y);
				
			} else {
				// On a later pinch the previous second focus becomes the base, and the new
				// midpoint is mapped back through the current offset and scale. For example,
				// screen x 300 with offset -100 and scale 2 gives 200.
				if (secondFocus != null) {
					firstFocus = secondFocus;
				}

				PointF translate = getTranslatePoint();
				
				x = x - translate.x;
				x = x / currentScale;

				y = y - translate.y;
				y = y / currentScale;
				
				secondFocus = new PointF(x,y);
			}
		}

		public SCALE_TYPE onTouchEvent(MotionEvent event) {
			lastScaleType = getTouchEvent(event);
			return lastScaleType;
		}
		
		private SCALE_TYPE getTouchEvent(MotionEvent event) {
			// getAction is compared without masking, so pointer down and up events for extra
			// fingers fall through to NONE.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				actionDownRequested = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The focus is set once, on the first multi-finger move after a down. scaleBegin
				// then stays true until ACTION_UP.
				if (!scaleBegin && event.getPointerCount() > 1) {
					if (actionDownRequested) {
						System.out
						.println("ScaleCropGesture.onTouchEvent tratando action_dowm");
						actionDown(event);
						actionDownRequested = false;
					}
					return SCALE_TYPE.ZOOM_EQUAL;
				} else if (!scaleBegin || event.getPointerCount() == 2 ) {
					/**Situação anterior: não for um scale 
					* ou existir 2 fingers. */
					if (scaleBegin && event.getPointerCount() == 2) {
						
						// The first two-finger move only stores the finger spacing and reports no
						// change, so the next ratio is taken against this gesture.
						if (firstEvent) {
							firstEvent = false;
							distBetweenFingers = spacing(event);
							return SCALE_TYPE.ZOOM_EQUAL;
						}
						
						double oldPointerDist = distBetweenFingers;
						distBetweenFingers = spacing(event);
						// Example: spacing going from 200 to 210 gives 1.05, which passes the
						// filter and takes currentScale from 1.0 to 1.05. A jump to 1.2 is
						// filtered to 1, which leaves the scale unchanged.
						lastZooming = distBetweenFingers / oldPointerDist;						

						double total = currentScale;
						double parcial = getParcialScaleFactor();
						total *= parcial; 
						currentScale = (float) total;
						
						if (currentScale <= minScale) {
							zoomOriginal();
							return SCALE_TYPE.NONE;
						} else {
							// Direction comes from the raw spacing, so a filtered-out ratio still
							// reports ZOOM_MORE or ZOOM_LESS while the scale stays the same.
							if(oldPointerDist < distBetweenFingers) {
								return SCALE_TYPE.ZOOM_MORE;
							}
							else {
								return SCALE_TYPE.ZOOM_LESS;
							}						
						}
					} else {
						return SCALE_TYPE.NONE;
					}
				} else {
					return SCALE_TYPE.ZOOM_EQUAL;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Resetting both flags makes the next pinch take a new spacing baseline before it
				// scales.
				if (scaleBegin) {
					scaleBegin = false;
					firstEvent = true;
					return SCALE_TYPE.NONE;
				} else {
					return SCALE_TYPE.NONE;
				}
			}
			return SCALE_TYPE.NONE;
		}

		private double spacing(MotionEvent event) {
	        double x = event.getX(1) - event.getX(0);
	        double y = event.getY(1) - event.getY(0);
	        return Math.sqrt(x * x + y * y);
		}

		/**
		 * Só aceita a variação parcial do zoom dentro de (0.9, 1.1];
		 * fora disso retorna 1.
		 */
		public double getParcialScaleFactor() {
			if (lastZooming > 0.90f && lastZooming <= 1.1f) {
				return lastZooming;
			} else {
				return 1;
			}
			
		}
		
		public float getTotalScaleFactor() {
			return currentScale;
		}

	    public void xTranslate(int x) {
	    	postTranslation.x+=x;
	    }
	    
	    public void yTranslate(int y) {
	    	postTranslation.y+=y;
	    }
}
