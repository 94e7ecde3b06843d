/*
 * Contract each animated effect layer adds to IFLayer: tuning getters and setters over an
 * EffectState, a per-frame update given the movie size, drawing, teardown and a type code from
 * EffectFactory.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.graphics.Canvas;

import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.drag.states.EffectState;

public interface Effect extends IFLayer {

	
	public static final int DIRECTION_DOWN = 0;
	
	/**
	 * LeafEffect subtracts direction from x each tick, so -6 moves leaves right.
	 */
	public static final int DIRECTION_RIGHT = -6;
	
	public static final int DIRECTION_LEFT = +6;

	public int getVelocity();
	
	public int getDirection();

	public int getIntensity();

	public void setVelocity(int velocity);

	public void setDirection(int direction);
	
	public void setIntensity(int intensity);
	
	public EffectState getState();

	public void destroy();

	public void updateEffect(int width, int height);
	
	public void draw(Canvas canvas, short state, int currentSelectionBoxTimer);
	
	public int getTipoEfeito();

}
