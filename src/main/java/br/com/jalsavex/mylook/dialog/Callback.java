/*
 * Receives a view's measured width, in pixels, from its layout.
 */
package br.com.jalsavex.mylook.dialog;

 public interface Callback {
    public void callback(int viewWidth);
  }
