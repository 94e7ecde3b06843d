/*
 * Wires the touch and seek-bar handlers of an editing popup to the selected drawing item and its
 * DrawView. The public configure methods each call a chosen set of private action methods. Each
 * action method finds one control by id in the popup and installs a listener that edits the item
 * and takes undo snapshots on the DrawView. Press-and-hold buttons apply one step at once and then
 * start a LongOperation kept in the single operation field, which destroyOperation cancels. Hue,
 * lightness and saturation share one seek bar whose listener is swapped when a selector button is
 * pressed, and the last chosen tab is kept in static fields so a later popup opens on the same
 * tab.
 */
package br.com.jalsavex.mylook.drag.popupactions;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import br.com.jalsavex.mylook.R;
import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.effects.Effect;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;
import br.com.jalsavex.mylook.drag.interfaces.IFHueSaturation;
import br.com.jalsavex.mylook.drag.interfaces.IFLayer;

public class DefaultActions {

	/**
	 * Opaque gray (alpha byte 0xff) used as the fill of the selected hue, lightness or saturation
	 * button.
	 */
	private final int CHECKED_COLOR = 0xff666666;

	/**
	 * Same gray with an alpha byte of zero, so an unselected button's shape fill becomes fully
	 * transparent rather than a lighter gray.
	 */
	private final int UNCHECKED_COLOR = 0x666666;

	/**
	 * Which property of the IFHueSaturation item the shared seek bar edits: HUE maps to hue,
	 * BRILHO to lightness and CONTRASTE to saturation, as the switch in updateSeekBar pairs them.
	 */
	private enum SeekBarEnum {
		HUE, BRILHO, CONTRASTE;
	}

	/**
	 * The one press-and-hold operation of this instance; each hold button calls destroyOperation
	 * before replacing it, so at most one runs from this object, and it is null when none is held.
	 */
	private LongOperation operation = null;

	public DefaultActions() {

	}

	/**
	 * Static, so the tab chosen in one popup is shared by every DefaultActions instance and
	 * restored by the next configureTabs call; it starts on the move tab.
	 */
	private static Integer lastTabId = R.id.imgTabMove;

	/**
	 * Panels shown with lastTabId. It always holds exactly two ids, because the initializer and
	 * both configureTab calls supply two, and configureTabs reads indices 0 and 1.
	 */
	private static Integer[] lastContents = {R.id.contentScale, R.id.contentTranslate};

	/**
	 * Cancels the running hold operation and clears the field, so the next press starts from null;
	 * does nothing when no operation is held. Called before each new hold starts and on ACTION_UP
	 * or ACTION_CANCEL.
	 */
	public void destroyOperation() {
		if (operation != null) {
			operation.cancel(true);
			operation = null;
		}
	}

	/**
	 * Recolors the fill of a shape background in place; a view whose background is not a
	 * GradientDrawable, or that has none, is left unchanged without error.
	 */
	private void changeBackground(View v, int color) {
		if (v.getBackground() instanceof GradientDrawable) {
			GradientDrawable bgShape = (GradientDrawable) v.getBackground();
			bgShape.setColor(color);
			v.invalidate();
		}
	}

	/**
	 * Marks exactly one of the three selector buttons as checked and the other two as unchecked,
	 * according to seekAtual.
	 */
	private void updateSeekColor(SeekBarEnum seekAtual, ImageView imgHue,
			ImageView imgBrilho, ImageView imgContrast) {
		switch (seekAtual) {
			case HUE:
				changeBackground(imgBrilho, UNCHECKED_COLOR);
				changeBackground(imgContrast, UNCHECKED_COLOR);
				changeBackground(imgHue, CHECKED_COLOR);
				break;

			case BRILHO:
				changeBackground(imgBrilho, CHECKED_COLOR);
				changeBackground(imgContrast, UNCHECKED_COLOR);
				changeBackground(imgHue, UNCHECKED_COLOR);
				break;

			case CONTRASTE:
				changeBackground(imgBrilho, UNCHECKED_COLOR);
				changeBackground(imgContrast, CHECKED_COLOR);
				changeBackground(imgHue, UNCHECKED_COLOR);
				break;

			default:
				break;
		}		
	}

