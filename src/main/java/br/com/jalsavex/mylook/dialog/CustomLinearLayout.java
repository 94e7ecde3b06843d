/*
 * A LinearLayout that records the width its parent offers while measuring, then hands that width
 * once to a callback that was set beforehand. getCustomWidth returns the width from the latest
 * measure pass.
 */
package br.com.jalsavex.mylook.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
	  private Callback measureCallback;

	  private int parentWidth;
	  
	  public CustomLinearLayout(Context context) {
	      super(context);
	  }
	  
	  public CustomLinearLayout(Context context, AttributeSet attrs) {
	     
	  super(context, attrs);
	  }

	  /**
	   * One-shot flag: a callback set after the first measure pass is never called.
	   */
	  private boolean notified = false;
	  
	  public void setMeasureCallBack(Callback measureCallback){
	    this.measureCallback = measureCallback;
	  }

		  
	  public int getCustomWidth(){
		  return parentWidth;
	  }
	  
	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  parentWidth  = MeasureSpec.getSize(widthMeasureSpec);
	  MeasureSpec.getSize(heightMeasureSpec);

	  if(!notified) {
	    notified = true;
	    if(measureCallback!=null){
	      measureCallback.callback(parentWidth);
	    }
	  }

	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	  }
	}
