package br.com.jalsavex.util.filters;

/**
 * Native effect ids shared by several EFFECT constants.
 */
class EffectConstants {

	public static int SHINE_ID = 16;
	public static int SUGAR_ID = 19;
	public static int VINTAGE_ID = 15;

}