	/**
	 * Retargets the shared seek bar to one property: sets its range from the button tag, loads the
	 * item's current value, highlights the matching button and only then attaches that property's
	 * listener.
	 */
	private void updateSeekBar(final IFHueSaturation item, final SeekBar.OnSeekBarChangeListener seekEvent, final SeekBar seekBar, final SeekBarEnum seekAtual, final ImageView imgHue, final ImageView imgBrilho, final ImageView imgContrast) {
		// Detaching first keeps setProgress from reaching the previous property's listener; for
		// example, switching from hue to lightness with the hue listener still attached would pass
		// the lightness value to item.setHue.
		seekBar.setOnSeekBarChangeListener(null);

		// the maximum of each seek bar is stored in the tag of its button
		switch (seekAtual) {
			case HUE:
				// setMax runs before setProgress because SeekBar clamps progress to the current
				// max: with a max of 100 left from another property and a new max of 255, a value
				// of 200 would be cut to 100. Each tag must parse as a decimal integer, or
				// parseInt throws NumberFormatException.
				seekBar.setMax(Integer.parseInt(imgHue.getTag().toString()));
				// The int cast truncates the stored value, so 12.7 shows as 12.
				seekBar.setProgress((int) item.getHue());
				changeBackground(imgBrilho, UNCHECKED_COLOR);
				changeBackground(imgContrast, UNCHECKED_COLOR);
				changeBackground(imgHue, CHECKED_COLOR);
				break;

			case BRILHO:
				seekBar.setMax(Integer.parseInt(imgBrilho.getTag().toString()));
				seekBar.setProgress((int) item.getLightness());
				changeBackground(imgBrilho, CHECKED_COLOR);
				changeBackground(imgContrast, UNCHECKED_COLOR);
				changeBackground(imgHue, UNCHECKED_COLOR);
				break;

			case CONTRASTE:
				seekBar.setMax(Integer.parseInt(imgContrast.getTag().toString()));
				seekBar.setProgress((int) item.getSaturation());
				changeBackground(imgBrilho, UNCHECKED_COLOR);
				changeBackground(imgContrast, CHECKED_COLOR);
				changeBackground(imgHue, UNCHECKED_COLOR);
				break;

			default:
				break;
		}		
		
		seekBar.invalidate();
		
		// Reattached only after the new range and value are loaded, so from here on user drags
		// write into the property just selected.
		seekBar.setOnSeekBarChangeListener(seekEvent);
	}

