/*
 * Declares one operation: resetting a bitmap filter with an Android Context, which may throw
 * IOException.
 */
package br.com.jalsavex.mylook.drag.filters;

import android.content.Context;

import java.io.IOException;

public interface BmpFilter {
public void resetBitmapFilter(Context context) throws IOException;
}
