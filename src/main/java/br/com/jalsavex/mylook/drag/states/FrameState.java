/*
 * Holds a frame layer's color, scale, source and size values as an IFState. UndoRedo hands such a
 * state back to its owner layer through restoreState. The owner is attached with setOwner after
 * construction. cloneState builds a new snapshot with the same creation time and copied values,
 * and equals decides whether two snapshots count as the same step.
 */
package br.com.jalsavex.mylook.drag.states;

import android.content.res.Resources;

import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;
import br.com.jalsavex.mylook.image.Item;

import java.util.Objects;

public class FrameState implements IFState {

	public static final float DEFAULT_LIGHTNESS = 100f;
	public static final float DEFAULT_SATURATION = 100f;
	public static final float DEFAULT_HUE = 180f;
	/**
	 * Set only by the constructor; cloneState passes it on, so a copy reports the same creation
	 * time as its source.
	 */
	private final long creationTime;
	private IFLayer layer;

	public FrameState(final long creationTime) {
		this.creationTime = creationTime;
	}

	public void setOwner(final IFLayer layer) {
		this.layer = layer;
	}

	public IFLayer getOwner() {
		return this.layer;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public float hue = DEFAULT_HUE;

	public float lightness = DEFAULT_LIGHTNESS;

	public float saturation = DEFAULT_SATURATION;

	public boolean changed = false;

	public float scaleX = 1F;
	public float scaleY = 1F;

	public short excludedState = Short.MAX_VALUE;

	public short creationState;

	public boolean selected;

	public String filePath;

	public Item.ItemType type;

	public Resources res;
	public int width;
	public int height;

	@Override
	public boolean isMoving() {
		return false;
	}

	@Override
	public void setExcluded(final boolean excluded) {
	}

	@Override
	public IFState cloneState() {
		System.out.println("FrameState.cloneState()");
		final FrameState newState = new FrameState(
				this.getCreationTime());
		this.copyProperties(newState);
		return newState;
	}

	/**
	 * Copies every public value except selected. The owner layer is not copied, so getOwner on a
	 * new copy returns null until setOwner is called.
	 */
	protected void copyProperties(final FrameState newState) {
		newState.scaleX = scaleX;
		newState.scaleY = scaleY;
		newState.hue = hue;
		newState.saturation = saturation;
		newState.lightness = lightness;
		// The copy is flagged changed whatever the source's flag holds.
		newState.changed = true;
		newState.excludedState = this.excludedState;
		newState.creationState = this.creationState;
		newState.type = this.type;
		newState.filePath = this.filePath;
		newState.res = this.res;
		newState.width = this.width;
		newState.height = this.height;
	}

	/**
	 * Scale, selection and size are left out of the comparison; a null filePath equals only another
	 * null one.
	 */
	@Override
	public boolean equals(final IFState state) {
		// A null or non-FrameState argument fails instanceof and returns false. The floats are
		// compared with ==, so any difference in hue, lightness or saturation breaks equality.
		if (state instanceof FrameState) {
			final FrameState frameState = (FrameState) state;
			if (this.hue == frameState.hue
					&& this.lightness == frameState.lightness
					&& this.saturation == frameState.saturation
					&& this.excludedState == frameState.excludedState
					&& this.type == frameState.type
					&& Objects.equals(this.filePath, frameState.filePath)) {
				return true;
			}
		}
		return false;
	}
}
