/*
 * Builds an alert dialog that wraps a ColorView picker in a yellow-backed linear layout and passes
 * the picked color to a listener when OK is pressed. The picker's height is 65% of the activity
 * window's visible area, and the caller still has to show the returned dialog.
 */
package br.com.jalsavex.util.color;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ColorDialog {

	//busca altura da tela para que calcula altura do popup
    public static AlertDialog create(final Activity context, final OnColorChangedListener externalListener, int initialColor) {
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(context);
    	
    	Rect r = new Rect();
    	View vista = context.getWindow().getDecorView();
    	
    	vista.getWindowVisibleDisplayFrame(r);
    	// For a visible frame 1000 px tall, this gives a 650 px picker, and the cast truncates any
    	// fraction.
    	final int altura = (int) (r.height() * 0.65f);
    	
    	LinearLayout ll = new LinearLayout(context);
    	LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	ll.setLayoutParams(lpll);
    	
    	
    	System.out.println("ColorDialog.create NOVO alturaPopup : " + altura);
    	
    	
    	final ColorView view = new ColorView(context);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,altura);
        
        view.setLayoutParams(lp);
        
        ll.setBackgroundColor(Color.YELLOW);
        ll.addView(view);
        
        b.setView(ll);
        
        b.setNegativeButton("Cancel", null);
        
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                // getColor stays null until a cell is touched, so OK with no selection closes the
                // dialog without calling the listener.
                if(view.getColor()!=null){
                	externalListener.colorChanged(view.getColor());
                }
                
            }
        });
        
        
        return b.create();
    }
    
}
