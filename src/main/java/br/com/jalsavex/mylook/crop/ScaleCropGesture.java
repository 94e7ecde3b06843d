/*
 * Tracks pinch zoom and one-finger drags on a picture as one total scale factor plus two offsets,
 * one derived from the zoom focus and one summed from drags. onTouchEvent passes each MotionEvent
 * to getTouchEvent, which starts a pinch on the first multi-finger move, sets its focus through
 * updateFocus and multiplies currentScale by the spacing ratio of each two-finger move. One-finger
 * events outside a pinch go to moveTo. zoomMore and zoomLess change the scale by a fixed step
 * about the middle point. Callers read the combined offset from getTranslatePoint, which must run
 * after each scale change so the offset follows every step.
 */
package br.com.jalsavex.mylook.crop;

import android.graphics.PointF;
import android.view.MotionEvent;

public class ScaleCropGesture
{

	/**
	 * True until the first two-finger move of a pinch records the finger spacing; ACTION_UP sets
	 * it back.
	 */
	private boolean firstEvent = true;

	/**
	 * Finger spacing in pixels at the previous pinch move, used as the divisor for the next ratio.
	 */
	private double distBetweenFingers;

	// a flag to set when ScaleGesture begins
	private boolean scaleBegin = false;

	// the resulting factor control of parcial scale
	private double lastZooming = 1;

	// PointF to collect the image corrections in a scale operation
	private PointF postTranslation = new PointF(0f, 0f);

	/**
	 * Focus-derived offset from the latest getTranslatePoint call; it stays null until that call
	 * or zoomOriginal runs.
	 */
	private PointF lastTranslation;

	// a point to mark the 1st or 2nd gesture focus
	private PointF firstFocus = null;

	/**
	 * Focus of a later pinch in unscaled picture coordinates: the screen point minus the current
	 * offset, divided by the scale.
	 */
	private PointF secondFocus = null;

	/**
	 * lastScale is the scale at which lastTranslation was computed; getTranslatePoint makes it
	 * equal to currentScale again.
	 */
	private float lastScale = 1.0f, currentScale = 1.0f;


	private float minScale = 0.2f;

	private float AJUSTE_ZOOM_OUT = 0.001f;

	/**
	 * Change per zoomMore or zoomLess call, so 1.0 becomes 1.2 or 0.8.
	 */
	private float SCALE_STEP = 0.2f;

	/**
	 * zoomMore and zoomLess assign this same object as firstFocus, so a later setMiddlePoint also
	 * moves that focus.
	 */
	private PointF middlePoint = new PointF(0f, 0f);

	public enum SCALE_TYPE
	{
		/**
		 * ZOOM_EQUAL marks pinch moves that measure no change, ZOOM_MORE and ZOOM_LESS follow the
		 * spacing direction, and NONE covers everything else, including a reset.
		 */
		NONE, ZOOM_EQUAL, ZOOM_MORE, ZOOM_LESS
	}

	private SCALE_TYPE lastScaleType = SCALE_TYPE.NONE;

	public void setMinScale(float minScale)
	{
		this.minScale = minScale;
	}

	public ScaleCropGesture()
	{
	}

	public void setMiddlePoint(int x, int y)
	{
		this.middlePoint.x = x;
		this.middlePoint.y = y;
	}

	public PointF getFirstFocus()
	{
		return this.firstFocus;
	}

	public PointF getSecondFocus()
	{
		return this.secondFocus;
	}

	/**
	 * Only raises the scale; the matching offset appears at the next getTranslatePoint call.
	 */
	public void zoomMore()
	{

		this.lastScale = this.currentScale;
		this.currentScale = this.lastScale + SCALE_STEP;

		if (this.firstFocus == null)
		{
			this.firstFocus = this.middlePoint;
		}

	}

	public void zoomLess()
	{
		this.lastScale = this.currentScale;
		this.currentScale = this.lastScale - SCALE_STEP;

		// For example, a step from 0.3 to about 0.1 falls below the default 0.2, so everything
		// resets to scale 1.
		if (this.currentScale <= this.minScale)
		{
			zoomOriginal();
		}

		if (this.firstFocus == null)
		{
			this.firstFocus = this.middlePoint;
		}
		// Runs after the focus is set, so the step scales about the middle point, not the origin.
		getTranslatePoint();

	}

