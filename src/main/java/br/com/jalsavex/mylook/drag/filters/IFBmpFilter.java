/*
 * An empty interface with no members, so implementing it requires nothing.
 */
package br.com.jalsavex.mylook.drag.filters;

public interface IFBmpFilter {

}
