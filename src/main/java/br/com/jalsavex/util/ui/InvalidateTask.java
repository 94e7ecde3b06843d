package br.com.jalsavex.util.ui;

import android.os.AsyncTask;

/**
 * Chama updateVars e depois invalidate a cada intervalo (em ms, o parametro de execute) ate ser
 * cancelada; ao cancelar chama onCancelledTask.
 */
public class InvalidateTask extends AsyncTask<Integer, Void, Void> {

	private IFInvalidateTask task;

	public InvalidateTask(IFInvalidateTask task) {
		super();
		this.task = task;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			while (!isCancelled()) {
				// params[0] is required. The sleep comes first, so the first invalidate happens
				// one interval after start.
				Thread.sleep(params[0]);
				task.updateVars();
				publishProgress();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		task.invalidate();
	}

	@Override
	protected void onCancelled() {
		// Runs on the UI thread once cancelled, in place of onPostExecute.
		task.onCancelledTask();
	}
}
