/*
 * Marks one freehand drawing step as an IFState, identified by its creation time and excluded
 * flag. Two states are equal only when both match; tipo is carried along but never compared.
 * cloneState keeps the creation time, so a copy equals its source.
 */
package br.com.jalsavex.mylook.drag.states;

import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

public class FreeDrawState implements IFState {

	public final int tipo;

	private final long creationTime;
	private IFLayer layer;

	public short creationState;

	public boolean excluded;

	/**
	 * Takes the creation time from the clock, so two states built in the same millisecond share it
	 * and compare equal when their excluded flags agree.
	 */
	public FreeDrawState(final int tipo) {
		this.tipo = tipo;
		this.creationTime = System.currentTimeMillis();
	}

	public FreeDrawState(final int tipo, final long creationTime) {
		this.tipo = tipo;
		this.creationTime = creationTime;
	}

	public void setOwner(final IFLayer layer) {
		System.out.println("FreeDrawState.setOwner() " + this.hashCode()
				+ " owner = " + this.layer);
		this.layer = layer;
	}

	public IFLayer getOwner() {
		return this.layer;
	}

	@Override
	public boolean isMoving() {
		return false;
	}

	@Override
	public void setExcluded(final boolean excluded) {
		this.excluded = excluded;
	}

	@Override
	public boolean equals(final IFState state) {
		if (state instanceof FreeDrawState) {
			final FreeDrawState freeDrawState = (FreeDrawState) state;
			System.out
					.println("AbstractCartoonState.equals() comparando pela criacao "
							+ this.creationTime
							+ " = "
							+ freeDrawState.creationTime
							+ " ? " + (this.creationTime == freeDrawState.creationTime));
			if (this.creationTime == freeDrawState.creationTime) {
				if (this.excluded == freeDrawState.excluded) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public IFState cloneState() {
		// The owner layer is not copied, so getOwner on the clone returns null until setOwner is
		// called.
		final FreeDrawState clone = new FreeDrawState(this.tipo,
				this.creationTime);
		clone.creationState = this.creationState;
		clone.excluded = this.excluded;
		return clone;
	}
}
