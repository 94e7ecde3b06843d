/*
 * Reads and writes three float color levels: hue, lightness and saturation.
 */
package br.com.jalsavex.mylook.drag.interfaces;

public interface IFHueSaturation {
	public float getHue();

	public void setHue(float fHueLevel);

	public float getLightness();

	public void setLightness(float fLightnessLevel);

	public float getSaturation();

	public void setSaturation(float fSaturationLevel);
}
