/*
 * Keeps a linear history of IFState snapshots with a cursor, currentState, that counts how many
 * entries are applied. Adding a state discards every entry past the cursor, appends the new one
 * and advances. Undo and redo move the cursor and ask the entry's owner layer to restore it. After
 * that, IFMainLayout's undo and redo controls are set from the remaining counts.
 */
package br.com.jalsavex.mylook.drag.states;

import br.com.jalsavex.mylook.IFMainLayout;
import br.com.jalsavex.mylook.drag.IFState;

import java.util.ArrayList;
import java.util.List;

public class UndoRedo {

	/**
	 * Number of applied entries, so allStates.get(currentState - 1) is the latest applied one;
	 * undo never takes it below 1.
	 */
	private short currentState = 0;

	private List<IFState> allStates = new ArrayList<IFState>();

	private IFMainLayout logo;

	public UndoRedo(final IFMainLayout logo) {
		this.logo = logo;
	}

	public short getCurrentState() {
		return this.currentState;
	}

	public void redoAction() {
		if (this.currentState < allStates.size()) {
			// Re-applies the entry at the cursor: with 3 entries and currentState 2, it restores
			// index 2 and moves to 3.
			final IFState state = this.allStates.get(this.currentState);
			System.out.println("UndoRedo.redoAction() state : " + state);
			System.out.println("UndoRedo.redoAction() state.getOwner() : "
					+ state.getOwner());

			state.getOwner().restoreState(state);
			this.currentState++;
		}
		System.out.println("DrawView.redoAction() currentState : "
				+ this.currentState);
		updateUndoRedoUI();
	}

	public void undoAction() {

		// Steps back, then restores the entry before the new position; the first entry is the base,
		// so at currentState 1 there is nothing to undo.
		if (this.currentState > 1) {
			this.currentState--;
			if (this.allStates.size() > 0) {
				final IFState state = this.allStates
						.get(this.currentState - 1);
				state.getOwner().restoreState(state);
			}
		}

		System.out.println("DrawView.undoAction() currentState : "
				+ this.currentState);
		updateUndoRedoUI();
	}

	private IFState lastState() {
		if (allStates.size() > 0) {
			return this.allStates.get(currentState - 1);
		} else {
			return null;
		}
	}

	private void updateUndoRedoUI() {
		if (currentState - 1 <= 0) {
			this.logo.disableUndo();
		} else {
			this.logo.enableUndo(currentState - 1);
		}

		if (currentState >= allStates.size()) {
			this.logo.disableRedo();
		} else {
			// Example: with 3 entries and currentState 2, undo is enabled with 1 and redo with 1.
			this.logo.enableRedo(allStates.size() - this.currentState);
		}
	}

	private void updateActions() {
		// Entries past the cursor form the redo branch; a new state drops them, so 5 entries with
		// currentState 3 are trimmed to 3 before the append.
		if (allStates.size() > currentState) {
			while (allStates.size() > currentState) {
				System.out
						.println("UndoRedo.updateActions() REMOVENDO ULTIMO ITEM ");
				allStates.remove(allStates.size() - 1);
			}

			this.logo.removerItensAPartirDe(currentState);
		}
	}

	public void addRedoAction(final IFState state) {
		final IFState last = lastState();
		// A state equal to the latest applied entry is ignored, so repeating the same snapshot
		// adds no undo step.
		if (last == null || !last.equals(state)) {
			updateActions();
			this.allStates.add(state);
			this.currentState++;
			updateUndoRedoUI();
		}
	}

	/**
	 * Unlike addRedoAction, this does not refresh the UI.
	 */
	public void addUndoAction(final IFState state) {
		final IFState last = lastState();

		if (last == null || !last.equals(state)) {
			updateActions();
			this.allStates.add(state);
			this.currentState++;
		}
	}

	public void clearStates() {
		this.currentState = 0;
		this.allStates.clear();
		if (this.logo != null) {
			this.logo.disableRedo();
			this.logo.disableUndo();
		}
	}
}
