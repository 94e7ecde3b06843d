/*
 * Callback fired after a thumbnail load or a scroll stop, so the owner redraws.
 */
package br.com.jalsavex.util.gallery;

public interface IFAdapterInvalidate {

	void invalidate();
	

}
