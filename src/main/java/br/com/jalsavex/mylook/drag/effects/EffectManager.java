/*
 * Holds one instance of each effect type and forwards drawing, updates and tuning calls to
 * whichever one setEffect or restoreState selected. setEffect stamps the selected effect's
 * EffectState with this manager as owner, the creation state and the type. draw and isVisibleNow
 * then show it only for timeline states strictly between creationState and excludedState.
 * storeState hands out a clone of that state, and restoreState switches effect when the clone's
 * type differs from lastEffect. Only the name, the type and lastEffect go into a Parcel.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import br.com.jalsavex.mylook.drag.CartoonUtil;
import br.com.jalsavex.mylook.drag.IFState;
import br.com.jalsavex.mylook.drag.states.EffectState;

public class EffectManager implements Effect, Parcelable {


	private String effectName;

	private int effectType;

	private Effect rain;
	private Effect snow;
	private Effect leaf;
	private Effect light;
	private Effect bubble;

	/**
	 * Code of the most recently selected effect; restoreState compares against it to decide
	 * whether to switch.
	 */
	private int lastEffect = EffectFactory.NO_EFFECT;

	public int getEffectType() {
		return effectType;
	}

	/**
	 * Builds all five effects up front, so selecting a type only reassigns currentEffect.
	 */
	public EffectManager(View image, float umDp) {
		effectType = EffectFactory.NO_EFFECT;

		rain = EffectFactory.create(EffectFactory.RAIN, image, umDp);
		snow = EffectFactory.create(EffectFactory.SNOW, image, umDp);
		leaf = EffectFactory.create(EffectFactory.LEAF, image, umDp);
		light = EffectFactory.create(EffectFactory.LIGHT, image, umDp);
		bubble = EffectFactory.create(EffectFactory.BUBBLE, image, umDp);

	}

	/**
	 * Reads the three fields in the order writeToParcel writes them. The effect fields stay null,
	 * so a later setEffect selects null and nothing is drawn.
	 */
	protected EffectManager(Parcel in) {
		effectName = in.readString();
		effectType = in.readInt();
		lastEffect = in.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(effectName);
		dest.writeInt(effectType);
		dest.writeInt(lastEffect);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<EffectManager> CREATOR = new Parcelable.Creator<EffectManager>() {
		public EffectManager createFromParcel(Parcel in) {
			return new EffectManager(in);
		}

		public EffectManager[] newArray(int size) {
			return new EffectManager[size];
		}
	};

	/**
	 * Receives the forwarded calls; null when none is selected or after destroy.
	 */
	private Effect currentEffect = null;

	public Effect getCurrentEffect() {
		return currentEffect;
	}
	
	public LightEffect getLight() {
		return (LightEffect) light;
	}

	/**
	 * Selects the effect, then stamps its shared state with this manager as owner, the creation
	 * state and the type. An unknown code keeps the previous effect selected.
	 */
	public void setEffect(int effectType, short creationState, String effectName) {
		this.effectName = effectName;
		this.effectType = effectType;
		System.out.println("EffectManager.setEffect() " + effectType + " currentState : " + creationState);
		updateEffect(effectType);

		if (currentEffect != null) {
			System.out.println("EffectManager.setEffect() setOwner " + currentEffect);
			currentEffect.getState().setOwner(this);
			currentEffect.getState().creationState = creationState;
			currentEffect.getState().effectType = effectType;
			lastEffect = effectType;
		}

	}

	/**
	 * Returns cloneState() of the selected effect's state with this manager as owner, or null when
	 * no effect is selected.
	 */
	public IFState storeState() {
		System.out.println("EffectManager.storeState()");
		if (currentEffect != null) {
			IFState toret = currentEffect.getState().cloneState();
			toret.setOwner(this);
			return toret;
		} else {
			return null;
		}

	}

	/**
	 * NO_EFFECT clears the selection, and a code outside the five leaves it unchanged. lastEffect
	 * takes the code in every case.
	 */
	private void updateEffect(int type) {
		if (type != EffectFactory.NO_EFFECT) {

			if (type == EffectFactory.SNOW) {
				currentEffect = snow;
			} else if (type == EffectFactory.LEAF) {
				currentEffect = leaf;
			} else if (type == EffectFactory.RAIN) {
				currentEffect = rain;
			} else if (type == EffectFactory.LIGHT) {
				currentEffect = light;
			} else if (type == EffectFactory.BUBBLE) {
				currentEffect = bubble;
			}
		} else {
			currentEffect = null;
		}
		
		lastEffect = type;
	}

	/**
	 * Switches effect only when the restored type differs from lastEffect, then lets that effect
	 * replace its own state. currentEffect must be non-null after the switch, so the restored type
	 * has to be one of the five codes or an effect must already be selected.
	 */
	public void restoreState(IFState state) {
		EffectState cloned = (EffectState) state.cloneState();
		
		int actualType = cloned.effectType;
		
		System.out.println("EffectManager.restoreState() actualType: " + actualType + " anterior : " + lastEffect);
		
		if (actualType != lastEffect) {
			System.out.println("EffectManager.restoreState() mudando tipo de efeito");
			updateEffect(actualType);
		} 
		
		currentEffect.restoreState(cloned);
		
		
		

	}
	
	
	/**
	 * Example: excluding at state 7 sets excludedState to 8, so the effect still draws at 7 and
	 * stops from 8 on. Passing false leaves the state unchanged.
	 */
	public void setExcluded(boolean excluded, short state) {
		
		if (excluded) {
			currentEffect.getState().excludedState = (short) (state + 1);
		}

		
	}


	public void draw(Canvas canvas, short state, int currenSelectionBoxTimer) {
		// Shows the effect only strictly between the two states: with creationState 3 and
		// excludedState 10, states 4 to 9 draw.
		if (currentEffect != null && state < currentEffect.getState().excludedState
				&& state > currentEffect.getState().creationState) {

			currentEffect.draw(canvas, state, currenSelectionBoxTimer);
		}

	}

	/**
	 * Passes viewRotation into the timer slot; view and currentSelectionBoxTimer are not used.
	 */
	public void draw(Canvas canvas, View view, int currentSelectionBoxTimer,
			int viewRotation, short state) {
		draw(canvas, state, viewRotation);

	}

	/**
	 * Unlike the one-argument updateEffect, which selects an effect, this advances the selected
	 * effect one frame at the given movie size.
	 */
	public void updateEffect(int movieWidth, int movieHeight) {
		if (currentEffect != null) {
			currentEffect.updateEffect(movieWidth, movieHeight);
		}

	}

	/**
	 * Afterwards every effect field is null, so a later setEffect selects nothing.
	 */
	public void destroy() {

		if (leaf != null) {
			leaf.destroy();
			leaf = null;
		}

		if (rain != null) {
			rain.destroy();
			rain = null;
		}

		if (snow != null) {
			snow.destroy();
			snow = null;
		}
		
		if (light != null) {
			light.destroy();
			light = null;
		}

		if (bubble != null) {
			bubble.destroy();
			bubble = null;
		}

		currentEffect = null;

	}
	

	/**
	 * This getter and the setters below read currentEffect without a null check, so an effect must
	 * be selected first.
	 */
	public int getVelocity() {
		return currentEffect.getState().speed;
	}


	public int getDirection() {
		return currentEffect.getState().direction;
	}


	public int getIntensity() {
		// The effects keep their count in numberOfItems.
		return currentEffect.getState().numberOfItems;
	}

	public void setVelocity(int velocity) {
		System.out.println("EffectManager.setVelocity()");
		currentEffect.setVelocity(velocity);
	}
	
	@Override
	public void setDirection(int direction) {
		System.out.println("EffectManager.setDirection()");
		currentEffect.setDirection(direction);
	}

	@Override
	public void setIntensity(int intensity) {
		System.out.println("EffectManager.setIntensity()");
		currentEffect.setIntensity(intensity);
	}

	/**
	 * Same visibility window as draw.
	 */
	@Override
	public boolean isVisibleNow(short state) {
		if (currentEffect != null && state < currentEffect.getState().excludedState
				&& state > currentEffect.getState().creationState) {
			System.out.println("EffectManager.isVisibleNow() TRUE : " + currentEffect);
			return true;
		}
		
		System.out.println("EffectManager.isVisibleNow() FALSE");
		return false;
	}

	public void storePoint(float x, float y) {
		
	}

	public CartoonUtil.ACTION getCurrentAction() {
		return CartoonUtil.ACTION.NONE;
	}

	public void setCurrenctAction(CartoonUtil.ACTION currentAction) {
		
	}

	public double intersects(float lastClickX, float lastClickY, short currentTimer) {
		return -1;
	}

	public int getTipo() {
		return TIPO_EFEITO;
	}
	
	public RectF getScreenPosition() {
		return null;
	}

	/**
	 * Returns the selected effect's own code, or NO_EFFECT when none is selected.
	 */
	public int getTipoEfeito() {
		int toret = EffectFactory.NO_EFFECT;
		if (currentEffect != null) {
			toret = currentEffect.getTipoEfeito();
		}

		return toret;
	}

	/**
	 * Does nothing; exclusion is recorded by the two-argument form.
	 */
	public void setExcluded(boolean excluded) {
		
	}

	public boolean isExcluded() {
		return false;
	}

	public boolean isSelected() {
		return false;
	}

	public String getEffectName() {
		
		return effectName;
	}

	@Override
	public String toString() {
		return "EffectManager{" +
				"effectName='" + effectName + '\'' +
				", effectType=" + effectType +
				'}';
	}

	public Parcelable getParceable() {
		return null;
	}

	public RectF getScreenPositionComFolga(int i) {
		return null;
	}

	public short getCreationState() {
		return 0;
	}

	/**
	 * Returns null because the manager keeps no EffectState of its own; the selected effect's
	 * state is reached through storeState or getCurrentEffect.
	 */
	@Override
	public EffectState getState() {
		return null;
	}

	

}
