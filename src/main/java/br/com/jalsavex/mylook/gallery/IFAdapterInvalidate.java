/*
 * Callback that GenericAdapter invokes to request a redraw after each finished thumbnail load and
 * when scrolling stops.
 */
package br.com.jalsavex.mylook.gallery;

public interface IFAdapterInvalidate {
	public void invalidate();
}
