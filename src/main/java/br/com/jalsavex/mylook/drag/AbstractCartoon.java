/*
 * Base class for on-canvas items whose position, size, scale, rotation, colour values and flags
 * all live in one AbstractCartoonState. The constructor picks a TextState for TIPO_TEXT and
 * converts dp thresholds to pixels. setPosition reads each touch point by the current action, so
 * it resizes, rotates about the centre or drags once a small move threshold is passed. intersects
 * hit-tests against the stored screen rect and selects the item on a hit. storeState and
 * restoreState exchange cloned snapshots of the state.
 */
package br.com.jalsavex.mylook.drag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.TypedValue;

import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHueSaturation;
import br.com.jalsavex.mylook.drag.states.AbstractCartoonState;
import br.com.jalsavex.mylook.drag.states.TextState;

public abstract class AbstractCartoon implements IFDragView, IFHueSaturation
{
	protected final float SCALE_INCREMENT = 0.01f;
	
	/**
	 * restoreState replaces this object outright, so references taken earlier point to the old
	 * state.
	 */
	protected AbstractCartoonState state;
	
	/**
	 * Pixel values of 30dp, 30dp and 2dp; at a density of 2 they are 60, 60 and 4 px.
	 */
	private final float TAMANHO_MINIMO ;
	private final float FOLGA ;
	private final float MOVIMENTO_MINIMO;

	public Parcelable getParceable()
	{
		if (this.state != null)
		{
			System.out.println("AbstractCartoon.getParceable position : " + this.state.positionx + " , "
					+ this.state.positiony);
		}

		return state;
	}

	@Override
	public IFState getState()
	{
		return this.state;
	}

	public boolean isExcluded()
	{
		return this.state.excluded;
	}

	public boolean isLocked()
	{
		return state.locked;
	}

	public void setLocked(boolean locked)
	{
		state.locked = locked;
	}

	public float getHue()
	{
		return this.state.hue;
	}

	public boolean isSelected()
	{
		return this.state.selected;
	}

	public float getSaturation()
	{
		return this.state.saturation;
	}

	public float getLightness()
	{
		return this.state.lightness;
	}

	public int getTipo()
	{
		return state.tipo;
	}

	public void destroy()
	{
	}

	/**
	 * Each colour setter also sets state.changed.
	 */
	@Override
	public void setHue(float value)
	{
		state.changed = true;
		this.state.hue = value;
	}

	@Override
	public void setSaturation(float value)
	{
		state.changed = true;
		this.state.saturation = value;
	}

	@Override
	public void setLightness(float value)
	{
		state.changed = true;
		this.state.lightness = value;
	}

	public AbstractCartoon(int sTipo, Context context, short creationState)
	{
		resources = context.getResources();

		if (sTipo == TIPO_TEXT)
		{
			this.state = new TextState(sTipo);
		}
		else
		{
			this.state = new AbstractCartoonState(sTipo);
		}

		state.creationState = creationState;
		
		UM_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources()
				.getDisplayMetrics());
		
