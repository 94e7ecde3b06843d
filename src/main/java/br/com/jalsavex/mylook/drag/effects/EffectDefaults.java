/*
 * Uses the effect's own live EffectState as its default state.
 */
package br.com.jalsavex.mylook.drag.effects;

import br.com.jalsavex.mylook.drag.IFState;

public final class EffectDefaults {

	public static IFState getStateDefault(Effect effect) {
		return effect.getState();
	}
	
}
