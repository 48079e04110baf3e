/*
 * Contextual action bar callback for a drawn pen path. Colour items recolour it through the
 * handler and keep the bar open, while delete closes the bar and then removes the path. Destroying
 * the mode tells the handler to drop its instance.
 */
package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.page.data.Pen;
import com.zenrono.pdflibrary.actionmode.PenActionModeHandler;

public class PenActionMode implements ActionMode.Callback {

	public PenActionModeHandler penActionModeHandler;

	public PenActionMode(PenActionModeHandler penActionModeHandler) {
		this.penActionModeHandler = penActionModeHandler;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		penActionModeHandler.destroyPenActionModeInstance();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater mInflaterMode = mode.getMenuInflater();
		mInflaterMode.inflate(R.menu.pen_contextual_action_bar_menu, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;

		// Delete finishes the mode before deletePenPath runs. Any other id returns false and is
		// reported as unhandled.
		if (item.getItemId() == R.id.delete_pen) {
			mode.finish();
			penActionModeHandler.deletePenPath();
		} else if (item.getItemId() == R.id.green_pen) {
			penActionModeHandler.penColor(Pen.PEN_COLOR_GREEN);
		} else if (item.getItemId() == R.id.blue_pen) {
			penActionModeHandler.penColor(Pen.PEN_COLOR_BLUE);
		} else if (item.getItemId() == R.id.purple_pen) {
			penActionModeHandler.penColor(Pen.PEN_COLOR_PURPLE);
		} else {
			result = false;
		}

		return result;
	}
}