		TAMANHO_MINIMO = 30 * UM_DP;
		FOLGA = 30 * UM_DP;
		MOVIMENTO_MINIMO = 2 * UM_DP;
	}

	protected Resources resources;

	/**
	 * Maps rect through the matrix and shifts the result back by (xd, yd): a mapped left edge of
	 * 150 with xd 50 is stored as 100.
	 */
	protected void updateScreenPosition(Matrix tm, int xd, int yd, RectF rect)
	{
		RectF destRect = state.getScreenPosition();

		tm.mapRect(destRect, rect);

		destRect.bottom = destRect.bottom - yd;
		destRect.top = destRect.top - yd;
		destRect.left = destRect.left - xd;
		destRect.right = destRect.right - xd;

		state.setScreenPosition(destRect);

	}

	public PointF getPosition()
	{
		return new PointF(state.positionx, state.positiony);
	}

	protected boolean isCacheEnabled()
	{
		return !state.selected;
	}

	/**
	 * Offset between the finger angle and the item rotation at the start of a rotation; every
	 * setCurrenctAction clears it, so the next rotation re-anchors.
	 */
	private Float sourceAngle = null;

	/**
	 * Locked items ignore this call. The last branch's condition reduces to "not SELECT", so every
	 * action other than SCALE, ROTATE_LEFT and SELECT drags.
	 */
	@Override
	public void setPosition(float x, float y)
	{
		if (isLocked())
		{
			return;
		}

		if (getCurrentAction() == CartoonUtil.ACTION.SCALE)
		{
			this.scaleTo(x, y);
		}
		else if (getCurrentAction() == CartoonUtil.ACTION.ROTATE_LEFT)
		{
			this.rotateTo(x, y);
		}
		else if (getCurrentAction() == CartoonUtil.ACTION.MOVE || getCurrentAction() != CartoonUtil.ACTION.SELECT)
		{
			// A null original position means the item was never selected, so it jumps straight to
			// the point.
			if (state.positionOriginalx == null)
			{
				state.positionx = x;
				state.positiony = y;
			}
			else
			{

				// Keeps the grab offset recorded by storePoint.
				float positionx = x - state.touchPointx;
				float positiony = y - state.touchPointy;

				// A drag starts only after the item would move more than 2dp from where it was on
				// selection. The first such call only re-anchors the grab offset; later calls move
				// the item.
				boolean movido = Math.abs(positionx - state.positionOriginalx) > MOVIMENTO_MINIMO
						|| Math.abs(positiony - state.positionOriginaly) > MOVIMENTO_MINIMO;

				if (state.moving || movido)
				{
					if (!state.moving)
					{
						storePoint(x, y);
						state.moving = true;
					}
					else
					{
						state.positionx = positionx;
						state.positiony = positiony;
					}

				}
			}
		}
	}

	/**
	 * Adds finger travel since the last anchor to the current size and scales by the ratio: width
	 * 100, scaleX 1 and +20 px give 1.2. A step that would make either scale non-positive is
	 * dropped, and the anchor stays where it was.
	 */
	protected void scaleTo(float x, float y)
	{

		float deltaX = x - state.touchPointActionX;
		float deltaY = y - state.touchPointActionY;

		float newLarguraAtual = state.larguraAtual + deltaX;
		float newAlturaAtual = state.alturaAtual + deltaY;

		float newScaleX = (newLarguraAtual * this.state.scaleX) / state.larguraAtual;
		float newScaleY = (newAlturaAtual * state.scaleY) / state.alturaAtual;

		if (newScaleX > 0 && newScaleY > 0)
		{
			state.scaleX = newScaleX;
			state.scaleY = newScaleY;

			state.touchPointActionX = x;
			state.touchPointActionY = y;
		}
		else
		{
			return;
		}
	}

	/**
	 * Uses atan2 in degrees around the centre taken from position and current size. The first call
	 * stores an offset, so rotation resumes without a jump: rotate 30 with the finger at 90 gives
	 * -60, and moving to 100 gives 40.
	 */
	private void rotateTo(float x, float y)
	{
		float cx = state.positionx + state.larguraAtual / 2;
		float cy = state.positiony + state.alturaAtual / 2;

		float rotate = (float) (Math.atan2(y - cy, x - cx) / Math.PI) * 180;

		if (sourceAngle == null)
		{
			sourceAngle = -rotate + state.rotate;
		}

		state.rotate = rotate + sourceAngle;
	}

	protected RectF getRectF()
	{
		PointF location = getPosition();
		float largura = state.larguraAtual;
		float altura = state.alturaAtual;

		return new RectF(location.x, location.y, location.x + largura, location.y + altura);
	}

	/**
	 * Only items that are not excluded and whose creationState is below sCreationState can be hit.
	 * Items larger than the minimum in both directions need the point inside their screen rect.
	 * Smaller ones accept it within the padding around that rect.
	 */
	@Override
	public double intersects(float x, float y, short sCreationState)
	{
		// TRACKING EM OBJETOS LARGOS OU ALTOS

		if (!this.state.excluded && sCreationState > state.creationState)
		{
			float largura = this.state.larguraAtual;
			float altura = this.state.alturaAtual;

			if (largura > TAMANHO_MINIMO && altura > TAMANHO_MINIMO)
			{
				RectF screenPosition = state.getScreenPosition();
				// A zero-size rect at the point intersects only when the point lies strictly
				// inside.
				if (screenPosition.intersect(x, y, x, y))
				{
					setCurrenctAction(CartoonUtil.ACTION.SELECT);
					return INTERSECTS_MEDIUM;
				}

			}
			else
			{

				// r is temporary, so RectF.intersect shrinking it to the point has no further
				// effect.
				RectF r = new RectF(state.screenPositionleft - FOLGA,
						state.screenPositiontop - FOLGA, state.screenPositionright + FOLGA,
						state.screenPositionbottom + FOLGA);

				// intersection
				if (r.intersect(x, y, x, y))
				{
					setCurrenctAction(CartoonUtil.ACTION.SELECT);
					return INTERSECTS_MEDIUM_PLUS;
				}
			}
		}

		return INTERSECTS_FALSE;
	}
	
	
	/**
	 * Stores the grab offset from the item origin for dragging and the absolute point as the
	 * anchor for scaleTo.
	 */
	public void storePoint(float x, float y)
	{
		state.touchPointx = x - state.positionx;
		state.touchPointy = y - state.positiony;

		state.touchPointActionX = x;
		state.touchPointActionY = y;
	}

	private final float UM_DP;

	/**
	 * Selecting records the position that the drag threshold in setPosition is measured from.
	 */
	public void setSelected(boolean selected)
	{
		this.state.selected = selected;
		state.moving = false;

		if (state.selected)
		{

			state.positionOriginalx = state.positionx;
			state.positionOriginaly = state.positiony;
		}
	}

	public void moveDown()
	{
		state.positiony = state.positiony + 1;
	}

	@Override
	public void moveRight()
	{
		state.positionx = state.positionx + 1;
	}

	@Override
	public void moveUp()
	{
		state.positiony = state.positiony - 1;
	}

	@Override
	public void moveLeft()
	{
		state.positionx = state.positionx - 1;
	}

	@Override
	public CartoonUtil.ACTION getCurrentAction()
	{
		return state.currentAction;
	}

	/**
	 * SELECT selects and NONE deselects. A SELECT while already in SELECT turns into MOVE through
	 * the recursive call, so hitting a selected item again starts moving it.
	 */
	@Override
	public void setCurrenctAction(CartoonUtil.ACTION action)
	{
		CartoonUtil.ACTION oldaction = state.currentAction;

		state.currentAction = action;

		if (action == CartoonUtil.ACTION.SELECT)
		{
			setSelected(true);
		}
		else if (action == CartoonUtil.ACTION.NONE)
		{
			setSelected(false);
		}

		if (oldaction == CartoonUtil.ACTION.SELECT && getCurrentAction() == CartoonUtil.ACTION.SELECT)
		{
			setCurrenctAction(CartoonUtil.ACTION.MOVE);
		}

		sourceAngle = null;
	}

	public RectF getScreenPosition()
	{
		return state.getScreenPosition();
	}

	@Override
	public RectF getScreenPositionComFolga(int folga)
	{
		return state.getScreenPositionComFolga(folga);
	}

	@Override
	public IFHueSaturation getHueSaturation()
	{
		return this;
	}

	@Override
	public void rotateEsquerda()
	{
		state.rotate = state.rotate - 1;

		System.out.println("AbstractCartoon.rotateEsquerda() " + this.state.rotate);
	}

	@Override
	public void rotateDireita()
	{
		state.rotate = state.rotate + 1;

		System.out.println("AbstractCartoon.rotateDireita() " + this.state.rotate);
	}

	/**
	 * The clone is tagged with this item as owner; restoreState clones again, so one snapshot can
	 * be restored more than once.
	 */
	@Override
	public IFState storeState()
	{
		IFState newState = this.state.cloneState();
		newState.setOwner(this);
		
		return newState;
	}

	@Override
	public void restoreState(IFState state)
	{
		System.out.println("AbstractCartoon.restoreState()");

		this.state = (AbstractCartoonState) state.cloneState();

	}

	/**
	 * These adjustment operations do nothing here; getXScale and getYScale return null.
	 */
	@Override
	public void zoomIn()
	{
	}

	@Override
	public void zoomOut()
	{
	}

	@Override
	public void flip()
	{
	}

	@Override
	public void upWidth()
	{
	}

	@Override
	public void downWidth()
	{
	}

	@Override
	public void upHeight()
	{
	}

	@Override
	public void downHeight()
	{
	}

	@Override
	public Float getXScale()
	{
		return null;
	}

	@Override
	public Float getYScale()
	{
		return null;
	}
}
