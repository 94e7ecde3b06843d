/*
 * Wires the controls of a free-drawing settings popup to an IFHandDrawView layer and its DrawView.
 * configureFreeDraw is the entry point: it hooks up the close and delete buttons and a
 * stroke-width spinner fronted by a text label, then calls configureColors. configureColors paints
 * the current line and magic colors into their swatches and binds the eraser, paint and selector
 * buttons. Tool buttons change the layer's mode and refresh the highlight through
 * updateDrawingMode. Swatch touches open a color picker whose callback writes the chosen color to
 * both the layer and the swatch, then redraws the DrawView.
 */
package br.com.jalsavex.mylook.drag.popupactions;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFHandDrawView;
import br.com.jalsavex.util.color.ColorPickerDialog;
import br.com.jalsavex.util.log.SimpleLog;

public class FreeDrawActions {
	/**
	 * Shared spinner entries "0" to "19", filled once in the static block; each entry's position
	 * equals the stroke width it stands for.
	 */
	private static String[] items = new String[20];
	
	/**
	 * The two colors differ only in alpha, 0xFF versus 0x00: the selected tool gets an opaque gray
	 * background and the others a fully transparent one.
	 */
	private final int CHECKED_COLOR = 0xFF666666;
	private final int UNCHECKED_COLOR = 0x00666666;
	
	/**
	 * Tells which color a picker result belongs to: MAGIC for the magic color, LINE for the line
	 * color.
	 */
	private enum Action{
		MAGIC,
		LINE
	}
	
	static{
		// An Integer loop variable lets toString produce the label, e.g. i = 7 yields "7".
		for (Integer i = 0; i < items.length; i++) {
			items[i] = i.toString();
		}
	}

	private void configureClose(View popupContent,final DrawView drawView) {
		View btnClose = popupContent.findViewById(R.id.btnClose);
		btnClose.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "btnClose ! " + event.getAction());  				        		 
				
				 // Closing happens on release; returning false leaves the event unconsumed.
				 if(event.getAction() == MotionEvent.ACTION_UP){
					 drawView.closePopup();
				 }
				 
