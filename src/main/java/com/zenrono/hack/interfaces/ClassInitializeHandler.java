package com.zenrono.hack.interfaces;

import java.io.Serializable;

/**
 * Binds the app's activities into the shared libraries' static slots. It travels in an Intent.
 */
public interface ClassInitializeHandler extends Serializable {

	public void initializeClasses();
}
