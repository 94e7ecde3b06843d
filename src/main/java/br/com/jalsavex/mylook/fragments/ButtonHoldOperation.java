/*
 * Repeats one edit step on a drag view for as long as a button is held. execute starts a
 * java.util.Timer whose ticks, after a first delay, post to the UI thread a call to executeEvent
 * with the stored evtId, then redraw drawView. cancel only raises a shared volatile flag; the
 * timer thread reads it on its next tick and then stops the timer. executeEvent can also be called
 * directly, which lets a caller apply the first step at once on press.
 */
package br.com.jalsavex.mylook.fragments;

import android.app.Activity;

import br.com.jalsavex.mylook.drag.IFDrawView;
import br.com.jalsavex.mylook.drag.interfaces.IFDragView;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonHoldOperation {

	/**
	 * Volatile because cancel writes it on the caller's thread while the timer thread reads it. It
	 * is never reset, so once cancelled the instance stops at its first tick.
	 */
	private volatile boolean canceled = false;
	private TimerTask task;
	private Timer timer;
	public final static String HEIGHT_DOWN = "HEIGHT_DOWN";
	public final static String HEIGHT_UP = "HEIGHT_UP";
	public final static String MOVE_DOWN = "MOVE_DOWN";
	public final static String MOVE_LEFT = "MOVE_LEFT";
	public final static String MOVE_RIGHT = "MOVE_RIGHT";
	public final static String MOVE_UP = "MOVE_UP";
	public final static String WIDTH_DOWN = "WIDTH_DOWN";
	public final static String WIDTH_UP = "WIDTH_UP";
	public final static String ZOOM_IN = "ZOOM_IN";
	public final static String ZOOM_OUT = "ZOOM_OUT";
	public final static String TURN_LEFT = "TURN_LEFT";
	public final static String TURN_RIGHT = "TURN_RIGHT";
	private final Activity activity;
	private final IFDrawView drawView;
	private final String evtId;

	/**
	 * The activity is needed only to post work to the UI thread, and evtId picks the action run on
	 * each tick.
	 */
	public ButtonHoldOperation(Activity activity,IFDrawView drawView,String evtId){

		this.activity = activity;
		this.drawView = drawView;
		this.evtId = evtId;
	}

	/**
	 * Para a tarefa
	 */
	public void cancel(boolean mayInterruptIfRunning){
		// Only sets a flag; the timer task notices it on its next tick and cancels its timer, so
		// one more update can still be posted. The argument is ignored.
		canceled = true;

	}

	public void execute(final IFDragView item){

		System.out.println("ButtonHoldOperation.execute() " + item);
		task = new TimerTask(){

			@Override
			public void run() {
				if(!canceled){
					update(drawView,item);
				}else{
					System.out.println("LongOperation.execute(...).new TimerTask() {...}.run() FIM DO TIMER");
					// Cancelling the Timer, not only its task, ends its thread.
					if(timer != null){
						timer.cancel();
					}
				}
			}

		};
		timer = new Timer();
		// The first tick comes after 400 ms and later ones follow every 25 ms with fixed delay,
		// about 40 steps per second while held.
		timer.schedule(task, 400, 25);
	}

	/**
	 * Atualiza a imagem
	 */
	private void update(final IFDrawView draw, final IFDragView view){

		// The view is changed and redrawn on the UI thread, not on the timer thread that calls
		// this.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				executeEvent(view,evtId);
				draw.invalidate();
			}
		});
	}

	/**
	 * Executa um evento dependendo do id do botão
	 */
	public void executeEvent(final IFDragView view,final String evtId){

		// Comparison is by string value; an id matching no constant does nothing, and a null id
		// throws NullPointerException.
		if(evtId.equals(ZOOM_IN)){
			view.zoomIn();
		}else if(evtId.equals(ZOOM_OUT)){
			view.zoomOut();
		}else if(evtId.equals(TURN_LEFT)){
			view.rotateEsquerda();
		}else if(evtId.equals(TURN_RIGHT)){
			view.rotateDireita();
		}else if(evtId.equals(MOVE_DOWN)){
			view.moveDown();
		}else if(evtId.equals(MOVE_RIGHT)){
			view.moveRight();
		}else if(evtId.equals(MOVE_LEFT)){
			view.moveLeft();
		}else if(evtId.equals(MOVE_UP)){
			view.moveUp();
		}else if(evtId.equals(HEIGHT_DOWN)){
			view.downHeight();
		}else if(evtId.equals(HEIGHT_UP)){
			view.upHeight();
		}else if(evtId.equals(WIDTH_DOWN)){
			view.downWidth();
		}else if(evtId.equals(WIDTH_UP)){
			view.upWidth();
		}
	}
}