	/**
	 * Resets the scale and both offsets; firstFocus and secondFocus keep their values.
	 */
	public void zoomOriginal()
	{
		this.currentScale = 1.0f;
		this.lastScale = 1.0f;
		this.lastTranslation = new PointF(0f, 0f);
		this.postTranslation = new PointF(0f, 0f);
	}

	/**
	 * With one focus f the offset is f - f*scale, which keeps f fixed on screen: focus (100,50) at
	 * scale 2 gives (-100,-50), and 100*2-100 = 100. With a second focus it adds
	 * secondFocus*(lastScale-currentScale) to the previous offset. Because lastScale is synced
	 * afterwards, a repeat call with no scale change adds nothing. The drag offset is added to the
	 * result.
	 */
	public PointF getTranslatePoint()
	{
		if (this.firstFocus == null)
		{
			this.firstFocus = new PointF(0f, 0f);
		}

		PointF result = new PointF(0f, 0f);

		if (this.secondFocus != null)
		{

			result.x = this.lastTranslation.x;
			result.y = this.lastTranslation.y;

			float dx = this.secondFocus.x * (this.currentScale - this.lastScale + 1f);
			float dy = this.secondFocus.y * (this.currentScale - this.lastScale + 1f);
			dx = this.secondFocus.x - dx;
			dy = this.secondFocus.y - dy;

			result.x = result.x + dx;
			result.y = result.y + dy;

		}
		else
		{
			result.x = this.firstFocus.x - this.firstFocus.x * this.currentScale;
			result.y = this.firstFocus.y - this.firstFocus.y * this.currentScale;
		}

		this.lastTranslation = new PointF(result.x, result.y);
		this.lastScale = this.currentScale;

		return new PointF(this.lastTranslation.x + this.postTranslation.x,
				this.lastTranslation.y + this.postTranslation.y);
	}

	/**
	 * Set by ACTION_DOWN and consumed by the first multi-finger move, so the pinch focus is set
	 * once per down.
	 */
	private boolean actionDownRequested = false;

	/**
	 * Uses the midpoint of pointers 0 and 1, so the event needs at least two pointers.
	 */
	private void actionDown(MotionEvent event)
	{
		this.scaleBegin = true;
		updateFocus((event.getX(1) + event.getX(0)) / 2, (event.getY(1) + event.getY(0)) / 2);
	}

	/**
	 * The first call stores the screen point itself. Later calls promote the previous second focus
	 * to firstFocus, bring the offset up to date and map the point back to the picture: x 300 with
	 * offset -100 at scale 2 gives (300+100)/2 = 200.
	 */
	public void updateFocus(float x, float y)
	{
		if (this.firstFocus == null)
		{
			this.firstFocus = new PointF(x, y);
		}
		else
		{
			if (this.secondFocus != null)
			{
				this.firstFocus = this.secondFocus;
			}

			PointF pointOnPicture = getTranslatePoint();
			float zoomOnPictureXCoor = (x - pointOnPicture.x) / this.currentScale;
			float zoomOnPictureYCoor = (y - pointOnPicture.y) / this.currentScale;

			this.secondFocus = new PointF(zoomOnPictureXCoor, zoomOnPictureYCoor);
		}
	}

	private PointF touchPoint = new PointF(0f, 0f);

	public SCALE_TYPE onTouchEvent(MotionEvent event)
	{
		this.lastScaleType = getTouchEvent(event);

		// mover a imagem
		if (!this.scaleBegin && event.getPointerCount() == 1)
		{
			moveTo(event);
		}

		return this.lastScaleType;
	}