				return false;
			}
		});
	}

	private void updateDrawingMode(View imgEraser,View imgPaintTool,View imgSelectorTool,IFHandDrawView handDraw){
		System.out.println("FreeDrawActions.updateDrawingMode() "+handDraw.getMode());
		// Each listed mode gives the checked color to exactly one of the three tool backgrounds; a
		// mode outside these three leaves all backgrounds unchanged.
		switch (handDraw.getMode()) {
		case DRAW:			
			changeBackground(imgPaintTool,CHECKED_COLOR);
			changeBackground(imgEraser,UNCHECKED_COLOR);
			changeBackground(imgSelectorTool,UNCHECKED_COLOR);
			break;
		case ERASE:
			changeBackground(imgPaintTool,UNCHECKED_COLOR);
			changeBackground(imgEraser,CHECKED_COLOR);
			changeBackground(imgSelectorTool,UNCHECKED_COLOR);
			break;
		case SELECT:
			changeBackground(imgPaintTool,UNCHECKED_COLOR);
			changeBackground(imgEraser,UNCHECKED_COLOR);
			changeBackground(imgSelectorTool,CHECKED_COLOR);
			break;
		}
		
		// Invalidation redraws the buttons with their changed background colors.
		imgEraser.invalidate();
		imgPaintTool.invalidate();
		imgSelectorTool.invalidate();
	}
	
	private void configureColors(ViewGroup rootLayout, DrawView drawView,IFHandDrawView handDraw ){
		View magicColor = rootLayout.findViewById(R.id.imgMagicColor);
		View lineColor = rootLayout.findViewById(R.id.imgLineColor);
		View imgEraser = rootLayout.findViewById(R.id.imgSelectEraser);
		View imgPaintTool = rootLayout.findViewById(R.id.imgSelectPaintTool);
		View imgSelectorTool = rootLayout.findViewById(R.id.imgSelectorTool);
		
		updateDrawingMode(imgEraser,imgPaintTool,imgSelectorTool,handDraw);
		
		changeBackground(magicColor, handDraw.getMagicColor());
		changeBackground(lineColor, handDraw.getLineColor());
		
		
		View.OnTouchListener chooseColorFill = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "lineColor ! " + event.getAction());
				
				// Only ACTION_DOWN opens the picker, so each touch opens one dialog, and the
				// picker starts at the layer's current color.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					criarDialog(rootLayout,drawView,handDraw,handDraw.getLineColor(),Action.LINE);
				}
				return false;
			}
		};
		lineColor.setOnTouchListener(chooseColorFill);
		
		View.OnTouchListener chooseStrokeFill = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "magicColor ! " + event.getAction());
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					criarDialog(rootLayout,drawView,handDraw, handDraw.getMagicColor(),Action.MAGIC);
				}
				
				return false;
			}
		};
		magicColor.setOnTouchListener(chooseStrokeFill);
		
		View.OnTouchListener chooseSelectEraser = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "imgEraser ! " + event.getAction());  				        		 
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Each tool button first writes the mode to the layer, then updateDrawingMode
					// reads it back to move the highlight.
					handDraw.setMode(IFHandDrawView.DrawMode.ERASE);
					updateDrawingMode(imgEraser,imgPaintTool,imgSelectorTool,handDraw);
				}				
				return false;
			}
		};

		imgEraser.setOnTouchListener(chooseSelectEraser);
		
		View.OnTouchListener chooseSelectDrawMode = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "imgPaintTool ! " + event.getAction());  				        		 
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					handDraw.setMode(IFHandDrawView.DrawMode.DRAW);
					updateDrawingMode(imgEraser,imgPaintTool,imgSelectorTool,handDraw);
				}
				
				return false;
			}
		};

		imgPaintTool.setOnTouchListener(chooseSelectDrawMode);
		
		
		View.OnTouchListener chooseSelectorTool = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(getClass().getName(), "chooseSelectorTool ! " + event.getAction());  				        		 
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					handDraw.setMode(IFHandDrawView.DrawMode.SELECT);
					updateDrawingMode(imgEraser,imgPaintTool,imgSelectorTool,handDraw);
				}
				
				return false;
			}
		};

		imgSelectorTool.setOnTouchListener(chooseSelectorTool);
		
	}
	
	public void configureFreeDraw(View popupContent, final DrawView drawView,final IFHandDrawView item) {
		configureClose(popupContent,drawView);
		
		// Excluir
		View btnExcluir = popupContent.findViewById(R.id.imgExcluir);
		// Removes the layer once, on release, and consumes every touch event.
		btnExcluir.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SimpleLog.write("FreeDrawActions ");
				if (event.getAction() == MotionEvent.ACTION_UP) {
					drawView.removeLayer(item);
				}
				// Returning true consumes the whole gesture, so this view keeps receiving events
				// through ACTION_UP.
				return true;
			}
		});

	   ViewGroup rootLayout = (ViewGroup)popupContent;
	   
	  
		final Spinner sp = rootLayout.findViewById(R.id.spStroke);
		final TextView txtStroke = rootLayout.findViewById(R.id.txtStrokeWidth);
		// The label's background is set to transparent only if it is a GradientDrawable; any other
		// background is left as it is.
		changeBackground(txtStroke, Color.TRANSPARENT);
		txtStroke.setText(item.getStrokeWidth().toString());

		txtStroke.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Log.d(getClass().getName(), "txtStroke CLIQUE! " );
					// Touching the label opens the spinner, so the label acts as the spinner's
					// visible face.
					sp.performClick();
				}
				
				return false;
			}
		});

		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(drawView.getContext(),
		                android.R.layout.simple_spinner_item, items);
		// attaching data adapter to spinner
		sp.setAdapter(dataAdapter);
		
		// The stroke width is used directly as the position, which matches an entry only for
		// widths 0 to 19; e.g. width 5 selects the entry "5".
		sp.setSelection(item.getStrokeWidth());
		
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				
				Log.d(getClass().getName(), "onItemSelected : "+pos);
				
				// Parsing the entry gives back the position itself, e.g. pos 12 gives width 12.
				int strokeWidth = Integer.parseInt(items[pos]);
				item.setStrokeWidth(strokeWidth);
				txtStroke.setText(items[pos]);
				 
				// The DrawView is redrawn so the new stroke width shows at once.
				drawView.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});		
		
		configureColors((ViewGroup)popupContent,drawView,item);
	}

	private void changeBackground(View v, int color){		
		 // Only backgrounds that are GradientDrawables are recolored; any other background is left
		 // unchanged.
		 if(v.getBackground() instanceof GradientDrawable){
			GradientDrawable bgShape = (GradientDrawable)v.getBackground();
			bgShape.setColor(color);
		 }
	}

	private void criarDialog(final ViewGroup layout,final DrawView drawView, final IFHandDrawView handDraw, int color , final Action action){
		ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				if(action == Action.MAGIC){
					View v = layout.findViewById(R.id.imgMagicColor);
					handDraw.setMagicColor(color);
					changeBackground(v,color);
					v.invalidate();
				}else if(action == Action.LINE){
					View v = layout.findViewById(R.id.imgLineColor);					
					changeBackground(v,color);
					handDraw.setLineColor(color);
					v.invalidate();
				}	
				drawView.invalidate();
			}
		};
		
		// The dialog starts at the passed color; the listener runs for each chosen color and
		// redraws both the swatch and the DrawView.
		ColorPickerDialog dialog = new ColorPickerDialog(drawView.getContext(), listener, color);
		dialog.show();
	}
	
}
