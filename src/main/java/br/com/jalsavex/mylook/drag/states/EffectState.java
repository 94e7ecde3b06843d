/*
 * Holds an effect layer's parameters (effect type, item count, intensity, speed, direction), its
 * exclusion flags and a light colour, tied to a creation time. cloneState builds a copy with the
 * same creationTime through copyProperties, and equals(IFState) compares creationTime and the
 * effect parameters.
 */
package br.com.jalsavex.mylook.drag.states;

import android.graphics.Color;

import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.effects.EffectFactory;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

public class EffectState implements IFState {
	

	public int effectType = EffectFactory.NO_EFFECT;
	public int numberOfItems = 0;
	public int intesity = 0;
	public int speed = 0;
	public int direction = 0;	
	public boolean excluded = false;
	public short excludedState = Short.MAX_VALUE;	
	
	public short creationState;
	
	/**
	 * Neither copied by copyProperties nor compared by equals, so a clone starts at Color.WHITE.
	 */
	public int lightColor = Color.WHITE;
	
	private IFLayer layer;
	private long creationTime;
	
	/**
	 * New states take the current time; the long constructor is for copies that must keep it.
	 */
	public EffectState() {
		this.creationTime = System.currentTimeMillis();
	}

	public EffectState(long creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public void setOwner(IFLayer owner) {
		this.layer = owner;
	}

	@Override
	public IFLayer getOwner() {
		return layer;
	}

	@Override
	public boolean equals(IFState outro) {
		
		// Any other IFState type, null included, is not equal. creationState and lightColor are
		// not compared.
		if(outro instanceof EffectState) {
			EffectState outroState = (EffectState) outro;
			
			if(this.creationTime != outroState.creationTime) {
				return false;
			}
			if(outroState.direction != this.direction) {
				return false;
			}			
			if(outroState.excluded != this.excluded) {
				return false;
			}		
			if(outroState.excludedState != this.excludedState) {
				return false;
			}			
			if(outroState.intesity != this.intesity) {
				return false;
			}			
			if(outroState.numberOfItems != this.numberOfItems) {
				return false;
			}			
			if(outroState.speed != this.speed) {
				return false;
			}			
			if(outroState.effectType != this.effectType) {
				return false;
			}			
			
			return true;
		}
		
		return false;
	}

	@Override
	public IFState cloneState() {
		System.out.println("EffectState.cloneState()");
		EffectState clonado = new EffectState(creationTime);
		copyProperties(clonado);
		return clonado;
	}

	/**
	 * Copies every field equals compares except creationTime, which the constructor already set,
	 * so a fresh clone equals its source.
	 */
	protected void copyProperties(EffectState clonado) {
		clonado.direction = direction;
		clonado.excluded = excluded;
		clonado.excludedState = excludedState;
		clonado.intesity = intesity;
		clonado.numberOfItems = numberOfItems;
		clonado.creationState = creationState;
		clonado.speed = speed;
		clonado.effectType = effectType;
	}

	@Override
	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
		
	}

	@Override
	public boolean isMoving() {		
		return false;
	}

	
}
