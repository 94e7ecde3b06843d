/*
 * Declares an empty class with no fields or methods.
 */
package br.com.jalsavex.mylook.drag.states;

public class BeansUtil {
}
