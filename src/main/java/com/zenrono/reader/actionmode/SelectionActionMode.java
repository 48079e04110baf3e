/*
 * Contextual action bar callback for a text selection. It works like the highlight bar but passes
 * DRAW_TYPE.SELECTION to its handler. Colour items redraw without closing the bar, save finishes
 * the mode and then saves the selection, and destroying the mode tells the handler to drop its
 * instance.
 */
package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.pdflibrary.actionmode.SelectionActionModeHandler;

public class SelectionActionMode implements ActionMode.Callback {

	public SelectionActionModeHandler selectionActionModeHandler;

	public SelectionActionMode(SelectionActionModeHandler selectionActionModeHandler) {
		this.selectionActionModeHandler = selectionActionModeHandler;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false because the menu inflated in onCreateActionMode is never changed.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		selectionActionModeHandler.destroySelectionActionModeInstance();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater mInflaterMode = mode.getMenuInflater();
		mInflaterMode.inflate(R.menu.selection_contextual_action_bar_menu,
				menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;

		if (item.getItemId() == R.id.green_selection) {
			selectionActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.SELECTION, CommonUtils.DRAW_COLOR.GREEN);
		} else if (item.getItemId() == R.id.blue_selection) {
			selectionActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.SELECTION, CommonUtils.DRAW_COLOR.BLUE);
		} else if (item.getItemId() == R.id.purple_selection) {
			selectionActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.SELECTION, CommonUtils.DRAW_COLOR.PURPLE);
		} else if (item.getItemId() == R.id.share_selection) {
			// Share is consumed without further action
		} else if (item.getItemId() == R.id.save_selection) {
			// The mode is finished before the selection is saved.
			mode.finish();
			selectionActionModeHandler.saveSelection();
		} else {
			// Unmatched ids return false, so the click is reported as unhandled.
			result = false;
		}

		return result;
	}
}
