/*
 * A Cartoon subclass that adds only a fixed type code; both constructors and draw pass their
 * arguments straight through to Cartoon unchanged.
 */
package br.com.jalsavex.mylook.drag.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import br.com.jalsavex.mylook.drag.Cartoon;

public class Rosto extends Cartoon {
	
	/**
	 * Always returns 1, whatever the object's state.
	 */
	public int getTipo(){
		return 1;
	}
	
	public Rosto(Context context, Bitmap bitmap, short numClicks) {
		super(context, bitmap, numClicks);
	}

	public Rosto(Context context, int resourceId, short numClicks) {
		super(context, resourceId, numClicks);
	}

	public void draw(Canvas canvas,int width,int height,short currentState){
		super.draw(canvas,width,height,currentState);
	}
}
