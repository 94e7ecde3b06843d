/*
 * Wires a text-editing popup to a DrawView and the selected IFTextView. configure fills the
 * stroke-width spinner, restores the last chosen tab, and sets the fill, stroke, bold and italic
 * controls from the text's current state. Their listeners change the text between storeUndoAction
 * and storeRedoAction calls and then redraw the DrawView. The tab choice is kept in static fields,
 * so every instance and every reopened popup starts on the tab picked last. Colors are chosen
 * through a ColorPickerDialog built in criarDialog.
 */
package br.com.jalsavex.mylook.drag.popupactions;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFTextView;
import br.com.jalsavex.util.color.ColorPickerDialog;

public class TextActions {
	/**
	 * Spinner labels run from "0" to "19", and a position equals the stroke width it stands for,
	 * so onItemSelected parses the label back and setSelection takes the width as an index.
	 */
	private static String[] items = new String[20];
	/**
	 * These are static, so the last tab outlives this object and every popup. configureTabs reads
	 * lastContents at index 0 and 1, so each tab passes exactly two panels.
	 */
	private static Integer lastTabId = R.id.imgTabMove;
	private static Integer[] lastContents = new Integer[]{R.id.contentScale, R.id.contentTranslate};
	private LongOperation operation = null;

	static {
		for (Integer i = 0; i < items.length; i++) {
			items[i] = i.toString();
		}
	}
	
	/**
	 * Cancels any running operation and clears the field, so a second call does nothing.
	 */
	public void destroyOperation(){

		if(operation != null){
			operation.cancel(true);
			operation = null;
		}
	}
	
	private void hideTabsContent(View layout, int ... tabContentIds) {

		for (int tabContentId : tabContentIds) {
			View tabContent = layout.findViewById(tabContentId);
			tabContent.setVisibility(View.GONE);
			tabContent.invalidate();
		}
	}

	/**
	 * Resets both tabs and hides all four panels first, so only the chosen tab's panels stay
	 * visible, then records the choice for the next configureTabs.
	 */
	private void selectTab(final View layout, final int tabId, final Integer ... contentIds) {
		unselectTabs(layout, R.id.imgTabDelete, R.id.imgTabMove);
		hideTabsContent(layout, R.id.contentScale, R.id.contentTranslate, R.id.contentColor, R.id.contentMisc);

		View tab = layout.findViewById(tabId);

		// The tag string is the only selection state set on the tab view; unselectTabs writes
		// "unselect" to the others.
		tab.setTag("selected");
		for (int contentId : contentIds) {
			View content = layout.findViewById(contentId);
			content.setVisibility(View.VISIBLE);
			content.invalidate();
		}

		tab.invalidate();
		
		lastTabId = tabId;
		lastContents = contentIds;
	}

	private void unselectTabs(View layout, int ... tabIds) {
		for (int tabId : tabIds) {
			
			View tab = layout.findViewById(tabId);
			tab.setTag("unselect");
			tab.invalidate();
			
		}
	}

	/**
	 * Switching happens on ACTION_UP, and returning false leaves the touch unconsumed.
	 */
	private void configureTab(final View layout, final int tabId, final Integer ... contentIds) {
		View tab = layout.findViewById(tabId);

		tab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					selectTab(layout, tabId, contentIds);
				}

