package br.com.jalsavex.util.ui;

/**
 * Chamado pelo InvalidateTask a cada intervalo.
 */
public interface IFInvalidateTask {

	/**
	 * Chamado na thread da tarefa.
	 */
	void updateVars();

	/**
	 * Chamado na thread de UI depois de updateVars.
	 */
	void invalidate();

	/**
	 * Chamado na thread de UI quando a tarefa e cancelada.
	 */
	void onCancelledTask();
}