	/**
	 * Adds finger travel since the last event to the drag offset: down at (10,10) and a move to
	 * (15,8) add (5,-2).
	 */
	private void moveTo(MotionEvent event)
	{
		final float x = event.getX();
		final float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			System.out.println("ScaleCropGesture.onTouchEvent touch down : " + x + "," + y);

			touchPoint.x = x;
			touchPoint.y = y;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			float movimentoX = x - touchPoint.x;
			float movimentoY = y - touchPoint.y;

			postTranslation.x += movimentoX;
			postTranslation.y += movimentoY;

			touchPoint.x = x;
			touchPoint.y = y;
		}
	}

	private SCALE_TYPE getTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN)
		{
			this.actionDownRequested = true;
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{

			// The first multi-finger move after a down starts the pinch.
			if (!this.scaleBegin && event.getPointerCount() > 1)
			{
				if (this.actionDownRequested)
				{
					System.out.println("ScaleCropGesture.onTouchEvent tratando action_dowm");
					actionDown(event);
					this.actionDownRequested = false;
				}
				return SCALE_TYPE.ZOOM_EQUAL;
			}

			// Once a pinch has begun, moves with any pointer count other than two change nothing.
			if (this.scaleBegin && event.getPointerCount() != 2)
			{
				return SCALE_TYPE.ZOOM_EQUAL;
			}
			else if (this.scaleBegin && event.getPointerCount() == 2)
			{
				// The first pinch move only stores the finger spacing and yields ZOOM_EQUAL, so the
				// next ratio is taken against this pinch, not zero or the previous one.
				if (this.firstEvent)
				{
					this.firstEvent = false;
					this.distBetweenFingers = spacing(event);
					return SCALE_TYPE.ZOOM_EQUAL;
				}

				double oldPointerDist = this.distBetweenFingers;

				this.distBetweenFingers = spacing(event);

				// diferença entre distancias entre os pontos
				this.lastZooming = distBetweenFingers / oldPointerDist;

				// fator de zoom definitivo acumulado
				// se estiver dentro dos parâmetros da escala de acerto
				this.currentScale = (float) (this.currentScale * getParcialScaleFactor());

				if (this.currentScale <= this.minScale)
				{
					zoomOriginal();
					return SCALE_TYPE.NONE;
				}

				// The direction comes from raw spacing, so a jump from 100 to 130 px still returns
				// ZOOM_MORE although getParcialScaleFactor left the scale unchanged.
				if (oldPointerDist < distBetweenFingers)
				{
					return SCALE_TYPE.ZOOM_MORE;
				}
				else
				{
					return SCALE_TYPE.ZOOM_LESS;
				}
			}

		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// Ending the pinch lets the next pinch measure a fresh starting spacing.
			if (this.scaleBegin)
			{
				this.scaleBegin = false;
				this.firstEvent = true;
				return SCALE_TYPE.NONE;
			}

		}

		return SCALE_TYPE.NONE;
	}

	/**
	 * Euclidean distance between pointers 0 and 1: offsets of 30 and 40 give 50.
	 */
	private double spacing(MotionEvent event)
	{
		double x = event.getX(1) - event.getX(0);
		double y = event.getY(1) - event.getY(0);

		double result = Math.sqrt(x * x + y * y);
		return result;
	}

	/**
	 * Accepts ratios in (0.9, 1.1] and treats any larger jump as no change: spacing 200 to 210
	 * gives 1.05, but 100 to 130 gives 1.0.
	 */
	public double getParcialScaleFactor()
	{
		if (this.lastZooming > 0.9f && this.lastZooming <= 1.1f)
		{
			return this.lastZooming;
		}
		else
		{
			return 1.0;
		}
	}

	/**
	 * lastScale is left as it was, so the next getTranslatePoint applies the whole difference.
	 */
	public void setTotalScaleFactor(float f)
	{
		this.currentScale = f;
	}

	public float getTotalScaleFactor()
	{
		return this.currentScale;
	}

	public void xTranslate(int val)
	{
		this.postTranslation.x += val;
	}

	public void yTranslate(int val)
	{
		this.postTranslation.y += val;
	}

	/**
	 * Returns the live object, so changes made by the caller move the picture.
	 */
	public PointF getPostTranslation()
	{
		return this.postTranslation;
	}

}