				return false;
			}
		});
	}


	private void configureTabs(View layout, DrawView drawView) {

		System.out.println("DefaultActions.configureTabs() lastTabId " + lastTabId);
		// Reapplies the tab saved by the last selectTab before the touch handlers are attached.
		selectTab(layout, lastTabId, lastContents[0], lastContents[1]);

		configureTab(layout, R.id.imgTabDelete, R.id.contentColor, R.id.contentMisc);
		configureTab(layout, R.id.imgTabMove, R.id.contentScale, R.id.contentTranslate);

	}

	private void changeBackground(View v, int color) {
		// Only a GradientDrawable background is recolored; any other background is left unchanged.
		if (v.getBackground() instanceof GradientDrawable) {
			GradientDrawable bgShape = (GradientDrawable) v.getBackground();
			bgShape.setColor(color);
		}
	}

	private void checkView(View v, boolean checked) {
		if (checked) {
			// Semi-transparent gray marks a checked toggle.
			changeBackground(v, 0xAACCCCCC);
		} else {
			changeBackground(v, Color.TRANSPARENT);
		}
	}

	private void configureSpinner(final View layout, final DrawView drawView, final IFTextView textview){
		final TextView txtStroke = layout.findViewById(R.id.txtStrokeWidth);
		final Spinner sp = layout.findViewById(R.id.spStroke);

		changeBackground(txtStroke, Color.TRANSPARENT);

		txtStroke.setText(textview.getStrokeWidth().toString());
		txtStroke.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the width label opens the spinner's dropdown through performClick.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.d(getClass().getName(), "txtStroke CLIQUE! ");
					sp.performClick();
				}

				return false;
			}
		});

		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				layout.getContext(), android.R.layout.simple_spinner_item,
				items);
		sp.setAdapter(dataAdapter);
		// This works as long as the stroke width lies between 0 and 19, the range of items.
		sp.setSelection(textview.getStrokeWidth());

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.d(getClass().getName(), "onItemSelected : " + pos);
				int strokeWidth = Integer.parseInt(items[pos]);
				// Undo is stored before the change and redo after it, so the pair brackets exactly
				// this edit; the bold, italic and color handlers follow the same order.
				drawView.storeUndoAction();
				textview.setStrokeWidth(strokeWidth);
				drawView.storeRedoAction();

				txtStroke.setText(items[pos]);
				drawView.invalidate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	public void configure(final View layout, final DrawView drawView, final IFTextView textview) {
		configureSpinner(layout, drawView, textview);
		
		configureTabs(layout, drawView);

		final View roundedColorFill = layout.findViewById(R.id.imgColorFill);
		final View roundedStrokeFill = layout.findViewById(R.id.imgColorStroke);
		final View roundedBold = layout.findViewById(R.id.imgBold);
		final View roundedItalic = layout.findViewById(R.id.imgItalic);

		changeBackground(roundedColorFill, textview.getTextColor());
		changeBackground(roundedStrokeFill, textview.getStrokeColor());
		checkView(roundedBold, textview.isBold());
		checkView(roundedItalic, textview.isItalic());
		
		View.OnTouchListener chooseColorFill = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				Log.d(getClass().getName(), "btnChooseColorFill ! " + event.getAction());

				// Opens the picker seeded with the current text color; the result comes back
				// through criarDialog's listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					criarDialog(layout, drawView, textview, textview.getTextColor(), Action.FILL);
				}
				
				return false;
			}
		};
		roundedColorFill.setOnTouchListener(chooseColorFill);

		View.OnTouchListener chooseStrokeFill = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, final MotionEvent event) {
				
				Log.d(getClass().getName(), "btnChooseColorStroke ! " + event.getAction());
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					criarDialog(layout, drawView, textview, textview.getStrokeColor(), Action.STROKE);
					
				}
				return false;
			}
		};
		roundedStrokeFill.setOnTouchListener(chooseStrokeFill);
		
		roundedBold.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The toggle fires on ACTION_DOWN and returns true, consuming the gesture so its
				// later events also reach this listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					textview.setBold(!textview.isBold());
					drawView.storeRedoAction();

					// Reads isBold back after the toggle, so the marker shows the stored state.
					checkView(roundedBold, textview.isBold());

					Log.d(getClass().getName(), "roundedBold ! " + textview.isBold());

					drawView.invalidate();
					v.invalidate();
				}
				
				return true;
			}
		});
		
		roundedItalic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					textview.setItalic(!textview.isItalic());
					drawView.storeRedoAction();

					checkView(roundedItalic, textview.isItalic());

					Log.d(getClass().getName(), "roundedItalic ! " + textview.isItalic());

					drawView.invalidate();
					v.invalidate();

				}
				return true;
			}
		});


	}
	

	private enum Action{
		STROKE,FILL
	}
	
	/**
	 * The listener branches on action to decide whether the picked color goes to the text fill or
	 * the stroke and which swatch is repainted; the DrawView is redrawn in both cases.
	 */
	private void criarDialog(final View layout, final DrawView drawView, final IFTextView textview, int color, final Action action){
		ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				if(action == Action.FILL){
					View v = layout.findViewById(R.id.imgColorFill);
					drawView.storeUndoAction();
					textview.setTextColor(color);
					drawView.storeRedoAction();
					changeBackground(v, color);
					v.invalidate();
				}else if(action == Action.STROKE){
					View v = layout.findViewById(R.id.imgColorStroke);
					// The swatch is recolored before the undo snapshot; only the text change sits
					// between the undo and redo calls.
					changeBackground(v, color);

					drawView.storeUndoAction();
					textview.setStrokeColor(color);
					drawView.storeRedoAction();
					v.invalidate();

				}
				
				drawView.invalidate();
			}
		};
		
		ColorPickerDialog dialog = new ColorPickerDialog(drawView
				.getContext(), listener, color);
		dialog.show();
	}
}
