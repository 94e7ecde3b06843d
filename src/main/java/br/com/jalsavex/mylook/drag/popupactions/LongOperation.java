/*
 * Repeats one transform action on the DrawView's current drag view while the task runs. After a
 * 400 ms delay it publishes progress every 25 ms, and each progress callback on the UI thread
 * applies the action chosen by evtId and then redraws. The loop ends when the task is cancelled or
 * the DrawView has no drag view. On cancellation the DrawView stores a redo action.
 */
package br.com.jalsavex.mylook.drag.popupactions;

import android.os.AsyncTask;

import br.com.jalsavex.mylook.drag.DrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;

class LongOperation extends AsyncTask<DrawView, DrawView, String> {

	/**
	 * evtId should be one of the constants below; any other value matches no case, so each tick
	 * only redraws.
	 */
	public LongOperation(Integer evtId){
	   this.evtId = evtId;
	}
	
	private final Integer evtId;
	
	private DrawView drawview;

	// zoom
	public static final int ZOOM_IN = 0;
	public static final int ZOOM_OUT = 1;
	// turn
	public static final int TURN_LEFT = 2;
	public static final int TURN_RIGHT = 3;
	// move
	public static final int MOVE_DOWN = 4;
	public static final int MOVE_RIGHT = 5;
	public static final int MOVE_LEFT = 6;
	public static final int MOVE_UP = 7;
	// width
	public static final int WIDTH_UP = 8;
	public static final int WIDTH_DOWN = 9;
	// height
	public static final int HEIGHT_UP = 10;
	public static final int HEIGHT_DOWN = 11;

	@Override
	protected String doInBackground(DrawView... params) {
		// The view is stored so the cancellation callbacks can reach it; if the task is cancelled
		// before doInBackground runs, the field is still null.
		this.drawview = params[0];
		// aguarda um pouco antes de repetir
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {}

		// Both conditions are checked on every tick, so clearing the drag view ends the loop and
		// the task then completes normally.
		while (!isCancelled() && drawview.getDragView() != null) {
			publishProgress(params);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {}
		}

		return "Executed";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		System.out.println("LongOperation.onPostExecute()");
	}

	@Override
	protected void onCancelled(String result) {
		System.out.println("LongOperation.onCancelled()");
		if (drawview != null) {
			drawview.storeRedoAction();
		}else{
			System.out.println("LongOperation.onCancelled() ESCAPOU DE UM CRASH V1");
		}
		
	}

	@Override
	protected void onCancelled() {
		System.out.println("LongOperation.onCancelled()");
		if (drawview != null) {
			drawview.storeRedoAction();
		}else{
			System.out.println("LongOperation.onCancelled() ESCAPOU DE UM CRASH V2");
		}
		
	}

	@Override
	protected void onProgressUpdate(DrawView... values) {
		IFDragView d = values[0].getDragView();

		if (d != null) {
			switch (evtId) {
			case ZOOM_IN:
				d.zoomIn();
				break;
			case ZOOM_OUT:
				d.zoomOut();
				break;
			case TURN_LEFT:
				d.rotateEsquerda();
				break;
			case TURN_RIGHT:
				d.rotateDireita();
				break;
			case MOVE_DOWN:
				d.moveDown();
				break;
			case MOVE_RIGHT:
				d.moveRight();
				break;
			case MOVE_LEFT:
				d.moveLeft();
				break;
			case MOVE_UP:
				d.moveUp();
				break;

			case WIDTH_UP:
				d.upWidth();
				break;
			case WIDTH_DOWN:
				d.downWidth();
				break;
			case HEIGHT_UP:
				d.upHeight();
				break;
			case HEIGHT_DOWN:
				d.downHeight();
				break;

			}

			values[0].invalidate();
		}

	}

}
