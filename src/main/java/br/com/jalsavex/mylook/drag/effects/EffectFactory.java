/*
 * Maps a type code to a new effect, converting the dp size limits into pixels for the view's
 * display before passing them on; an unknown code returns null. LIGHT is the only type given umDp
 * instead of a size range.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class EffectFactory {

	/**
	 * EffectManager uses -1 to mean that no effect is selected.
	 */
	public static final int NO_EFFECT = -1;
	public static final int SNOW = 0;
	public static final int LEAF = 1;
	public static final int RAIN = 2;
	public static final int LIGHT = 3;
	public static final int BUBBLE = 4;

	public static Effect create(int effectType, View view, float umDp) {

		Resources res = view.getResources();
		
		if (effectType == EffectFactory.SNOW) {
			int minSizeSnow = EffectFactory.getDp(res, 3);
			int maxSizeSnow = EffectFactory.getDp(res, 6);
			return new SnowFlakeEffect(minSizeSnow, maxSizeSnow);
		} else if (effectType == EffectFactory.LEAF) {
			int minSizeLeaf = EffectFactory.getDp(res, 3);
			int maxSizeLeaf = EffectFactory.getDp(res, 10);
			return new LeafEffect(res, minSizeLeaf, maxSizeLeaf);
		} else if (effectType == EffectFactory.RAIN) {
			int minSizeRain = EffectFactory.getDp(res, 3);
			int maxSizeRain = EffectFactory.getDp(res, 10);
			return new RainEffect(res, minSizeRain, maxSizeRain);
		} else if (effectType == EffectFactory.LIGHT) {
			return new LightEffect(res, umDp);
		} else if (effectType == EffectFactory.BUBBLE) {
			int minSizeBubble = EffectFactory.getDp(res, 3);
			int maxSizeBubble= EffectFactory.getDp(res, 10);
			return new BubbleEffect(res, minSizeBubble, maxSizeBubble);
		}

		return null;
	}

	/**
	 * The cast truncates: at density 1.5, 3dp is 4.5 px and becomes 4, while 10dp becomes 15.
	 */
	private static int getDp(Resources res, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}

}
