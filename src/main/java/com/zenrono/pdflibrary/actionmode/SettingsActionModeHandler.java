package com.zenrono.pdflibrary.actionmode;

/**
 * Handler type of the settings contextual bar, which calls back nothing.
 */
public interface SettingsActionModeHandler {

}
