/*
 * Contextual action bar callback for a page that offers highlight, note and pen actions.
 * onCreateActionMode inflates the menu once. Each click records the chosen action in
 * CommonContextualActionUtil and then asks the handler to start it. Ending the mode tells the
 * handler to drop its instance.
 */
package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.commonlibrary.utils.CommonContextualActionUtil;
import com.zenrono.pdflibrary.actionmode.CommonUserActionHandler;

public class CommonActionMode implements ActionMode.Callback {

	private CommonUserActionHandler actionModeHandler;
	
	public CommonActionMode(CommonUserActionHandler actionModeHandler) {
		this.actionModeHandler = actionModeHandler;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false to report the menu unchanged, since it is built only once in
		// onCreateActionMode.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionModeHandler.destroyCommonActionModeInstance();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater mInflaterMode = mode.getMenuInflater();
		mInflaterMode.inflate(R.menu.custom_page_contextual_action_bar_menu,
				menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;

		// Highlight leaves the mode open, while note and pen finish it after starting. Unmatched
		// ids return false, so they are reported as unhandled.
		if (item.getItemId() == R.id.highlight) {
			CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.HIGHLIGHT_ACTION);
			actionModeHandler.initiateHighlight();

		} else if (item.getItemId() == R.id.note_create) {
			CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.NOTE_ACTION);

			actionModeHandler.initiateNoteMaking("");
			mode.finish();

		} else if (item.getItemId() == R.id.pen) {
			CommonContextualActionUtil
					.setmCurrentAction(CommonContextualActionUtil.COMMON_ACTION.PEN_ACTION);
			actionModeHandler.initiatePen();
			mode.finish();

		} else {
			result = false;
		}

		return result;
	}

}
