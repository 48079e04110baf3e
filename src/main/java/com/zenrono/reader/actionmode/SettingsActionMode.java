/*
 * Contextual action bar callback that shows the same page menu as CommonActionMode but handles
 * none of its items and does nothing on destroy. The handler is stored only through its setter,
 * which the constructor calls, and is read back through the getter.
 */
package com.zenrono.reader.actionmode;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrono.commonlibrary.R;
import com.zenrono.pdflibrary.actionmode.SettingsActionModeHandler;

public class SettingsActionMode implements ActionMode.Callback {

	private SettingsActionModeHandler settingsActionModeHandler;

	public SettingsActionMode(SettingsActionModeHandler settingsActionModeHandler) {
		setSettingsActionModeHandler(settingsActionModeHandler);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	/**
	 * Unlike the other callbacks, this one does not notify its handler when the mode ends.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuInflater = mode.getMenuInflater();
		menuInflater.inflate(R.menu.custom_page_contextual_action_bar_menu,menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
		// Every click returns false, so each item is reported as unhandled.
		return false;
	}
	
	public SettingsActionModeHandler getSettingsActionModeHandler() {
		return settingsActionModeHandler;
	}

	public void setSettingsActionModeHandler(SettingsActionModeHandler settingsActionModeHandler) {
		this.settingsActionModeHandler = settingsActionModeHandler;
	}
}
