/*
 * Callback that receives the picked color as an ARGB int.
 */
package br.com.jalsavex.util.color;

public interface OnColorChangedListener {
    void colorChanged(int color);
}
