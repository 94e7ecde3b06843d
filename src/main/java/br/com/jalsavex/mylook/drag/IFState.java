/*
 * Per-layer snapshot that can be compared, cloned, marked excluded and linked to its owning layer.
 */
package br.com.jalsavex.mylook.drag;

import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

public interface IFState {

	/**
	 * Overloads Object.equals instead of overriding it.
	 */
	boolean equals(IFState state);

	IFState cloneState();

	void setExcluded(boolean excluded);

	IFLayer getOwner();

	void setOwner(IFLayer owner);

	boolean isMoving();

}