	/**
	 * Builds the touch listener of one selector button; it retargets the seek bar on ACTION_DOWN
	 * and returns false so the view's own touch handling still runs.
	 */
	private OnTouchListener getlistener(final IFHueSaturation item, final SeekBar.OnSeekBarChangeListener seekEvent, final SeekBar seekBar, final SeekBarEnum seekAtual, final ImageView imgHue, final ImageView imgBrilho, final ImageView imgContrast) {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					updateSeekBar(item, seekEvent, seekBar, seekAtual, imgHue, imgBrilho, imgContrast);					
				}
				return false;
			}
		};		
	}

	/**
	 * Changes the hue, lightness and saturation.
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param item - hue
	 */
	private void actionHue(final View popup, final DrawView drawView, final IFHueSaturation item) {
		// One seek bar serves all three properties; which one it edits depends on the listener
		// updateSeekBar last attached.
		SeekBar seekBar = popup.findViewById(R.id.hue);

		final ImageView imgHue = popup.findViewById(R.id.imgHue);
		final ImageView imgBrilho = popup.findViewById(R.id.imgBrilho);
		final ImageView imgContrast = popup.findViewById(R.id.imgContrast);

		// HUE
		OnSeekBarChangeListener eventHue = new OnSeekBarChangeListener() {
			// Each property listener takes an undo snapshot when a drag starts and a redo snapshot
			// when it ends, so a whole drag sits between one pair of snapshots, while
			// onProgressChanged updates the item and redraws on every move.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawView.storeRedoAction();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				drawView.storeUndoAction();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Prints each hue progress value to standard output.
				System.out.println("DefaultActions.actionHue seekBlue onProgressChanged " + progress);
				item.setHue(progress);
				drawView.invalidate();
			}
		};

		// Every configure call opens the color controls on hue, whatever property was selected in
		// an earlier popup.
		updateSeekBar(item, eventHue, seekBar, SeekBarEnum.HUE, imgHue, imgBrilho, imgContrast);
		updateSeekColor(SeekBarEnum.HUE, imgHue, imgBrilho, imgContrast);

		// BRIGHTNESS		
		OnSeekBarChangeListener eventBrilho = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawView.storeRedoAction();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				drawView.storeUndoAction();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				item.setLightness(progress);
				drawView.invalidate();
			}
		};

		// SATURATION		
		OnSeekBarChangeListener eventContrast = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawView.storeRedoAction();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				drawView.storeUndoAction();

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				item.setSaturation(progress);
				drawView.invalidate();
			}
		};

		// Each selector button carries the listener of its own property, so pressing it swaps the
		// seek bar to that property's range, value and listener.
		imgHue.setOnTouchListener(getlistener(item, eventHue, seekBar, SeekBarEnum.HUE, imgHue, imgBrilho, imgContrast));

		imgBrilho.setOnTouchListener(getlistener(item, eventBrilho, seekBar, SeekBarEnum.BRILHO, imgHue, imgBrilho, imgContrast));

		imgContrast.setOnTouchListener(getlistener(item, eventContrast, seekBar, SeekBarEnum.CONTRASTE, imgHue, imgBrilho, imgContrast));

	}

	/**
	 * Hides each panel with GONE so it takes no layout space; every id must exist in layout, since
	 * a missing one gives a null view and a NullPointerException.
	 */
	private void hideTabsContent(View layout, int... tabsId) {
		for (int contentId : tabsId) {
			View view = layout.findViewById(contentId);
			view.setVisibility(View.GONE);
			view.invalidate();
		}
	}

	/**
	 * Makes tabId the only selected tab and shows only its panels: both tabs are tagged unselect
	 * and all four panels hidden first, then the clicked tab is tagged selected and the given
	 * panels made visible. Selection is recorded only in the view tags.
	 */
	private void selectTab(final View layout, final int tabId, Integer... contents) {
		unselectTabs(layout, R.id.imgTabDelete, R.id.imgTabMove);
		hideTabsContent(layout, R.id.contentScale, R.id.contentTranslate, R.id.contentColor, R.id.contentMisc);

		View clickedTab = layout.findViewById(tabId);
		clickedTab.setTag("selected");

		for (int contentId : contents) {
			View view = layout.findViewById(contentId);
			view.setVisibility(View.VISIBLE);
			view.invalidate();
		}

		clickedTab.invalidate();

		// Stored statically so the next popup restores this tab; lastContents keeps the very array
		// passed in, which for a tab touch is the varargs array captured by configureTab.
		lastTabId = tabId;
		lastContents = contents;
	}

	private void unselectTabs(View layout, int... tabsId) {
		for (int id : tabsId) {
			View view = layout.findViewById(id);
			view.setTag("unselect");
			view.invalidate();
		}
	}

	/**
	 * Selects tabId with its panels when a touch on the tab ends (ACTION_UP), unlike the selector
	 * and action buttons, which act on ACTION_DOWN.
	 */
	private void configureTab(final View layout, final int tabId, final Integer... contents) {
		View tab = layout.findViewById(tabId);
		tab.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					selectTab(layout, tabId, contents);
				}

				return false;
			}
		});
	}

	/**
	 * Restores the last selected tab before installing the tab listeners, so the popup first shows
	 * the panels chosen in any earlier popup; the delete tab owns the color and misc panels, the
	 * move tab the scale and translate panels.
	 */
	private void configureTabs(View layout, final DrawView drawView) {
		selectTab(layout, lastTabId, lastContents[0], lastContents[1]);

		configureTab(layout, R.id.imgTabDelete, R.id.contentColor, R.id.contentMisc);
		configureTab(layout, R.id.imgTabMove, R.id.contentScale, R.id.contentTranslate);
	}

	/**
	 * Delete
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - item
	 */
	private void actionDelete(final View popup, final DrawView drawView, final IFLayer dragView) {
		// Deletion happens on press, between an undo snapshot before it and a redo snapshot after
		// it; the item to remove is chosen inside drawView.delete.
		View btnDelete = popup.findViewById(R.id.btnDelete);
		btnDelete.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					drawView.delete();
					drawView.storeRedoAction();
				}

				return false;
			}
		});
	}

	/**
	 * Zoom In
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionZoomIn(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnZoomIn = popup.findViewById(R.id.btnZoomIn);
		btnZoomIn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first step is applied at once on press; the LongOperation then repeats while
				// the button stays down, and ACTION_UP or ACTION_CANCEL stops it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// One undo snapshot is taken per press, before the first step; the steps
					// repeated during the hold take no snapshot here.
					drawView.storeUndoAction();
					dragView.zoomIn();
					drawView.invalidate();

					// keeps repeating the action while the button is held
					destroyOperation();
					// The constant tells LongOperation which step to repeat, and drawView is the
					// argument it is executed with.
					operation = new LongOperation(LongOperation.ZOOM_IN);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Same press-and-hold pattern as zoom in: one immediate upWidth step, then WIDTH_UP repeats
	 * until release or cancel.
	 */
	private void actionScaleWidthMore(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnWidthMore = popup.findViewById(R.id.btnWidthMore);
		btnWidthMore.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.upWidth();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.WIDTH_UP);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Press-and-hold narrowing: one immediate downWidth step, then WIDTH_DOWN repeats until
	 * release or cancel.
	 */
	private void actionScaleWidthLess(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnWidthLess = popup.findViewById(R.id.btnWidthLess);
		btnWidthLess.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.downWidth();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.WIDTH_DOWN);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Press-and-hold heightening: one immediate upHeight step, then HEIGHT_UP repeats until
	 * release or cancel.
	 */
	private void actionScaleHeightMore(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnHeightMore = popup.findViewById(R.id.btnHeightMore);
		btnHeightMore.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.upHeight();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.HEIGHT_UP);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Press-and-hold shortening: one immediate downHeight step, then HEIGHT_DOWN repeats until
	 * release or cancel.
	 */
	private void actionScaleHeightLess(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnHeightLess = popup.findViewById(R.id.btnHeightLess);
		btnHeightLess.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.downHeight();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.HEIGHT_DOWN);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Zoom Out
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionZoomOut(final View popup, final DrawView drawView, final IFDragView dragView) {
		// Mirror of zoom in: one zoomOut step on press, then ZOOM_OUT repeats while the button is
		// held.
		View btnZoomOut = popup.findViewById(R.id.btnZoomOut);
		btnZoomOut.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.zoomOut();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.ZOOM_OUT);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Flip
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionFlip(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnFlip = popup.findViewById(R.id.btnFlip);
		btnFlip.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Flip is one-shot: no hold operation starts, and the redo snapshot is taken right
				// after the change, before the redraw.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.flip();
					drawView.storeRedoAction();
					drawView.invalidate();
				}

				return false;
			}
		});
	}

	/**
	 * Move right
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionMoverDireita(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnMoverDireita = popup.findViewById(R.id.btnMoverDireita);
		btnMoverDireita.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same hold pattern as the other move buttons: one moveRight step now, then
				// MOVE_RIGHT repeats until release or cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.moveRight();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.MOVE_RIGHT);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});

	}

	/**
	 * Move left
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionMoverEsquerda(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnMoverEsquerda = popup.findViewById(R.id.btnMoverEsquerda);
		btnMoverEsquerda.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logs the action code of every touch event that reaches this listener, not only
				// presses.
				Log.d(this.getClass().getName(), "btnMoverEsquerda ! " + event.getAction());

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.moveLeft();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.MOVE_LEFT);
					operation.execute(drawView);

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});

	}

	/**
	 * Move down
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionMoverBaixo(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnMoverBaixo = popup.findViewById(R.id.btnMoverBaixo);
		btnMoverBaixo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.moveDown();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.MOVE_DOWN);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Move up
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionMoverCima(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnMoverCima = popup.findViewById(R.id.btnMoverCima);
		btnMoverCima.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.moveUp();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.MOVE_UP);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Rotate clockwise.
	 * @param popup - popup
	 * @param drawView - DrawView
	 * @param dragView - dragView
	 */
	private void actionRotateDireita(final View popup, final DrawView drawView, final IFDragView dragView) {
		// Clockwise rotation uses the hold pattern: rotateDireita once on press, then TURN_RIGHT
		// repeats until release or cancel.
		View btnRotateDireita = popup.findViewById(R.id.btnRotateDireita);
		btnRotateDireita.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.rotateDireita();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.TURN_RIGHT);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});
	}

	/**
	 * Rotation the other way: rotateEsquerda once on press, then TURN_LEFT repeats until release
	 * or cancel.
	 */
	private void actionRotateEsquerda(final View popup, final DrawView drawView, final IFDragView dragView) {
		View btnRotateEsquerda = popup.findViewById(R.id.btnRotateEsquerda);
		btnRotateEsquerda.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawView.storeUndoAction();
					dragView.rotateEsquerda();
					drawView.invalidate();

					destroyOperation();
					operation = new LongOperation(LongOperation.TURN_LEFT);
					operation.execute(drawView);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					destroyOperation();
				}

				return false;
			}
		});

	}

	/**
	 * A frame popup gets only the shared hue, lightness and saturation controls; no tabs, move or
	 * scale buttons are wired.
	 */
	public void configureMoldure(View popup, DrawView drawView, IFHueSaturation hue) {
		actionHue(popup, drawView, hue);
	}

	/**
	 * Wires the full popup: tabs are restored first, then the scale, color, delete, zoom, flip,
	 * move and rotate controls; the popup layout must contain every id these methods look up, or
	 * findViewById returns null and the listener setup throws.
	 */
	public void configureCartoon(View popup, DrawView drawView, IFDragView iDragView, IFHueSaturation hueEffect) {
		configureTabs(popup, drawView);
		actionScaleHeightLess(popup, drawView, iDragView);
		actionScaleHeightMore(popup, drawView, iDragView);
		actionScaleWidthLess(popup, drawView, iDragView);
		actionScaleWidthMore(popup, drawView, iDragView);
		actionHue(popup, drawView, hueEffect);
		actionDelete(popup, drawView, iDragView);
		actionZoomIn(popup, drawView, iDragView);
		actionZoomOut(popup, drawView, iDragView);
		actionFlip(popup, drawView, iDragView);
		actionMoverDireita(popup, drawView, iDragView);
		actionMoverCima(popup, drawView, iDragView);
		actionMoverEsquerda(popup, drawView, iDragView);
		actionMoverBaixo(popup, drawView, iDragView);
		actionRotateDireita(popup, drawView, iDragView);
		actionRotateEsquerda(popup, drawView, iDragView);
	}

	/**
	 * A text popup gets delete, zoom, move and rotate only, with no tabs, scaling, flip or color
	 * controls.
	 */
	public void configureText(View popup, DrawView drawView, IFDragView text) {
		actionDelete(popup, drawView, text);
		actionZoomIn(popup, drawView, text);
		actionZoomOut(popup, drawView, text);
		actionMoverDireita(popup, drawView, text);
		actionMoverCima(popup, drawView, text);
		actionMoverEsquerda(popup, drawView, text);
		actionMoverBaixo(popup, drawView, text);

		actionRotateDireita(popup, drawView, text);
		actionRotateEsquerda(popup, drawView, text);
	}

	/**
	 * Resets all three direction buttons to their off images, then lights at most one; any
	 * direction other than left, right or down leaves all three off.
	 */
	private void updateEffectDirection(final View popup, final Effect item) {
		final ImageView btnEsquerda = popup.findViewById(R.id.btnEsquerda);
		final ImageView btnDireita = popup.findViewById(R.id.btnDireita);
		final ImageView btnBaixo = popup.findViewById(R.id.btnBaixo);

		btnEsquerda.setImageResource(R.drawable.gray_left);
		btnDireita.setImageResource(R.drawable.gray_right);
		btnBaixo.setImageResource(R.drawable.gray_down);

		// Prints the current direction code to standard output on each refresh.
		System.out.println("DefaultActions.updateEffectDirection() EFFECT DIRECTION : " + item.getDirection());

		if (item.getDirection() == Effect.DIRECTION_LEFT) {
			btnEsquerda.setImageResource(R.drawable.gray_left_on);
		} else if (item.getDirection() == Effect.DIRECTION_RIGHT) {
			btnDireita.setImageResource(R.drawable.gray_right_on);
		} else if (item.getDirection() == Effect.DIRECTION_DOWN) {
			btnBaixo.setImageResource(R.drawable.gray_down_on);
		}
	}

	/**
	 * Shows the effect's direction and loads speed and intensity into their seek bars, then
	 * installs listeners that write changes back to the Effect between undo and redo snapshots.
	 */
	public void configureEffect(final View popup, final DrawView drawView, final Effect item) {
		updateEffectDirection(popup, item);

		View btnEsquerda = popup.findViewById(R.id.btnEsquerda);
		View btnDireita = popup.findViewById(R.id.btnDireita);
		View btnBaixo = popup.findViewById(R.id.btnBaixo);

		btnBaixo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every touch event delivered, not only a press, and returns true so this
				// listener consumes it; each call stores an undo snapshot, sets the direction,
				// refreshes the three button images and stores a redo snapshot.
				drawView.storeUndoAction();
				item.setDirection(Effect.DIRECTION_DOWN);
				updateEffectDirection(popup, item);
				drawView.storeRedoAction();
				return true;
			}
		});

		btnEsquerda.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				drawView.storeUndoAction();
				item.setDirection(Effect.DIRECTION_LEFT);
				updateEffectDirection(popup, item);
				drawView.storeRedoAction();
				return true;
			}
		});

		btnDireita.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				drawView.storeUndoAction();
				item.setDirection(Effect.DIRECTION_RIGHT);
				updateEffectDirection(popup, item);
				drawView.storeRedoAction();
				return true;
			}
		});

		final SeekBar seekSpeed = popup.findViewById(R.id.seekSpeed);
		// Progress is velocity minus 1: velocity 1 shows as progress 0, and onProgressChanged maps
		// progress 4 back to velocity 5.
		seekSpeed.setProgress(item.getVelocity() - 1);

		OnSeekBarChangeListener eventSpeed = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawView.storeRedoAction();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				drawView.storeUndoAction();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				item.setVelocity(progress + 1);
				drawView.invalidate();
			}
		};

		// Attached after setProgress, so loading the stored value neither writes it back to the
		// item nor redraws.
		seekSpeed.setOnSeekBarChangeListener(eventSpeed);

		final SeekBar seekIntensity = popup.findViewById(R.id.seekIntensity);
		// Progress is intensity minus 3: intensity 3 shows as progress 0 and intensity 10 as 7,
		// and the listener adds the 3 back.
		seekIntensity.setProgress(item.getIntensity() - 3);

		OnSeekBarChangeListener eventIntensity = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				drawView.storeRedoAction();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				drawView.storeUndoAction();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// getProgress here equals the progress argument, so the same offset applies:
				// progress 7 sets intensity 10.
				item.setIntensity(seekBar.getProgress() + 3);
				drawView.invalidate();
			}
		};

		seekIntensity.setOnSeekBarChangeListener(eventIntensity);
	}
}
