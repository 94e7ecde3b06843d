package br.com.jalsavex.util;

/**
 * Acao executada ao final de uma tarefa.
 */
public interface Executor {

	/**
	 * CopyFileTask calls this from onPostExecute, on the UI thread.
	 */
	void execute();
}
