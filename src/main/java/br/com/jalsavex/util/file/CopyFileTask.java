package br.com.jalsavex.util.file;

import android.os.AsyncTask;

import br.com.jalsavex.util.Executor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copia o primeiro arquivo para o segundo fora da thread de UI e depois roda o postExecutor na
 * thread de UI.
 */
public class CopyFileTask extends AsyncTask<File, Void, Void> {

	private Executor postExecutor;

	public void setPostExecutor(Executor postExecutor) {
		this.postExecutor = postExecutor;
	}

	@Override
	protected Void doInBackground(File... files) {
		try {
			// files[0] is the source and files[1] the target, which is overwritten.
			InputStream in = new FileInputStream(files[0]);
			OutputStream out = new FileOutputStream(files[1]);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Without a postExecutor, nothing runs after the copy.
		if (postExecutor != null) {
			postExecutor.execute();
		}
	}
}
