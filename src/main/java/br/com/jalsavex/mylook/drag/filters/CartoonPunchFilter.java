/*
 * Empty class with no fields or methods, so it holds no behavior.
 */
package br.com.jalsavex.mylook.drag.filters;

public class CartoonPunchFilter {
}
