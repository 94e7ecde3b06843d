/*
 * Background task that asks the first passed view to redraw on the UI thread about every 30 ms
 * until the task is cancelled.
 */
package br.com.jalsavex.mylook.drag.effects;

import android.os.AsyncTask;
import android.view.View;

public class ViewInvalidateTask extends AsyncTask<View, View, View> {

	public ViewInvalidateTask() {
		super();
	}
	
	@Override
	protected View doInBackground(View... params) {
		
		// The first redraw request goes out before the first sleep.
		publishProgress(params);
		try {
			while (!isCancelled()){
				publishProgress(params);				
				Thread.sleep(30);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return null;
	}
 
	@Override
	protected void onProgressUpdate(View... values) {
		// Only the first view is invalidated; any further views passed to execute are ignored.
		values[0].invalidate();
		super.onProgressUpdate(values);
	}
}
