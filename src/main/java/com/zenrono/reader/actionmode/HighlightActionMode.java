/*
 * Contextual action bar callback for editing a highlight. Colour items redraw it through the
 * handler while the bar stays open, and save closes the bar and resets the shared current action
 * to NONE. The handler is told to drop its instance whenever the mode is destroyed.
 */
package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.commonlibrary.utils.CommonUtils;
import com.zenrono.pdflibrary.actionmode.HighlightActionModeHandler;

public class HighlightActionMode implements ActionMode.Callback {

	public HighlightActionModeHandler highlightActionModeHandler;
	
	public HighlightActionMode(HighlightActionModeHandler highlightActionModeHandler) {
		this.highlightActionModeHandler = highlightActionModeHandler;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Nothing changes on prepare, so it returns false and the menu from onCreateActionMode
		// stays as built.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		highlightActionModeHandler.destroyHighlightActionModeInstance();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater mInflaterMode = mode.getMenuInflater();
		mInflaterMode.inflate(R.menu.highlight_contextual_action_bar_menu, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;

		// The colour items pass DRAW_TYPE.HIGHLIGHT; the selection bar uses the same item ids with
		// DRAW_TYPE.SELECTION.
		if (item.getItemId() == R.id.green_selection) {
			highlightActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.HIGHLIGHT, CommonUtils.DRAW_COLOR.GREEN);
		} else if (item.getItemId() == R.id.blue_selection) {
			highlightActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.HIGHLIGHT, CommonUtils.DRAW_COLOR.BLUE);
		} else if (item.getItemId() == R.id.purple_selection) {
			highlightActionModeHandler.redrawWithColor(CommonUtils.DRAW_TYPE.HIGHLIGHT, CommonUtils.DRAW_COLOR.PURPLE);
		} else if (item.getItemId() == R.id.save_highlight) {
			// The mode finishes before the current action is reset to NONE. Ids not matched here
			// return false and are reported as unhandled.
			mode.finish();
			CommonContextualActionUtil.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NONE);
		} else {
			result = false;
		}

		return result;
	}
}
